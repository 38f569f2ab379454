/*
 * Adapts a caller-supplied List to a Swing list model by holding that same list object rather than
 * a copy. Changes made through add, remove and reset fire the matching list-data events, while
 * direct edits to the list fire none.
 */
package com.sellenia.ui.util;

import java.util.List;

import javax.swing.AbstractListModel;

public class ListBackedListModel<T> extends AbstractListModel {
    private static final long serialVersionUID = 1L;

    private final List<T> delegate;

    public ListBackedListModel(List<T> list) {
        delegate = list;
    }

    @Override
    public Object getElementAt(int index) {
        return delegate.get(index);
    }

    @Override
    public int getSize() {
        return delegate.size();
    }

    public void add(T elem) {
        delegate.add(elem);
        int lastElementIndex = delegate.size() - 1;
        fireIntervalAdded(this, lastElementIndex, lastElementIndex);
    }

    public void remove(int i) {
        delegate.remove(i);
        fireIntervalRemoved(this, i, i);
    }

    public void reset(List<T> infos) {
        int oldMaxIndex = delegate.size() - 1;

        delegate.clear();
        delegate.addAll(infos);

        int newMaxIndex = delegate.size() - 1;

        // Rows up to the new end are reported as changed, then any surplus old rows as removed;
        // e.g. 5 old rows and 3 new ones fire changed 0..2, then removed 3..4.
        fireContentsChanged(this, 0, newMaxIndex);

        if (oldMaxIndex > newMaxIndex) {
            fireIntervalRemoved(this, newMaxIndex + 1, oldMaxIndex);
        }
    }

}
