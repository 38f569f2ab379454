package com.sellenia.geometry;

import com.sellenia.debug.Debug;

import java.io.PrintStream;
import java.util.ArrayList;

public class Geometry
{
    /**
     * Returns the north angle of the given angle.
     */
    public static double getNorthAngle(double rad)
    {
        // The result is not normalised. For example, rad 0 gives -PI/2.
        return -rad - Math.PI / 2;
    }

    /** Return angle from one point to another in radians. */
    public static double getAngle(Point c1, Point c2)
    {
        double x1 = c1.getX();
        double y1 = c1.getY();
        double x2 = c2.getX();
        double y2 = c2.getY();

        return getAngle(x1, y1, x2, y2);
    }

    /** Return angle from origo to the given point. */
    public static double getAngle(double x, double y)
    {
        return getAngle(0, 0, x, y);
    }

    /**
     * Return the coordinates of a point from origo along a given direction at
     * unit distance.
     */
    public static Point getPoint(double elevationInRadians, double azimuthInRadians, double length)
    {
        // Elevation is measured from the +z axis. Elevation 0 gives (0, 0, 1), and elevation PI/2
        // with azimuth 0 gives (1, 0, 0).
        double x = Math.sin(elevationInRadians) * Math.cos(azimuthInRadians);
        double y = Math.sin(elevationInRadians) * Math.sin(azimuthInRadians);
        double z = Math.cos(elevationInRadians);
        return new Point(x, y, z);
    }

    public static Point getPlaneLineIntersection(Point plane1, Point plane2, Point plane3, Point line1,
            Point line2)
    {

        // The (A, B, C) computed below is the cross product (plane2 - plane1) x (plane3 - plane1),
        // the plane normal. Three collinear plane points make it zero.
        double X1 = plane1.getX();
        double Y1 = plane1.getY();
        double Z1 = plane1.getZ();

        double X2 = plane2.getX();
        double Y2 = plane2.getY();
        double Z2 = plane2.getZ();

        double X3 = plane3.getX();
        double Y3 = plane3.getY();
        double Z3 = plane3.getZ();

        // the assumed general plane equation is:
        // Ax + By + Cz + D = 0

        // solving A,B,C and D
        double A = Y2 * Z3 - Y2 * Z1 - Y1 * Z3 - Z2 * Y3 + Z2 * Y1 + Z1 * Y3;
        double B = -X2 * Z3 + X2 * Z1 + X1 * Z3 + X3 * Z2 - X3 * Z1 - X1 * Z2;
        double C = X2 * Y3 - X3 * Y2 - X2 * Y1 - X1 * Y3 + X3 * Y1 + X1 * Y2;
        double D = X3 * Y2 * Z1 + X1 * Z2 * Y3 - X1 * Y2 * Z3 + X2 * Y1 * Z3 - X2 * Z1 * Y3 - X3
                * Z2 * Y1;

        // now, given stright line:
        // (x-x1)/(x2-x1) = (y-y1)/(y2-y1) = (z-z1)/(z2-z1)

        double x1 = line1.getX();
        double y1 = line1.getY();
        double z1 = line1.getZ();

        double x2 = line2.getX();
        double y2 = line2.getY();
        double z2 = line2.getZ();

        // The denominator is minus the dot product of the normal with line2 - line1, so a line
        // parallel to the plane gives an infinite or NaN x. The y and z values below scale by (x -
        // x1) / (x2 - x1), so line1 and line2 must also differ in x.
        double x = (-(B * x1 * y2 - B * y1 * x2 + C * x1 * z2 - C * z1 * x2 - D * x2 + D * x1))
                / (-A * x2 + A * x1 - B * y2 + B * y1 - C * z2 + C * z1);

        // --------------------------------
        // using first equation's x and y equations
        // --------------------------------

        double y = ((x - x1) / (x2 - x1) * (y2 - y1) + y1);
        double z = ((x - x1) / (x2 - x1) * (z2 - z1) + z1);

        return new Point(x, y, z);
    }

