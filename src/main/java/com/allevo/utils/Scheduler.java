/*
 * Abstracts posting, delaying and cancelling Runnables, mirroring the posting methods of Android's
 * Handler.
 */
package com.allevo.utils;

public interface Scheduler {
    void post(Runnable runner);
    void post(Runnable runner, long delay);
    void removeCallbacks(Runnable runner);
}
