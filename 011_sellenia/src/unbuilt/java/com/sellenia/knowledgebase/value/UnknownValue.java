/*
 * Represents an unknown value that carries only a dimension count; the count drives equality and
 * hashing, and the text is always empty.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

public class UnknownValue extends AbstractValue {
    private int dimensions;

    public UnknownValue() {
    }

    public UnknownValue(int dimensions) {
        this.dimensions = dimensions;
    }

    public Value createCopy() {
        return new UnknownValue(dimensions);
    }

    public String getStringValue(int dimension) {
    	return "";
    }
    
    /**
     * Two unknowns with the same count are equal, so a copy equals its original.
     */
    public boolean equals(Object value) {
        return (value instanceof UnknownValue) && ((UnknownValue) value).dimensions == dimensions;
    }

    public int hashCode() {
        return dimensions;
    }

    public String toString() {
        return "";
    }
}
