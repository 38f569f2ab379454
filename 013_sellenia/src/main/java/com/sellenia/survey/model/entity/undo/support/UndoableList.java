/*
 * Provides a List that records every structural change as an Undoable in AtomicOperation.current()
 * and reports it to the owning entity's context, under the property name when one was given.
 * Mutators change the backing ArrayList, register an add, remove, set or clear record, then call
 * propertyChanged. Those records replay through doAdd, doRemove and doSet, which change the list
 * and notify but record nothing, so undo and redo do not add to the operation. With no operation
 * running, the placeholder discards the records. Read methods delegate directly.
 */
package com.sellenia.survey.model.entity.undo.support;

import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.context.ContextAwareEntity;
import com.sellenia.survey.model.entity.undo.Undoable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;

public class UndoableList<E extends ContextAwareEntity<E>, T> implements List<T> {

    private final E entity;
    private final List<T> delegate;
    /**
     * Empty when the one-argument constructor is used, in which case changes are reported for the
     * entity as a whole.
     */
    private final Optional<String> propertyName;
    
    public UndoableList(E theEntity) {
        this.entity = theEntity;
        this.delegate = new ArrayList<T>();
        this.propertyName = Optional.empty();
    }
    
    public UndoableList(E theEntity, String thePropertyName) {
        this.entity = theEntity;
        this.delegate = new ArrayList<T>();
        this.propertyName = Optional.of(thePropertyName);
    }
    
    @Override
    public boolean add(T theE) {
        return add(theE, true);
    }
    
    private boolean add(T theE, boolean notifyChange) {
        // The append position is the size before adding. For example, adding c to [a, b] records
        // index 2, so undo removes index 2.
        int indexOfAddedItem = delegate.size();
        delegate.add(theE);
        registerAddUndoable(theE, indexOfAddedItem);
        if (notifyChange) {
            propertyChanged();
        }
        return true;
    }
    
    private void propertyChanged() {
        if (this.propertyName.isPresent()) {
            // A named notification when a property name was given, otherwise a notification for
            // the whole entity.
            entity.getContext().propertyChanged(entity, this.propertyName.get());
        } else {
            entity.getContext().propertyChanged(entity);
        }
    }
    
    @Override
    public void add(int theIndexOfAddedItem, T theE) {
        add(theIndexOfAddedItem, theE, true);
    }
    
