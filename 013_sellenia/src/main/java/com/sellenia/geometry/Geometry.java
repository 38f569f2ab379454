package com.sellenia.geometry;

import com.sellenia.debug.Debug;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Set of static functions for various geometrical calculations.
 */
public class Geometry {

    //-------------------------------------------------------------------
    //-- getNorthAngle --------------------------------------------------
    //-------------------------------------------------------------------

    /** Get angle for given compass reading. A compass reading of 0
     *  means north; this function transforms the reading to the angle
     *  used by our algorithms, where north has value -PI/2. The
     *  parameter is given in radians.
     */
    public static double getNorthAngle( double rad ) {
        // Compass readings grow clockwise while the angles here grow counter-clockwise, hence the
        // negation; the shift puts north at -PI/2. Reading 0 gives -PI/2 and reading PI/2 (east)
        // gives -PI. The result is not wrapped into [0, 2*PI).
        return -rad - Math.PI/2.0;
    }

    //-------------------------------------------------------------------
    //-- getAngle -------------------------------------------------------
    //-------------------------------------------------------------------

    /** Get the angle of the line segment from the first to the second
     *  point (in radians). If the first point is (0,0) (i.e. origo),
     *  then the angle of the vector function (from origo to the
     *  given point) is returned.
     */
    public static double getAngle( Point c1, Point c2 ) {
        // Only x and y are used, so z is ignored and the result is the heading in the xy plane,
        // always in [0, 2*PI).
        double x1 = c1.getX();
        double y1 = c1.getY();
        double x2 = c2.getX();
        double y2 = c2.getY();
        return getAngle(x1, y1, x2, y2);
    }

    //-------------------------------------------------------------------
    //-- getAngle(1) ----------------------------------------------------
    //-------------------------------------------------------------------

    /** Get the angle of the vector function (i.e. the vector from origo
     *  to the given coordinate). */

    public static double getAngle(double x, double y) {
	return getAngle(0, 0, x, y);
    }

    //-------------------------------------------------------------------
    //-- getPoint -------------------------------------------------------
    //-------------------------------------------------------------------

    /** Get unit point (x,y,z) from spherical angles (elevation and
     *  azimuth). The length parameter is not used.
     */

    public static Point getPoint(double elevationInRadians, double azimuthInRadians, double length){
	// Elevation is measured from the +z axis, not from the xy plane: elevation 0 gives (0,0,1),
	// and elevation PI/2 with azimuth 0 gives (1,0,0). The result always has length 1.
	double x = Math.sin(elevationInRadians)*Math.cos(azimuthInRadians);
	double y = Math.sin(elevationInRadians)*Math.sin(azimuthInRadians);
	double z = Math.cos(elevationInRadians);

	return new Point(x,y,z);
    }

    //-------------------------------------------------------------------
    //-- getPlaneLineIntersection ---------------------------------------
    //-------------------------------------------------------------------

    /** Get intersection point on plane specified by 3 given points and line specified by two given points	     */

