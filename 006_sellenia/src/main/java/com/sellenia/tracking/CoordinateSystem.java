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
    private TreeSet mapIds;
    private HashMap mapLists;
    private TreeSet floorIds;
    private HashMap projectionLists;
    private HashMap forwardSurfaces;
    private HashMap reverseSurfaces;
    private HashMap projectionsByFloor;
    private TreeSet projectedFloorIds;
    private boolean frozen;
    ProjectionPointCalculator pointLocator;
    private boolean surfaceEnabled;
    protected static Logger logger = CoordinateSystemManager.log;
    /**
     * Shared by every caller that asks for a floor without points, so it must never be modified.
     */
    private static final LinkedList emptyList = new LinkedList();

    public CoordinateSystem(short word0)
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
        systemId = word0;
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
     * Returns null when surfaces are disabled or when map l has no reverse surface. The warning is
     * logged only while debug logging is enabled.
     */
    public MapPoint toMapPoint(UniqueObjectLookupTable uniqueobjectlookuptable, UniqueObjectLookupTable uniqueobjectlookuptable1, long l, double x, double y)
	{
        if(surfaceEnabled)
		{
            ValueMap voronoisurface = (ValueMap)reverseSurfaces.get(l);
            if(voronoisurface == null)
			{
                if(logger.isDebugEnabled())
                    logger.warn((new StringBuilder()).append("Internal error @ CoordinateSystem.getMapPoint : Reverse VoronoiSurface is not associated to a map ").append(l).toString());
                return null;
            }
            double ad[] = voronoisurface.estimateValues(new Point(x, y));
           return new MapPoint(l, ad[0], ad[1]);
        }
		else
		{
            return null;
        }
    }

    /**
     * The second table must hold a Floor under id l. The altitude is narrowed to float.
     */
    public FloorPoint toFloorPoint(UniqueObjectLookupTable uniqueobjectlookuptable, UniqueObjectLookupTable uniqueobjectlookuptable1, long l, double x, double y)
	{
        if(surfaceEnabled)
		{
            ValueMap voronoisurface = (ValueMap)forwardSurfaces.get(l);
            if(voronoisurface == null)
			{
                if(logger.isDebugEnabled())
                    logger.warn((new StringBuilder()).append("Internal error @ CoordinateSystem.getFloorPoint : VoronoiSurface is not associated to a map ").append(l).toString());
                return null;
            }
            double ad[] = voronoisurface.estimateValues(new Point(x, y));
            Floor floor = (Floor)uniqueobjectlookuptable1.getObject(l);
            float h =(float)( floor.getAltitude());
           return new FloorPoint((float)ad[0], (float)ad[1], h, floor.getFloorId());
        }
		else
		{
            LinkedList linkedlist = (LinkedList)projectionLists.get(l);
           // The fallback calculation needs at least three projection points for the map.
           if(linkedlist == null || linkedlist.size() < 3)
                return null;
			else
                return pointLocator.getFloorPoint(linkedlist, uniqueobjectlookuptable, uniqueobjectlookuptable1, new MapPoint(l, x, y));
        }
    }

    public TreeSet getFloorIds()
	{
        return floorIds;
    }

    public boolean hasProjectedFloor(long l)
	{
        return projectedFloorIds.contains(l);
    }

    /**
     * Appends the point to its map list and adds a sample to both surfaces. It also indexes the
     * point under its reference point id, which is what hasProjectedFloor and
     * getProjectionPointsForFloor look up. Surfaces are built in rebuildSurfaces, not here.
     */
    public void addProjectionPoint(MapProjectedPoint mapprojectedpoint)
	{
        long l = mapprojectedpoint.getProjectedMapId();
        LinkedList linkedlist = (LinkedList)projectionLists.get(l);
        if(linkedlist == null)
		{
            linkedlist = new LinkedList();
           projectionLists.put(l, linkedlist);
        }
        linkedlist.add(mapprojectedpoint);
        ValueMap voronoisurface = (ValueMap)forwardSurfaces.get(l);
        if(voronoisurface == null)
		{
            voronoisurface = new ValueMap(new Object[2]);
          forwardSurfaces.put(l, voronoisurface);
        }
        voronoisurface.addSample(new Point(mapprojectedpoint.getProjectedX(), mapprojectedpoint.getProjectedY()), new double[]{
            mapprojectedpoint.getX(), mapprojectedpoint.getY()
        });
        voronoisurface = (ValueMap)reverseSurfaces.get(l);
        if(voronoisurface == null)
		{
            voronoisurface = new ValueMap(new Object[2]);
            reverseSurfaces.put(l, voronoisurface);
        }
        voronoisurface.addSample(new Point(mapprojectedpoint.getX(), mapprojectedpoint.getY()), new double[] {
            mapprojectedpoint.getProjectedX(), mapprojectedpoint.getProjectedY()
        });
        linkedlist = (LinkedList)projectionsByFloor.get(mapprojectedpoint.getReferencePointId());
        projectedFloorIds.add(mapprojectedpoint.getReferencePointId());
        if(linkedlist == null)
            {
            linkedlist = new LinkedList();
            projectionsByFloor.put(mapprojectedpoint.getReferencePointId(), linkedlist);
        }
        linkedlist.add(mapprojectedpoint);
    }

    public LinkedList getProjectionPointsForFloor(long l)
	{
        LinkedList linkedlist = (LinkedList)projectionsByFloor.get(l);
        if(linkedlist == null)
            return emptyList;
		else
            return linkedlist;
    }

    public void addMembership(long l, long l1)
	{
        mapIds.add(l);
        floorIds.add(l1);
    }

    public void rebuildSurfaces()
	{
        for(Map.Entry entry : (Set<Map.Entry>)forwardSurfaces.entrySet())
            ((ValueMap)entry.getValue()).build();
        for(Map.Entry entry : (Set<Map.Entry>)reverseSurfaces.entrySet())
            ((ValueMap)entry.getValue()).build();
    }

    /**
     * Lists floors, then maps, then each map's projection points. A map without points prints a
     * NULL line. Thread.dumpStack writes the current stack to standard error on every call.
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
            Long long1 = (Long)iterator.next();
            stringbuffer.append((new StringBuilder()).append("").append(long1).append(" ").toString());
        }
        stringbuffer.append("\n\tMember maps = ");
        for(Iterator iterator1 = mapIds.iterator(); iterator1.hasNext();)
        {
            Long long2 = (Long)iterator1.next();
            stringbuffer.append((new StringBuilder()).append("").append(long2).append(" ").toString());
        }
        stringbuffer.append("\n");
        for(Iterator iterator2 = mapIds.iterator(); iterator2.hasNext();)
        {
            Long long3 = (Long)iterator2.next();
            stringbuffer.append((new StringBuilder()).append("\tProjection points of a map ").append(long3).append(" are as follows\n").toString());
            LinkedList linkedlist = (LinkedList)projectionLists.get(long3);
            if(linkedlist == null)
            {
                stringbuffer.append("\tProjection list is NULL!\n");
                continue;
            }
            for(Iterator iterator3 = linkedlist.iterator(); iterator3.hasNext();)
            {
                MapProjectedPoint mapprojectedpoint = (MapProjectedPoint)iterator3.next();
                stringbuffer.append((new StringBuilder()).append("\t\ttref.pointID=").append(mapprojectedpoint.getReferencePointId()).append(" floorID=").
                        append(mapprojectedpoint.getFloorId()).append(" x=").append(mapprojectedpoint.getX()).append(" y=").
                        append(mapprojectedpoint.getY()).append(" height=").append(mapprojectedpoint.getHeight()).append("\n").
                        toString());
            }

        }

        return stringbuffer.toString();
   }
}
