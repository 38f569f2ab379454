/*
 * Keeps a context index alongside an optional saved context made of an index, a timestamp and a
 * score, plus a step counter and a short state code. saveContext and saveAlternateContext record
 * index and timestamp, set the state to 3 or 4 and zero the counter. enterPrimaryState and
 * enterSecondaryState set 1 or 2 and clear the saved context through reset. A saved context exists
 * only while the timestamp is non-negative, and the score is set on its own and survives every
 * state change.
 */
package com.sellenia.tracking;

/**
 * 
 * Records tracking state used for context tracking
 *   
 */
public class ContextTrackingState {

    private int contextIndex;
    private int savedIndex;
    /**
     * -1 means nothing is saved; any timestamp of 0 or more, including 0 itself, counts as saved.
     */
    private long savedTimestamp = -1;
    private int stepCounter = 0;
    private double savedScore;
    /**
     * Before any state-switching method runs this is 1 while savedIndex is still 0, not the -2
     * that reset uses.
     */
    private short state = 1; // primary=1, secondary=2, primary with stored=3,
                               // secondary with stored=4

    public ContextTrackingState() {}

    public void setContextIndex(int index) {
        contextIndex = index;
    }

    public int getContextIndex() {
        return contextIndex;
    }

    protected boolean hasSavedContext() {

        if (savedTimestamp < 0) {
            return false;
        }

        return true;
    }

    /**
     * Leaves savedScore and state untouched, so the enter methods set the state themselves.
     */
    private void reset() {
        savedTimestamp = -1;
        savedIndex = -2;
        stepCounter = 0;
    }

    protected int getSavedIndex() {
        return savedIndex;
    }

    protected long getSavedTimestamp() {
        return savedTimestamp;
    }

    protected double getSavedScore() {
        return savedScore;
    }

    protected void setSavedScore(double score) {
        savedScore = score;
    }

    protected void incrementStepCounter() {
        stepCounter++;
    }

    protected int getStepCounter() {
        return stepCounter;
    }

    protected void enterSecondaryState() {
        state = 2;
        reset();
    }

    protected void enterPrimaryState() {
        state = 1;
        reset();
    }

    protected void saveContext(int index, long timestamp) {
        savedIndex = index;
        savedTimestamp = timestamp;
        state = 3;
        stepCounter = 0;
    }

    protected void saveAlternateContext(int index, long timestamp) {
        savedIndex = index;
        savedTimestamp = timestamp;
        state = 4;
        stepCounter = 0;
    }

    protected short getState() {
        return state;
    }

    protected String describe() {
        return "savedContextIndex:" + ((Integer) savedIndex).toString()
        + " savedContextTimestamp:"	+ savedTimestamp + " savedContextScore:"
        + savedScore + " maybeStepCounter:" + stepCounter;
    }

}