    public static Point getPlaneLineIntersection(Point plane1, Point plane2, Point plane3, Point line1, Point line2){
      // plane: Ax + By + Cz + D = 0

      // plane1    plane2    plane3 
      double X1 = plane1.getX(); double Y1 = plane1.getY(); double Z1 = plane1.getZ();
      double X2 = plane2.getX(); double Y2 = plane2.getY(); double Z2 = plane2.getZ();
      double X3 = plane3.getX(); double Y3 = plane3.getY(); double Z3 = plane3.getZ();

      // plane equation coefficients
      double A =  Y2*Z3 - Y2*Z1 - Y1*Z3 - Z2*Y3 + Z2*Y1 + Z1*Y3; 
      // Together with A, B and C are the components of (plane2 - plane1) x (plane3 - plane1), the
      // plane normal, and D makes the plane pass through the three points. Collinear plane points
      // give A = B = C = 0, so there is no plane.
      double B = -X2*Z3 + X2*Z1 + X1*Z3 + X3*Z2 - X3*Z1 - X1*Z2; 
      double C =  X2*Y3 - X3*Y2 - X2*Y1 - X1*Y3 + X3*Y1 + X1*Y2; 
      double D =  X3*Y2*Z1 + X1*Z2*Y3 - X1*Y2*Z3 + X2*Y1*Z3 - X2*Z1*Y3 - X3*Z2*Y1;

      // line1        line2
      double x1 = line1.getX(); double y1 = line1.getY(); double z1 = line1.getZ();
      double x2 = line2.getX(); double y2 = line2.getY(); double z2 = line2.getZ();

      // intersection point 
      double x = -(B*x1*y2 - B*y1*x2 + C*x1*z2 - C*z1*x2 - D*x2 + D*x1)/
	         (-A*x2 + A*x1 - B*y2 + B*y1 - C*z2 + C*z1);
      // The denominator of x is zero when the line is parallel to the plane. y and z reuse the
      // line parameter t = (x - x1)/(x2 - x1), so line1 and line2 must differ in x, otherwise y
      // and z come out NaN or infinite.
      double y = (x - x1)/(x2 - x1)*(y2 - y1) + y1;
      double z = (x - x1)/(x2 - x1)*(z2 - z1) + z1;
      return new Point(x,y,z);
    }

    //-------------------------------------------------------------------
    //-- getAngle, plain doubles ----------------------------------------
    //-------------------------------------------------------------------

    /** This is like getAngle(...), but this uses plain old doubles for
     *  better speed.
     */
    public static double getAngle(double x1, double y1, double x2, double y2) {
        double angle;
        // A vertical segment is handled without atan to avoid dividing by zero. Equal points also
        // land here and give 3*PI/2.
        if ( x1 == x2 ) {
	    // Angle is 90 (or 270) deg:
	    if ( y1 < y2 )
		angle = Math.PI/2.0;
	    else
		angle = Math.PI*3.0/2.0;
	}
	else {
	    // Example: from (0,0) to (-1,-1), atan(1) = PI/4 plus PI gives 5*PI/4; to (1,-1), atan(-1)
	    // = -PI/4 is wrapped below to 7*PI/4.
	    angle = Math.atan( ( y2 - y1 )/( x2 - x1 ) );
	    // Convert range ( -1/2 Pi ... +1/2 Pi ) ->
	    //              ( -1/2 Pi ... +3/2 Pi )
	    if ( x1 > x2 )
		angle += Math.PI;
	}
	// Convert range  ( -1/2 Pi ... +3/2 Pi ) -> ( 0 ... 2 Pi )
	if ( angle >= 2.0*Math.PI )
	    angle -= 2.0*Math.PI;
	else if ( angle < 0.0 )
	    angle += 2.0*Math.PI;
	// The result is always in [0, 2*PI).
	return angle;
    }

    //-------------------------------------------------------------------
    //-- getAngle, three points -----------------------------------------
    //-------------------------------------------------------------------

    /** This gives the angle (in radians), between two lines, that have
     *  joint ending point. It mustn't be mixed with functions
     *  getSignedAngle() or getAngle2().
     */
    public static double getAngle( Point c1, Point c2, Point c3 ) {
        // These are the angles of the two arms as seen from the shared vertex c2. Their difference
        // is folded into [0, PI], so the result does not show the turning direction. Example: arms
        // at 10 and 350 degrees differ by 340, which folds to 20.
        double a1 = getAngle(c2, c1);
        double a2 = getAngle(c2, c3);
        double a = Math.abs(a1-a2);
        if ( a > Math.PI )
            a = 2.0*Math.PI - a;
        return a;
    }

    //-------------------------------------------------------------------
    //-- getAngle2 ------------------------------------------------------
    //-------------------------------------------------------------------

