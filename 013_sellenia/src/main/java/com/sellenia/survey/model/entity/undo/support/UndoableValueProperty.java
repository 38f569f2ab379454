/*
 * setValue returns early on an equal value, so no empty step is recorded. Otherwise the undoable
 * captures the old and new values before the change. The first set, undo and redo all apply the
 * value through doSetValue, which stores it and calls partUpdated.
 */
package com.sellenia.survey.model.entity.undo.support;

import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;

/**
 * Holds one value of a part. Every change records an undoable in the current AtomicOperation and
 * tells the part's event context.
 */
public class UndoableValueProperty<T> {

    private final EventContext context;
    private T value;

    public UndoableValueProperty(EventContext context, T initialValue) {
        this.context = context;
        this.value = initialValue;
    }

    public T getValue() {
        return value;
    }

    public void setValue(final T newValue) {
        // == covers null to null and the same object. equals is called only on a non-null new
        // value, so replacing a non-null value by null always counts as a change.
        if (this.value == newValue || (newValue != null && newValue.equals(this.value))) {
            return;
        }
        final T oldValue = this.value;
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void undo() {
                doSetValue(oldValue);
            }

            @Override
            public void redo() {
                doSetValue(newValue);
            }
        });
        doSetValue(newValue);
    }

    private void doSetValue(T newValue) {
        this.value = newValue;
        context.partUpdated();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
