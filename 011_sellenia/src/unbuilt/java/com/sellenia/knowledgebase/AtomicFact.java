/*
 * A base for facts that are single leaves, with tree size and depth 1. forEachAtomicFact applies
 * the operation to the fact itself, while forEachChain does nothing and returns true unless
 * overridden, as Assignment does. The MultiDimensional defaults describe a fact with zero
 * dimensions: typed getters and setters throw UnsupportedOperationException, and subclasses
 * override what they support. compareTo and getStringValue are both built on getDoubleValue. Each
 * iterate call without a state starts a fresh FactIterateState.
 */
package com.sellenia.knowledgebase;

import com.sellenia.knowledgebase.util.AtomicFactChainIterator;

import java.util.Iterator;

public abstract class AtomicFact implements Fact, MultiDimensional {

    public Iterator chainIterator() {
        return new AtomicFactChainIterator(this);
    }

    public FactItinerary iterate(FactItinerary itenary) {
        return iterate(itenary, new FactIterateState());
    }

    public boolean forEachAtomicFact(FactOperation oper) {
        return oper.perform(this);
    }

    public boolean forEachChain(AssignmentChainOperation oper) {
        return true;
    }

    public int treeSize() {
        return 1;
    }

    public int treeDepth() {
        return 1;
    }

    /**
     * A bounds guard for subclasses: valid indexes run from 0 to getDimensions() - 1.
     */
    protected void checkDimension(int dimension) {
        if (dimension < 0 || dimension >= getDimensions()) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    // Implements MultiDimensional interface

    public int getDimensions() {
        return 0;
    }

    public boolean valueAvailable(int dimension) {
        return false;
    }

    /**
     * Compares the two facts as doubles in the given dimension, so it works only where
     * getDoubleValue is supported.
     */
    public int compareTo(MultiDimensional factView, int dimension) {
        return Double.compare(getDoubleValue(dimension),
                factView.getDoubleValue(dimension));
    }

    public double getDoubleValue(int dimension) {
        throw new UnsupportedOperationException();
    }

    public void setDoubleValue(int dimension, double val) {
        throw new UnsupportedOperationException();
    }

    public int getIntValue(int dimension) {
        throw new UnsupportedOperationException();
    }

    public void setIntValue(int dimension, int val) {
        throw new UnsupportedOperationException();
    }

    public long getLongValue(int dimension) {
        throw new UnsupportedOperationException();
    }

    public void setLongValue(int dimension, long val) {
        throw new UnsupportedOperationException();
    }

    /**
     * Formats the double form of the dimension, so a subclass that only overrides getDoubleValue
     * also gets string output.
     */
    public String getStringValue(int dimension) {
        return Double.toString(getDoubleValue(dimension));
    }

    public void setStringValue(int dimension, String val) {
        throw new UnsupportedOperationException();
    }

    /**
     * Any valid index names this same fact; with the default of zero dimensions, every index
     * throws.
     */
    public AtomicFact getAtomicFact(int dimension) {
        if(dimension >= 0 && dimension < getDimensions()) {
            return this;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public void setAtomicFact(int dimension, AtomicFact fact) {
        throw new UnsupportedOperationException(); 
    }
}
