/*
 * Holds one mutable value and fires the inherited state-updated notification on every setValue
 * call, even when the value is unchanged.
 */
package com.sellenia.event;

import com.sellenia.commons.event.Observable;

public class ObservableReference<T> extends Observable {

    private T value;

    public ObservableReference(T value) {
        this.value = value;
    }

    public void setValue(T ref) {
        value = ref;
        fireStateUpdated();
    }

    public T getValue() {
        return value;
    }

}
