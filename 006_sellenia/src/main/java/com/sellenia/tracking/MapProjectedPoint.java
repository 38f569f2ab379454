/*
 * A FloorPoint that also carries a MapProjection. The projection's reference point id, and the map
 * id and x/y of its map point, are read from the projection on every getter call. Nothing is
 * cached, so results follow the projection object, and each getter needs a non-null projection.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapProjection;
import com.sellenia.positioning.model.location.FloorPoint;

/**
 * A point that also exposes the map point of its projection.
**/
public class MapProjectedPoint extends FloorPoint {
    private MapProjection projection;
    
    public MapProjectedPoint(double x, double y, double orientation,
    long mapID, MapProjection projection) {
        super(x, y, orientation, mapID);
        this.projection = projection;
    }
    
    public long getReferencePointId() {
        return projection.getReferencePointId();
    }
    
    public long getProjectedMapId() {
        return projection.getMapPoint().getMapId();
    }
    
    public double getProjectedX() {
        return projection.getMapPoint().getX();
    } 
    
    public double getProjectedY() {
        return projection.getMapPoint().getY();
    }
}
