package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.Point;

// Written from its callers (PositioningDataStore, SurveyDataModel, TopologySolver, SlotContext, ScanOutputExporter,
// GridSizer, ZonePart).

/**
 * A zone of the continuous topology as the positioning data store hands it out. Offsets inside the
 * zone (columns, rows, width, height) are in hundredths of a meter from the zone's reference point.
 */
public interface Transmitter {

    short getIndex();

    /**
     * @return the point offsets inside the zone are measured from
     */
    MapPoint getCenter();

    Point[] getPolygon();

    int getWidth();

    int getHeight();

    float getArea();

    void setArea(float area);

    /**
     * @return the map point at the given offsets from the reference point
     */
    TypedMapPoint getMapPoint(int x, int y);
}
