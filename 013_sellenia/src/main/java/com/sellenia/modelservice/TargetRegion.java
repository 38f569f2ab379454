package com.sellenia.modelservice;

/**
 * A target as the region of a context.
 */
public class TargetRegion extends ContextRegion {

    private final long targetId;

    public TargetRegion(long contextId, long targetId) {
        super(contextId);
        this.targetId = targetId;
    }

    public long getTargetId() {
        return targetId;
    }
}
