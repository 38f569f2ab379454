/*
 * Holds one long as a single dimension, with long and string accessors. The value's numeric order
 * gives its ordering.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

/**
 * A date value.
 */
public class DateValue extends AbstractValue implements DiscreteValue, OrderedValue {

    private long value;

    public DateValue() {
    }

    public DateValue(long value) {
        this.value = value;
    }

    public Value createCopy() {
        return new DateValue(value);
    }

    public int hashCode() {
        // The cast keeps only the low 32 bits, so values that differ only in their high bits share
        // a hash; equals still tells them apart.
        return (int) value;
    }

    public boolean equals(Object val) {
        if (!(val instanceof DateValue)) {
            return false;
        }
        return value == (((DateValue) val).value);
    }

    /**
     * Any argument that is not a DateValue compares as equal (0); otherwise only the sign of the
     * difference is kept, so 5 against 9 gives -4 and returns -1.
     */
    public int compareTo(Object val) {
        if (!(val instanceof DateValue)) {
            return 0;
        }
        long diff = value - ((DateValue) val).value;
        return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
    }

    public int getDimensions() {
        return 1;
    }

    public long getLongValue(int dimension) {
        return value;
    }

    public void setLongValue(int dimensions, long val) {
        value = val;
    }

    public String getStringValue(int dimension) {
        return Long.toString(value);
    }

    /**
     * Long.parseLong throws NumberFormatException on text that is not numeric, and value then
     * keeps its old content.
     */
    public void setStringValue(int dimensions, String val) {
         value = Long.parseLong(val);
    }

    /* (non-Javadoc)
     * @see com.sellenia.knowledgebase.Value#toString()
     */
    public String toString() {
        return Long.toString(value);
    }

}
