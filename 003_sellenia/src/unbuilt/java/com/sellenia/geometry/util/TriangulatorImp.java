/*
 * Splits a closed polygon, whose last point repeats the first, into triangles by ear clipping.
 * getTriangulation works on a copy with consecutive duplicate points removed, and returns a lone
 * triangle directly. Otherwise it finds one ear per pass among the remaining vertices in index
 * order, records it, drops its tip and recomputes the concave vertices. isAnEar judges each
 * candidate only from that concave-vertex set. If a pass finds no ear, the triangles made so far
 * are returned.
 */
package com.sellenia.geometry.util;

import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.geometry.Triangulation;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

/**
 * 
 * The Triangulator triangulates a polygon into triangles
 * by repeatedly cutting off ears of the polygon.
 * 
 *
 */

public class TriangulatorImp implements Triangulator {

    /**
     * A concave vertex within this distance of a corner of the candidate triangle counts as that
     * corner in isAnEar.
     */
    private static final double EPSILON = 0.000001;

    public static final double twoTimesPi = 2 * Math.PI;

    public Triangulation getTriangulation(Polygon poly, IdentityPointFactory pointFactory) {
        Triangulation triangulation = getTriangulation(poly);
        return triangulation;
    }

    @Override
    public Triangulation getTriangulation(Polygon originalPolygon) {

        // Points are copied into a new Polygon, and every later removal acts on that copy.
        Polygon polygon = new Polygon();

        Iterator iter = originalPolygon.getPoints().iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            polygon.addPoint((Point) o);
        }

        iter = polygon.getPoints().iterator();
        // A point equal to the last kept point is a repeat, and repeats are removed only after the
        // scan ends; for A, A, B the second A goes. The closing point matches the first point but
        // not its predecessor, so it stays.
        LinkedList duplicates = new LinkedList();
        Point previousPoint = null;
        while (iter.hasNext()) {
            Point point = (Point) iter.next();
            if (previousPoint == null) {
                previousPoint = point;
            } else if (previousPoint.isSame(point)) {
                duplicates.add(point);
            } else {
                previousPoint = point;
            }
        }

        iter = duplicates.iterator();
        while (iter.hasNext()) {
            polygon.removePoint((Point) iter.next());
        }

        Triangulation triangulation = new Triangulation();

        // Fewer than three points cannot form a triangle, so an empty triangulation is returned.
        if (polygon.size() < 3) {
            return triangulation;
        }

        Polygon p = null;
        // Four points mean a triangle plus its closing point. It is returned as it stands, unless
        // two corners coincide, which gives an empty triangulation.
        if (polygon.size() == 4) {

            Point p1 = (Point) polygon.getPoints().get(0);
            Point p2 = (Point) polygon.getPoints().get(1);
            Point p3 = (Point) polygon.getPoints().get(2);

            if (p1.isSame(p2) || p2.isSame(p3) || p1.isSame(p3)) {
                return triangulation;
            }
            p = getTriangle(p1, p2, p3);
            triangulation.addTriangle(p);

            return triangulation;
        }

        TreeSet<Point> concaveVertices = polygon.getConcaveVertices();

        LinkedList points = polygon.getPoints();
        Point[] pointArray = new Point[points.size()];
        int k = 0;
        iter = points.iterator();
        while (iter.hasNext()) {
            pointArray[k++] = (Point) iter.next();
        }

        TreeSet activeIndices = new TreeSet();
        // The last array slot holds the closing copy of the first point, so it gets no index; a
        // closed pentagon of six points yields indices 0 to 4.
        for (k = 0; k < pointArray.length - 1; k++) {
            activeIndices.add(Integer.valueOf(k));
        }

        int prev;
        int target;
        int next;
        LinkedList toBeRemoved = new LinkedList();

