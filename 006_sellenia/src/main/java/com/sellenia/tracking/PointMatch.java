/*
 * Immutable record linking a point index and a scan index to a zone connection.
 */
package com.sellenia.tracking;

public class PointMatch {
    public final int pointIndex;
    public final int scanIndex;
    public final ZoneConnection location;

    public PointMatch(int pointIndex, int scanIndex, ZoneConnection location) {
        this.pointIndex=pointIndex;
        this.scanIndex=scanIndex;
        this.location=location;
    }
}
