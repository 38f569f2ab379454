package com.sellenia.geometry;

public class Edge {
    public static final int RIGHT = -1;
    public static final int LINE = 0;
    public static final int LEFT = 1;

    protected Point c1;
    protected Point c2;

    /* Tolerance below which two edges are considered parallel, and an edge
       vertical or horizontal. */

    private static final double EPSILON = 1e-6;

    /**
     * The given points are stored as references, not copies.
     */
    public Edge(Point p1, Point p2) {
        c1 = p1;
        c2 = p2;
    }

    public void set(Point p1, Point p2) {
        c1 = p1;
        c2 = p2;
    }

    public double x1() {
        return c1.getX();
    }

    public double y1() {
        return c1.getY();
    }

    public double x2() {
        return c2.getX();
    }

    public double y2() {
        return c2.getY();
    }

    public Point getBegin() {
        return c1;
    }

    public Point getEnd() {
        return c2;
    }

    /**
     * pos 0 gives c1 and 1 gives c2. Values outside 0..1 extrapolate along the line.
     */
    public Point getPoint(double pos) {
        return new Point(
            c1.getX() * (1 - pos) + c2.getX() * pos,
            c1.getY() * (1 - pos) + c2.getY() * pos
        );
    }

    public Point getVector() {
        return c1.getVectorTo(c2);
    }

    /**
     * The result is not clamped, so it falls below 0 or above 1 when the projection lies outside
     * the edge. Example: c1 (0,0), c2 (4,0) and point (1,3) project to (1,0), giving 0.25. A
     * zero-length edge gives 0.5.
     */
    public double getPositionOnLine(Point point) {
        Point nearestPointOnLine = nearestPointOnLine(point, c1, c2);

        if (c1.getX() != c2.getX()) {
            return (nearestPointOnLine.getX() - c1.getX()) /
                        (c2.getX() - c1.getX());
        }

        if (c1.getY() != c2.getY()) {
            return (nearestPointOnLine.getY() - c1.getY()) /
                        (c2.getY() - c1.getY());
        }

        return 0.5;
    }

    /**
     * Returns the relative position on the edge of the target point's
     * projection onto the line through the edge, clamped to the range
     * from 0 to 1.
     */
    public double getPosition(Point point) {
        double value = getPositionOnLine(point);

        return Math.max(0.0, Math.min(value, 1.0));
    }

    public Point getMiddle() {
        return getPoint(0.5);
    }

    public int onSide(Point c0) {
        return Edge.onSide(c0, c1, c2);
    }

    /**
     * s is the signed value of the line equation a*x + b*y + c for the line c1-c2. It grows with
     * both the edge length and the distance, so the 1e-10 tolerance is absolute, not a distance.
     * Example: c1 (0,0), c2 (1,0) and c0 (0,1) give s = -1, so RIGHT.
     */
    public static int onSide(Point c0, Point c1, Point c2) {
        double a = c2.getY() - c1.getY();
        double b = c1.getX() - c2.getX();
        double c = c2.getX() * c1.getY() - 
                       c1.getX() * c2.getY();
        double s = a * c0.getX() + b * c0.getY() + c;
        final double epsilon = 1.0e-10;

        if (s > epsilon) {
            return LEFT;
        } else if (s < -epsilon) {
            return RIGHT;
        } else {
            return LINE;
        }
    }

    /**
     * Tests to see if the point p lies on the edge p1-p2
     * @param p The point to be tested
     * @param p1 First end-point of the segment
     * @param p2 The second end-point of the segment
     */
    public static boolean onEdge(Point p, Point p1, Point p2) {
        if (p1.isSame(p2)) {    
            return p1.isSameXY(p);
        }
        // onSide tests only the infinite line, so the range checks keep p within the segment's
        // bounding box.
        return between(p.getX(), p1.getX(), p2.getX()) &&
               between(p.getY(), p1.getY(), p2.getY()) &&
               onSide(p, p1, p2) == LINE;
    }

    /**
     * Tests to see if the value v0 is between the values v1 and v2
     * @param v0 The value to be tested
     * @param v1 First end-point of the test range
     * @param v2 The second end-point of the test range
     */
    public static boolean between(double v0,double v1,double v2) {
        double min = Math.min(v1, v2);
        double max = Math.max(v1, v2);
        return v0 >= min && v0 <= max;
    }

