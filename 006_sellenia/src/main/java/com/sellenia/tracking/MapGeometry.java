package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.Iterator;

/**
 * Converts between map points and floor positions on a track network. It also answers distance,
 * path, edge length, width and angle queries. The program reads it as its
 * {@link com.sellenia.positioning.model.projection.CoordinateSystemManager}: the defaults below
 * give the names used there to the methods of this interface.
 */
public interface MapGeometry extends com.sellenia.positioning.model.projection.CoordinateSystemManager {
    FloorPoint toPosition(MapPoint proposal, double age);

    FloorPoint createPosition(long pathId, double subPosition, double offset, double age);

    MapPoint getMapPoint(FloorPoint fp);

    MapPoint getPointAt(FloorPoint fp, long railTypeId);

    MapPoint createMapPoint(long mapId, long floorId, double x, double y, double height);

    long getNeighbor(long aTrack);

    long getReverseId(long aTrack);

    double distanceBetween(FloorPoint p1, FloorPoint p2);

    Iterator pathBetween(FloorPoint fp1, FloorPoint fp2);

    double getEdgeLength(long floorId);
    
    double getEdgeWidth(long floorId);

    double getAngle(FloorPoint fp);

    @Override
    default FloorPoint getFloorPoint(MapPoint mapPoint, double height) {
        return toPosition(mapPoint, height);
    }

    @Override
    default FloorPoint getFloorPoint(long mapId, double x, double y, double height) {
        return createPosition(mapId, x, y, height);
    }

    @Override
    default MapPoint getMapPoint(double x, double y, double height, long floorId) {
        return getMapPoint(new FloorPoint(x, y, height, floorId));
    }

    @Override
    default double getFloorPointAltitude(FloorPoint point) {
        return getAngle(point);
    }

    @Override
    default double getDistance(FloorPoint point1, FloorPoint point2) {
        return distanceBetween(point1, point2);
    }

    @Override
    default FloorEdgeFinder getFloorEdgeFinder() {
        return this::pathBetween;
    }

    @Override
    default long floorAbove(long floorId) {
        return getNeighbor(floorId);
    }

    @Override
    default long floorBelow(long floorId) {
        return getReverseId(floorId);
    }

    @Override
    default double getFloorAttenuation(long floorId) {
        return getEdgeLength(floorId);
    }

    @Override
    default double getFloorThickness(long floorId) {
        return getEdgeWidth(floorId);
    }
}
