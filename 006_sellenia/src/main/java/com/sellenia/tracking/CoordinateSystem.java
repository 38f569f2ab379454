/*
 * Keeps one coordinate system's member map and floor ids together with its projection points, and
 * converts positions between projected map coordinates and floor coordinates. addProjectionPoint
 * files each point in three places: a list per projected map id, a forward and a reverse surface
 * per projected map id, and a list per reference point id. toMapPoint and toFloorPoint then
 * estimate through those surfaces. rebuildSurfaces calls build on every surface. All map keys and
 * set elements are boxed Long values, so lookups must pass long ids; an int would box to Integer
 * and miss.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Point;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.util.collections.UniqueObjectLookupTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Groups member maps and floors. Per map id, projection points feed two interpolating surfaces.
 * The forward surface is sampled at (getProjectedX, getProjectedY) with values (getX, getY) and serves
 * toFloorPoint. The reverse surface maps the other way and serves toMapPoint.
 */
public class CoordinateSystem
{
    private short systemId;
    /**
     * Filled only by addMembership. As a TreeSet it yields ids in ascending order, and toString
     * prints them in that order.
     */
    private TreeSet mapIds;
    private HashMap mapLists;
    private TreeSet floorIds;
    /**
     * Maps a projected map id to the MapProjectedPoint objects added for it, in insertion order.
     * The fallback path in toFloorPoint needs at least three of them.
     */
    private HashMap projectionLists;
    private HashMap forwardSurfaces;
    private HashMap reverseSurfaces;
    /**
     * Keyed by each point's getReferencePointId, not by projected map id.
     * getProjectionPointsForFloor reads it.
     */
    private HashMap projectionsByFloor;
    /**
     * Holds the reference point id of every point ever added, and hasProjectedFloor answers from
     * it.
     */
    private TreeSet projectedFloorIds;
    /**
     * Set only by freeze and reported by isFrozen; the add methods here do not consult it.
     */
    private boolean frozen;
    /**
     * Used only in toFloorPoint, when surfaceEnabled is false.
     */
    ProjectionPointCalculator pointLocator;
    /**
     * Chooses between the surface estimates and the pointLocator path in toFloorPoint. When it is
     * false, toMapPoint has no other path and returns null.
     */
    private boolean surfaceEnabled;
    protected static Logger logger = CoordinateSystemManager.log;
    /**
     * A single static list, shared by every coordinate system, that getProjectionPointsForFloor
     * returns for any id without points.
     */
    private static final LinkedList emptyList = new LinkedList();

    /**
     * Every collection starts empty and surfaces start enabled; id becomes the value getSystemId
     * returns.
     */
    public CoordinateSystem(short id)
	{
        mapIds = new TreeSet();
        mapLists = new HashMap();
        floorIds = new TreeSet();
        projectionLists = new HashMap();
        forwardSurfaces = new HashMap();
        reverseSurfaces = new HashMap();
        projectionsByFloor = new HashMap();
        projectedFloorIds = new TreeSet();
        frozen = false;
        pointLocator = new ProjectionPointCalculator();
        surfaceEnabled = true;
        systemId = id;
    }

    public short getSystemId()
	{
        return systemId;
    }

    public void freeze()
	{
        frozen = true;
    }

    public boolean isFrozen()
	{
        return frozen;
    }

    /**
     * Returns null when surfaces are disabled or when mapId has no reverse surface. The warning is
     * logged only while debug logging is enabled.
     */
    public MapPoint toMapPoint(UniqueObjectLookupTable maps, UniqueObjectLookupTable floors, long mapId, double x, double y)
	{
        if(surfaceEnabled)
		{
            // mapId is boxed to Long to match the keys written by addProjectionPoint. A surface
            // exists only for ids that have received at least one projection point.
            ValueMap surface = (ValueMap)reverseSurfaces.get(mapId);
            if(surface == null)
			{
                if(logger.isDebugEnabled())
                    logger.warn((new StringBuilder()).append("Internal error @ CoordinateSystem.getMapPoint : Reverse VoronoiSurface is not associated to a map ").append(mapId).toString());
                return null;
            }
            // The reverse surface was sampled at (getX, getY) with values (getProjectedX,
            // getProjectedY), so values[0] and values[1] are the estimated projected x and y.
            double values[] = surface.estimateValues(new Point(x, y));
           return new MapPoint(mapId, values[0], values[1]);
        }
		else
		{
            return null;
        }
    }

    /**
     * The second table must hold a Floor under floorId. The altitude is narrowed to float.
     */
    public FloorPoint toFloorPoint(UniqueObjectLookupTable maps, UniqueObjectLookupTable floors, long floorId, double x, double y)
	{
        if(surfaceEnabled)
		{
            // The forward surfaces are keyed by projected map id, so floorId must be an id under
            // which projection points were added.
            ValueMap surface = (ValueMap)forwardSurfaces.get(floorId);
            if(surface == null)
			{
                if(logger.isDebugEnabled())
                    logger.warn((new StringBuilder()).append("Internal error @ CoordinateSystem.getFloorPoint : VoronoiSurface is not associated to a map ").append(floorId).toString());
                return null;
            }
            // values[0] and values[1] are the estimated x and y. The floor looked up next supplies
            // the height and the id stored in the result.
            double values[] = surface.estimateValues(new Point(x, y));
            // floors must return a Floor for this id. The result carries floor.getFloorId(), not
            // the floorId argument.
            Floor floor = (Floor)floors.getObject(floorId);
            float h =(float)( floor.getAltitude());
           return new FloorPoint((float)values[0], (float)values[1], h, floor.getFloorId());
        }
		else
		{
            LinkedList points = (LinkedList)projectionLists.get(floorId);
           // Both a missing list and a list of fewer than three points give null.
           if(points == null || points.size() < 3)
                return null;
			else
                return pointLocator.getFloorPoint(points, maps, floors, new MapPoint(floorId, x, y));
        }
    }

