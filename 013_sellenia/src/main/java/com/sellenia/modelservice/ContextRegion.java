package com.sellenia.modelservice;

/**
 * A region that belongs to a context (area of the model).
 */
public abstract class ContextRegion {

    private final long contextId;

    protected ContextRegion(long contextId) {
        this.contextId = contextId;
    }

    public long getContextId() {
        return contextId;
    }
}
