/*
 * Cluster that groups areas and the points they came from by map id. addArea merges each area into
 * its map's union shape, records the point and clears the distance flag. getMaxDistance yields the
 * largest distance between two points on the same map, recomputing whenever the flag is not set.
 * compareTo ranks clusters by map count, then by that distance, while equality is identity only.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.visualization.Cluster;

import java.awt.geom.Area;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A cluster that keeps its areas and points grouped by map.
 */
public class ClusterAreaSet implements Cluster {

    /**
     * Keys are boxed map ids; each value is the union Area of every area added for that map.
     */
    HashMap areasByMap = new HashMap();
    // LinkedLists of MapPoint
    HashMap pointsByMap = new HashMap();

    private double cachedMaxDistance = Double.NaN;
    private boolean maxDistanceCached = false;

    /**
     * Both maps get their entry for a map id in the same step, so a missing Area also means a
     * missing point list, and both are created here.
     */
    protected void addArea(Area a, MapPoint p) {
        long mapID = p.getMapId();
        Area mapArea = (Area)areasByMap.get(mapID);
        LinkedList mapPoints = (LinkedList)pointsByMap.get(mapID);
        if(mapArea == null) {
            mapArea = new Area();
            areasByMap.put(mapID, mapArea);
            if(VisualizationLog.logger.isDebugEnabled()) {
                VisualizationLog.logger.debug("Inconsistent data structure state @ ClusterImp.addArea(Area,MapPoint)");
            }
            mapPoints = new LinkedList();
            pointsByMap.put(mapID, mapPoints);
        }
        mapPoints.add(p);
        // Area.add forms a union, so overlapping areas on one map merge into one shape.
        mapArea.add(a);

        // A new point can raise the largest distance, so the flag is cleared.
        maxDistanceCached = false;

    }

    /**
     * An unknown map id gives a new empty Area instead of null, so callers can use the result
     * directly.
     */
    @Override
    public Area getAreas(long mapID) {
        Area a = (Area)areasByMap.get(mapID);
        if(a==null) {
            if(VisualizationLog.logger.isDebugEnabled()) {
                VisualizationLog.logger.debug("Fatal internal error @ com.sellenia.positioning.model.derivative.calibration.similarity.ClusterImp: MapIndex is impossible");
            }
            return new Area();
        }
        return a;
    }

    @Override
    public Iterator getMapIDs() {
        return areasByMap.keySet().iterator();
    }


    public int getNumberOfMaps() {
        return areasByMap.size();
    }


    /**
     * Takes the largest of the per-map maxima and stores it; points on different maps are never
     * compared. With no points the result is 0.
     */
    public double computeMaxDistance() {
        Iterator i = pointsByMap.entrySet().iterator();
        double X = 0;
        while(i.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) i.next();
            double x = maxDistanceInMap(((Long)entry.getKey()).longValue(),
                                        (LinkedList)entry.getValue());
            if(X < x) {
                X = x;
            }
        }
        cachedMaxDistance = X;
        return cachedMaxDistance;
    }

    /**
     * Compares each pair once, so the cost grows with the square of the point count. Fewer than
     * two points give 0; three points that lie 3, 4 and 5 apart give 5.
     */
    public double maxDistanceInMap(long mapID,
                                   LinkedList linkedList) {
        MapPoint[] points = new MapPoint[linkedList.size()];
        linkedList.toArray(points);
        double s = 0;
        for(int i=0; i<points.length-1; i++) {
            for(int j=i+1; j<points.length; j++) {
                double dist = points[i].distance(points[j]);
                if(s < dist) {
                    s = dist;
                }
            }
        }
        return s;
    }


    public double getMaxDistance() {
        if(maxDistanceCached) {
            return cachedMaxDistance;
        }
        else {
            return computeMaxDistance();
        }
    }

    /**
     * Two clusters with the same contents are still unequal unless they are the same object.
     */
    @Override
    public boolean equals(Object o) {
        return o == this;
    }

    /**
     * Clusters that cover more maps sort first, then those with the larger distance. A cluster on
     * 3 maps compared with one on 2 gives -1. Any argument that is not a ClusterAreaSet throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        ClusterAreaSet ca = (ClusterAreaSet)o;
        if (ca.getNumberOfMaps() > getNumberOfMaps()) {
            return 1;
        }
        else {
            if(ca.getNumberOfMaps() < getNumberOfMaps()) {
                return -1;
            }
        }
        if (ca.getMaxDistance() > getMaxDistance()) {
            return 1;
        }
        else {
            if (ca.getMaxDistance() < getMaxDistance()) {
                return -1;
            }
        }
        return 0;
    }
}