    /** Return angle between two points in radians. */
    public static double getAngle(double x1, double y1, double x2, double y2)
    {
        double angle;

        // Coincident points fall into the downward case and give 3*PI/2.
        if (x1 == x2)                           // exlude division by zero
        {
            if (y1 < y2)                        // vertical, pointing up
                angle = Math.PI / 2;
            else                                // vertical, pointing down
                angle = 3 * Math.PI / 2;
        } else                                  // ok, do the arctangent
        {
            // atan covers only (-PI/2, PI/2), so PI is added when the target lies to the left. For
            // example, from (0,0) to (-1,-1) this gives PI/4 + PI = 5*PI/4.
            angle = Math.atan((y2 - y1) / (x2 - x1));
            if (x1 > x2)                        // fix result for quadrants 3
                angle += Math.PI;               // and 4
        }

        // The result is kept in [0, 2*PI). For example, from (0,0) to (1,-1) this gives -PI/4 +
        // 2*PI = 7*PI/4.
        if (angle >= 2 * Math.PI)               // keep angle value between
            angle -= 2 * Math.PI;               // 0 and 2*PI
        else if (angle < 0)
            angle += 2 * Math.PI;

        return angle;
    }

    /**
     * Return angle between the lines c1-c2 and c2-c3.
     * Returns a value between 0 and PI, inclusive.
     */
    public static double getAngle(Point c1, Point c2, Point c3)
    {
        double a1 = getAngle(c2, c1);
        double a2 = getAngle(c2, c3);
        // Both angles lie in [0, 2*PI). Folding values above PI picks the smaller arc, so 0.1 and
        // 6.0 give about 0.383.
        double a = Math.abs(a1 - a2);
        if (a > Math.PI)
            a = 2 * Math.PI - a;
        return a;
    }

    /**
     * Return angle from line c2-c1 to line c2-c3.
     * Returns a value between -PI and PI, inclusive.
     */
    public static double getAngle2(Point c1, Point c2, Point c3)
    {
        double a1 = getAngle(c2, c1);
        double a2 = getAngle(c2, c3);
        // Both angles lie in [0, 2*PI), so the raw difference is strictly between -2*PI and 2*PI.
        double a = a1 - a2;
        if (a > Math.PI)
            a = a - 2 * Math.PI;
        if (a < -Math.PI)
            a = 2 * Math.PI + a;
        return a;
    }

    /**
     * Return vector angle between the vectors c1-c2 and c2-c3.
     * Returns a value between 0 and PI, inclusive.
     */
    public static double getVectorAngle(Point c1, Point c2, Point c3)
    {
        double d1 = c1.distance(c2);
        double d2 = c2.distance(c3);
        // A zero-length segment returns 0 instead of dividing by zero.
        if (d1 == 0 || d2 == 0)
        {
            return 0;
        }
        double x1 = c2.getX() - c1.getX();
        double y1 = c2.getY() - c1.getY();
        double x2 = c3.getX() - c2.getX();
        double y2 = c3.getY() - c2.getY();
        // vector dot product = x1*x2 + y1*y2 = |a| * |b| * cos alpha
        double rad = Math.acos((x1 * x2 + y1 * y2) / (d1 * d2));
        return rad;
    }

    /**
     * Return signed vector angle between the vectors c1-c2 and c2-c3.
     * Returns a value between -PI and PI, inclusive.
     */
    public static double getSignedVectorAngle(Point c1, Point c2, Point c3)
    {
        double d1 = c1.distance(c2);
        double d2 = c2.distance(c3);
        if (d1 == 0 || d2 == 0)
        {
            return 0;
        }
        double x1 = c2.getX() - c1.getX();
        double y1 = c2.getY() - c1.getY();
        double x2 = c3.getX() - c2.getX();
        double y2 = c3.getY() - c2.getY();
        // vector dot product = x1*x2 + y1*y2 = |a| * |b| * cos alpha
        double rad = Math.acos((x1 * x2 + y1 * y2) / (d1 * d2));
        // The sign of the 2D cross product gives the turn direction. For example, (0,0), (1,0),
        // (1,1) gives 1 > 0 and a result of +PI/2.
        double sgn = (x1 * y2 > x2 * y1) ? 1 : -1;
        return sgn * rad;
    }

