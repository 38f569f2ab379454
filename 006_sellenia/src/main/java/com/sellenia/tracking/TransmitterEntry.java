/*
 * Records one zone for the topology builder and hands it out through the Transmitter view. The
 * constructor works out the zone's reference point and size once, from the bounding box of the
 * outline. getMapPoint then turns offsets in hundredths of a meter back into map coordinates with
 * the same pixelsPerMeter scale, so the two conversions undo each other up to the truncation of
 * width and height. The link arrays start empty and are replaced through the setters.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.Point;

// Written from its callers (TopologyBuilder, SurveyDataModel).

/**
 * The topology builder's record of one zone: index, model id, outline, map, scale and part area,
 * and the rail sources, zone targets and link points wired to it. The reference point is the lower
 * corner of the outline's bounding box, so offsets inside the zone are never negative.
 */
public class TransmitterEntry implements Transmitter {

    private short index;
    private long id;
    private Point[] polygon;
    private short mapIndex;
    private double pixelsPerMeter;
    private float area;
    private MapPoint center;
    private int width;
    private int height;
    private RegionContextIndex contextIndex;
    /**
     * These start as empty arrays, so getSourceLinks returns an empty array rather than null until
     * setSources is called.
     */
    private IndexedMatch[] sources = new IndexedMatch[0];
    private PointMatch[] targets = new PointMatch[0];
    private LinkPointResult[] linkPoints = new LinkPointResult[0];

    public TransmitterEntry(short index, long id, Point[] polygon, long mapId, short mapIndex,
            double pixelsPerMeter, float area) {
        this.index = index;
        this.id = id;
        this.polygon = polygon;
        this.mapIndex = mapIndex;
        this.pixelsPerMeter = pixelsPerMeter;
        this.area = area;
        // The bounds start at the extremes so that the first vertex sets both of them. With an
        // empty outline they are never updated, which is why the three assignments below test the
        // length.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < polygon.length; i++) {
            minX = Math.min(minX, polygon[i].getX());
            minY = Math.min(minY, polygon[i].getY());
            maxX = Math.max(maxX, polygon[i].getX());
            maxY = Math.max(maxY, polygon[i].getY());
        }
        center = polygon.length == 0 ? new MapPoint(mapId, 0, 0) : new MapPoint(mapId, minX, minY);
        // Pixel span over pixels per meter gives meters, and times 100 gives hundredths,
        // truncated. A 50-pixel span at 20 pixels per meter is 2.5 m, so the width is 250.
        width = polygon.length == 0 ? 0 : (int) ((maxX - minX) / pixelsPerMeter * 100);
        height = polygon.length == 0 ? 0 : (int) ((maxY - minY) / pixelsPerMeter * 100);
    }

    public void setContextIndex(RegionContextIndex contextIndex) {
        this.contextIndex = contextIndex;
    }

    public void setSources(IndexedMatch[] sources) {
        this.sources = sources;
    }

    public IndexedMatch[] getSourceLinks() {
        return sources;
    }

    public void setTargets(PointMatch[] targets) {
        this.targets = targets;
    }

    public void setLinkPoints(LinkPointResult[] linkPoints) {
        this.linkPoints = linkPoints;
    }

    @Override
    public short getIndex() {
        return index;
    }

    @Override
    public MapPoint getCenter() {
        return center;
    }

    @Override
    public Point[] getPolygon() {
        return polygon;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public float getArea() {
        return area;
    }

    @Override
    public void setArea(float area) {
        this.area = area;
    }

    @Override
    public TypedMapPoint getMapPoint(int x, int y) {
        // This reverses the constructor's scaling: an offset of 250 at 20 pixels per meter is 2.5
        // m, which adds 50 pixels to the reference point.
        return new TypedMapPoint(center.getMapId(), mapIndex,
                center.getX() + x / 100.0 * pixelsPerMeter, center.getY() + y / 100.0 * pixelsPerMeter);
    }
}
