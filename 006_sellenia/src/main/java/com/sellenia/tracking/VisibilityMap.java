/*
 * Indexes the polygons managed by the PolygonPropagator by angular sector around an origin, and
 * uses that index to total how strongly a clipped edge is absorbed. Each polygon becomes a
 * VisibilityEntry holding a sector bitmask and its nearest and farthest distance from the origin.
 * entriesByKey and the per-sector maps share these entries and are kept in step by the add,
 * remove, change and reset hooks. Moving the origin only marks the index dirty; computeAbsorption
 * rebuilds it from polygonCache before its next lookup.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Geometry;
import com.sellenia.geometry.Point;
import com.sellenia.plane.EdgeInfoProvider;
import com.sellenia.plane.EdgePolygonProvider;
import com.sellenia.util.text.TextUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VisibilityMap extends PolygonPropagator
{

    private Point origin = new Point(0, 0);
    private boolean dirty = false;
    /**
     * 45 sectors of 2π/45 radians each, so every sector covers 8 degrees.
     */
    private int sectorCount = 45;
    private double sectorWidth = 2 * Math.PI / sectorCount;
    /**
     * Precedence makes this (1L << 46) - 1, which sets bits 0 through 45; the loops read only bits
     * 0 to 44.
     */
    private long sectorMask = (1L << sectorCount + 1) - 1L;
    private HashMap entriesByKey = new HashMap();
    /**
     * One map per sector from edge key to entry; an entry appears in every sector its mask names.
     */
    private HashMap[] sectors = new HashMap[sectorCount];

    public VisibilityMap(EdgePolygonProvider index, EdgeInfoProvider nodePairs)
    {
        super(index, nodePairs);
        for (int sector = 0; sector < sectors.length; sector++)
            sectors[sector] = new HashMap();
    }

    public void setOrigin(Point origin)
    {
        super.setOrigin(origin);
        // The superclass always gets the origin, but only a real move copies the point and marks
        // the index dirty; null or the same position leaves the index as it is.
        if (origin != null && !this.origin.isSame(origin))
        {
            this.origin = new Point(origin);
            dirty = true;
        }
    }

    /**
     * The mask is computed against the current origin. Sectors of an earlier entry under the same
     * key are not cleared, which is why onPolygonChanged removes first.
     */
    protected void onPolygonAdded(Object edgeKey, WeightedPolygon polygon)
    {
        VisibilityEntry entry = buildEntry(polygon);
        long mask = entry.mask;
        entriesByKey.put(edgeKey, entry);
        long bit = 1;
        // Bit n of the mask puts the entry into sector n's map.
        for (int sector = 0; sector < sectorCount; sector++)
        {
            if ((mask & bit) != 0)
                sectors[sector].put(edgeKey, entry);
            bit = bit << 1;
        }
    }

    /**
     * Walks the polygon's points in order, treating each consecutive pair as an edge from last to
     * next. It tracks the farthest vertex distance and the nearest distance to any vertex or edge,
     * and ORs in the sectors that each edge sweeps.
     */
    private VisibilityEntry buildEntry(WeightedPolygon polygon)
    {
        long mask = 0;
        double nearDistance = 0;
        double farDistance = 0;
        double lastAngle = 0;
        Point last = null;
        for (Iterator iterator = polygon.getPoints().iterator(); iterator
            .hasNext();)
        {
            Point next = (Point)iterator.next();
            double angle = Geometry.getAngle(origin, next);
            double distance = next.distance(origin);
            // The first point only seeds both distances; its angle becomes the start of the next
            // edge.
            if (last == null)
            {
                nearDistance = distance;
                farDistance = distance;
            }
            else
            {
                double distance2Begin = Math.min(distance, nearDistance);
                farDistance = Math.max(distance, farDistance);
                double distance2Edge =
                    Edge.distance(origin, last, next);
                nearDistance = Math.min(distance2Edge, distance2Begin);

                // The side of next relative to origin and last picks the direction of the sector
                // walk: side 1 steps backward by one sector, side -1 steps forward.
                int onside = Edge.onSide(next, origin, last);
                int beforeAfter = 0;
                switch (onside)
                {
                case 1:
                    beforeAfter = -1;
                    break;

                case -1:
                    beforeAfter = 1;
                    break;

                // On a collinear point where Geometry.getAngle(last, origin, next) minus π is
                // below .1, the mask becomes every sector at once.
                default:
                    // Collinear
                    if (Geometry.getAngle(last, origin, next) - Math.PI < .1)
                        mask = sectorMask;
                }

                // Once the mask is full, later edges skip the walk.
                if (mask != sectorMask)
                {
                    int beginSector = sectorIndex(lastAngle);
                    int endSector = sectorIndex(angle);
                    int curSector = beginSector;
                    long od = 0;
                    boolean done = false;
                    // Sets each sector from the start to the end inclusive; for example, start 3,
                    // end 1 and step -1 set bits 3, 2 and 1, while stepping past 44 wraps to 0 and
                    // stepping below 0 wraps to 44.
                    do
                    {
                        od |= 1L << curSector;
                        if (curSector == endSector)
                            done = true;
                        else
                        {
                            curSector += beforeAfter;
                            if (curSector >= sectorCount)
                                curSector = 0;
                            else if (curSector < 0)
                                curSector = sectorCount - 1;
                        }
                    }
                    while (!done);
                    mask |= od;
                }
            }
            // Carries the current point and angle forward as the start of the next edge.
            lastAngle = angle;
            last = next;
        }

        VisibilityEntry entry =
            new VisibilityEntry(polygon, mask, nearDistance, farDistance);
        return entry;
    }

    /**
     * Truncates angle / sectorWidth and wraps it once into 0..44; for example, -0.2 gives
     * (int)(-1.43) = -1 and then 44, and 2π gives 45 and then 0. Only one wrap is applied, so the
     * angle must lie within one turn either side.
     */
    private int sectorIndex(double angle)
    {
        int index = (int)(angle / sectorWidth);
        if (index < 0)
            index += sectorCount;

        if (index >= sectorCount)
            index -= sectorCount;

        return index;
    }

    protected void onPolygonRemoved(Object edgeKey, WeightedPolygon polygon1)
    {
        // Clears sectors using the stored entry's mask, not the polygon passed in; an unknown key
        // changes nothing.
        VisibilityEntry entry = (VisibilityEntry)entriesByKey.remove(edgeKey);
        if (entry != null)
        {
            long mask = entry.mask;
            long bit = 1;
            for (int sector = 0; sector < sectorCount; sector++)
            {
                if ((mask & bit) != 0)
                    sectors[sector].remove(edgeKey);
                bit = bit << 1;
            }
        }
    }

    protected void onPolygonChanged(Object edgeKey, WeightedPolygon polygon1,
        WeightedPolygon polygon2)
    {
        onPolygonRemoved(edgeKey, polygon1);
        onPolygonAdded(edgeKey, polygon2);
    }

    protected void onReset()
    {
        // Empties only the index; polygonCache is left intact, which rebuildIndex relies on.
        entriesByKey.clear();
        for (int sector = 0; sector < sectorCount; sector++)
            sectors[sector].clear();
    }

    /**
     * Recomputes every entry against the current origin, because masks and distances depend on
     * where the origin is.
     */
    private void rebuildIndex()
    {
        onReset();

        for (Iterator iterator = polygonCache.entrySet().iterator(); iterator
            .hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            WeightedPolygon polygon = (WeightedPolygon)entry.getValue();
            onPolygonAdded(entry.getKey(), polygon);
        }

        dirty = false;
    }

    // Sums the occlusion of the polygons in the edge's sector, weighted by
    // each polygon's minimum; NaN once the limit is exceeded
    protected double computeAbsorption(Edge clipEdge, double limit)
    {
        if (origin == null)
            return 0;

        // A moved origin takes effect only here, on the first absorption query after the move.
        if (dirty)
            rebuildIndex();

        Point clipEdgeEnd = clipEdge.getEnd();
        double b = origin.distance(clipEdge.getBegin());
        double e = origin.distance(clipEdge.getEnd());
        // Orders the endpoint distances so b is the nearer one and e the farther one.
        if (e < b)
        {
            double temp = b;
            b = e;
            e = temp;
        }
        // Only the sector holding the edge's end point is examined, so entries that appear only in
        // other sectors the edge crosses are not counted.
        int sector = sectorIndex(Geometry.getAngle(origin, clipEdgeEnd));
        double value = 0;
        int total = 0;
        Map sectorEntries = sectors[sector];
        for (Iterator iterator = sectorEntries.values().iterator(); iterator
            .hasNext();)
        {
            VisibilityEntry entry = (VisibilityEntry)iterator.next();
            // Skips polygons whose distance band does not overlap [b, e]; for example, b=10 and
            // e=20 against near=25 is skipped because e <= 25.
            if (b >= entry.farDistance || e <= entry.nearDistance)
                continue;

            total++;
            double ratio = cutLoss(entry.polygon, clipEdge);
            if (ratio > 0)
            {
                value += ratio * entry.polygon.getMinimum();
                // Stops as soon as the running sum passes the limit, so callers get NaN rather
                // than a partial sum.
                if (value > limit)
                    return Double.NaN;
            }
        }

        return value;
    }

    static DecimalFormat format = TextUtil.getDecimalFormat(3);
}
