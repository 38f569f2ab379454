/*
 * Holds one long as a one-dimensional discrete, ordered value, with long and string accessors over
 * the same field.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

public class LongValue extends AbstractValue implements DiscreteValue, OrderedValue {
    private long value;

    public LongValue() {
    }

    public LongValue(long value) {
        this.value = value;
    }

    public Value createCopy() {
        return new LongValue(value);
    }

    /**
     * The cast keeps only the low 32 bits, so 4294967301 (2^32 + 5) hashes to 5, the same as 5.
     */
    public int hashCode() {
        return (int) value;
    }

    public boolean equals(Object val) {
        if (!(val instanceof LongValue)) {
            return false;
        }
        return value == ((LongValue) val).value;
    }

    /**
     * The long difference is reduced to -1, 0 or 1 because the int return type cannot hold it;
     * non-LongValue arguments compare as 0.
     */
    public int compareTo(Object val) {
        if (!(val instanceof LongValue)) {
            return 0;
        }
        long diff = value - ((LongValue) val).value;
        return diff < 0L ? -1 : diff > 0L ? 1 : 0;
    }

    public int getDimensions() {
        return 1;
    }

    public long getLongValue(int dimension) {
        return value;
    }

    public void setLongValue(int dimensions, long val) {
        this.value = val;
    }
    
    public String getStringValue(int dimension) {
        return Long.toString(value);
    }

    /**
     * Throws NumberFormatException on text that is not a base-10 long, leaving the old value in
     * place.
     */
    public void setStringValue(int dimensions, String val) {
        this.value = Long.parseLong(val);
    }

    public String toString() {
    	return Long.toString(value);
    }
}
