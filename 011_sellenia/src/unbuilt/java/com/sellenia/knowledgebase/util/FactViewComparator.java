package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.MultiDimensional;

import java.util.Comparator;

/**
 * This is a {@link java.util.Comparator} for ordering MultiDimensional objects
 * in a certain dimension.
 */
public class FactViewComparator implements Comparator {

    private int dimension;

    /**
     * Construct a FactViewComparator to order MultiDimensional objects in a
     * certain dimension.
     * 
     * @param dimension The dimension for ordering.
     */
    public FactViewComparator(int dimension) {
        this.dimension = dimension;
    }

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2) {
        // Both objects must be MultiDimensional, or the cast throws ClassCastException; the
        // ordering is whatever compareTo gives for this dimension.
        return ((MultiDimensional) o1).compareTo((MultiDimensional) o2,
                dimension);
    }
}
