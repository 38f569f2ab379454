package com.sellenia.util;

/**
 * A flag that starts lowered and, once raised, stays raised. Can be raised from inside a lambda or
 * another thread.
 */
public class Flag {

    private volatile boolean raised;

    public void raise() {
        raised = true;
    }

    public boolean isRaised() {
        return raised;
    }
}
