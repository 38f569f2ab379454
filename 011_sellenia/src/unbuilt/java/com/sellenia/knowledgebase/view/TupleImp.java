/*
 * Represents a fixed-length row of Values whose parts can be reached by position or by a flat
 * dimension number that spans all values in order, and reports changes to the view that owns it.
 * Reads and writes by dimension walk the array and subtract each value's dimension count until
 * dimensionInValue reports that the remaining number falls inside the current value. The call is
 * then delegated to that value with the local number. setValue only passes a request to the view
 * through requestChange. setInternalValue, setInternalValues and the typed setters write directly
 * and then call tupleChanged with the previous contents.
 */
package com.sellenia.knowledgebase.view;

import com.sellenia.knowledgebase.MultiDimensional;
import com.sellenia.knowledgebase.Tuple;
import com.sellenia.knowledgebase.Value;

import org.apache.commons.lang.ObjectUtils;

public class TupleImp implements Tuple
{
    /**
     * Backing array as passed to the constructor, which only stores the reference; its length
     * fixes size() and the positions that all index-based methods use.
     */
    protected Value[] values;
    /**
     * View that receives change requests from setValue and change notifications from every other
     * mutating method.
     */
    private AbstractKnowledgeBaseView kbView;
    
    public TupleImp(Value[] values, AbstractKnowledgeBaseView kbView) {
        this.values = values;
        this.kbView = kbView;
    }
    
    public int size() {
        return values.length;
    }
    
    public Value getValue(int index) {
        return values[index];
    }
    
    /**
     * Does not write the array itself; the change is only handed to the view through
     * requestChange, together with the tuple and index that identify the slot.
     */
    public void setValue(Value value, int index) {
        kbView.requestChange(this, index, value);
    }

    public void setInternalValue(int index, Value value) {
        // ObjectUtils.equals handles null on either side and treats two nulls as equal, so storing
        // an equal value, or null over null, fires no notification; otherwise the replaced value
        // is passed to the view.
        if (!ObjectUtils.equals(values[index], value)) {
            Value oldValue = values[index];
            values[index] = value;
            kbView.tupleChanged(this, index, oldValue);
        }
    }

    /**
     * Bulk update: newValues must be at least as long as values, and a null entry leaves that slot
     * unchanged. oldValues keeps the replaced value only at changed positions and null elsewhere,
     * and one tupleChanged call reports them all. Example: values [a,b] with newValues [null,c]
     * gives values [a,c] and oldValues [null,b], and returns true.
     */
    public boolean setInternalValues(Value[] newValues) {
        boolean changed = false;
        Value[] oldValues = new Value[values.length];
        for (int i = 0; i < values.length; i++) {
            if (newValues[i] != null && !newValues[i].equals(values[i])) {
                oldValues[i] = values[i];
                values[i] = newValues[i];
                changed = true;
            }
        }
        if (changed) {
            kbView.tupleChanged(this, oldValues);
        }
        return changed;
    }
    
    /**
     * Reports a change at index with null as the old value, because nothing here records the
     * earlier contents.
     */
    protected void fireValueChanged(int index) {
        kbView.tupleChanged(this, index, null);
    }
    
    /**
     * Total dimension count of the tuple; null slots add nothing, although the dimension-based
     * accessors throw when they reach one.
     */
    public int getDimensions() {
        int dimensions = 0;
        for (int i = 0; i < values.length; i++)
            if (values[i] != null)
                dimensions += values[i].getDimensions();
        return dimensions;
    }
    
    /**
     * Tests whether the remaining dimension number falls inside the value at index. The local
     * increment only checks whether another value follows: past the last value it throws instead
     * of returning false. As a result the callers' own trailing throw is reached only when the
     * array is empty.
     */
    public boolean dimensionInValue(int dimension, int index) {
        if (dimension < 0) 
            throw new IllegalArgumentException();
        if (values[index] == null)
            throw new IllegalStateException("Value at index " + index + " is null");
        if (dimension < values[index].getDimensions()) 
            return true;
        else {
            index++;
            if (index >= values.length) 
                throw new ArrayIndexOutOfBoundsException();
            return false;
        }
    }
    