    /**
     * Both pairs are treated as infinite lines. Null is returned only when the direction cross
     * product is exactly zero.
     */
    public static Point lineIntersection(Point c1, Point c2,
                                         Point c3, Point c4) {
        double ax = c2.getX() - c1.getX();
        double ay = c2.getY() - c1.getY();
        double bx = c4.getX() - c3.getX();
        double by = c4.getY() - c3.getY();
        double cx = c3.getX() - c1.getX();
        double cy = c3.getY() - c1.getY();

        double upper = ax*cy - ay*cx;
        double lower = bx*ay - by*ax;

        if (lower == 0) {
            return null;
        }
        double tb = (upper) / lower;
        return new Point(c3.getX() + tb*bx, c3.getY() + tb*by);
    }

    /**
     * Returns the position on c1-c2 in 0..1, or -1 when the segments do not cross or are parallel.
     */
    public static double edgeIntersectionPos(Point c1, Point c2,
                            Point c3, Point c4) {
        double ax = c2.getX() - c1.getX();
        double ay = c2.getY() - c1.getY();
        double bx = c4.getX() - c3.getX();
        double by = c4.getY() - c3.getY();
        double cx = c3.getX() - c1.getX();
        double cy = c3.getY() - c1.getY();

        double upper = ax*cy - ay*cx;
        double lower = bx*ay - by*ax;

        if (lower == 0) {

            // The edges are parallel or degenerate

            return -1;
        }
        double tb = (upper) / lower;

        if (tb < 0 || tb > 1) {
            return -1;
        }
        double x0 = c3.getX() + tb*bx;
        double y0 = c3.getY() + tb*by;

        double ta;
        // If ax and ay were both zero, lower would be zero and the method would already have
        // returned. So ay is nonzero on the else branch.
        if (ax != 0) { // ax cannot be zero implicitly if ay is zero 
            ta = (x0 - c1.getX()) / ax;
        } else {
            ta = (y0 - c1.getY()) / ay;
        }
        if (ta < 0 || ta > 1) return -1;
        return ta;
    }


    /**
     * Returns the relative position on the 1st line in c1-c2 where it
     * intersects the 2nd line. If the lines intersect exactly in the
     * begin or end point, 0.0 or 1.0 is returned, respectively. If the 2nd
     * line is parallel to the 1st line, a NaN is returned.
     */
    public static double edgeLineIntersectionPos(
            Point c1, Point c2, Point c3, Point c4) {
        double ax = c2.getX() - c1.getX();
        double ay = c2.getY() - c1.getY();
        double bx = c4.getX() - c3.getX();
        double by = c4.getY() - c3.getY();
        double cx = c3.getX() - c1.getX();
        double cy = c3.getY() - c1.getY();

        double upper = ax*cy - ay*cx;
        double lower = bx*ay - by*ax;

        if (lower == 0) {

            // The edges are collinear or parallel

            return Double.NaN;
        }
        double tb = (upper) / lower;

        double x0 = c3.getX() + tb*bx;
        double y0 = c3.getY() + tb*by;

        double ta;
        if (ax != 0) { // ax cannot be zero implicitly if ay is zero
            ta = (x0 - c1.getX()) / ax;
        } else {  
            ta = (y0 - c1.getY()) / ay;
        }
        return ta;
    }

    public static Point buggyEdgeIntersection(Point c1, Point c2,
            Point c3, Point c4) {
        double bx = c2.getX() - c1.getX();
        double by = c2.getY() - c1.getY();
        double ax = c4.getX() - c3.getX();
        double ay = c4.getY() - c3.getY();

        double cx = -(c3.getX() - c1.getX());
        double cy = -(c3.getY() - c1.getY());

        double upper = bx*cy - cx*by;
        double lower = bx*ay - ax*by;

        double t = 0;

        if (lower == 0) {
            return null;
        }
        t = upper / lower;

        if (t < 0 || t > 1) {
            return null;
        }
        double x0 = c3.getX() + t*ax;
        double y0 = c3.getY() + t*ay;

        return new Point(x0, y0);
    }

