package com.sellenia.modelservice;

import java.util.UUID;

/**
 * Where a physical signal source (radio) is: a map point and a height in metres.
 */
public class PhysicalSignalSourcePosition {

    private final UUID physicalSignalSourceId;
    private final MapPoint position;
    private final double height;

    public PhysicalSignalSourcePosition(UUID physicalSignalSourceId, MapPoint position, double height) {
        this.physicalSignalSourceId = physicalSignalSourceId;
        this.position = position;
        this.height = height;
    }

    public UUID getPhysicalSignalSourceId() {
        return physicalSignalSourceId;
    }

    public MapPoint getPosition() {
        return position;
    }

    public double getHeight() {
        return height;
    }
}
