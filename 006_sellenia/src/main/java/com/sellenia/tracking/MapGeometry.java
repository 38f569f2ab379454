package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.Iterator;

/**
 * Converts between map points and floor positions on a track network. It also answers distance,
 * path, edge length, width and angle queries.
 */
public interface MapGeometry {
    FloorPoint toPosition(MapPoint proposal, double age);

    FloorPoint createPosition(long pathId, double subPosition, double offset, double age);

    MapPoint getMapPoint(FloorPoint fp);

    MapPoint getPointAt(FloorPoint fp, long railTypeId);

    MapPoint createMapPoint(long speed, long speed1, double d, double d1, double d2);

    long getNeighbor(long aTrack);

    long getReverseId(long aTrack);

    double distanceBetween(FloorPoint p1, FloorPoint p2);

    Iterator pathBetween(FloorPoint fp1, FloorPoint fp2);

    double getEdgeLength(long speed);
    
    double getEdgeWidth(long l);

    double getAngle(FloorPoint fp);
}