    /** This gives the angle (in radians), between two lines, that have
     *  joint ending point. It mustn't be mixed with functions
     *  getAngle() or getSignedAngle().
     */
    public static double getAngle2( Point c1, Point c2, Point c3 ) {
        double a1 = getAngle(c2, c1);
        double a2 = getAngle(c2, c3);
        // The two corrections below keep the result within [-PI, PI].
        double a = a1-a2;
        if ( a > Math.PI )
            a = a - 2.0*Math.PI;
        if ( a < -Math.PI )
            a = 2.0*Math.PI + a;
        return a;
    }

    //-------------------------------------------------------------------
    //-- getVectorAngle -------------------------------------------------
    //-------------------------------------------------------------------

    /** Returns the angle, in radians, between the vector going from
     *  c1 to c2 and the vector going from c2 to c3.
     */
    public static double getVectorAngle( Point c1, Point c2, Point c3 ) {
        double d1 = c1.distance(c2);
        double d2 = c2.distance(c3);
        // Coincident consecutive points give no direction, so 0 is returned instead of dividing by
        // zero.
        if ( d1 == 0.0 || d2 == 0.0 )
            return 0.0;
        double x1 = c2.getX() - c1.getX();
        double y1 = c2.getY() - c1.getY();
        double x2 = c3.getX() - c2.getX();
        double y2 = c3.getY() - c2.getY();
        // The vectors are the successive steps c1->c2 and c2->c3, so a straight continuation gives
        // 0 and a full reversal gives PI.
        double rad = Math.acos((x1*x2+y1*y2)/(d1*d2));
        return rad;
    }

    //-------------------------------------------------------------------
    //-- getSignedVectorAngle -------------------------------------------
    //-------------------------------------------------------------------

    /** Returns the angle, in radians, between the vector going from
     *  c1 to c2 and the vector going from c2 to c3. The angle is
     *  positive, if going from the first vector to second
     *  counter-clockwise. Otherwise, the angle is negative. Positive
     *  range is from 0 to +Math.PI, negative range is from 0 to -Math.PI.
     */
    public static double getSignedVectorAngle( Point c1, Point c2, Point c3 ) {
        double d1 = c1.distance(c2);
        double d2 = c2.distance(c3);
        if ( d1 == 0.0 || d2 == 0.0 )
            return 0.0;
        double x1 = c2.getX() - c1.getX();
        double y1 = c2.getY() - c1.getY();
        double x2 = c3.getX() - c2.getX();
        double y2 = c3.getY() - c2.getY();
        double rad = Math.acos((x1*x2+y1*y2)/(d1*d2));
        // cross_product = |c1||c2|sin(a) = x1*y2-x2*y1:
        double sgn = (x1*y2 > x2*y1)? 1.0 : -1.0;
        // When the cross product is zero the sign is negative, so a full reversal returns -PI
        // rather than PI. A straight continuation gives 0 either way.
        return sgn*rad;
    }

    //-------------------------------------------------------------------
    //-- toDeg ----------------------------------------------------------
    //-------------------------------------------------------------------

    /** Convert radians to degrees.
     */
    public static double toDeg( double rad ) {
        return 180.0*rad/Math.PI;
    }

    //-------------------------------------------------------------------
    //-- toRad ----------------------------------------------------------
    //-------------------------------------------------------------------

    /** Convert degrees to radians.
     */
    public static double toRad( double deg ) {
        return Math.PI*deg/180;
    }

    //-------------------------------------------------------------------
    //-- getPoint -------------------------------------------------------
    //-------------------------------------------------------------------

    /** Get point at origin + polar coordinates (angle and radius)
     */
    public static Point getPoint( Point origo, double angle, double radius ) {
        // The angle follows the getAngle convention, so for points p and q with equal z,
        // getPoint(p, getAngle(p, q), p.distance(q)) lands on q. The result always has z = 0,
        // whatever the z of origo.
        double x = origo.getX()+Math.cos(angle)*radius;
        double y = origo.getY()+Math.sin(angle)*radius;
        return new Point(x, y);
    }

