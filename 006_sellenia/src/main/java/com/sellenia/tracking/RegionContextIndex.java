package com.sellenia.tracking;

import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapPolygonRegion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeSet;

/**
 * Resolves a map point to context ids: a context matches when one of its polygon regions lies on
 * the same map and contains the point, and every matched context also brings in all of its
 * descendants.
 */
public class RegionContextIndex implements MapPointLookup {
    private HashMap regions;
    private HashMap contexts;
    private LinkedList contextIterators = new LinkedList();

    public RegionContextIndex(HashMap hashmap, HashMap hashmap1) {
        regions = hashmap;
        contexts = hashmap1;
        ContextEntry contextentry;
        // Holds each entry's context in the key iteration order of the contexts map, which HashMap
        // leaves unspecified.
        for (Iterator iterator = contexts.keySet().iterator(); iterator.hasNext(); contextIterators.add(contextentry.getContext()))
            contextentry = (ContextEntry)contexts.get(iterator.next());

    }

    @Override
    public Iterator iterator() {
        return contextIterators.iterator();
    }

    @Override
    public long[] lookup(MapPoint mappoint) {
        TreeSet treeset = new TreeSet();
        MapPolygonRegion mappolygonregion;
        for (Iterator iterator = regions.keySet().iterator(); iterator.hasNext();) {
            mappolygonregion = (MapPolygonRegion)regions.get(iterator.next());
            // A region counts only when both the map id matches and its polygon includes the
            // point.
            if (mappolygonregion.getMapPolygon().getMapId() == mappoint.getMapId() && toPolygon(mappolygonregion.getMapPolygon().getPolygon()).includes(new Point(mappoint.getX(), mappoint.getY())))
                treeset.add(mappolygonregion.getContextId());
        }

        // expand the matched contexts with all of their descendant contexts
        for (Iterator iterator1 = new TreeSet(treeset).iterator(); iterator1.hasNext();) {
            // The loop walks a copy, so adding descendants to treeset while iterating cannot
            // disturb it.
            Long long1 = (Long)iterator1.next();
            // Each entry's timestamp set is used as its set of child context ids.
            TreeSet children = ((ContextEntry)contexts.get(long1)).getTimestampSet();
            TreeSet descendants = new TreeSet();
            collectChildContexts(children, descendants);
            for (Iterator iterator2 = descendants.iterator(); iterator2.hasNext();)
                treeset.add(iterator2.next());
        }

        Iterator iterator3 = treeset.iterator();
        // The result is sorted ascending and has no duplicates, because it is built from a
        // TreeSet. It is empty when no region matches.
        long al[] = new long[treeset.size()];
        int i = 0;
        while (iterator3.hasNext()) {
            al[i] = ((Long)iterator3.next()).longValue();
            i++;
        }
        return al;
    }

    /**
     * Depth-first: adds every descendant of the given ids into treeset1. Every child id must have
     * an entry in contexts.
     */
    public void collectChildContexts(TreeSet treeset, TreeSet treeset1) {
        for (Iterator iterator = treeset.iterator(); iterator.hasNext();) {
            Long long1 = (Long)iterator.next();
            treeset1.add(long1);
            ContextEntry contextentry = (ContextEntry)contexts.get(long1);
            collectChildContexts(contextentry.getTimestampSet(), treeset1);
        }

    }

    /**
     * Copies the points into geometry points in the same order. An empty array gives an empty
     * polygon.
     */
    public static Polygon toPolygon(com.sellenia.modelservice.Point apoint[]) {
        Point apoint1[] = new Point[apoint.length];
        for (int i = 0; i < apoint1.length; i++)
            apoint1[i] = new Point(apoint[i].getX(), apoint[i].getY());

        return new Polygon(apoint1);
    }

    @Override
    public Map getMap() {
        return regions;
    }
}
