/*
 * Holds one double as a single, ordered dimension, with double and string accessors.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

/**
 * A double floating point value.
 */
public class DoubleValue extends AbstractValue implements DiscreteValue, OrderedValue {

    private double value;

    public DoubleValue() {
    }

    public DoubleValue(double value) {
        this.value = value;
    }

    public Value createCopy() {
        return new DoubleValue(value);
    }


    /**
     * Hashes the low 32 bits of the double's IEEE bit pattern.
     */
    public int hashCode() {
        return (int) Double.doubleToLongBits(value);
    }

    public boolean equals(Object val) {
        if (!(val instanceof DoubleValue)) {
            return false;
        }
        return value == (((DoubleValue) val).value);
    }


    /**
     * Any argument that is not a DoubleValue compares as 0; Double.compare places -0.0 before 0.0
     * and NaN above every other value.
     */
    public int compareTo(Object val) {
        if (!(val instanceof DoubleValue)) {
            return 0;
        }
        return Double.compare(value,((DoubleValue) val).value);
    }

    public int getDimensions() {
        return 1;
    }


    /**
     * Overriding this also lets the inherited compareTo(MultiDimensional, int) and getStringValue
     * paths work for this class.
     */
    public double getDoubleValue(int dimension) {
        return value;
    }

    public void setDoubleValue(int dimensions, double val) {
        value=val;
    }

    public String getStringValue(int dimension) {
        return Double.toString(value);
    }

    public void setStringValue(int dimensions, String val) {
        // Double.parseDouble ignores surrounding whitespace, and throws NumberFormatException on
        // bad text, leaving the old value in place.
        value=Double.parseDouble(val);
    }

    /* (non-Javadoc)
     * @see com.sellenia.knowledgebase.Value#toString()
     */
    public String toString() {
        return Double.toString(value);

    }
}
