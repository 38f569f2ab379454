package com.sellenia.ess.model;

import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): CableSegment.
 */
public class CableSegment extends Base {
    private UUID point1Id;
    private UUID point2Id;

    public UUID getPoint1Id() {
        return point1Id;
    }

    public void setPoint1Id(UUID point1Id) {
        this.point1Id = point1Id;
    }

    public UUID getPoint2Id() {
        return point2Id;
    }

    public void setPoint2Id(UUID point2Id) {
        this.point2Id = point2Id;
    }
}
