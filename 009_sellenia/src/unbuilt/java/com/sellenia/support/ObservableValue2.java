/*
 * Holds one value and notifies listeners through UpdateSupport only when setValue changes it,
 * judged by equals, with null treated as an ordinary value.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

public class ObservableValue2<T> implements ValueHolder<T> {
    private final UpdateSupport updateSupport = new UpdateSupport();
    private T value = null;

    public ObservableValue2(T value) {
        this.value = value;
    }

    public ObservableValue2() {
        this(null);
    }

    @Override
    public T getValue() {
        return this.value;
    }

    @Override
    public void setValue(T value) {
        // Equality is checked before the assignment. Setting a value equal to the current one
        // still stores the new reference but fires nothing, and setting null over null is silent
        // too.
        boolean changed = !valuesEqual(this.value, value);
        this.value = value;
        if (changed) {
            updateSupport.stateUpdated();
        }
    }

    private boolean valuesEqual(T left, T right) {
        // Null equals only null; otherwise the left value's equals decides.
        if (left == null) {
            return right == null;
        }

        return left.equals(right);
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }
}
