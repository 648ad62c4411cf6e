/*
 * Records, per thread, which observables are read while a piece of code runs. runAndMonitor
 * installs a fresh list in a ThreadLocal, runs the code, and restores the previous list so nested
 * monitoring works. It returns the reads without duplicates. getterCalled appends to whichever
 * list is installed, and runUnmonitored installs null so reads inside it go unrecorded.
 */
package com.allevo.observers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ObservableTracker {
    private static ThreadLocal<List<IObservable>> mCurrentObservables = new ThreadLocal<List<IObservable>>();

    public static void getterCalled(IObservable observable) {
        List<IObservable> currentList = mCurrentObservables
                .get();
        // A null list means no monitoring on this thread. A repeat of the last-added observable is
        // skipped by identity; other repeats are removed later.
        if ((currentList == null)
                || ((!currentList.isEmpty()) && (currentList
                .get(currentList.size() - 1) == observable)))
            return;
        currentList.add(observable);
    }

    public static List<IObservable> runAndMonitor(Runnable runnable) {
        List<IObservable> oldList = mCurrentObservables
                .get();
        ArrayList<IObservable> newList = new ArrayList<IObservable>();
        mCurrentObservables.set(newList);
        runnable.run();
        mCurrentObservables.set(oldList);
        ArrayList<IObservable> uniqueList = new ArrayList<IObservable>();
        HashSet<IObservable> seen = new HashSet<IObservable>();
        Iterator<IObservable> iterator = newList.iterator();
        // Duplicates are dropped using equals/hashCode, keeping first-seen order: reads A, B, A
        // give [A, B].
        while (true) {
            if (!iterator.hasNext())
                return uniqueList;
            IObservable observable = iterator
                    .next();
            if (seen.contains(observable))
                continue;
            uniqueList.add(observable);
            seen.add(observable);
        }
    }

    public static void runUnmonitored(Runnable runnable) {
        List<IObservable> currentList = mCurrentObservables
                .get();
        mCurrentObservables.set(null);
        runnable.run();
        mCurrentObservables.set(currentList);
    }
}