    /** Convert radians to degrees. */
    public static double toDeg(double rad)
    {
        return (180 * rad) / Math.PI;
    }

    /** Convert degrees to radians. */
    public static double toRad(double deg)
    {
        return (Math.PI * deg) / 180;
    }

    /**
     * Use the given polar coordinates (position/angle: given as distance from
     * the center and as rad from the x-axis, counter-clock-wise) to determine
     * the next position of a point from its original position (origo and angle
     *  0)
     */
    public static Point getPoint(Point origo, double angle, double radius)
    {
        double x = origo.getX() + Math.cos(angle) * radius;
        double y = origo.getY() + Math.sin(angle) * radius;
        return new Point(x, y);
    }

    /**
     * Calculates and returns the cross product of the 'a' and 'b' vectors,
     * assuming the vectors are 2-dimensional.
     *
     * retval = a.getX() * b.getY() - b.getX() * a.getY()
     */
    public static double crossProduct2D(Point a, Point b)
    {
        return (a.getX() * b.getY() - b.getX() * a.getY());
    }

    public static Point crossProduct3D(Point a, Point b)
    {
        double x = a.getY() * b.getZ() - a.getZ() * b.getY();
        double y = a.getZ() * b.getX() - a.getX() * b.getZ();
        double z = a.getX() * b.getY() - a.getY() * b.getX();
        return new Point(x, y, z);
    }

    public static Point getNormalVector3D(Point a, Point b)
    {
        double aLength = a.getLength();
        double bLength = b.getLength();

        // null is returned when either vector has zero length.
        if ((aLength == 0) || (bLength == 0))
        {
            return null;
        }

        double angle = getAngle3D(a, b);
        Point crossProduct = crossProduct3D(a, b);

        double coEfficient = (aLength * bLength) * Math.sin(angle);

        crossProduct.multiply(coEfficient);

        return crossProduct;
    }

    public static double getAngle3D(Point a, Point b)
    {
        double dotProduct = a.dotProduct3D(b);

        double norm1 = a.getNorm();
        double norm2 = b.getNorm();

        // A zero-length vector gives 0 rather than NaN.
        if ((norm1 == 0) || (norm2 == 0))
        {
            return 0;
        }

        double angle = Math.acos(dotProduct / (norm1 * norm2));

        // Obtuse angles are folded, so the result is in [0, PI/2]. Opposite vectors give 0.
        if (angle <= (Math.PI / 2))
        {
            return angle;
        }

        return (Math.PI - angle);
    }

    /**
     * Calculates and returns the dot-product of the 2 vectors (ie.
     * this and other).
     *
     * retval = a.getX() * b.getX() + a.getY() * b.getY()
     */
    public static double dotProduct2D(Point a, Point b)
    {
        return (a.getX() * b.getX() + a.getY() * b.getY());
    }

    /**
     * Returns the weights for the vertices of a square when the given point is
     * inside it.
     */
    public static double[] getSquareWeights(double x, double y)
    {
        double[] w = new double[4];
        getSquareWeights(x, y, w);
        return w;
    }