    //-------------------------------------------------------------------
    //-- crossProduct2D -------------------------------------------------
    //-------------------------------------------------------------------

    /** Cross product of two vectors (when z-coordinates are neglected).
     */
    public static double crossProduct2D( Point a, Point b ) {
	// sin(angle)*a*b
	return a.getX() * b.getY() - b.getX() * a.getY();
    }

    //-------------------------------------------------------------------
    //-- crossProduct3D -------------------------------------------------
    //-------------------------------------------------------------------

    /** Cross product of two vectors.
     */
    public static Point crossProduct3D( Point a, Point b ) {
	// sin(angle)*a*b
	double x = a.getY()*b.getZ() - a.getZ()*b.getY();
	double y = a.getZ()*b.getX() - a.getX()*b.getZ();
	double z = a.getX()*b.getY() - a.getY()*b.getX();
	return new Point(x,y,z);
    }

    //-------------------------------------------------------------------
    //-- getNormalVector3D ----------------------------------------------
    //-------------------------------------------------------------------

    /** Vector of a vector product of two vectors (from (0,0,0) to 
	(x,y,z)) in three dimensional space.
     */
    public static Point getNormalVector3D( Point a, Point b ) {
	// sin(angle)*a*b*normal
	double aLength = a.getLength();
	double bLength = b.getLength();
	// Zero-length input has no direction; null is returned, so callers must check the result.
	if (aLength == 0.0 || bLength == 0.0) {
	    return null;
	}
	double angle = getAngle3D(a, b);
	Point crossProduct = crossProduct3D(a, b);
	// getAngle3D is folded into [0, PI/2], so this factor is never negative and the result keeps
	// the direction of a x b.
	double coEfficient = aLength*bLength*Math.sin(angle);
	return crossProduct.multiplyMe(coEfficient);
    }

    //------------------------------------------------------------------
    //-- getAngle3D -----------------------------------------------------
    //-------------------------------------------------------------------

    /** Get angle between two vectors from origo to given 3D vectors.
     *  The result is at most PI/2.
     */
    public static double getAngle3D( Point a, Point b ) {
	double dotProduct = a.dotProduct3D(b);
	double norm1 = a.getNorm();
	double norm2 = b.getNorm();
	// A zero vector has no direction, so 0 is returned instead of dividing by zero.
	if(norm1 == 0.0 || norm2 == 0.0)
	    return 0.0;
	double angle = Math.acos(dotProduct/(norm1*norm2)); //  0 ... PI
	// Folding gives the angle between the lines rather than between the directed vectors: vectors
	// 120 degrees apart give 60.
	if(angle <= Math.PI/2.0)
	    return angle;
	return Math.PI - angle;
    }

    //-------------------------------------------------------------------
    //-- dotProduct2D ----------------------------------------------------
    //-------------------------------------------------------------------

    /** Dot product of two vectors (when z-coordinates are neglected).
     */
    public static double dotProduct2D( Point a, Point b ) {
	// cos(angle)*a*b
	return a.getX() * b.getX() + a.getY() * b.getY();
    }

    //------------------------------------------------------------------
    //-- getSquareWeights ------------------------------------------------
    //-------------------------------------------------------------------
    
    /** Interpolation weights for the corners of a regular 1x1 square.
     *  The square is divided into triangles by both diagonals, and the
     *  weights are summed from the triangle weights of the two
     *  triangles containing the point, then normalised to sum 1.0.
     *  The point (x,y) is inside the square: 0 <= x <= 1, 0 <= y <= 1.
     *  
     *  In the array the values are in order (0,0), (1,0), (1,1), (0,1).
     */
    public static double[] getSquareWeights( double x, double y ) {
	double[] w = new double[4];
	getSquareWeights(x, y, w);
	return w;
    }
    
