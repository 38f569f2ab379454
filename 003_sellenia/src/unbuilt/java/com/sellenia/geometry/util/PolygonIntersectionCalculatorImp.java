/*
 * Intersects a fixed base polygon, which may be concave, with convex query polygons. init
 * triangulates the base once. Each query then either returns a copy of itself, when it lies wholly
 * inside the base, or is intersected with every base triangle through the inherited convex
 * routine. Edges of the pieces are matched by endpoint ID so that edges shared by two pieces
 * cancel, and the outline edges left over are walked through IdEdgePivot entries to rebuild closed
 * polygons. calculateIntersection needs init to have run first, because it reads the triangulation
 * that init builds.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.ColoredPoint;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.IdentityPoint;
import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.geometry.Triangulation;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PolygonIntersectionCalculatorImp extends ConvexPolygonIntersectionCalculatorImp implements
        PolygonIntersectionCalculator {

    /**
     * Counts queries answered through the triangle path since the last init, which sets it back to
     * zero; the inside shortcut returns before it is incremented.
     */
    private int queryCount = 0;

    private Polygon basePolygon = null;

    /**
     * Triangulation of the base polygon, built by init; every query is intersected with each of
     * its triangles.
     */
    Triangulation triangulation;

    /**
     * The method is called when the base polygon is defined. Any consecutive
     * call to this with another polygon as a parameter replaces the previous
     * base polygon and its triangulation.
     * 
     * @param polygon
     *            the polygon that we want to keep as base polygon.
     */
    @Override
    public void init(Polygon polygon) {
        // The cache is reset before it is updated with the new base, so nothing from a previous
        // base polygon carries over.
        edgeIntersectionCache.reset();
        edgeIntersectionCache.updateExternalPoints(polygon);
        basePolygon = polygon;
        TriangulatorImp triangulator = new TriangulatorImp();
        triangulation = triangulator.getTriangulation(polygon);
        queryCount = 0;
    }

    /**
     * Installs the given point factory in the inherited field, then runs the normal init with the
     * base polygon.
     */
    public void init(Polygon polygon, IdentityPointFactory identityPointFactory) {
        this.identityPointFactory = identityPointFactory;
        init(polygon);
    }

    @Override
    public Polygon getBasePolygon() {
        return basePolygon;
    }

    /**
     * Writes one line per polygon point, giving x and then y separated by a space, in the
     * polygon's point order.
     */
    public static void printPolygon(PrintStream s, Polygon p) {
        Iterator iter = p.getPoints().iterator();
        while (iter.hasNext()) {
            Point point = (Point) iter.next();
            s.println("" + point.getX() + " " + point.getY());
        }
    }

    /**
     * Gives true only when no edge of the query meets any base edge and the query's first vertex
     * lies in the base. With no boundary crossing, one vertex inside places the whole query
     * inside. A touching edge counts as a meeting, so such a query takes the triangle path. A null
     * query or a missing base gives false.
     */
    public boolean isInside(Polygon convexPolygon) {

        if (convexPolygon == null || basePolygon == null) {
            return false;
        }

        Iterator convexEdgeIterator = convexPolygon.getEdges().iterator();
        while (convexEdgeIterator.hasNext()) {
            Edge edge1 = (Edge) convexEdgeIterator.next();
            Iterator baseEdgeIterator = basePolygon.getEdges().iterator();
            while (baseEdgeIterator.hasNext()) {
                Edge edge2 = (Edge) baseEdgeIterator.next();
                if (edge1.lineIntersection(edge2) != null) {
                    return false;
                }
            }
        }

        // Only the first point is needed, and the loop exits right after reading it.
        Iterator pointIter = convexPolygon.getPoints().iterator();
        Point p = null;
        while (pointIter.hasNext()) {
            p = (Point) pointIter.next();
            break;
        }

        if (!basePolygon.includes(p)) {
            return false;
        }

        return true;
    }

    private Polygon makeIdentifiable(Polygon p) {
        ColoredPoint firstPoint = null;
        Polygon poly = new Polygon();
        for (Iterator iter = p.getPoints().iterator(); iter.hasNext();) {
            Point point = (Point) iter.next();
            if (firstPoint == null) {
                firstPoint = identityPointFactory.createColoredPoint(point);
                poly.addPoint(firstPoint);
            } else {
                poly.addPoint(identityPointFactory.createColoredPoint(point));
            }
        }
        poly.addPoint(firstPoint);
        return poly;
    }

    @Override
    public List<Polygon> calculateIntersection(Polygon convexPolygon) {

        LinkedList<Polygon> intersection = new LinkedList<Polygon>();

        // The cache is updated with the query before either the inside shortcut or the triangle
        // path runs.
        edgeIntersectionCache.updateExternalPoints(convexPolygon);

        // A query wholly inside the base is its own intersection, so a new Polygon built from it
        // is returned without using the triangulation.
        if (isInside(convexPolygon)) {
            Polygon p = new Polygon(convexPolygon);
            intersection.add(p);
            return intersection;
        }

        Iterator triangleIterator = triangulation.getTriangleIterator();
        int count = 0;
        while (triangleIterator.hasNext()) {
            count++;
            Polygon nextTriangle = (Polygon) triangleIterator.next();

            // Each base triangle is convex, so the convex-only routine applies here; null or empty
            // pieces are dropped.
            Polygon localTriangleIntersection = calculateIntersectionOfConvexPolygons(nextTriangle, convexPolygon);
            if (localTriangleIntersection != null && localTriangleIntersection.size() != 0) {
                intersection.add(localTriangleIntersection);
            }
        }

        // Edges shared by two neighbouring pieces lie inside the result, so dropping them leaves
        // only outline edges, which createPolygons chains back into rings.
        List<Edge> uniqueEdges = removeDuplicateEdges(intersection);
        List<Polygon> polygonList = createPolygons(uniqueEdges);

        queryCount++;
        // createPolygons gives null for two or fewer edges, for example when no triangle met the
        // query, so the caller gets an empty list instead.
        if (polygonList == null) {
            return new LinkedList<Polygon>();
        }
        return polygonList;
    }

    /**
     * Prints each edge, then its begin and end coordinates and IDs on one line each, with a blank
     * line after every edge; both endpoints must be IdentityPoints or the casts fail.
     */
    private static void printEdges(PrintStream s, Iterator<Edge> iter) {
        while (iter.hasNext()) {
            Edge e = (Edge) iter.next();
            IdentityPoint begin = (IdentityPoint) e.getBegin();
            IdentityPoint end = (IdentityPoint) e.getEnd();
            s.println("#" + e);
            s.println("" + begin.getX() + "\t-" + begin.getY() + "\t" + begin.getID());
            s.println("" + end.getX() + "\t-" + end.getY() + "\t" + end.getID());
            s.println("");
        }

    }

    /**
     * Holds one outline point while polygons are rebuilt: up to two incident edges, the neighbour
     * at the far end of each edge, and a visited flag. n1 and n2 fill in the order the edges
     * arrive.
     */
    class IdEdgePivot {

        ColoredPoint point;

        ColoredPoint n1 = null;

        ColoredPoint n2 = null;

        Edge edge1 = null;

        Edge edge2 = null;

        boolean isColored = false;

        public IdEdgePivot(ColoredPoint point) {
            this.point = point;
        }

        /**
         * Ignores a neighbour that matches the pivot by position or by ID, and any neighbour
         * beyond the second; in those cases n1 or n2 can stay null.
         */
        public void addPoint(ColoredPoint p) {
            if (point.isSame(p) || p.getID() == point.getID()) {
                return;
            }
            if (n1 == null) {
                n1 = p;
            } else if (n2 == null) {
                n2 = p;
            }
        }

        /**
         * The neighbour is the end of the edge that does not carry the pivot's ID: if the begin
         * has the pivot's ID the end is taken, otherwise the begin. Once both slots are full, the
         * method returns false and stores nothing.
         */
        public boolean addEdge(Edge e) {
            if (edge1 == null) {
                edge1 = e;
                if (point.getID() == ((ColoredPoint) e.getBegin()).getID()) {
                    addPoint((ColoredPoint) e.getEnd());
                } else {
                    addPoint((ColoredPoint) e.getBegin());
                }
                return true;
            }

            if (edge2 == null) {
                edge2 = e;
                if (point.getID() == ((ColoredPoint) e.getBegin()).getID()) {
                    addPoint((ColoredPoint) e.getEnd());
                } else {
                    addPoint((ColoredPoint) e.getBegin());
                }
                return true;
            }

            return false;
        }

        public boolean isColored() {
            return isColored;
        }

        /**
         * Marks the point as visited, so createPolygons does not start a walk from it and
         * getNextPolygon does not step onto it.
         */
        public void color() {
            isColored = true;
        }

        @Override
        public String toString() {
            return "" + point + " " + edge1 + " " + edge2;
        }
    }

    public ColoredPoint createColoredPoint(Point p) {
        return new ColoredPoint(p.getX(), p.getY(), false);
    }

    /**
     * Indexes outline edges by endpoint ID. Each edge is registered with the pivots of both its
     * ends, and a pivot is created the first time an ID appears. Matching is by ID, so two IDs at
     * the same place get separate pivots.
     */
    public HashMap<Integer, IdEdgePivot> getIdBasedEdgePivots(List<Edge> uniqueEdges) {
        HashMap<Integer, IdEdgePivot> set = new HashMap<Integer, IdEdgePivot>();

        Iterator edgeIter = uniqueEdges.iterator();
        while (edgeIter.hasNext()) {
            Edge edge = (Edge) edgeIter.next();
            ColoredPoint begin = (ColoredPoint) edge.getBegin();
            ColoredPoint end = (ColoredPoint) edge.getEnd();

            IdEdgePivot beginPivot = (IdEdgePivot) set.get(begin.getID());
            IdEdgePivot endPivot = (IdEdgePivot) set.get(end.getID());

            // a pivot keeps at most two edges, further edges are ignored
            if (beginPivot == null) {
                IdEdgePivot ep = new IdEdgePivot(begin);
                ep.addEdge(edge);
                set.put(begin.getID(), ep);
            } else {
                beginPivot.addEdge(edge);
            }

            if (endPivot == null) {
                IdEdgePivot ep = new IdEdgePivot(end);
                ep.addEdge(edge);
                set.put(end.getID(), ep);
            } else {
                endPivot.addEdge(edge);
            }
        }

        return set;
    }

    /**
     * Fewer than three edges cannot close a ring, so null is returned. Otherwise each unvisited
     * pivot starts a walk, and points coloured by earlier walks are skipped so each ring is built
     * once. HashMap key order decides where each ring starts and the order of the list.
     */
    public List<Polygon> createPolygons(List<Edge> uniqueEdges) {

        if (uniqueEdges.size() <= 2) {
            return null;
        }

        LinkedList<Polygon> polyList = new LinkedList<Polygon>();

        HashMap<Integer, IdEdgePivot> edgePivots = getIdBasedEdgePivots(uniqueEdges);

        Iterator keyIter = edgePivots.keySet().iterator();
        while (keyIter.hasNext()) {
            Integer firstPoint = (Integer) keyIter.next();
            IdEdgePivot ep = (IdEdgePivot) edgePivots.get(firstPoint);

            if (ep.isColored()) {
                continue;
            }

            Polygon nextPolygon = getNextPolygon(firstPoint, edgePivots);
            if (nextPolygon != null) {
                polyList.add(nextPolygon);
            }
        }

        return polyList;
    }

    /**
     * Walks from the given point, each time to an unvisited neighbour, colouring points as it
     * goes, and closes the ring by repeating the start point. Example: edges 1-2, 2-3, 3-4 and
     * 4-1, with point 1's n1 = 2. The walk goes 1, then 2, then 3 (since 1 is visited), then 4,
     * whose neighbours are both visited, giving 1,2,3,4,1. A point lacking a second edge ends the
     * walk with null, and points already coloured stay coloured.
     */
    public Polygon getNextPolygon(Integer pointID, HashMap<Integer, IdEdgePivot> edgePivots) {
        Polygon polygon = new Polygon();

        IdEdgePivot ep = (IdEdgePivot) edgePivots.get(pointID);
        if (ep == null) {
            return null;
        }

        boolean isPolygonReady = false;
        ColoredPoint firstPoint = null;
        ColoredPoint point = ep.point;

        while (!isPolygonReady) {
            // if we have no neigbours, we can't do much to make a polygon..
            if (ep.edge1 == null || ep.edge2 == null) {
                return null;
            }

            if (firstPoint == null) {
                firstPoint = ep.point;
            } else if (ep.isColored()) {
                polygon.addPoint(firstPoint);
                return polygon;
            }

            polygon.addPoint(point);
            ep.color();

            IdEdgePivot ep2 = (IdEdgePivot) edgePivots.get(ep.n2.getID());

            // A neighbour never has the pivot's own ID, because addPoint rejects it. In effect n1
            // is taken when unvisited, then n2, and when both are visited the ring is closed.
            if (point.getID() != ep.n1.getID() && !((IdEdgePivot) edgePivots.get(ep.n1.getID())).isColored()) {
                point = ep.n1;
            } else if (point.getID() != ep.n2.getID() && !((IdEdgePivot) edgePivots.get(ep.n2.getID())).isColored()) {
                point = ep.n2;
            } else if (((IdEdgePivot) edgePivots.get(ep.n2.getID())).isColored() && ((IdEdgePivot) edgePivots.get(ep.n1.getID())).isColored()) {

                polygon.addPoint(firstPoint);
                return polygon;
            }

            ep = (IdEdgePivot) edgePivots.get(point.getID());
        }
        return polygon;
    }

    /**
     * The casts truncate toward zero, so (2.9, -1.7) prints as (2,-1).
     */
    public String pointToString(Point p) {
        return "(" + (int) p.getX() + "," + (int) p.getY() + ")";
    }

    public String identityPointToString(IdentityPoint p) {
        return "" + p.getID();
    }

    /**
     * Collects the edges of the given polygons, dropping every edge that
     * appears more than once and every degenerate edge.
     * @param polyList the polygons whose edges are collected
     * @return the edges that belong to exactly one polygon
     */
    public List<Edge> removeDuplicateEdges(List<Polygon> polyList) {
        // A single polygon shares no edges, so only its degenerate identity edges are dropped.
        if (polyList.size() == 1) {
            LinkedList<Edge> singleEdges = new LinkedList<Edge>();
            for (Object o : ((Polygon) polyList.iterator().next()).getIdentityEdges()) {
                Edge e = (Edge) o;
                if (!e.getBegin().isSame(e.getEnd())) {
                    singleEdges.add(e);
                }
            }
            return singleEdges;
        }

        Iterator iter = polyList.iterator();
        HashMap allEdges = new HashMap();
        LinkedList toBeRemoved = new LinkedList();
        while (iter.hasNext()) {
            Polygon p1 = (Polygon) iter.next();
            LinkedList edgeList = p1.getIdentityEdges();
            Iterator edgeIter = edgeList.iterator();
            while (edgeIter.hasNext()) {
                Edge e = (Edge) edgeIter.next();

                IdentityPoint begin = (IdentityPoint) e.getBegin();
                IdentityPoint end = (IdentityPoint) e.getEnd();

                if (e.getBegin().isSame(e.getEnd())) {
                    continue;
                }
                // The key is the two endpoint IDs, smaller first, so 7→3 and 3→7 both give "3 7".
                // A shared edge therefore matches whichever way each piece runs.
                String s = "";
                if (begin.getID() <= end.getID()) {
                    s += identityPointToString(begin) + " " + identityPointToString(end);
                } else {
                    s += identityPointToString(end) + " " + identityPointToString(begin);
                }

                // A repeated key is only noted here; the stored first copy is removed by key
                // further down. Example: for pieces 1-2-3 and 1-3-4 of a split square, "1 3" goes,
                // leaving 1-2, 2-3, 3-4 and 4-1.
                Edge e2 = (Edge) allEdges.get(s);
                if (e2 != null) {
                    toBeRemoved.add(s);
                    continue;
                }
                allEdges.put(s, e);
            }
        }

        // remove duplicate edges
        Iterator sIter = toBeRemoved.iterator();
        // A key seen three times is listed twice; the second remove finds nothing and changes
        // nothing.
        while (sIter.hasNext()) {
            String s = (String) sIter.next();

            Edge e = (Edge) allEdges.get(s);
            allEdges.remove(s);
        }

        LinkedList<Edge> uniqueEdges = new LinkedList<Edge>();
        // The result follows HashMap iteration order, not the order of the pieces.
        Iterator edgeIter = allEdges.values().iterator();
        while (edgeIter.hasNext()) {
            Edge e = (Edge) edgeIter.next();
            if (!e.getBegin().isSame(e.getEnd())) {
                uniqueEdges.add(e);
            }
        }

        return uniqueEdges;
    }

    /**
     * Writes each edge's string form, tab-indented, on its own line to standard error.
     */
    public static void printEdges(Iterator<Edge> iter) {
        while (iter.hasNext()) {
            System.err.println("\t" + ((Edge) iter.next()));
        }
    }

}
