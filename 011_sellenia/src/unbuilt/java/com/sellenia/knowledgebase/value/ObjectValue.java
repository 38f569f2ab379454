/*
 * Wraps an arbitrary object as a one-dimensional discrete value whose equality, hash and text all
 * come from that object.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

public class ObjectValue extends AbstractValue implements DiscreteValue {
    private Object value;

    public ObjectValue() {
    }

    /**
     * The assertion only runs with assertions enabled; the no-arg constructor leaves the value
     * null.
     */
    public ObjectValue(Object value) {
        this.value = value;
        assert value != null;
    }

    public Object getObject() {
        return value;
    }

    /**
     * The copy shares the same wrapped object.
     */
    public Value createCopy() {
        return new ObjectValue(value);
    }

    public int hashCode() {
        return (value != null) ? value.hashCode() : 0;
    }

    /**
     * Two null-holding ObjectValues are equal; otherwise the wrapped object's equals decides.
     */
    public boolean equals(Object val) {
        if (!(val instanceof ObjectValue)) {
            return false;
        }
        if (value == null) {
            return ((ObjectValue) val).value == null;
        }
        return value.equals(((ObjectValue) val).value);
    }

    public int getDimensions() {
        return 1;
    }

    /**
     * String concatenation turns a null value into "null".
     */
    public String getStringValue(int dimension) {
        return "" + value;
    }

    public String toString() {
        return "" + value;
    }
}