    /**
     * Mapping shared by all dimension-based methods: with value dimensions 2 and 3, dimension 3
     * fails at the first value (3 >= 2) and becomes 1, which lies inside the second value, so that
     * value is asked about its local dimension 1.
     */
    public boolean valueAvailable(int dimension) {
        for (int i = 0; i < values.length; i++) {
            if (dimensionInValue(dimension, i))
                return values[i].valueAvailable(dimension);
            else
                dimension -= values[i].getDimensions();
        }
        throw new ArrayIndexOutOfBoundsException();
    }
    
    /**
     * other must be a TupleImp with the same layout, since the slot and local dimension found from
     * this tuple's values are applied unchanged to other's array.
     */
    public int compareTo(MultiDimensional other, int dimension) {
        if (!(other instanceof TupleImp)) 
            throw new IllegalArgumentException();
        for (int i = 0; i < values.length; i++) {
            if (dimensionInValue(dimension, i)) 
                return values[i].compareTo(((TupleImp)other).values[i], dimension);
            else
                dimension -= values[i].getDimensions();
        }
        throw new ArrayIndexOutOfBoundsException();
    }
    
    public double getDoubleValue(int dimension) {
        for (int i = 0; i < values.length; i++) {
            if (dimensionInValue(dimension, i)) 
                return values[i].getDoubleValue(dimension);
            else
                dimension -= values[i].getDimensions();
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    /**
     * The value is mutated in place, so a copy is taken first and the view is notified with that
     * copy only if the value really changed; the int, long and string setters follow the same
     * pattern.
     */
    public void setDoubleValue(int dimension, double val) {
        for (int i = 0; i < values.length; i++) {
            if (dimensionInValue(dimension, i)) {
                Value oldValue = values[i].createCopy();
                values[i].setDoubleValue(dimension, val);
                if (!values[i].equals(oldValue)) {
                    kbView.tupleChanged(this, i, oldValue);
                }
                return;
            }
            dimension -= values[i].getDimensions();
        }
        throw new ArrayIndexOutOfBoundsException();
    }
            
    
    public int getIntValue(int dimension) {
        for (int i = 0; i < values.length; i++) {
            if (dimensionInValue(dimension, i)) 
                return values[i].getIntValue(dimension);
            else
                dimension -= values[i].getDimensions();
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    public void setIntValue(int dimension, int val) {
        for (int i = 0; i < values.length; i++) {
            if (dimensionInValue(dimension, i)) {
                Value oldValue = values[i].createCopy();
                values[i].setIntValue(dimension, val);
                if (!values[i].equals(oldValue)) {
                    kbView.tupleChanged(this, i, oldValue);
                }
                return;
            }
            dimension -= values[i].getDimensions();
        }
        throw new ArrayIndexOutOfBoundsException();
    }
            

    public long getLongValue(int dimension) {
        for (int i = 0; i < values.length; i++) {
            if (dimensionInValue(dimension, i)) 
                return values[i].getLongValue(dimension);
            else
                dimension -= values[i].getDimensions();
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    public void setLongValue(int dimension, long val) {
        for (int i = 0; i < values.length; i++) {
            if (dimensionInValue(dimension, i)) {
                Value oldValue = values[i].createCopy();
                values[i].setLongValue(dimension, val);
                if (!values[i].equals(oldValue)) {
                    kbView.tupleChanged(this, i, oldValue);
                }
                return;
            }
            dimension -= values[i].getDimensions();
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    
    
    public String getStringValue(int dimension) {
        for (int i = 0; i < values.length; i++) {
            if (dimensionInValue(dimension, i)) 
                return values[i].getStringValue(dimension);
            else
                dimension -= values[i].getDimensions();
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    public void setStringValue(int dimension, String val) {
        for (int i = 0; i < values.length; i++) {
            if (dimensionInValue(dimension, i)) {
                Value oldValue = values[i].createCopy();
                values[i].setStringValue(dimension, val);
                if (!values[i].equals(oldValue)) {
                    kbView.tupleChanged(this, i, oldValue);
                }
                return;
            }
            dimension -= values[i].getDimensions();
        }
        throw new ArrayIndexOutOfBoundsException();
    }

    
    
    /**
     * Renders as [a,b,...], with null slots shown as the text null through string concatenation.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buf.append(",");
            }
            buf.append("" + values[i]);
        }
        buf.append("]");
        return buf.toString();
    }
}
