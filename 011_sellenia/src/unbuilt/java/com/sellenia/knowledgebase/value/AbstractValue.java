/*
 * The base for knowledge-base values. Its defaults give zero dimensions, report no value as
 * available, and make every typed getter and setter throw UnsupportedOperationException. Where the
 * class name is given, the message names the concrete class. Subclasses override only the
 * accessors for the kinds of data they hold. The double comparison and the string form are both
 * built on getDoubleValue, so they work only where a subclass supplies doubles.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.AtomicFact;
import com.sellenia.knowledgebase.MultiDimensional;
import com.sellenia.knowledgebase.Value;

public abstract class AbstractValue implements Value {

    public int getDimensions() {
        return 0;
    }

    public boolean valueAvailable(int dimension) {
        return false;
    }

    /**
     * Compares the two doubles for one dimension with Double.compare, so 2.0 against 3.5 gives a
     * negative result; if either side cannot supply a double, the call throws.
     */
    public int compareTo(MultiDimensional other, int dimension) {
        return Double.compare(getDoubleValue(dimension), other.getDoubleValue(dimension));
    }

    public double getDoubleValue(int dimension) {
        throw new UnsupportedOperationException(this.getClass().getName());
    }

    public void setDoubleValue(int dimension, double val) {
        throw new UnsupportedOperationException(this.getClass().getName());

    }

    public int getIntValue(int dimension) {
        throw new UnsupportedOperationException(this.getClass().getName());
    }

    public void setIntValue(int dimension, int val) {
        throw new UnsupportedOperationException(this.getClass().getName());

    }

    public long getLongValue(int dimension) {
        throw new UnsupportedOperationException(this.getClass().getName());
    }

    public void setLongValue(int dimension, long val) {
        throw new UnsupportedOperationException(this.getClass().getName());

    }

    /**
     * Formats the double for the dimension, so a subclass that overrides neither this nor
     * getDoubleValue throws here as well.
     */
    public String getStringValue(int dimension) {
        return Double.toString(getDoubleValue(dimension));
    }

    public void setStringValue(int dimension, String val) {
        throw new UnsupportedOperationException(this.getClass().getName());

    }


    public AtomicFact getAtomicFact(int dimension) {
        throw new UnsupportedOperationException();
    }

    public void setAtomicFact(int dimension, AtomicFact val) {
       throw new UnsupportedOperationException();

    }

    /**
     * Throws unless a subclass overrides it, so such values cannot be stored in hash-based
     * collections such as the sets behind value domains; hashCode below behaves the same way.
     */
    public boolean equals(Object obj) {
        throw new UnsupportedOperationException(this.getClass().getName() + ".equals() not implemented!");

    }

    public int hashCode() {
        throw new UnsupportedOperationException(this.getClass().getName() + ".hashCode() not implemented!");
    }
}
