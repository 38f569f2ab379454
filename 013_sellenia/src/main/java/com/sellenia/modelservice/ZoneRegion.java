package com.sellenia.modelservice;

/**
 * A zone as the region of a context.
 */
public class ZoneRegion extends ContextRegion {

    private final long zoneId;

    public ZoneRegion(long contextId, long zoneId) {
        super(contextId);
        this.zoneId = zoneId;
    }

    public long getZoneId() {
        return zoneId;
    }
}
