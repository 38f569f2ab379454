/*
 * Keeps an ordered list of values whose changes can be undone and redone. Each mutating method
 * changes the inner ArrayList, registers an Undoable describing the change with
 * AtomicOperation.current(), and then calls partUpdated on the shared EventContext. The Undoable
 * objects replay changes through the protected doAdd, doRemove and doSet methods, which alter the
 * list and notify the context but register nothing, so replaying a change never records further
 * undo steps. The reading methods pass straight to the list. list(), iterator() and stream()
 * expose the list directly, so changes made through them are neither recorded nor notified.
 */
package com.sellenia.survey.model.entity.undo.support;

import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class UndoableValueList<T> implements Iterable<T> {

    private final EventContext context;
    private final List<T> delegate;

    public UndoableValueList(EventContext context) {
        this.context = context;
        delegate = new ArrayList<>();
    }

    public boolean add(T e) {
        // The size before adding is the index the appended element will occupy, e.g. 3 for a list
        // of three, and undo needs it to remove the element again.
        int indexOfAddedItem = delegate.size();
        boolean wasChanged = delegate.add(e);
        if (wasChanged) {
            registerAddUndoable(e, indexOfAddedItem);
            context.partUpdated();
        }
        return wasChanged;
    }

    public void add(int indexOfAddedItem, T e) {
        delegate.add(indexOfAddedItem, e);
        // Recorded without a check, since List.add(int, E) either inserts or throws; an index
        // outside 0..size throws before anything is recorded.
        registerAddUndoable(e, indexOfAddedItem);
        context.partUpdated();
    }

    public boolean addAll(Collection<? extends T> c) {
        boolean changed = false;
        // Each element goes through add(T), so one undo step is recorded per element rather than
        // one for the whole batch.
        for (T t : c) {
            changed |= add(t);
        }
        return changed;
    }

    public void clear() {
        // An empty list records nothing and sends no notification.
        if (delegate.size() > 0) {
            AtomicOperation.current().addUndoable(new Undoable() {
                // The snapshot is taken when the undo step is built, before the clear below. Undo
                // appends it to the emptied list, which restores the contents in their original
                // order.
                List<T> elements = new ArrayList<>(delegate);
                @Override
                public void redo() {
                    delegate.clear();
                    context.partUpdated();
                }

                @Override
                public void undo() {
                    delegate.addAll(elements);
                    context.partUpdated();
                }
            });
            delegate.clear();
            context.partUpdated();
        }
    }

    public boolean contains(Object o) {
        return delegate.contains(o);
    }

    public boolean containsAll(Collection<?> c) {
        return delegate.containsAll(c);
    }

    public T get(int index) {
        return delegate.get(index);
    }

    public int indexOf(Object o) {
        return delegate.indexOf(o);
    }

    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    public int lastIndexOf(Object o) {
        return delegate.lastIndexOf(o);
    }

    public boolean remove(Object o) {
        // The index is found before removal, because afterwards the object is gone or a later
        // duplicate would be found. List.remove drops the first occurrence, which is the one
        // indexOf reports, so undo reinserts the object where it was.
        int indexOfDeletedItem = delegate.indexOf(o);
        boolean wasChanged = delegate.remove(o);
        if (wasChanged) {
            registerRemoveUndoable((T)o, indexOfDeletedItem);
            context.partUpdated();
        }
        return wasChanged;
    }

    public T set(int index, T newElement) {
        // The replaced element is kept so that undo can put it back at the same index.
        T oldElement = delegate.set(index, newElement);
        registerSetUndoable(index, newElement, oldElement);
        context.partUpdated();
        return oldElement;
    }

    public int size() {
        return delegate.size();
    }

    public Object[] toArray() {
        return delegate.toArray();
    }

    /** Removes the object <code>o</code>, found at index <code>indexOfDeletedItem</code>. */
    protected void doRemove(Object o, int indexOfDeletedItem) {
        T removed = delegate.remove(indexOfDeletedItem);
        // Checks identity, not equals: replay must remove the very object that was added or
        // removed earlier. A mismatch means the list no longer matches the undo history, so the
        // method throws instead of removing the wrong element.
        if (removed != o) {
            throw new IllegalStateException("Expected " + o + " at index " + indexOfDeletedItem);
        }
        context.partUpdated();
    }

    /** Adds the object <code>e</code> to position <code>indexOfDeletedItem</code>. */
    protected void doAdd(T e, int indexOfDeletedItem) {
        // Used both to redo an add and to undo a remove, so the index is the slot the element is
        // to occupy.
        delegate.add(indexOfDeletedItem, e);
        context.partUpdated();
    }

    /** Sets the object at index <code>index</code> to <code>newElement</code>. */
    protected void doSet(int index, T newElement) {
        delegate.set(index, newElement);
        context.partUpdated();
    }

    private void registerAddUndoable(T e, int indexOfAddedItem) {
        AtomicOperation.current().addUndoable(new AddItemUndoable(e, indexOfAddedItem));
    }

    /**
     * Undo removes the element from the recorded index and redo inserts it there again, which
     * holds only while later changes have been undone first.
     */
    private class AddItemUndoable implements Undoable {
        private final T e;
        private final int indexOfAddedItem;

        public AddItemUndoable(T e, int indexOfAddedItem) {
            this.e = e;
            this.indexOfAddedItem = indexOfAddedItem;
        }

        @Override
        public void redo() {
            doAdd(e, indexOfAddedItem);
        }

        @Override
        public void undo() {
            doRemove(e, indexOfAddedItem);
        }

        @Override
        public String toString() {
            return "add item " + e + " at position " + indexOfAddedItem;
        }

    }

    private void registerRemoveUndoable(final T e, final int indexOfDeletedItem) {
        AtomicOperation.current().addUndoable(new RemoveItemUndoable(e, indexOfDeletedItem));
    }

    /**
     * Mirror of AddItemUndoable: redo removes the element at the recorded index and undo reinserts
     * it there.
     */
    private class RemoveItemUndoable implements Undoable {
        private final T e;
        private final int indexOfDeletedItem;

        public RemoveItemUndoable(T e, int indexOfDeletedItem) {
            this.e = e;
            this.indexOfDeletedItem = indexOfDeletedItem;
        }

        @Override
        public void redo() {
            doRemove(e, indexOfDeletedItem);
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

    private void registerSetUndoable(final int index, T newElement, T oldElement) {
        AtomicOperation.current().addUndoable(new SetItemUndoable(index, newElement, oldElement));
    }

    /**
     * Keeps both values, so undo and redo each just overwrite the slot at the index.
     */
    private class SetItemUndoable implements Undoable {
        private final int index;
        private final T newElement;
        private final T oldElement;

        public SetItemUndoable(int index, T newElement, T oldElement) {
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
            return "set item at position " + index + " from " + oldElement + " to " + newElement;
        }

    }

    @Override
    public Iterator<T> iterator() {
        return delegate.iterator();
    }

    public Stream<T> stream() {
        return delegate.stream();
    }

    public List<T> list() {
        return delegate;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((delegate == null) ? 0 : delegate.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UndoableValueList<?> other = (UndoableValueList<?>)obj;
        if (delegate == null) {
            if (other.delegate != null)
                return false;
        } else if (!delegate.equals(other.delegate))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Gives, for example, "UndoableValueList<[a, b]>".
        return String.format("%s<%s>", getClass().getSimpleName(), delegate);
    }

}
