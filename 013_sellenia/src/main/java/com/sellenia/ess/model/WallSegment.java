/*
 * Links two wall points and a wall type, each by UUID. None of the three ids is resolved or
 * validated here.
 */
package com.sellenia.ess.model;

import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): WallSegment.
 */
public class WallSegment extends Base {
    /**
     * point1Id and point2Id may be equal or in either order, because this class imposes no
     * ordering or distinctness.
     */
    private UUID point1Id;
    private UUID point2Id;
    private UUID wallTypeId;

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

    public UUID getWallTypeId() {
        return wallTypeId;
    }

    public void setWallTypeId(UUID wallTypeId) {
        this.wallTypeId = wallTypeId;
    }
}