    /** @see #getSquareWeights(double,double). Store weights to the
     *  given array.
     */
    public static void getSquareWeights( double x, double y, double[] sqWeights ) {
	// The two diagonals split the square into four quarters: 1 bottom (touching edge (0,0)-(1,0)),
	// 2 right, 3 top and 4 left. Points with x == y go to quarter 1 or 2, and points with x + y ==
	// 1 go to quarter 2 or 3.
	int quarter = 0;
	double[] triangleWeights = new double[3];
	if( x >= y )
	    quarter = (x + y >= 1.0) ? 2 : 1;
	else
	    quarter = (x + y >= 1.0) ? 3 : 4;

	int i;
	// The weights are accumulated with +=, so the caller's array must be cleared first. It must
	// hold at least 4 entries.
	for(i = 0; i < 4; i++)
	    sqWeights[i] = 0.0;
	
	// (0,0), (1,0), (0,1)
	if(quarter == 4 || quarter == 1) {
	    // This triangle is the half below the x + y = 1 diagonal and covers quarters 1 and 4. For
	    // every quarter exactly two of the four blocks run.
	    getWeights(x, y, 0, 0, 1, 0, 0, 1, triangleWeights);
	    sqWeights[0] += triangleWeights[0];
	    sqWeights[1] += triangleWeights[1];
	    sqWeights[3] += triangleWeights[2];
	}
	// (0,0), (1,0), (1,1)
	if(quarter == 1 || quarter == 2) {
	    getWeights(x, y, 0, 0, 1, 0, 1, 1, triangleWeights);
	    sqWeights[0] += triangleWeights[0];
	    sqWeights[1] += triangleWeights[1];
	    sqWeights[2] += triangleWeights[2];
	}
	// (1,1), (0,1), (1,0)
	if(quarter == 2 || quarter == 3) {
	    // The triangle weights come in corner order (1,1), (0,1), (1,0), hence the shuffled
	    // indices.
	    getWeights(x, y, 1, 1, 0, 1, 1, 0, triangleWeights);
	    sqWeights[2] += triangleWeights[0];
	    sqWeights[3] += triangleWeights[1];
	    sqWeights[1] += triangleWeights[2];
	}
        // (1,1), (0,1), (0,0)
        if(quarter == 3 || quarter == 4) {
            getWeights(x, y, 1, 1, 0, 1, 0, 0, triangleWeights);
            sqWeights[2] += triangleWeights[0];
            sqWeights[3] += triangleWeights[1];
            sqWeights[0] += triangleWeights[2];
        }
	// normalise to sum 1.0
	double wsum = 0.0;
	// Each triangle's weights sum to 1, so wsum is 2 and this halves them. Example: the centre
	// (0.5, 0.5) is in quarter 2. The two triangles give 0.5 each to corners (0,0), (1,1) and
	// (0,1), (1,0), and normalising yields 0.25 for all four.
	for( i=0; i < 4; i++ )
	    wsum += sqWeights[i];
	for( i=0; i < 4; i++ )
	    sqWeights[i] /= wsum;            
    }

    
    //------------------------------------------------------------------
    //-- getWeights, doubles --------------------------------------------
    //-------------------------------------------------------------------

    /** Barycentric weights of a point in a triangle.
     *  @see #getSquareWeights(double,double). The point (x,y) is
     *  assumed to be inside the triangle with corners 
     *  (x1, y1), (x2, y2) and (x3, y3).
     */
    public static void getWeights(double x, double y, 
				  double x1, double y1, double x2, double y2, 
				  double x3, double y3, double[] weights) {
	double xa = x1 - x, ya = y1 - y;
	double xb = x2 - x, yb = y2 - y;
	double xc = x3 - x, yc = y3 - y;

	// wtot is twice the signed area of the triangle, so the weights sum to 1 for either corner
	// order. A point on corner 1 gives (1, 0, 0), and points outside give negative weights.
	// Collinear corners make wtot zero, a case only the Point overload checks for.
	double wtot = 
	    xb*yc - xc*yb - (xa*yc - xc*ya) + xa*yb - xb*ya;
	weights[0] = (xb*yc - xc*yb) / wtot;
	weights[1] = (xc*ya - xa*yc) / wtot;
	weights[2] = (xa*yb - xb*ya) / wtot;
    }