    /**
     * Holds the up to two points that edgeIntersection(Edge, Edge, Point[]) writes.
     */
    final static Point [] arr = new Point[2];

    /**
     * For a collinear overlap, only the overlap's first end is returned.
     */
    public static Point edgeIntersection(Point c1, Point c2,
                                         Point c3, Point c4) {

        int count = Edge.edgeIntersection(new Edge(c1, c2),
                               new Edge(c3, c4), arr);
        if (count > 0) {
            return arr[0];
        }
        else return null;
    }

    /**
     * Returns how many points were written to out: 0 for no intersection, 1 for a single point,
     * and 2 for the two ends of a collinear overlap, so out needs room for two points. Parallelism
     * uses the EPSILON tolerance on D, but collinearity is then tested exactly.
     */
    public static int edgeIntersection(
             Edge S1, Edge S2,
            Point[] out) {
    	
        Point u = S1.getVector();
        Point v = S2.getVector();
        Point w = S2.getBegin().getVectorTo(S1.getBegin());

        double D = Geometry.crossProduct2D(u,v);

        if (Math.abs(D) < EPSILON) {           // S1 and S2 are parallel
            if (Geometry.crossProduct2D(u,w) != 0 ||
                Geometry.crossProduct2D(v,w) != 0) {
                return 0;                    // they are not collinear
            }
            // they are collinear or degenerate check if they are degenerate
            // points or lines

            double du = Geometry.dotProduct2D(u,u);
            double dv = Geometry.dotProduct2D(v,v);

            if (du == 0 && dv == 0) {           // both the segments are points
                if (!S1.c1.isSameXY(S2.c1)) {       // they are distinct points
                    return 0;
                }
                out[0] = S1.c1;                 // they are the same point
                return 1;
            }
            if (du == 0) {                    // S1 is a single point

                if  (!inSegment(S1.c1,S2)) {   // but is not in S2
                    return 0;
                }
                out[0] = S1.c1;
                return 1;
            }
            if (dv == 0) {                    // S2 a single point

                if  (!inSegment(S2.c1,S1)) {   // but is not in S1
                    return 0;
                }
                out[0] = S2.c1;
                return 1;
            }

            // they are collinear segments. get overlap (or not)

            Point w2 = S2.c1.getVectorTo(S1.c2);

            double t0,t1;                  // end pts of S1 in eqn of S2

            // t0 and t1 place S1's ends on S2, where 0 is S2's begin and 1 its end. dv is nonzero
            // here, so if v's x is zero its y is not. Example: S2 (0,0)-(4,0) and S1 (1,0)-(6,0)
            // give t0 0.25 and t1 1.5, clipped to 0.25 and 1.
            if (v.getX() != 0) {
                t0 = w.getX() / v.getX();
                t1 = w2.getX() / v.getX();
            }
            else {
                t0 = w.getY() / v.getY();
                t1 = w2.getY() / v.getY();
            }

            // Swapped because S1 may run opposite to S2.
            if (t0 > t1) {               // must have t0 smaller than t1

                double t = t0;
                t0 = t1;
                t1 = t;
            }

            if (t0 > 1 || t1 < 0) {
                return 0;                 // there is NO overlap
            }

            t0 = t0 < 0 ? 0 : t0 ;        // clip to min 0
            t1 = t1 > 1 ? 1 : t1 ;        // clip to max 1

            // The segments only touch at one end.
            if (t0 == t1) {               // intersect is a point
                out[0] = S2.c1.getSum2D(v,t0);
                return 1;
            }

            out[0] = S2.c1.getSum2D(v,t0);  // they overlap in a valid subsegment
            out[1] = S2.c1.getSum2D(v,t1);
            return 2;
        }

        // the segments are skew and may intersect in a point
        // get the intersect parameter for S1

        double sI = Geometry.crossProduct2D(v,w) / D;

        if (sI < 0 || sI > 1)              // no intersect with S1
            return 0;

        // get the intersect parameter for S2

        double tI = Geometry.crossProduct2D(u,w) / D;

        if (tI < 0 || tI > 1)              // no intersect with S2
            return 0;

        out[0] = S1.c1.getSum2D(u,sI);            // compute S1 intersect point

        return 1;
    }

    // inSegment(): determine if a point is inside a segment

    //    Input:  a point P, and a collinear segment S

