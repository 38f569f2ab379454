package com.sellenia.tracking;

// Written from its callers (TopologyBuilder, SurveyDataModel, TopologySolver, RailLocationResolver).

/**
 * The topology builder's record of one map: model id, index, scale, size in pixels, name and type.
 */
public class AccessPointEntry implements AccessPoint {

    private long id;
    private short index;
    private double pixelsPerMeter;
    private int height;
    private int width;
    private String name;
    private String type;

    public AccessPointEntry(long id, short index, double pixelsPerMeter, int height, int width,
            String name, String type) {
        this.id = id;
        this.index = index;
        this.pixelsPerMeter = pixelsPerMeter;
        this.height = height;
        this.width = width;
        this.name = name;
        this.type = type;
    }

    @Override
    public short getIndex() {
        return index;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public double getScale() {
        return pixelsPerMeter;
    }
}