    /**
     * WARNING: Only use notifyChange = false if the change is announced
     * by a later change notification to the entity's context,
     * otherwise the change will not be propagated.
     * @param notifyChange
     */
    public void add(int theIndexOfAddedItem, T theE, boolean notifyChange) {
        // The delegate validates the index and throws before anything is recorded or notified.
        delegate.add(theIndexOfAddedItem, theE);
        registerAddUndoable(theE, theIndexOfAddedItem);
        if (notifyChange) {
            propertyChanged();
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> theC) {
        // Each element is recorded separately without notification, then one propertyChanged
        // covers the whole batch. An empty collection still notifies and returns true.
        for (T t : theC) {
            add(t, false);
        }
        propertyChanged();
        return true;
    }

    @Override
    public boolean addAll(int theIndex, Collection<? extends T> theC) {
        // The counter advances per element so the batch keeps its order. Inserting [x, y] at 1
        // into [a, b] records x at 1 and y at 2, giving [a, x, y, b].
        int indexCtr = theIndex;
        for (T t : theC) {
            add(indexCtr++, t, false);
        }
        propertyChanged();
        return true;
    }

    @Override
    public void clear() {
        // An empty list records nothing and sends no notification.
        if (delegate.size() > 0) {
            AtomicOperation.current().addUndoable(new Undoable() {
                // Copied when the undoable is constructed, which happens before the delegate is
                // cleared below, so undo still has the old contents to restore.
                List<T> elements = new ArrayList<>(delegate);

                @Override
                public void redo() { 
                    delegate.clear();
                    propertyChanged();
                }

                @Override
                public void undo() {
                    // Appends the snapshot to the list as it stands at undo time.
                    delegate.addAll(elements);
                    propertyChanged();
                }
                
            });
            delegate.clear();
            propertyChanged();
        }
    }

    @Override
    public boolean contains(Object o) {
        return delegate.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return delegate.containsAll(c);
    }

    @Override
    public T get(int index) {
        return delegate.get(index);
    }

    @Override
    public int indexOf(Object o) {
        return delegate.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return delegate.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return delegate.lastIndexOf(o);
    }

    @Override
    public ListIterator<T> listIterator() {        
        return delegate.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {        
        return delegate.listIterator(index);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean remove(Object o) {
        // The index is taken before removal, since the element could no longer be found
        // afterwards. It is -1 when o is absent, but then nothing is recorded.
        int indexOfDeletedItem = delegate.indexOf(o);
        boolean wasChanged = delegate.remove(o);
        if (wasChanged) {
            // The cast holds because the removed element was equal to o. Undo reinserts o itself
            // at the recorded index.
            registerRemoveUndoable((T) o, indexOfDeletedItem);
            propertyChanged();
        }
        return wasChanged;
    }

    @Override
    public T remove(int index) {
        // An out-of-range index throws from the delegate before anything is recorded.
        T removedElement = delegate.remove(index);
        if (removedElement != null) {
            registerRemoveUndoable(removedElement, index);
            propertyChanged();
        }
        return removedElement;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public T set(int index, T element) {
        // The old value returned by the delegate is kept so undo can write it back at the same
        // index.
        T oldElement = delegate.set(index, element);
        registerSetUndoable(index, element, oldElement);
        propertyChanged();
        return oldElement;
    }
    
    private void registerSetUndoable(final int index, final T newElement, final T oldElement) {
        AtomicOperation.current().addUndoable(
        new SetItemUndoable(index, newElement, oldElement));        
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public Object[] toArray() {
        return delegate.toArray();
    }

    @Override
    public <U> U[] toArray(U[] a) {
        throw new UnsupportedOperationException("TODO");
    }
    
    /**
     * Together with doAdd and doSet, this is the replay path used by the undo records. It changes
     * the list and notifies without recording, so replaying creates no new undoables.
     */
    protected void doRemove(int indexOfDeletedItem) {
        delegate.remove(indexOfDeletedItem);
        propertyChanged();
    }
    
    /**
     * Inserts theE at the given position; used for redo of an add and undo of a remove.
     */
    protected void doAdd(T theE, int indexOfDeletedItem) {
        delegate.add(indexOfDeletedItem, theE);
        propertyChanged();
    }
    
    /**
     * Overwrites the slot; used by SetItemUndoable in both directions.
     */
    protected void doSet(int index, T element) {       
        delegate.set(index, element);
        propertyChanged();
    }

    private void registerAddUndoable(final T theE, final int theIndexOfAddedItem) {
        AtomicOperation.current().addUndoable(
                new AddItemUndoable(theE, theIndexOfAddedItem));
    }
    
    @Override
    public String toString() {
        return delegate.toString();
    }
    
    /**
     * Replays an append or insert: redo inserts e at the recorded index, and undo removes that
     * index.
     */
    private class AddItemUndoable implements Undoable {
        private final T e;
        private final int indexOfAddedItem;
        
        public AddItemUndoable(T e, int indexOfAddedItem) {
            super();
            this.e = e;
            this.indexOfAddedItem = indexOfAddedItem;
        }

        @Override
        public void redo() {
            doAdd(e, indexOfAddedItem);            
        }

        @Override
        public void undo() {
            doRemove(indexOfAddedItem);
        }
        
        @Override
        public String toString() {
            return "add item " + e + " to position " + indexOfAddedItem;
        }
        
    }
    
    private void registerRemoveUndoable(final T theE, final int theIndexOfDeletedItem) {
        AtomicOperation.current().addUndoable(
                new RemoveItemUndoable(theE, theIndexOfDeletedItem));
    }
    
    /**
     * The mirror of AddItemUndoable: redo removes the recorded index, and undo reinserts e there.
     */
    private class RemoveItemUndoable implements Undoable {
        private final T e;
        private final int indexOfDeletedItem;
        
        public RemoveItemUndoable(T e, int indexOfDeletedItem) {
            super();
            this.e = e;
            this.indexOfDeletedItem = indexOfDeletedItem;
        }

        @Override
        public void redo() {
            doRemove(indexOfDeletedItem);            
        }

        @Override
        public void undo() {
            doAdd(e, indexOfDeletedItem);
        }
        
        @Override
        public String toString() {
            return "remove item " + e + " from position " + indexOfDeletedItem;
        }
        
    }
    
    /**
     * Redo writes newElement and undo writes oldElement back at the same index through doSet.
     */
    private class SetItemUndoable implements Undoable {

        private final int index;
        private final T newElement;
        private final T oldElement;

        public SetItemUndoable(int index, T newElement, T oldElement) {
            super();
            this.index = index;
            this.newElement = newElement;
            this.oldElement = oldElement;
        }

        @Override
        public void undo() {
            doSet(index, oldElement);
        }

        @Override
        public void redo() {
            doSet(index, newElement);
        }
        
        @Override
        public String toString() {
            return "set value at index " + index + " from value " + oldElement + " to " + newElement; 
        }
        
    }

}
