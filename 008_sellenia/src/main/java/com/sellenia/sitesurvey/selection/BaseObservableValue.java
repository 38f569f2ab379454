/*
 * Holds one value and tells registered update listeners, through a private UpdateSupport, each
 * time setValue replaces it with a value that is not equal, so listeners hear only of real
 * changes.
 */
package com.sellenia.sitesurvey.selection;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

public class BaseObservableValue<T> implements ObservableValue<T> {
 
    private final UpdateSupport updateSupport = new UpdateSupport();

    private T value = null;

    public BaseObservableValue(T value) {
        this.value = value;
    }

    public BaseObservableValue() {
        this(null);
    }

    public T getValue() {
        return value;
    }

    public void setValue(T newValue) {
        // The comparison must run before the field is overwritten; setting an equal value still
        // stores the new reference but fires no update.
        boolean changed = !isEqual(value, newValue);
        value = newValue;
        if (changed) {
            updateSupport.stateUpdated();
        }
    }

    private boolean isEqual(T oldValue, T newValue) {
        if (oldValue == null) {
            return newValue == null;
        } else {
            return oldValue.equals(newValue);
        }
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }
}
