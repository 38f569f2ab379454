package com.sellenia.geometry.util;

import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;
import com.sellenia.geometry.Triangulation;

import java.util.Iterator;

/**
 * Utility class that calculates center of mass, area, and
 * intersections between convex polygons. These methods 
 * can be used to calculate both polygon and convex intersection 
 * polygon characteristics. 
 * 
 *
 */
public class PolygonUtils {

    /**
     * One instance shared by getConvexIntersectionCalculator and polygonsIntersect, unlike the
     * other getters, which build a new object per call.
     */
    private static ConvexPolygonIntersectionCalculatorImp convexPimp = new ConvexPolygonIntersectionCalculatorImp();

    /** 
     * Calculates the mass point of the given polygon. The mass
     * point of a concave polygon is calculated by triangulating the
     * polygon. Thereafter the mass points and surfaces of the triangles
     * are summed up to weigh up the mass point.
     * @param polygon the polygon that we want to calculate mass point for
     * @return the mass point
     */
    public static Point getMassPoint(Polygon polygon) {
        Triangulator triangulator = getTriangulator();
        Triangulation triangulation = triangulator.getTriangulation(polygon);

        return getMassPoint(triangulation);
    }

    /** 
     * Calculates the mass point of the given triangulation. The mass
     * points and surfaces of the triangles are summed up to weigh up
     * the mass point.
     * @param triangulation the triangulation that we want to calculate mass point for
     * @return the mass point. If the given triangulation was NULL, return value is NULL
     */
    public static Point getMassPoint(Triangulation triangulation) {
        if (triangulation == null) {
            return null;
        }

        // get convex triangle representation of polygon
        AveragePoint avgPoint = new AveragePoint();
        Point massPoint;
        Polygon triPoly;

        Iterator triIter = triangulation.getTriangleIterator();
        while (triIter.hasNext()) {
            triPoly = (Polygon) triIter.next();

            massPoint = getTriangleMassPoint(triPoly);
            // Collinear or too-short triangles give no mass point and are left out of the
            // weighting.
            if (massPoint != null) {
                double area = getArea(triPoly);
                avgPoint.update(massPoint, area);
            }
        }

        return avgPoint.getPoint();
    }

    /**
     * Calculates the mass point of the triangle polygon. If the given polygon
     * is null or has fewer than four points, return value is NULL.
     * @param trianglePolygon a triangle polygon
     * @return the mass point of the triangle polygon.
     */
    public static Point getTriangleMassPoint(Polygon trianglePolygon) {
        // Polygons here are closed, repeating the first point at the end, so a triangle has four
        // points.
        if (trianglePolygon == null || trianglePolygon.getPoints().size() < 4) {
            return null;
        }

        Iterator iter = trianglePolygon.getPoints().iterator();
        Point p1 = (Point) iter.next();
        Point p2 = (Point) iter.next();
        Point p3 = (Point) iter.next();

        return getTriangleMassPoint(p1, p2, p3);
    }

    /**
     * Calculates the mass point of the triangle.
     * @param p1 first corner point
     * @param p2 second corner point
     * @param p3 third corner point
     * @return the mass point. If the given points are on the same line, return value is NULL.
     */
    public static Point getTriangleMassPoint(Point p1, Point p2, Point p3) {
        // the mass point is the intersection of the medians from p1 and p2
        double x1 = p1.getX();
        double y1 = p1.getY();
        double x2 = p2.getX();
        double y2 = p2.getY();
        double x3 = p3.getX();
        double y3 = p3.getY();
        // Example: p1=(0,0), p2=(6,0), p3=(0,6) give midpoints (3,3) and (0,3), median directions
        // (3,3) and (-6,3), foo=27, tb=2/3 and mass point (2,2).
        double xa = (x2 + x3) / 2.0;
        double ya = (y2 + y3) / 2.0;
        double xb = (x1 + x3) / 2.0;
        double yb = (y1 + y3) / 2.0;

        double ax = xa - x1;
        double ay = ya - y1;
        double bx = xb - x2;
        double by = yb - y2;
        // foo is the cross product of the two median directions; it is zero when they are
        // parallel, which happens for collinear corners. The test is exact, so only exactly
        // collinear corners are rejected.
        double foo = ax * by - bx * ay;

        // if the foo equals zero, the given points are on the same line.
        if (foo == 0) {
            return null;
        }

        // tb solves p2 + tb*b = p1 + ta*a; for any non-degenerate triangle it is 2/3.
        double tb = (ax * (y1 - y2) - ay * (x1 - x2)) / foo;
        double x0 = x2 + tb * bx;
        double y0 = y2 + tb * by;

        return new Point(x0, y0);
    }

