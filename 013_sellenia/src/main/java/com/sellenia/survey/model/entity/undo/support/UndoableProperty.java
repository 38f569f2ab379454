/*
 * Wraps a single value of an entity so that each change is recorded as an undoable in
 * AtomicOperation.current() and reported to the entity's context. The report goes under the
 * property name when one is set, otherwise for the whole entity. Undo and redo reset the value
 * through doSetValue, which notifies but records nothing.
 */
package com.sellenia.survey.model.entity.undo.support;

import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.context.ContextAwareEntity;
import com.sellenia.survey.model.entity.undo.Undoable;

public class UndoableProperty<E extends ContextAwareEntity<E>, T> {

    private final E entity;
    private T value;
    private final String optionalPropertyName;

    public UndoableProperty(E entity, T initialValue) {
        this(entity, initialValue, null);
    }

    /**
     * Changes are reported to the entity's context under the given property
     * name; a null or empty name reports a change of the whole entity.
     * @param anEntity
     * @param initialValue
     * @param aPropertyName
     */
    public UndoableProperty(E anEntity, T initialValue,
            String aPropertyName) {
        this.entity = anEntity;
        this.value = initialValue;
        this.optionalPropertyName = aPropertyName;
    }
    
    public String getOptionalPropertyName() {
        return optionalPropertyName;
    }

    public void setValue(final T newValue) {
        // The same reference or an equal new value is a no-op, with no undoable and no
        // notification. Null to null is also skipped by the reference check.
        if (this.value == newValue ||
                (newValue != null && newValue.equals(this.value))) {
            return;
        }
        // The old value is captured here, before doSetValue overwrites it.
        addUndoable(this.value, newValue);
        doSetValue(newValue);
    }
        
    /**
     * Records and notifies even when the new value equals the current one.
     */
    public void forceSetValue(final T newValue) {
        addUndoable(this.value, newValue);
        doSetValue(newValue);
    }
    
    private void doSetValue(final T newValue) {
        this.value = newValue;
        // A null or empty name falls back to a whole-entity notification.
        if (optionalPropertyName != null && 
                !optionalPropertyName.equals("")) {
            entity.getContext().propertyChanged(entity, optionalPropertyName);
        } else {
            entity.getContext().propertyChanged(entity);
        }
    }

    private void addUndoable(final T oldValue, final T newValue) {
        // The anonymous record captures both values, so undo and redo always restore fixed values,
        // whatever the property holds at that moment.
        AtomicOperation.current().addUndoable(new Undoable() {

            @Override
            public void redo() {
                doSetValue(newValue);
            }

            @Override
            public void undo() {
                doSetValue(oldValue);
            }

            @Override
            public String toString() {
                return "set value " + oldValue + " to " + newValue;
            }

        });
    }

    public T getValue() {
        return this.value;
    }
    
    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
