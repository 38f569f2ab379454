/*
 * Read-only iterator over a MeasurementCollection's items list. It stops at the collection's count
 * field rather than the list size, casts each item to MarkerMeasurementSet, and rejects remove().
 */
package com.sellenia.tracking;

import java.util.Iterator;

/**
 * @see com.sellenia.tracking.MeasurementCollection
**/
class SlotIterator
implements Iterator {
    int index;
    final MeasurementCollection source;
    SlotIterator(MeasurementCollection source) {
        this.source = source;
        index = 0;
    }
    
    @Override
    public boolean hasNext() {
        return index < source.count;
    }
    
    @Override
    public MeasurementSource next() {
        return (MarkerMeasurementSet) source.items.get(index++);
    }
    
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
