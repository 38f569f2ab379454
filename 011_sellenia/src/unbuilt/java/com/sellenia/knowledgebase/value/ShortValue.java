/*
 * Holds one short as a one-dimensional discrete, ordered value whose int and string setters narrow
 * their input to 16 bits.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

public class ShortValue extends AbstractValue implements DiscreteValue, OrderedValue {
    private short value;

    public ShortValue() {
    }
    
    /**
     * The cast keeps the low 16 bits, so 40000 becomes -25536.
     */
    public ShortValue(int value) {
        this.value = (short) value;
    }

    public ShortValue(short value) {
        this.value = value;
    }
    
    public Value createCopy() {
        return new ShortValue(value);
    }

    public int hashCode() {
        return value;
    }

    public boolean equals(Object val) {
        if (!(val instanceof ShortValue)) {
            return false;
        }
        return value == ((ShortValue) val).value;
    }

    /**
     * Both shorts widen to int, so the difference stays between -65535 and 65535; non-ShortValue
     * arguments compare as 0.
     */
    public int compareTo(Object val) {
        if (!(val instanceof ShortValue)) {
            return 0;
        }
        return value - ((ShortValue) val).value;
    }

    public int getDimensions() {
        return 1;
    }

    public int getIntValue(int dimension) {
        return value;
    }
    
    public void setIntValue(int dimensions, int val) {
        this.value = (short) val;
    }
    
    public String getStringValue(int dimension) {
        return Integer.toString(value);
    }

    /**
     * The text is parsed as an int and then narrowed, so "70000" is stored as 4464.
     */
    public void setStringValue(int dimensions, String val) {
        this.value = (short) Integer.parseInt(val);
    }
    
    public String toString() {
    	return Integer.toString(value);
    }
}
