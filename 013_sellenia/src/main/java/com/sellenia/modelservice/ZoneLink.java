package com.sellenia.modelservice;

/**
 * A link point on the border of a zone.
 */
public class ZoneLink {

    private final long zoneId;
    private final long linkPointId;

    public ZoneLink(long zoneId, long linkPointId) {
        this.zoneId = zoneId;
        this.linkPointId = linkPointId;
    }

    public long getZoneId() {
        return zoneId;
    }

    public long getLinkPointId() {
        return linkPointId;
    }
}
