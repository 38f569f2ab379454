/*
 * An atomic fact that pairs a Variable with a Value and forwards every MultiDimensional accessor
 * straight to the value, so its dimensions are exactly the value's. During a search, iterate
 * filters the assignment with the state's predicate and appends it to the state's chain. It then
 * either runs the state's operation on that chain or returns the chain as an itinerary. Equality
 * and hashing use both the variable and the value.
 */
package com.sellenia.knowledgebase;

public class Assignment extends AtomicFact {

    protected Variable variable;
    protected Value value;

    public Assignment() {
        // Nothing
    }

    public Assignment(Variable variable, Value value) {
        this.variable = variable;
        this.value = value;
    }

    /**
     * Copies only the references, so both assignments share one Value: a setDoubleValue through
     * either one changes both, while setVariable or setValue on one leaves the other alone.
     */
    public Assignment(Assignment assignment) {
        this.variable = assignment.variable;
        this.value = assignment.value;
    }

    public Variable getVariable() {
        return variable;
    }

    public Value getValue() {
        return value;
    }

    public void setVariable(Variable variable) {
        this.variable = variable;
    }

    /**
     * Returns the replaced value, which AssignmentChain.setValue hands back to its own caller.
     */
    public Value setValue(Value value) {
        Value old = this.value;
        this.value = value;
        return old;
    }

    public String toString() {
        return variable + "=" + value;
    }

    // Implements MultiDimensional interface

    public int getDimensions() {
        return value.getDimensions();
    }

    public boolean valueAvailable(int dimension) {
        return value.valueAvailable(dimension);
    }

    public int compareTo(MultiDimensional factView, int dimension) {
        return value.compareTo(factView, dimension);
    }

    public double getDoubleValue(int dimension) {
        return value.getDoubleValue(dimension);
    }

    public void setDoubleValue(int dimension, double val) {
        value.setDoubleValue(dimension, val);
    }

    public int getIntValue(int dimension) {
        return value.getIntValue(dimension);
    }

    public void setIntValue(int dimension, int val) {
        value.setIntValue(dimension, val);
    }

    public long getLongValue(int dimension) {
        return value.getLongValue(dimension);
    }

    public void setLongValue(int dimension, long val) {
        value.setLongValue(dimension, val);
    }

    public String getStringValue(int dimension) {
        return value.getStringValue(dimension);
    }

    public void setStringValue(int dimension, String val) {
        value.setStringValue(dimension, val);
    }

    /**
     * Acts only when no itinerary was passed in and the state is not aborted; every other path
     * returns null.
     */
    public FactItinerary iterate(FactItinerary itenary,
                                 FactIterateState state) {
        if (itenary == null && !state.isAborted()) {
            if (!state.hasPredicate() || state.getPredicate().evaluate(this)) {
                state.addChain(this);
                // When the state is consequent and has an operation, the chain is consumed here
                // and null is returned instead of an itinerary.
                if (state.isConsequent() && state.hasOperation()) {
                    boolean status = state.getOperation().perform(state.getChain());
                    if (!status) {
                        // We must stop iteration now!
                        System.err.println("Aborting search at " + state.getChain());
                        // After this, every later call that shares the same state returns null at
                        // the first check.
                        state.setAborted(true);
                    }
                } else {
                    // Reached when the state is not consequent or has no operation; the itinerary
                    // wraps the state's chain, which now ends with this assignment.
                    return new FactItinerary(state.getChain());
                }
            }
        }

        return null;
    }

    public boolean forEachChain(AssignmentChainOperation oper) {
        return oper.perform(new AssignmentChain(this));
    }

    /**
     * A predicate that rejects this assignment yields true without the operation being called.
     */
    public boolean forEachChain(AssignmentChainOperation operation,
                                FactPredicate predicate) {
        if (predicate.evaluate(this))
            return operation.perform(new AssignmentChain(this));
        else
            return true;
    }

    /**
     * Needs non-null variable and value; equal assignments hash alike because the two part hashes
     * are combined with XOR.
     */
    public int hashCode() {
        return variable.hashCode() ^ value.hashCode();
    }

    public boolean equals(Object obj) {
        return obj instanceof Assignment
                && ((Assignment) obj).variable.equals(variable)
                && ((Assignment) obj).value.equals(value);
    }
}