    //------------------------------------------------------------------
    //-- getWeights -----------------------------------------------------
    //-------------------------------------------------------------------

    /** Barycentric weights of a point in a triangle. Returns null if
     *  the triangle is degenerate.
     *  @see #getSquareWeights(double,double).
     */
    public static double[] getWeights( Point pos, Point[] triangle, double[] weights ) {
        assert(triangle.length >= 3);
        // A null array is replaced by a new one; otherwise the caller's array is filled and
        // returned. The asserts only run when assertions are enabled.
        if (weights == null)
            weights = new double[3];
        assert(weights.length >= 3);
        double x = pos.getX();
        double y = pos.getY();
        double x0 = triangle[0].getX() - x, y0 = triangle[0].getY() - y;
        double x1 = triangle[1].getX() - x, y1 = triangle[1].getY() - y;
        double x2 = triangle[2].getX() - x, y2 = triangle[2].getY() - y;

        double wTotal = x1*y2 - x2*y1 - (x0*y2 - x2*y0) + x0*y1 - x1*y0;
        // Collinear corners give zero area. In that case null is returned and weights is left
        // untouched.
        if (wTotal == 0.0)
            return null;
        weights[0] = (x1*y2 - x2*y1) / wTotal;
        weights[1] = (x2*y0 - x0*y2) / wTotal;
        weights[2] = (x0*y1 - x1*y0) / wTotal;
        return weights;
    }

    //-------------------------------------------------------------------
    //-- makeArrow ------------------------------------------------------
    //-------------------------------------------------------------------

    /** Make arrow line from coordinates. 
     *  @param points The list of vertices for the arrow.
     *  @param epsilon The width parameter for the arrow.
     *  @return The arrow, or null, if the arrow could not be made.
     */

    public static Polygon makeArrow( Point[] points, double epsilon ) {
	// At least two path points are needed to get a direction.
	if (points == null || points.length < 2)
	    return null;
	// Both sides are built from the same path with opposite offsets.
	List<Point> left = makeArrowSide(points, epsilon, -1);
	List<Point> right = makeArrowSide(points, epsilon, 1);
	ModifiablePolygon arrow = new ModifiablePolygon();
	for (int i = 0; i < left.size(); i++) {
	    arrow.addPoint(left.get(i));
	}
	// The right side is added backwards so the outline goes round in one direction. Its last
	// point, the tip, is skipped because both sides end at the same tip point.
	for (int i = right.size() - 2; i >= 0; i--) {
	    arrow.addPoint(right.get(i));
	}
	// complete compares the first and last points by reference. Here they are distinct objects, so
	// the start point is always appended again to close the ring.
	arrow.complete();
	return arrow.getPolygon();
    }

