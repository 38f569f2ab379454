package com.sellenia.util;

/**
 * A flag that starts lowered and stays raised until it is reset. Can be raised from inside a lambda
 * or another thread.
 */
public class Flag {

    private volatile boolean raised;

    public void raise() {
        raised = true;
    }

    public void reset() {
        raised = false;
    }

    public boolean isRaised() {
        return raised;
    }
}
