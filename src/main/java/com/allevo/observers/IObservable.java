/*
 * Contract for objects that notify registered IObserver instances of changes.
 */
package com.allevo.observers;

public interface IObservable {
    public void addObserver(IObserver obs);

    public void removeObserver(IObserver obs);
}