    //    Return: true = P is inside S

    //            false = P is not inside S

    public static boolean inSegment(Point P, Edge S) {
        double x0 = P.getX();
        double y0 = P.getY();

        if (S.x1() != S.x2()) {    // S is not vertical

            if (S.x1() <= x0 && x0 <= S.x2()) return true;
            if (S.x1() >= x0 && x0 >= S.x2()) return true;
        } else {            // S is vertical, so test y-coordinate

            if (S.y1() <= y0 && y0 <= S.y2()) return true;
            if (S.y1() >= y0 && y0 >= S.y2()) return true;
        }
        return false;
    }

    public static Point buggyEdgeIntersection2(Point c1, Point c2,
            Point c3, Point c4) {
        double ax = c2.getX() - c1.getX();
        double ay = c2.getY() - c1.getY();
        double bx = c4.getX() - c3.getX();
        double by = c4.getY() - c3.getY();
        double cx = c3.getX() - c1.getX();
        double cy = c3.getY() - c1.getY();

        double upper = ax*cy - ay*cx;
        double lower = bx*ay - by*ax;

        if (lower == 0) {
            return null;
        }
        double tb = (upper) / lower;
        if (tb < 0 || tb > 1) return null;

        double x0 = c3.getX() + tb*bx;
        double y0 = c3.getY() + tb*by;
        double ta;
        if (ax != 0) { // ax cannot be zero implicitly if ay is zero
            ta = (x0-c1.getX()) / ax;
        } else {
            ta = (y0 - c1.getY()) / ay;
        }

        if (ta < 0 || ta > 1) return null;
        return new Point(x0, y0);
    }

    public Point lineIntersection(Edge edge) {
        return Edge.lineIntersection(c1, c2, edge.c1, edge.c2);
    }

    public Point edgeIntersection(Edge edge) {
        return Edge.edgeIntersection(c1, c2, edge.c1, edge.c2);
    }

    /**
     * The other edge counts as an infinite line. Null is returned if the lines are parallel or
     * meet outside this edge.
     */
    public Point lineIntersectionPoint(Edge edge) {
        double pos = Edge.edgeLineIntersectionPos(c1, c2, edge.c1, edge.c2);
        
        return Double.isNaN(pos) || pos < 0.0 || pos > 1.0 ? null : getPoint(pos);
    }
    
    public double lineIntersectionPos(Point p1, Point p2) {
        return Edge.edgeLineIntersectionPos(c1, c2, p1, p2);
    }

    /**
     * Vertical and horizontal lines are handled first, because the slope k1 or its negative
     * inverse k2 would divide by zero. The result is where y = k1(x-x1)+y1 meets the perpendicular
     * through c0. Example: c1 (0,0), c2 (2,2) and c0 (2,0) give (1,1).
     */
    public static Point nearestPointOnLine(Point c0, Point c1, Point c2) {
        double x0 = c0.getX();
        double y0 = c0.getY();
        double x1 = c1.getX();
        double y1 = c1.getY();
        double x2 = c2.getX();
        double y2 = c2.getY();

        if (x1 ==x2) {
            return new Point(x1, c0.getY());
        }
        if (y1 ==y2) {
            return new Point(c0.getX(), y1);
        }
        double k1 = (y2-y1) / (x2-x1);
        double k2 = -1 / k1;

        double x = (k1*x1 - k2*x0 + y0 - y1) / (k1-k2);
        double y = k1*(x-x1) + y1;
        return new Point(x, y);
    }

    public Point nearestPointOnLine(Point c0) {
        return Edge.nearestPointOnLine(c0, c1, c2);
    }

    public Point nearestPoint(Point c0)
    {
        return Edge.nearestPoint(c0, c1, c2);
    }
    