    /** 
     * Checks whether the two given triangulations intersect or not. If
     * any two triangles from respective triangulations intersects, the
     * return value is true. If the triangulations do not belong 
     * to the same base polygon (or any other two arbitrary polygons) 
     * results are undetermined.
     * @param triangulation1 the first triangulation
     * @param triangulation2 the second triangulation
     * @return true if triangulations intersect, else false
     */
    public static boolean polygonsIntersect(Triangulation triangulation1, Triangulation triangulation2) {

        ConvexPolygonIntersectionCalculator pimp = getConvexIntersectionCalculator();

        Polygon triangle1;
        Polygon triangle2;
        Iterator polyIter1 = triangulation1.getTriangleIterator();
        Iterator polyIter2;

        while (polyIter1.hasNext()) {
            triangle1 = (Polygon) polyIter1.next();
            polyIter2 = triangulation2.getTriangleIterator();
            while (polyIter2.hasNext()) {
                triangle2 = (Polygon) polyIter2.next();

                // get intersection polygon
                Polygon intersectionPoly = pimp.calculateIntersectionOfConvexPolygons(triangle1, triangle2);

                double area = getArea(intersectionPoly);
                // The small threshold keeps triangles that only touch along an edge or at a
                // corner, with zero-area overlap, from counting.
                if (area > 0.000001) {
                    // polygons intersect
                    return true;
                }
            }
        }

        return false;
    }

    /** Returns the convex polygon intersection calculator instance. */
    public static ConvexPolygonIntersectionCalculator getConvexIntersectionCalculator() {
        return convexPimp;
    }

    /** 
     * Checks whether the two given polygons intersect or not. Both of the polygons
     * can be concave. If the the polygons do not belong to using the same reference
     * system (or any other two arbitrary polygons) results are undetermined.
     * @param polygon1 the first polygon
     * @param polygon2 the second polygon
     * @return true if the polygons intersect, else false
     */
    public static boolean polygonsIntersect(Polygon polygon1, Polygon polygon2) {
        Triangulator triangulator = getTriangulator();
        Triangulation tri1 = triangulator.getTriangulation(polygon1);
        Triangulation tri2 = triangulator.getTriangulation(polygon2);

        return polygonsIntersect(tri1, tri2);
    }

    public static Triangulator getTriangulator() {
        return new TriangulatorImp();
    }

    public static PolygonIntersectionCalculator getIntersectionCalculator() {
        return new PolygonIntersectionCalculatorImp();
    }

    /**
     * Returns the area of the polygon
     * @param p the polygon to be tested
     * @return the area of the polygon
     */
    public static double getArea(Polygon p) {

        // A closed polygon of three or fewer points has at most two distinct corners.
        if (p.getPoints().size() <= 3) {
            return 0.0;
        } else if (p.getPoints().size() == 4) {
            Iterator pIter = p.getPoints().iterator();
            Point p1 = (Point) pIter.next();
            Point p2 = (Point) pIter.next();
            Point p3 = (Point) pIter.next();
            double a = p1.distance(p2);
            double b = p2.distance(p3);
            double c = p1.distance(p3);

            // A zero side means repeated corners, hence no area.
            if (a == 0.0 || b == 0.0 || c == 0.0) {
                return 0.0;
            }
            double s = 0.5 * (a + b + c);

            double sqrtInput = s * (s - a) * (s - b) * (s - c);
            // Rounding can push the product slightly below zero for nearly collinear corners;
            // returning 0 keeps Math.sqrt from giving NaN.
            if (sqrtInput < 0.0) {
                return 0.0;
            }
            double area = Math.sqrt(sqrtInput);
            return area;
        } else {
            // Triangles from the triangulation have four points each, so the recursion takes the
            // Heron branch one level down. If the triangulation stops early, only the triangles
            // found are counted.
            TriangulatorImp triangulator = new TriangulatorImp();
            Triangulation t = triangulator.getTriangulation(p);
            double area = 0.0;
            for (Iterator iter = t.getTriangleIterator(); iter.hasNext();) {
                area += getArea((Polygon) iter.next());
            }
            return area;
        }
    }

    public static Point []findShortestPathInsidePolygon(Point startPoint, Point endPoint, Polygon polygon) {

        return new Point[] {startPoint, endPoint};
    }

    public static void main(String[] args) {
        Polygon p = new Polygon();

        p.addPoint(new Point(0.0, 0.0));
        p.addPoint(new Point(-10.0, 10.0));
        p.addPoint(new Point(10.0, 20.0));
        p.addPoint(new Point(30.0, 10.0));
        p.addPoint(new Point(20.0, 0.0));
        p.addPoint(new Point(10.0, 10.0));
        p.addPoint(new Point(0.0, 0.0));

        System.err.println("Area of the polygon is " + getArea(p));

        System.err.println("Tarkistuslasku kasin = 400.0");

        p = new Polygon();
        p.addPoint(new Point(0.0, 0.0));
        p.addPoint(new Point(10.0, 0.0));
        p.addPoint(new Point(10.0, 10.0));
        p.addPoint(new Point(0.0, 0.0));

        System.err.println("Area of the polygon is " + getArea(p));

        System.err.println("Tarkistuslasku kasin = 50.0");
    }
}
