package com.sellenia.math.util;

/**
 * Integer lookup on item IDs in [0,size), built on Marker, with a default that answers for every
 * item once all are marked.
 */
public class IntLookup extends Marker {
    private int[] values;
    private int defaultValue = 0;
    
    public IntLookup(int size) {
        super(size);
        values = new int[size];
    }
    
    public int lookupValue(int item) {
        // reallyHasMark, not hasMark, so that under markAll an item never stored returns
        // defaultValue instead of stale array contents.
        return reallyHasMark(item) ? values[item] : (isAllMarked() ? defaultValue : 0);
    }
    
    public void storeValue(int item, int value) {
        setMark(item);
        values[item] = value;
    }
    
    public void updateValue(int item, int more) {
        if (!reallyHasMark(item)) {
            storeValue(item, lookupValue(item) + more);
        } else {
            values[item] += more;            
        }
    }
    
    /**
     * Sets the default value that will be returned for all items if isAllMarked() returns true 
     * (otherwize values 0 will also be returned for unmarked items).
     * @param defaultValue the default value to return for any item that wasn't marked 
     */
    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }
    
    /**
     * The default is set before marking all, so lookups never see all-marked with the old default.
     */
    public void markAll(int defaultValue) {
        this.defaultValue = defaultValue;
        super.markAll();
    }
}
