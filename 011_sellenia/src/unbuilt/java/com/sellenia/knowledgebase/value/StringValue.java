/*
 * Holds one string as a one-dimensional discrete, ordered value, and handles a null string in
 * equality, hashing, ordering and text.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

public class StringValue extends AbstractValue implements DiscreteValue, OrderedValue {
    private String value;

    public StringValue() {
    }

    public StringValue(String value) {
        this.value = value;
        assert value != null;
    }

    public Value createCopy() {
        return new StringValue(value);
    }

    public int hashCode() {
        return (value != null) ? value.hashCode() : 0;
    }

    public boolean equals(Object val) {
		boolean isEqual = false;
		
		if (!(val instanceof StringValue)) {
			isEqual = false;
		} else {
			String other = ((StringValue) val).value;
			if (value == null) {
				isEqual = other == null;
			} else {
				isEqual = value.equals(other);
			}
		}
		
		return isEqual;
    }

    /**
     * Returns -1 for a null or non-StringValue argument. A null string sorts after any non-null
     * one, seen from either side. Otherwise String.compareTo decides.
     */
    public int compareTo(Object val) {
		if (val == null || !(val instanceof StringValue)) {
			return -1;
		}
		if (value == null) {
			return 1;
		}
		if (((StringValue) val).value == null) {
			return -1;
		}
		return value.compareTo(((StringValue) val).value);
    }

    public int getDimensions() {
        return 1;
    }
    
    /**
     * Returns null when no string is set, whereas toString gives "" in that case.
     */
    public String getStringValue(int dimension) {
        return value;
    }

    public void setStringValue(int dimensions, String val) {
        value = val;
    }

    public String toString() {
        return (value != null) ? value : "";
    }
}
