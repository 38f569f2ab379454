/*
 * Wraps an ArrayList and calls stateUpdated() on every registered listener after each mutation
 * that goes through the overridden methods; reads go straight to the backing list. Listeners are
 * kept in a CopyOnWriteArrayList. A listener may therefore add or remove listeners while being
 * notified, and the running notification loop still walks the snapshot taken when it began.
 */
package com.sellenia.event;

import com.sellenia.commons.event.UpdateListener;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list that tells its update listeners each time it changes; a change of many elements at once
 * (addAll, clear) tells them once.
 */
public class ObservableList<T> extends AbstractList<T> {

    private final List<T> elements = new ArrayList<T>();

    private final List<UpdateListener> listeners = new CopyOnWriteArrayList<UpdateListener>();

    public void addUpdateListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs synchronously on the caller's thread after the change is made, so each listener already
     * sees the new contents.
     */
    protected void fireStateUpdated() {
        for (UpdateListener listener : listeners) {
            listener.stateUpdated();
        }
    }

    @Override
    public T get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public T set(int index, T element) {
        // Fires even when the new element is the same as the old one.
        T old = elements.set(index, element);
        fireStateUpdated();
        return old;
    }

    @Override
    public void add(int index, T element) {
        elements.add(index, element);
        fireStateUpdated();
    }

    @Override
    public T remove(int index) {
        T old = elements.remove(index);
        fireStateUpdated();
        return old;
    }

    /**
     * Only this overload batches. The inherited addAll(int, Collection) calls add(int, T) once per
     * element, so it notifies once per element.
     */
    @Override
    public boolean addAll(Collection<? extends T> added) {
        boolean changed = elements.addAll(added);
        // An empty argument makes addAll return false, and then no listener is told.
        if (changed) {
            fireStateUpdated();
        }
        return changed;
    }

    @Override
    public void clear() {
        // Clearing an already empty list notifies nobody.
        if (!elements.isEmpty()) {
            elements.clear();
            fireStateUpdated();
        }
    }
}
