/*
 * Query contract for polygon areas grouped by map ID: area sizes per map and in total, containment
 * and distance tests for a point, per-map bounding boxes, indexed access to each map's
 * multipolygons, all area lists keyed by ID, the areas for a floor ID, and a dump to a log.
 */
package com.sellenia.modelservice;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.positioning.model.location.FloorPoint;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public interface MapPolygonAreas
{

    public double getAreaM2( long mapId );

    public double getTotalAreaM2();

    public boolean isInsideArea( FloorPoint point );

    public boolean isInsideArea( long mapId, double x, double y );

    public double getDistanceToArea( FloorPoint point );

    public Rectangle2D getAreaBoundingBox( long mapId );

    public int getNumberOfAreas( long mapId );

    public MultiPolygon2D getArea( long mapId, int areaIndex );

    public Map<Long, List<MultiPolygon2D>> getAreaPolygonsForMaps();

    public List<MultiPolygon2D> getAreasForFloor( Long floorId );

    /**
     * Writes contents of this object to given log.
     * @param log to write
     */
    public void writeToLog( Logger log );

}
