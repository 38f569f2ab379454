package com.sellenia.activity;

/**
 * Abstract helper class for implementing Operation interface.
 * Subclasses must implement perform method.
 */
public abstract class AbstractOperation implements Operation {

    /**
     * This implementation simply returns true.
     * It should be overridden by more complex operation.
     */
    public boolean isPossible() {
	// Operations count as always possible unless a subclass overrides this.
	return true;
    }
}
