package com.sellenia.modelservice;

/**
 * An area of a map that attenuates signals, with its type (material) and the heights of its lower and upper edge above the floor, in metres.
 */
public class AttenuationArea {

    private final long id;
    private final MapPolygon mapPolygon;
    private final long typeId;
    private final double lowerEdgeHeight;
    private final double upperEdgeHeight;

    public AttenuationArea(long id, MapPolygon mapPolygon, long typeId, double lowerEdgeHeight, double upperEdgeHeight) {
        this.id = id;
        this.mapPolygon = mapPolygon;
        this.typeId = typeId;
        this.lowerEdgeHeight = lowerEdgeHeight;
        this.upperEdgeHeight = upperEdgeHeight;
    }

    public long getId() {
        return id;
    }

    public MapPolygon getMapPolygon() {
        return mapPolygon;
    }

    public long getTypeId() {
        return typeId;
    }

    public double getLowerEdgeHeight() {
        return lowerEdgeHeight;
    }

    public double getUpperEdgeHeight() {
        return upperEdgeHeight;
    }

    public static AttenuationArea create(long id, MapPolygon mapPolygon, long typeId, double lowerEdgeHeight,
            double upperEdgeHeight) {
        return new AttenuationArea(id, mapPolygon, typeId, lowerEdgeHeight, upperEdgeHeight);
    }
}
