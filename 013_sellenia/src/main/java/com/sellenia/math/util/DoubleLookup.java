/*
 * Maps integer indices to doubles, using the inherited Marker state to tell set entries from unset
 * ones. Unset entries read NaN, except after markAll, when they read the stored default.
 */
package com.sellenia.math.util;

public class DoubleLookup extends Marker {

    
    
    private double[] values;
    
    private double defaultValue = Double.NaN;
    
    
    
    public DoubleLookup(int size) {
        super(size);
        values = new double[size];
    }
    
    
    
    public double lookupValue(int item) {
        return 
        (reallyHasMark(item)
        ? values[item]
        : isAllMarked() ? defaultValue : Double.NaN);
    }
    
    
    public void storeValue(int item, double value) {
        setMark(item);
        values[item] = value;
    }
    
    
    public void updateValue(int item, double more) {
        if (!reallyHasMark(item)) {
            // Under markAll an unset entry starts from the default, so default 2 plus 3 stores 5.
            storeValue(item, isAllMarked() ? defaultValue + more : more);
        } else {
            values[item] += more;
        }
    }
    
    
    public void setDefaultValue(double defaultValue) {
        this.defaultValue = defaultValue;
    }
    
    
    public void markAll(double defaultValue) {
        this.defaultValue = defaultValue;
        super.markAll();
    }
    
    
}