    public TreeSet getFloorIds()
	{
        return floorIds;
    }

    public boolean hasProjectedFloor(long floorId)
	{
        return projectedFloorIds.contains(floorId);
    }

    public void addProjectionPoint(MapProjectedPoint point)
	{
        // Every per-map structure below is keyed by this projected map id, boxed to Long.
        long mapId = point.getProjectedMapId();
        LinkedList points = (LinkedList)projectionLists.get(mapId);
        if(points == null)
		{
            points = new LinkedList();
           projectionLists.put(mapId, points);
        }
        points.add(point);
        // Surfaces are created on a map id's first point. Each sample is only added here; build is
        // called in rebuildSurfaces.
        ValueMap surface = (ValueMap)forwardSurfaces.get(mapId);
        if(surface == null)
		{
            surface = new ValueMap(new Object[2]);
          forwardSurfaces.put(mapId, surface);
        }
        surface.addSample(new Point(point.getProjectedX(), point.getProjectedY()), new double[]{
            point.getX(), point.getY()
        });
        surface = (ValueMap)reverseSurfaces.get(mapId);
        if(surface == null)
		{
            surface = new ValueMap(new Object[2]);
            reverseSurfaces.put(mapId, surface);
        }
        surface.addSample(new Point(point.getX(), point.getY()), new double[] {
            point.getProjectedX(), point.getProjectedY()
        });
        points = (LinkedList)projectionsByFloor.get(point.getReferencePointId());
        // The reference id enters the set before its list is created; the set ignores duplicates.
        projectedFloorIds.add(point.getReferencePointId());
        if(points == null)
            {
            points = new LinkedList();
            projectionsByFloor.put(point.getReferencePointId(), points);
        }
        points.add(point);
    }

    /**
     * Returns the stored list itself, so points added later show up in it. An unknown id gets the
     * shared static empty list.
     */
    public LinkedList getProjectionPointsForFloor(long floorId)
	{
        LinkedList points = (LinkedList)projectionsByFloor.get(floorId);
        if(points == null)
            return emptyList;
		else
            return points;
    }

    /**
     * Both ids go into sets, so repeating a pair changes nothing. Which map belongs to which floor
     * is not recorded.
     */
    public void addMembership(long mapId, long floorId)
	{
        mapIds.add(mapId);
        floorIds.add(floorId);
    }

    /**
     * Calls build on every forward surface and then on every reverse surface. Map ids with no
     * points have no surface, so they are skipped.
     */
    public void rebuildSurfaces()
	{
        for(Map.Entry entry : (Set<Map.Entry>)forwardSurfaces.entrySet())
            ((ValueMap)entry.getValue()).build();
        for(Map.Entry entry : (Set<Map.Entry>)reverseSurfaces.entrySet())
            ((ValueMap)entry.getValue()).build();
    }

    /**
     * Prints the current thread's stack trace to standard error on every call. It then lists the
     * member floors, the member maps and, for each member map, its projection points.
     */
    @Override
	public String toString()
	{
        Thread.dumpStack();
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append((new StringBuilder()).append("Coordinate system id = ").append(systemId).append("\n").toString());
        stringbuffer.append("\tMember floors = ");
        for(Iterator iterator = floorIds.iterator(); iterator.hasNext();)
        {
            Long floorId = (Long)iterator.next();
            stringbuffer.append((new StringBuilder()).append("").append(floorId).append(" ").toString());
        }
        stringbuffer.append("\n\tMember maps = ");
        for(Iterator iterator1 = mapIds.iterator(); iterator1.hasNext();)
        {
            Long mapId = (Long)iterator1.next();
            stringbuffer.append((new StringBuilder()).append("").append(mapId).append(" ").toString());
        }
        stringbuffer.append("\n");
        // Only maps added through addMembership are listed, so points stored under non-member ids
        // do not appear.
        for(Iterator iterator2 = mapIds.iterator(); iterator2.hasNext();)
        {
            Long mapId = (Long)iterator2.next();
            stringbuffer.append((new StringBuilder()).append("\tProjection points of a map ").append(mapId).append(" are as follows\n").toString());
            LinkedList points = (LinkedList)projectionLists.get(mapId);
            // A member map without projection points prints a marker line instead of a list.
            if(points == null)
            {
                stringbuffer.append("\tProjection list is NULL!\n");
                continue;
            }
            for(Iterator iterator3 = points.iterator(); iterator3.hasNext();)
            {
                MapProjectedPoint point = (MapProjectedPoint)iterator3.next();
                stringbuffer.append((new StringBuilder()).append("\t\ttref.pointID=").append(point.getReferencePointId()).append(" floorID=").
                        append(point.getFloorId()).append(" x=").append(point.getX()).append(" y=").
                        append(point.getY()).append(" height=").append(point.getHeight()).append("\n").
                        toString());
            }

        }

        return stringbuffer.toString();
   }
}
