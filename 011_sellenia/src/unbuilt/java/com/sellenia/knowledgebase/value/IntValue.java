/*
 * Holds one int as a one-dimensional discrete, ordered value, exposing it through int, long,
 * double and string accessors that all read or write the same field.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

public class IntValue extends AbstractValue implements DiscreteValue, OrderedValue {
    protected int value;

    public IntValue() {
    }

    public IntValue(int value) {
        this.value = value;
    }

    public int getIntValue() {
        return value;
    }

    public Value createCopy() {
        return new IntValue(value);
    }

    /**
     * The hash is the value itself, so equal values hash alike.
     */
    public int hashCode() {
        return value;
    }

    public boolean equals(Object val) {
        if (!(val instanceof IntValue)) {
            return false;
        }
        return value == ((IntValue) val).value;
    }

    /**
     * Any non-IntValue argument compares as 0, even though equals reports it as unequal.
     */
    public int compareTo(Object val) {
        if (!(val instanceof IntValue)) {
            return 0;
        }
        return value - ((IntValue) val).value;
    }

    public int getDimensions() {
        return 1;
    }

    public int getIntValue(int dimension) {
        return value;
    }

    public long getLongValue(int dimension) {
        return value;
    }

    /**
     * The dimension argument is ignored because there is only one dimension.
     */
    public void setIntValue(int dimensions, int val) {
        this.value = val;
    }

    public double getDoubleValue(int dimension) {
        return value;
    }

    public String getStringValue(int dimension) {
        return Integer.toString(value);
    }

    /**
     * Throws NumberFormatException on text that is not a base-10 int, leaving the old value in
     * place.
     */
    public void setStringValue(int dimensions, String val) {
        this.value = Integer.parseInt(val);
    }

    public String toString() {
        return Integer.toString(value);
    }
}