    /** Private function for making an arrow. This returns the left side
     *  of the arrow when called with side == -1, otherwise right side.
     */
    private static List<Point> makeArrowSide(Point[] points, double epsilon, int side) {
	Point p;
	List<Point> arrow = new ArrayList<Point>();
	double angle = getAngle(points[0], points[1]);
	// The start corner lies epsilon back and epsilon aside of points[0], a square corner at
	// distance epsilon*sqrt(2). Example: heading along +x with epsilon 2 gives (-2, 2) for side 1
	// and (-2, -2) for side -1, relative to points[0].
	p = getPoint(points[0], angle + side*3*Math.PI/4, epsilon*Math.sqrt(2));
	arrow.add(p);
	int i = 1;
	// After the loop, i is points.length - 1, the last path point, which the code below relies on.
	// With two points the loop does not run and i stays 1.
	for (i = 1; i < points.length - 1; i++) {
	    // angle still holds the incoming segment here, so a1 is the incoming offset direction and
	    // a2 the outgoing one.
	    double a1 = angle + side*Math.PI/2;
	    angle = getAngle(points[i], points[i+1]);
	    double a2 = angle + side*Math.PI/2;
	    Point p1 = getPoint(points[i], a1, epsilon);
	    Point p2 = getPoint(points[i], a2, epsilon);
	    double a = side * getSignedVectorAngle(points[i-1],
						   points[i],
						   points[i+1]);
	    // a >= 0 when the path bends towards this side, making it the inner side. The two offset
	    // lines are joined at one mitre point on the bisector, at epsilon / sin(half the corner
	    // angle). A straight path gives corner angle PI and distance epsilon; a right-angle bend
	    // gives epsilon*sqrt(2). The distance grows without bound as the corner angle nears 0.
	    if (a >= 0) {
		Point p3 = new Point((p1.getX() + p2.getX())/2,
				     (p1.getY() + p2.getY())/2);
		a1 = getAngle(points[i], p3);
		a = getAngle(points[i-1], points[i], points[i+1]);
		double d = epsilon / Math.sin(a/2);
		arrow.add(getPoint(points[i], a1, d));
	    } else {
		// On the outer side both offset points are kept, leaving a bevelled corner.
		arrow.add(p1);
		arrow.add(p2);
	    }
	}
	// last point
	p = getPoint(points[i], angle + side*3*Math.PI/4, epsilon*Math.sqrt(2));
	// The shoulder mirrors the start corner: epsilon back and epsilon aside of the last path
	// point.
	arrow.add(p);
	// end wing
	double a1 = angle + side*Math.PI/2;
	// The wing reaches a further epsilon sideways, so it ends 2*epsilon from the path.
	p = getPoint(p, a1, epsilon);
	arrow.add(p);
	// tip of the arrow
	p = getPoint(points[i], angle,  Math.sqrt(2) * epsilon);
	// The tip lies epsilon*sqrt(2) ahead of the last path point and does not depend on side, so
	// both sides end at the same point.
	arrow.add(p);
	return arrow;
    }

    //------------------------------------------------------------------
    //-- main -----------------------------------------------------------
    //-------------------------------------------------------------------
    public static final void main( String[] args ) {
	Point[] points = 
	{
	    new Point(0., 0.),
	    new Point(10., 5.),
	    new Point(15., -3.),
	    new Point(10., -10.),
	    new Point(-5., -25.),
	    new Point(0., -40.)
	};
	double epsilon = 2;
	// With epsilon 2 the shaft is 4 wide and the head 8 wide.
	Polygon arrow = makeArrow(points, epsilon);
	// The output holds the path, then a blank line, then the outline.
	PrintStream out = Debug.getPrintStream("arrow.txt");
	for (int i = 0; i < points.length; i++)
	    points[i].printXY(out);
	out.println();
	arrow.print(out);
    }

    //------------------------------------------------------------------
    //-- distance -------------------------------------------------------
    //-------------------------------------------------------------------

	/** return the distance of the two given points
	 */
	public static double distance(double x1, double y1, double x2, double y2)
	{
		double difX = x2 - x1;
		double difY = y2 - y1;
		return Math.sqrt(difX * difX + difY * difY);
	}
    
	
	//--------------------------------------------------------------
    //-- getClosest ----------------------------------------------------
    //-------------------------------------------------------------------
    /** Get index for closest matching coordinate. If the array is
     *  empty, -1 is returned.
     */
    public static int getClosest( Point pos, Point[] points ) {
        int closest = -1;
        double minDist = Double.MAX_VALUE;
        // Strict < keeps the first of equally close points. A NaN distance is never chosen, so -1
        // is also returned when every distance is NaN. Distances are 3D.
        for( int i=0; i < points.length; i++ ) {
            double d = pos.distance(points[i]);
            if( d < minDist ) {
                minDist = d;
                closest = i;
            }
        }
        return closest;
    }

}
