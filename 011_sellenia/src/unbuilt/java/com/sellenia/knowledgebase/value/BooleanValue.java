/*
 * Holds one boolean as a single dimension, readable as the int 1 or 0 and as the text "true" or
 * "false".
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;

/**
 * Boolean value
 */
public class BooleanValue extends AbstractValue implements DiscreteValue {

    private boolean value;

    public BooleanValue() {
    }

    public BooleanValue(boolean value) {
        this.value = value;
    }

    public boolean getBooleanValue() {
        return value;
    }

    public Value createCopy() {
        return new BooleanValue(value);
    }

    /**
     * Equal values map to the same 1 or 0, which keeps hashing consistent with equals.
     */
    public int hashCode() {
        return (value ? 1 : 0);
    }

    public boolean equals(Object val) {
        if (!(val instanceof BooleanValue)) {
            return false;
        }
        return value == (((BooleanValue) val).value);
    }

    public int getDimensions() {
        return 1;
    }

    /**
     * Ignores the dimension index; true gives 1 and false gives 0.
     */
    public int getIntValue(int dimension) {
        return (value ? 1 : 0);
    }

    /**
     * Any nonzero int sets true, so 5 gives true and only 0 gives false; the dimension is ignored.
     */
    public void setIntValue(int dimensions, int val) {
        value = (val != 0);
    }

    public String getStringValue(int dimension) {
        return Boolean.toString(value);
    }

    /**
     * Boolean.parseBoolean accepts "true" in any letter case and turns everything else, null
     * included, into false, so "yes" gives false.
     */
    public void setStringValue(int dimensions, String val) {
        value = Boolean.parseBoolean(val);
    }


    /* (non-Javadoc)
     * @see com.sellenia.knowledgebase.Value#toString()
     */
    public String toString() {
        return Boolean.toString(value);
    }

}
