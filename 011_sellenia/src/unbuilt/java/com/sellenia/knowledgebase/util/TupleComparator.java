package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.Tuple;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.value.OrderedValue;

import java.util.Comparator;

/**
 * A {@link java.util.Comparator} for ordering Tuple objects in a certain
 * dimension.
 */
public class TupleComparator implements Comparator {

    private int index;

    /**
     * Construct a TupleComparator to order Tuple objects in a certain
     * dimension.
     * 
     * @param index The dimension for ordering.
     */
    public TupleComparator(int index) {
        this.index = index;
    }

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2) {
        Value value1 = ((Tuple) o1).getValue(index);
        Value value2 = ((Tuple) o2).getValue(index);
        // Both values at index must be OrderedValue instances, or the cast throws
        // ClassCastException; the order follows their compareTo.
        return ((OrderedValue) value1).compareTo((OrderedValue) value2);
    }

}
