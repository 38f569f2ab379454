/*
 * Finds the contexts that contain a map position. lookup tests the point against every region
 * polygon on the same map, then adds every descendant of each matched context by following the
 * child id sets held in the context entries. Both maps are kept by reference from the constructor,
 * and iterator walks the context objects gathered there.
 */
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

public class RegionContextIndex implements MapPointLookup {
    private HashMap regions;
    private HashMap contexts;
    /**
     * Filled once in the constructor with each entry's getContext, in the HashMap's key order.
     */
    private LinkedList contextIterators = new LinkedList();

    public RegionContextIndex(HashMap contextRegions, HashMap contextNodes) {
        regions = contextRegions;
        contexts = contextNodes;
        ContextEntry entry;
        // The loop's update clause runs after the body has assigned entry, so one context is
        // appended per key.
        for (Iterator iterator = contexts.keySet().iterator(); iterator.hasNext(); contextIterators.add(entry.getContext()))
            entry = (ContextEntry)contexts.get(iterator.next());

    }

    @Override
    public Iterator iterator() {
        return contextIterators.iterator();
    }

    @Override
    public long[] lookup(MapPoint position) {
        // The TreeSet drops duplicate ids, which arise when regions overlap or when a context is
        // also another's descendant. It also keeps the ids ascending for the returned array.
        TreeSet contextIds = new TreeSet();
        MapPolygonRegion region;
        for (Iterator iterator = regions.keySet().iterator(); iterator.hasNext();) {
            region = (MapPolygonRegion)regions.get(iterator.next());
            // A region counts only if it lies on the position's map and Polygon.includes accepts
            // the point.
            if (region.getMapPolygon().getMapId() == position.getMapId() && toPolygon(region.getMapPolygon().getPolygon()).includes(new Point(position.getX(), position.getY())))
                contextIds.add(region.getContextId());
        }

        // expand the matched contexts with all of their descendant contexts
        for (Iterator iterator1 = new TreeSet(contextIds).iterator(); iterator1.hasNext();) {
            // The loop walks a copy, so adding descendants to contextIds while iterating cannot
            // disturb it.
            Long contextId = (Long)iterator1.next();
            // Each matched context id needs an entry in contexts, or the call throws. If region
            // context 5 has child 7 and 7 has child 9, lookup returns [5, 7, 9].
            TreeSet children = ((ContextEntry)contexts.get(contextId)).getTimestampSet();
            TreeSet descendants = new TreeSet();
            collectChildContexts(children, descendants);
            for (Iterator iterator2 = descendants.iterator(); iterator2.hasNext();)
                contextIds.add(iterator2.next());
        }

        Iterator iterator3 = contextIds.iterator();
        long ids[] = new long[contextIds.size()];
        int i = 0;
        while (iterator3.hasNext()) {
            ids[i] = ((Long)iterator3.next()).longValue();
            i++;
        }
        return ids;
    }

    /**
     * Depth-first: adds every descendant of the given ids into descendants. Every child id must have
     * an entry in contexts.
     */
    public void collectChildContexts(TreeSet ids, TreeSet descendants) {
        // Ids already visited are not skipped, so the child links must never lead back to an
        // ancestor; otherwise the recursion never ends.
        for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
            Long id = (Long)iterator.next();
            descendants.add(id);
            ContextEntry entry = (ContextEntry)contexts.get(id);
            collectChildContexts(entry.getTimestampSet(), descendants);
        }

    }

    /**
     * Copies only x and y of each model point, in the same order. An empty array gives a polygon
     * with no vertices.
     */
    public static Polygon toPolygon(com.sellenia.modelservice.Point points[]) {
        Point polygonPoints[] = new Point[points.length];
        for (int i = 0; i < polygonPoints.length; i++)
            polygonPoints[i] = new Point(points[i].getX(), points[i].getY());

        return new Polygon(polygonPoints);
    }

    /**
     * Returns the region map given to the constructor, not a copy.
     */
    @Override
    public Map getMap() {
        return regions;
    }
}
