package com.sellenia.modelservice;

/**
 * A rail as the region of a context.
 */
public class RailRegion extends ContextRegion {

    private final long railId;

    public RailRegion(long contextId, long railId) {
        super(contextId);
        this.railId = railId;
    }

    public long getRailId() {
        return railId;
    }
}
