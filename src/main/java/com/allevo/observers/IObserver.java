/*
 * Callback an observable invokes when its watched state changes.
 */
package com.allevo.observers;

public interface IObserver {
    public void changed();
}
