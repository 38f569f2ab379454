package com.sellenia.tracking;

/**
 * Instances of this abstract class function as an helper 
 * for the building of tables that contain series of continuous 
 * integer index values starting from specific index up to a specific end 
 * value. Function valueAt() returns a value for a given integer index value, and 
 * is called by populate() exactly once for each integer value in the defined 
 * range; the values are stored internally 
 *
 */
public abstract class IntRangeTable implements Estimator {

    private double[] values;
    
    private int first;
    private int last;

    public IntRangeTable() {}

    @Override
    public void populate()  {
        first = getFirstIndex();
        last = getLastIndex();
        
        // Both ends are inclusive: first 3 and last 7 give 5 entries, with values[0] = valueAt(3).
        // last = first - 1 gives an empty table, and anything lower throws
        // NegativeArraySizeException.
        values = new double[last - first + 1];
        for( int i = 0; i < values.length; i++ ) {
            values[i] = valueAt( first + i );
        }
    }

    /**
     * The stored value of the index, clamped to the table's range.
     */
    @Override
    public double getGain(int index) {
        return values[Math.max(first, Math.min(last, index)) - first];
    }

    protected abstract int getFirstIndex();

    protected abstract int getLastIndex();

    protected abstract double valueAt( int index );
    

}
