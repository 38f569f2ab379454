package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.Iterator;

/**
 * Converts between map points and floor points. It also answers distance, path, floor altitude,
 * attenuation and thickness queries and gives the floors above and below a floor. The
 * program reads it as its {@link com.sellenia.positioning.model.projection.CoordinateSystemManager}:
 * the defaults below give the methods of that interface that this one has in another form.
 */
public interface MapGeometry extends com.sellenia.positioning.model.projection.CoordinateSystemManager {
    FloorPoint getFloorPoint(MapPoint mapPoint, double height);

    FloorPoint getFloorPoint(long mapId, double x, double y, double height);

    MapPoint getMapPoint(FloorPoint fp);

    MapPoint getPointAt(FloorPoint fp, long preferredMapId);

    MapPoint createMapPoint(long mapId, long floorId, double x, double y, double height);

    long floorAbove(long floorId);

    long floorBelow(long floorId);

    double getDistance(FloorPoint p1, FloorPoint p2);

    Iterator pathBetween(FloorPoint fp1, FloorPoint fp2);

    double getFloorAttenuation(long floorId);
    
    double getFloorThickness(long floorId);

    double getFloorPointAltitude(FloorPoint fp);

    @Override
    default MapPoint getMapPoint(double x, double y, double height, long floorId) {
        return getMapPoint(new FloorPoint(x, y, height, floorId));
    }

    @Override
    default FloorEdgeFinder getFloorEdgeFinder() {
        return this::pathBetween;
    }
}
