/*
 * Wraps a HashMap so that put and remove record undoable changes in AtomicOperation.current().
 * Each real change is reported to the entity's context as a whole-entity property change.
 * PutUndoable and RemoveUndoable replay directly on the delegate map and notify without recording,
 * so undo and redo add nothing to the operation. Reads go straight to the delegate.
 */
package com.sellenia.survey.model.entity.undo.support;

import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.context.ContextAwareEntity;
import com.sellenia.survey.model.entity.undo.Undoable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UndoableMap<E extends ContextAwareEntity<E>, T, U> {

    private final E entity;
    private final Map<T, U> delegate;

    public UndoableMap(E theEntity) {
        this.entity = theEntity;
        this.delegate = new HashMap<T, U>();
    }

    public U put(T key, U value) {
        // Null keys are rejected before the map is touched.
        if (key == null) {
            throw new IllegalArgumentException("null keys are not allowed");
        }
        U oldValue = this.delegate.put(key, value);
        // An unchanged value records nothing and sends no notification. For example, putting an
        // equal value under an existing key only returns the old value.
        if (wasChanged(oldValue, value)) {
            registerPutUndoable(key, oldValue, value);
            notifyContext();
        }
        return oldValue;
    }

    public U get(T key) {
        return this.delegate.get(key);
    }

    public U remove(T key) {
        // Checked before removing because remove returns null both for an absent key and for a key
        // mapped to null.
        boolean isModified = this.delegate.containsKey(key);
        U oldValue = this.delegate.remove(key);
        if (isModified) {
            registerRemoveUndoable(key, oldValue);
            notifyContext();
        }
        return oldValue;
    }

    public Set<T> keySet() {
        return this.delegate.keySet();
    }

    public boolean containsKey(T aKey) {
        return this.delegate.containsKey(aKey);
    }

    /**
     * Clears by removing each key, so that every removal is undoable.
     */
    public void clear() {
        // The keys are copied first, since each remove changes the delegate's key set, which would
        // otherwise be iterated while it changes.
        Set<T> keys = new HashSet<>(keySet());
        for (T key : keys) {
            remove(key);
        }
    }

    public Collection<U> values() {
        return Collections.unmodifiableCollection(this.delegate.values());
    }

    public int size() {
        return this.delegate.size();
    }

    /**
     * Map.equals compares key-value pairs, so any Map implementation holding the same entries
     * matches.
     */
    public boolean hasSameMapping(Map<T, U> as) {
        return this.delegate.equals(as);
    }

    private void notifyContext() {
        this.entity.getContext().propertyChanged(this.entity);
    }

    private boolean wasChanged(U oldValue, U value) {
        // With no old value, a change means the new value is non-null; two nulls count as
        // unchanged.
        if (oldValue == null) {
            return (oldValue != value);
        }
        return (!oldValue.equals(value));
    }

    private void registerPutUndoable(final T key, final U oldValue,
            final U value) {
        AtomicOperation.current().addUndoable(
                new PutUndoable(key, oldValue, value));
    }

    private class PutUndoable implements Undoable {

        private final T key;
        private final U oldValue;
        private final U newValue;

        public PutUndoable(T key, U oldValue, U value) {
            super();
            this.key = key;
            this.oldValue = oldValue;
            this.newValue = value;
        }

        @Override
        public void redo() {
            UndoableMap.this.delegate.put(key, newValue);
            notifyContext();
        }

        @Override
        public void undo() {
            // A null old value means the key was absent or mapped to null, and in either case undo
            // removes the key rather than storing null.
            if (oldValue == null) {
                UndoableMap.this.delegate.remove(key);
                notifyContext();
            } else {
                UndoableMap.this.delegate.put(key, oldValue);
                notifyContext();
            }
        }
    }

    private void registerRemoveUndoable(final T key, final U oldValue) {
        AtomicOperation.current().addUndoable(
                new RemoveUndoable(key, oldValue));
    }

    public class RemoveUndoable implements Undoable {

        private final T key;
        private final U oldValue;

        public RemoveUndoable(T key, U oldValue) {
            super();
            this.key = key;
            this.oldValue = oldValue;
        }

        @Override
        public void redo() {
            UndoableMap.this.delegate.remove(key);
            notifyContext();
        }

        @Override
        public void undo() {
            // Restores the removed key with its old value, which may be null.
            UndoableMap.this.delegate.put(key, oldValue);
            notifyContext();
        }
    }

}