        while (activeIndices.size() > 3) {

            toBeRemoved.clear();

            iter = activeIndices.iterator();
            prev = ((Integer) iter.next()).intValue();
            target = ((Integer) iter.next()).intValue();
            // Triples are consecutive active indices in ascending order, so the lowest and highest
            // active indices are never the tip. Example: a closed square with active {0,1,2,3} and
            // no concave vertex makes 0,1,2 an ear. Index 1 is cut, and {0,2,3} is left for the
            // last triangle.
            while (iter.hasNext()) {
                next = ((Integer) iter.next()).intValue();

                if (!isAnEar(pointArray[prev], pointArray[target], pointArray[next], concaveVertices)) {
                    prev = target;
                    target = next;
                    continue;
                }

                Point t = pointArray[target];
                triangulation.addTriangle(getTriangle(pointArray[prev], pointArray[target], pointArray[next]));

                // The tip leaves the polygon and the concave set is recomputed, since a cut can
                // change whether its neighbours are concave; the break allows one cut per pass.
                polygon.removePoint(pointArray[target]);
                toBeRemoved.add(Integer.valueOf(target));
                concaveVertices = polygon.getConcaveVertices();

                break;
            }

            // When no triple in a pass is an ear, the triangles found so far are returned and the
            // rest of the polygon stays uncovered.
            if (toBeRemoved.isEmpty()) {
                return triangulation;
            }

            iter = toBeRemoved.iterator();
            while (iter.hasNext()) {
                activeIndices.remove((Integer) iter.next());
            }

            // Once three indices remain, they form the final triangle, and the loop ends.
            if (activeIndices.size() == 3) {

                iter = activeIndices.iterator();
                prev = ((Integer) iter.next()).intValue();
                target = ((Integer) iter.next()).intValue();
                next = ((Integer) iter.next()).intValue();

                triangulation.addTriangle(getTriangle(pointArray[prev], pointArray[target], pointArray[next]));
            }
        }

        return triangulation;
    }

    /**
     * Returns a four-point closed triangle whose last point repeats p1.
     */
    public static Polygon getTriangle(Point p1, Point p2, Point p3) {
        Polygon triangle = new Polygon();
        triangle.addPoint(p1);
        triangle.addPoint(p2);
        triangle.addPoint(p3);
        triangle.addPoint(p1);
        return triangle;
    }

    /**
     * With no concave vertices, every triple is an ear, and a concave tip never is. Otherwise the
     * triangle fails when it includes a concave vertex that is farther than EPSILON from all its
     * corners, so concave prev or next corners are allowed.
     */
    public boolean isAnEar(Point prev, Point target, Point next, TreeSet<Point> concaveVertices) {

        if (concaveVertices.isEmpty()) {
            return true;
        }

        if (concaveVertices.contains(target)) {
            return false;
        }

        Polygon triangle = getTriangle(prev, target, next);
        Iterator iter = concaveVertices.iterator();
        boolean isTriangleCorner;

        while (iter.hasNext()) {
            Point nextPoint = (Point) iter.next();
            if (triangle.includes(nextPoint)) {

                isTriangleCorner = false;
                Iterator trianglePointIter = triangle.getPoints().iterator();
                while (trianglePointIter.hasNext() && !isTriangleCorner) {
                    Point trianglePoint = (Point) trianglePointIter.next();
                    if (trianglePoint.distance(nextPoint) < EPSILON) {
                        isTriangleCorner = true;
                    }
                }

                if (!isTriangleCorner) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Triangulates a polygon of eight identical points, which exercises the duplicate-removal
     * path.
     */
    public static void main(String[] args) {
        Polygon p = new Polygon();

        p.addPoint(new Point(0.0, 0.0));
        p.addPoint(new Point(0.0, 0.0));
        p.addPoint(new Point(0.0, 0.0));
        p.addPoint(new Point(0.0, 0.0));
        p.addPoint(new Point(0.0, 0.0));
        p.addPoint(new Point(0.0, 0.0));
        p.addPoint(new Point(0.0, 0.0));
        p.addPoint(new Point(0.0, 0.0));

        TriangulatorImp t = new TriangulatorImp();
        Triangulation triangulation = t.getTriangulation(p);
    }
}
