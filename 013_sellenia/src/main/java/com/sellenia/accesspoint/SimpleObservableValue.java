/*
 * Holds a value and compares old and new with equals on each setValue, treating two nulls as
 * equal; listeners are notified only when the value actually changed.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

/**
 * Holds a value and notifies listeners when it changes.
 */
public class SimpleObservableValue<T> implements ObservableValue2<T> {

    private final UpdateSupport updateSupport = new UpdateSupport();
    private T value = null;

    public SimpleObservableValue(T value) {
        this.value = value;
    }

    public SimpleObservableValue() {
        this (null);
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T newValue) {
        // Compared before assignment; e.g. setting an equal string twice fires once, null to null
        // fires nothing, and a value to null fires.
        boolean wasChanged = !valuesEqual(value, newValue);
        value = newValue;
        if (wasChanged) {
            // Listeners run after the new value is stored, so getValue inside them returns it.
            updateSupport.stateUpdated();
        }
    }

    private boolean valuesEqual(T v1, T v2) {
        return v1 == null ?
                v2 == null :
                v1.equals( v2 );
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener( listener );
    }
}
