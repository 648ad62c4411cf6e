/*
 * Re-runs the subclass's run() whenever any observable it read during its previous run reports a
 * change. Each run goes through ObservableTracker.runAndMonitor, which returns the observables
 * that were read. The monitor then attaches one shared observer to each of them. A change posts a
 * single deferred re-run to the scheduler, optionally delayed, and the mScheduled flag merges
 * bursts of changes into that one post. activate() starts the cycle; dispose() detaches every
 * listener and cancels any pending run.
 */
package com.allevo.observers;

import android.os.Handler;
import android.os.Looper;

import com.allevo.utils.HandlerScheduler;
import com.allevo.utils.Scheduler;

import java.util.Iterator;
import java.util.List;

public abstract class ObservableMonitor {

    /*
     * 申明各类变量
     */
    private boolean mActive; //标记是否处于激活状态

    /**
     * Wrapped so that runAndMonitor can invoke the subclass's run() while tracking reads on this
     * thread.
     */
    private final Runnable mContentRunner = new Runnable() {
        public void run() {
            ObservableMonitor.this.run();
        }
    };
    //上次运行时依赖的被观察对象
    private List<IObservable> mDependencies;
    private final Runnable mAsyncHandler;
    /**
     * One observer instance is shared by every dependency, so unhooking removes exactly what
     * hooking added.
     */
    private final IObserver mObserver = new IObserver() {
        public void changed() {
            schedule();
        }
    };
    /**
     * True while a re-run is posted but not yet executed; schedule() and runIfDirty() both read
     * it.
     */
    private boolean mScheduled;
    private final Scheduler mScheduler;
    private final String mDescription;
    private final long mDelay;


    /**
     * Both short constructors bind to the calling thread's Looper, so they must be called on a
     * thread that has one, such as the main thread.
     */
    public ObservableMonitor() {
        this("", new HandlerScheduler(new Handler(Looper.myLooper())), 0);
    }

    public ObservableMonitor(long delayMillis) {
        this("", new HandlerScheduler(new Handler(Looper.myLooper())), delayMillis);
    }

    public ObservableMonitor(String description,
                             Scheduler scheduler, long delay) {
        this.mDependencies = null;
        this.mActive = false;
        this.mAsyncHandler = new Runnable() {
            public void run() {
                activateImpl();
            }
        };
        this.mScheduled = false;
        this.mScheduler = scheduler;
        this.mDescription = description;
        this.mDelay = delay;
    }

    private final void activateImpl() {
        mScheduled = false;
        trigger();
    }

    private void hookListeners(List<IObservable> observables) {
        if (null != observables) {
            Iterator<IObservable> it = observables.iterator();
            while (it.hasNext()) {
                it.next().addObserver(mObserver);
            }
        }
    }

    private final void schedule() {
        // Changes arriving before the posted run executes are merged: three changes in a row
        // produce one post.
        if (mScheduled) {
            return;
        }
        mScheduled = true;
        if (mDelay == 0) {
            this.mScheduler.post(this.mAsyncHandler);
        } else {
            this.mScheduler.post(this.mAsyncHandler, this.mDelay);
        }
    }

    //触发自动观察类
    private void trigger() {
        // Cancelling the pending post here prevents a second run when trigger() is reached through
        // activate() or runIfDirty() while a change is queued.
        if (mScheduled) {
            this.mScheduler.removeCallbacks(this.mAsyncHandler);
            this.mScheduled = false;
        }
        // Old listeners are removed before running because the new run may read a different set of
        // observables.
        unhookListeners(this.mDependencies);
        List<IObservable> observables = ObservableTracker.runAndMonitor(this.mContentRunner);
        // If the monitor was disposed or never activated, the fresh list is not hooked, so later
        // changes cannot schedule it again.
        if (this.mActive) {
            this.mDependencies = observables;
            hookListeners(mDependencies);
        }
    }

    private void unhookListeners(List<IObservable> observables) {
        if (null != observables) {
            Iterator<IObservable> it = observables.iterator();
            while (it.hasNext()) {
                it.next().removeObserver(this.mObserver);
            }
        }
    }

    public final void activate() {
        this.mActive = true;
        trigger();
    }

    public void dispose() {
        this.mActive = false;
        this.mScheduled = false;
        this.mScheduler.removeCallbacks(this.mAsyncHandler);
        unhookListeners(this.mDependencies);
        this.mDependencies = null;
    }

    /**
     * Runs synchronously only when a change is pending; trigger() also removes the queued
     * callback.
     */
    public void runIfDirty() {
        if (this.mScheduled)
            trigger();
    }

    protected abstract void run();

    public String toString() {
        return "ObservableMonitor(" + this.mDescription + ")";
    }
}