    /**
     * The result is clamped to the segment, returning c1 or c2 itself when the projection falls
     * past an end. Edges within EPSILON of vertical or horizontal are treated as exactly so, using
     * x1 or y1 for the fixed coordinate.
     */
    public static Point nearestPoint(Point c0, Point c1, Point c2)
    {
        double x0 = c0.getX();
        double y0 = c0.getY();
        double x1 = c1.getX();
        double y1 = c1.getY();
        double x2 = c2.getX();
        double y2 = c2.getY();

        if (Math.abs(x1 -x2)<EPSILON) {
            if (y1 < y2) {
                if (y0 < y1) {return c1;}
                else {
                    if (y0 > y2) {return c2;}
                    else {return new Point(x1,y0);}
                }
            }
            else {//y1 >= y2
                if (y0 < y2) {return c2;}
                else {
                    if (y0 > y1) {return c1;}
                    else {return new Point(x1,y0);}
                }
            }
        }

        if (Math.abs(y1 -y2)<EPSILON) {
            if (x1 < x2) {
                if (x0 < x1) {return c1;}
                else {
                    if (x0 > x2) {return c2;}
                    else {return new Point(x0,y1);}
                }
            }
            else {//x1 >= x2
                if (x0 < x2) {return c2;}
                else {
                    if (x0 > x1) {return c1;}
                    else {return new Point(x0,y1);}
                }
            }
        }

        double k1 = (y2-y1) / (x2-x1);
        double k2 = -1 / k1;

        double x = (k1*x1 - k2*x0 + y0 - y1) / (k1-k2);
        double y = k1*(x-x1) + y1;

        double t;
        // The line is not near-vertical here, so x alone gives the position along the segment.
        if (x1 < x2) {
            t = (x-x1) / (x2-x1);
            if ( t < 0) {return c1;}
            if ( t > 1) {return c2;}
        }
        else{  //x1 >= x2
            t = (x-x2) / (x1-x2);
            if ( t < 0) {return c2;}
            if ( t > 1) {return c1;}
        }
        return new Point(x, y);
    }
    

    public static double distance(Point c0, Point c1, Point c2) {
        return c0.distance(Edge.nearestPoint(c0, c1, c2));
    }

    public double distance(Point c0) {
        return Edge.distance(c0, c1, c2);
    }

    public double length() {
        return c1.distance(c2);
    }

    /**
     * Each end is moved by dist along the direction (-dy, dx), a quarter turn from the edge
     * direction. Example: (0,0)-(2,0) with dist 1 gives (0,1)-(2,1). A zero-length edge returns
     * this same instance.
     */
    public Edge moveSideways(double dist) {
        double len = length();

        if (len == 0) {
            return this;
        }
        double dx = dist * (c2.getX() - c1.getX()) / len;
        double dy = dist * (c2.getY() - c1.getY()) / len;

        return new Edge(new Point(c1.getX() - dy, c1.getY() + dx), 
                        new Point(c2.getX() - dy, c2.getY() + dx));
    }

    public void printXY(java.io.PrintStream out) {
        c1.printXY(out);
        c2.printXY(out);

        out.println();
    }

    public String toString() {
        return ("EDGE[" + c1.xyString() + "," + c2.xyString() + "]");
    }

    /**
     * Direction matters here. isSameUndirectedEdge also accepts reversed ends.
     */
    public boolean isSame(Edge e) {
        return c1.isSame(e.getBegin()) && c2.isSame(e.getEnd());
    }

    public boolean isSameUndirectedEdge(Edge edge) {
        if (getBegin().isSame(edge.getBegin()) && 
                getEnd().isSame(edge.getEnd())) {
            return true;
        }
        if (c1.isSame(edge.getEnd()) && 
            c2.isSame(edge.getBegin())) {
            return true;
        }
        
        return false;
    }

    /**
     * Writes to edge.txt in the working directory.
     */
    public static final void main(String[] args) {
        try {
            Edge e1 = new Edge(new Point(1,-5), new Point(10,8));
            Edge e2 = new Edge(new Point(0,7), new Point(5,-3));
            Point c0 = e1.edgeIntersection(e2);

            java.io.PrintStream out = 
                new java.io.PrintStream(
                        new java.io.FileOutputStream("edge.txt"));
            
            e1.printXY(out);
            e2.printXY(out);
            if (c0 != null) c0.printXY(out);
            else System.err.println("Edges do not intersect!");
        }
        catch(Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    public double getDirection() {
        return Geometry.getAngle(c1, c2);
    }
    
    /**
     * Null checks come first so that isOK is never called on a null point.
     */
    public boolean isOK() {
        return c1 != null && c2 != null && c1.isOK() && c2.isOK();
    }
}
