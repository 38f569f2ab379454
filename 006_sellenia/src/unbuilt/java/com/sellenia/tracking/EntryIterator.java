/*
 * Read-only iterator over an EntryTable, yielding the value of each ValueEntry in its entries
 * list, from index 0 up to the table's count.
 */
package com.sellenia.tracking;

import java.util.Iterator;

class EntryIterator implements Iterator {

    /**
     * Constructor for EntryIterator.
     */
    EntryIterator(EntryTable data) {
        this.owner = data;
        index = 0;
    }

    /**
     * @see java.util.Iterator#remove()
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
        // Reads count on each call, so the bound follows changes to the table during iteration.
        return index < owner.count;
    }

    /**
     * @see java.util.Iterator#next()
     */
    public Object next() {
        return ((ValueEntry) owner.entries.get(index++)).value;
    }

    int index;
    final EntryTable owner;
}