    /**
     * Stores the weights for the vertices of a square into 'sqWeights' when
     * the given point is inside it.
     */
    public static void getSquareWeights(double x, double y, double[] sqWeights)
    {
        // Vertices are indexed 0:(0,0), 1:(1,0), 2:(1,1), 3:(0,1). The two diagonals split the
        // square into four quarters, and each quarter adds the weights of the two corner triangles
        // covering it. For example, at (0.5, 0.5) each vertex collects 0.5, and after normalising
        // each gets 0.25.
        int quarter = 0;
        double[] triangleWeights = new double[3];

        if (x >= y)
        {
            quarter = (x + y >= 1) ? 2 : 1; //check if in quarter 2 or 1

        } else
        {
            quarter = (x + y >= 1) ? 3 : 4; //check if in quarter 3 or 4
        }

        // Weights are accumulated with +=, so a reused array must be cleared first.
        for (int i = 0; i < 4; i++)
        {
            sqWeights[i] = 0;
        }

        // there are 2 vertex triangles for each quarter
        if ((quarter == 4) || (quarter == 1))
        {
            getWeights(x, y, 0, 0, 1, 0, 0, 1, triangleWeights);
            sqWeights[0] += triangleWeights[0];
            sqWeights[1] += triangleWeights[1];
            sqWeights[3] += triangleWeights[2];
        }

        if ((quarter == 1) || (quarter == 2))
        {
            getWeights(x, y, 0, 0, 1, 0, 1, 1, triangleWeights);
            sqWeights[0] += triangleWeights[0];
            sqWeights[1] += triangleWeights[1];
            sqWeights[2] += triangleWeights[2];
        }

        if ((quarter == 2) || (quarter == 3))
        {
            getWeights(x, y, 1, 1, 0, 1, 1, 0, triangleWeights);
            sqWeights[2] += triangleWeights[0];
            sqWeights[3] += triangleWeights[1];
            sqWeights[1] += triangleWeights[2];
        }

        if ((quarter == 3) || (quarter == 4))
        {
            getWeights(x, y, 1, 1, 0, 1, 0, 0, triangleWeights);
            sqWeights[2] += triangleWeights[0];
            sqWeights[3] += triangleWeights[1];
            sqWeights[0] += triangleWeights[2];
        }

        // Each triangle's weights sum to 1, so the raw total is 2 and dividing by it brings the
        // total back to 1.
        double wsum = 0;
        for (int i = 0; i < 4; i++)     // make sure weights total
            wsum += sqWeights[i];           // exactly 1.0

        for (int i = 0; i < 4; i++)
        {
            sqWeights[i] /= wsum;
        }
    }

    /**
     * Returns the weights for the vertices of a triangle when the given point
     * is inside it. The 'x' and 'y' arguments must be the coordinates of a
     * point inside the given triangle. The 'x1', 'y1',
     * 'x2', 'y2', 'x3' and 'y3' arguments must be the vertex coordinates of the
     * given triangle. The method stores the weight for the first vertex at
     * position 0 in the 'weights' array, the second vertex at position 1 and
     * the last vertex at position 2. The method assumes that the 'weights' array has
     * at least 3 elements in it. The method throws an
     * ArrayIndexOutOfBoundsException if the
     * 'weights' array has less than 3 elements. This variant of the method
     * uses the 2D cross product approach.
     */
    public static void getWeights(double x, double y,
            double x1, double y1,
            double x2, double y2,
            double x3, double y3,
            double[] weights)
    {
        double xa = x1 - x;
        double ya = y1 - y;
        double xb = x2 - x;
        double yb = y2 - y;
        double xc = x3 - x;
        double yc = y3 - y;

        // wtot is twice the signed area of the triangle. For collinear vertices it is zero, and
        // the divisions then give infinite or NaN weights. For example, the triangle (0,0), (1,0),
        // (0,1) with the point (0,0) gives wtot 1 and weights 1, 0, 0.
        double wtot = (xb * yc - xc * yb) - (xa * yc - xc * ya) + (xa * yb - xb * ya);

        weights[0] = (xb * yc - xc * yb) / wtot;
        weights[1] = (xc * ya - xa * yc) / wtot;
        weights[2] = (xa * yb - xb * ya) / wtot;
    }

    /**
     * Returns the weights for the vertices of a triangle when the given point
     * is inside it. The 'pos' argument must be a point inside the given
     * 'triangle'. The 'triangle' arguments must be the vertex coordinates of
     * the given triangle. The method stores the weight for the first vertex at
     * position 0 in the 'weights' array, the second vertex at position 1 and
     * the last vertex at position 2 in the 'weights' array. The weights array
     * can be null, in which case the method creates a new
     * array (of correct size). The method returns the 'weights'
     * array, or null, if the triangle is a line.
     *
     * The method assumes that the 'weights' array has at least 3 elements in
     * it. The method throws an ArrayIndexOutOfBoundsException, if the
     * 'weights' array exists but has less than 3 elements, or if the
     * 'triangle' has less than 3 elements. The method throws a
     * NullPointerException, if the 'triangle' has nulls between the first 3
     * elements.
     */
    public static double[] getWeights(Point pos, Point[] triangle, double[] weights)
    {
        // Asserts only run when assertions are enabled.
        assert (triangle.length >= 3);
        if (weights == null)
        {
            weights = new double[3];
        }
        assert (weights.length >= 3);

        double x = pos.getX();
        double y = pos.getY();
        double x0 = triangle[0].getX() - x;
        double y0 = triangle[0].getY() - y;
        double x1 = triangle[1].getX() - x;
        double y1 = triangle[1].getY() - y;
        double x2 = triangle[2].getX() - x;
        double y2 = triangle[2].getY() - y;

        double wTotal = (x1 * y2 - x2 * y1) - (x0 * y2 - x2 * y0) + (x0 * y1 - x1 * y0);

        // On a zero area the weights array is left unchanged.
        if (wTotal == 0)
        {
            // the triangle is a line
            return null;
        }

        weights[0] = (x1 * y2 - x2 * y1) / wTotal;
        weights[1] = (x2 * y0 - x0 * y2) / wTotal;
        weights[2] = (x0 * y1 - x1 * y0) / wTotal;

        return weights;
    }



    /* Finds the point at height z0 on the intersection of the planes given
     * by the triangles triA (heights zA) and triB (heights zB).
     * Returns null if the input cannot be read.
     */
    public static Point findPoint(double z0, Point[] triA, double[] zA, Point[] triB, double[] zB)
    {
        // Division by zero on doubles yields infinity or NaN rather than throwing. Only null or
        // too-short arrays and null points end in the catch.
        try
        {
            double x1 = triA[0].getX();
            double x2 = triA[1].getX();
            double x3 = triA[2].getX();
            double y1 = triA[0].getY();
            double y2 = triA[1].getY();
            double y3 = triA[2].getY();
            double z1 = zA[0];
            double z2 = zA[1];
            double z3 = zA[2];
            double x13 = x1 - x3;
            double y13 = y1 - y3;
            double z13 = z1 - z3;
            double x23 = x2 - x3;
            double y23 = y2 - y3;
            double z23 = z2 - z3;
            double x4 = triB[0].getX();
            double x5 = triB[1].getX();
            double x6 = triB[2].getX();
            double y4 = triB[0].getY();
            double y5 = triB[1].getY();
            double y6 = triB[2].getY();
            double z4 = zB[0];
            double z5 = zB[1];
            double z6 = zB[2];
            double x46 = x4 - x6;
            double y46 = y4 - y6;
            double z46 = z4 - z6;
            double x56 = x5 - x6;
            double y56 = y5 - y6;
            double z56 = z5 - z6;
    
            double Ayx = y13 * x23 - y23 * x13;
            double Ayz = y13 * z23 - y23 * z13;
            double Axz = x23 * z13 - x13 * z23;
            double Byx = y46 * x56 - y56 * x46;
            double Byz = y46 * z56 - y56 * z46;
            double Bxz = x56 * z46 - x46 * z56;
    
            double Ax = Ayx / Axz;
            double Az = Ayz / Axz;
            double Bx = Byx / Bxz;
            double Bz = Byz / Bxz;
    
            double x0 = ((Bx - Ax) * z0 - z6 * Bx + z3 * Ax + x6 * Bz - x3 * Az + y6 - y3) / (Bz - Az);
            double y0 = y3 + (Ayx * (z0 - z3) - Ayz * (x0 - x3)) / Axz;
    
            return new Point(x0, y0);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static Polygon makeArrow(Point[] points, double epsilon)
    {
        // A path needs at least two points to have a direction.
        if (points == null || points.length < 2)
        {
            return null;
        }
        ArrayList left = makeArrowSide(points, epsilon, -1);
        ArrayList right = makeArrowSide(points, epsilon, 1);
        Polygon arrow = new Polygon();
        for (int i = 0; i < left.size(); i++)
        {
            arrow.addPoint((Point)left.get(i));
        }
        // Both sides end with the same tip point, so the right side starts one before its end to
        // avoid repeating the tip. It is walked backwards so the outline stays a single loop.
        for (int i = right.size() - 2; i >= 0; i--)
        {
            arrow.addPoint((Point)right.get(i));
        }
        arrow.complete();
        return arrow;
    }

    private static ArrayList makeArrowSide(Point[] points, double epsilon, int side)
    {
        ArrayList arrow = new ArrayList();
        double angle = getAngle(points[0], points[1]);
        // Start corner at 3*PI/4 from the heading and distance epsilon * sqrt(2), which is epsilon
        // back and epsilon to the side.
        Point p = getPoint(points[0], angle + side * 3 * Math.PI / 4, epsilon * Math.sqrt(2));
        arrow.add(p);
        // i is declared outside the loop so that it equals points.length - 1 afterwards, the last
        // path point where the head is built.
        int i = 1;
        for (i = 1; i < points.length - 1; i++)
        {
            double a1 = angle + side * Math.PI / 2;
            double prevAngle = angle;
            angle = getAngle(points[i], points[i + 1]);
            double a2 = angle + side * Math.PI / 2;
            Point p1 = getPoint(points[i], a1, epsilon);
            Point p2 = getPoint(points[i], a2, epsilon);
            double a = side * getSignedVectorAngle(points[i - 1], points[i], points[i + 1]);
            // When the path turns toward this side, the two offset lines cross, so one point is
            // placed on the bisector of the offsets at epsilon / sin(a / 2). For example, a
            // right-angle corner (a = PI/2) with epsilon 2 gives about 2.83. Otherwise both offset
            // points are kept.
            if (a >= 0)
            {
                Point p3 = new Point((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);
                double a3 = getAngle(points[i], p3);
                a = getAngle(points[i - 1], points[i], points[i + 1]);
                double d = epsilon / Math.sin(a / 2);
                arrow.add(getPoint(points[i], a3, d));
            } else
            {
                arrow.add(p1);
                arrow.add(p2);
            }
        }
        // Head: a point epsilon behind and epsilon aside, then a barb epsilon further out, then
        // the tip sqrt(2) * epsilon ahead. For example, with epsilon 2, heading 0, side 1 and the
        // last point at the origin, these are (-2, 2), (-2, 4) and about (2.83, 0).
        p = getPoint(points[i], angle + side * 3 * Math.PI / 4, epsilon * Math.sqrt(2));
        arrow.add(p);
        double a1 = angle + side * Math.PI / 2;
        p = getPoint(p, a1, epsilon);
        arrow.add(p);
        p = getPoint(points[i], angle, Math.sqrt(2) * epsilon);
        arrow.add(p);
        return arrow;
    }

    public final static void main(String[] args)
    {
        Point[] points = new Point[6];

        points[0] = new Point(0, 0);
        points[1] = new Point(10, 5);
        points[2] = new Point(15, -3);
        points[3] = new Point(10, -10);
        points[4] = new Point(-5, -25);
        points[5] = new Point(0, -40);

        double epsilon = 2;
        Polygon arrow = makeArrow(points, epsilon);
        PrintStream out = Debug.getPrintStream("arrow.txt");
        for (int i = 0; i < points.length; i++)
        {
            points[i].printXY(out);
        }

        out.println();
        arrow.print(out);
    }

    public static double distance(double x1, double y1,
            double x2, double y2)
    {
        double dx = x2 - x1;
        double dy = y2 - y1;

        return Math.sqrt(dx * dx + dy * dy);
    }

    public static int getClosest(Point pos, Point[] points)
    {
        // Returns -1 for an empty array. On equal distances the first index wins, because the
        // comparison is strict.
        int closest = -1;
        double d;
        double minDist = Double.MAX_VALUE;
        for (int i = 0; i < points.length; i++)
        {
            if ((d = pos.distance(points[i])) < minDist)
            {
                minDist = d;
                closest = i;
            }
        }
        return closest;
    }
}
