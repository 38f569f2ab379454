package com.sellenia.commons.geometry;

import com.sellenia.commons.math.Vector2D;

/**
 * Segment from p1 to p2; both endpoints are non-null, enforced by the constructor.
 */
public class LineSegment {
    private static final double EPSILON = 1e-10;
    private final Point<Double> p1;
    private final Point<Double> p2;



	public static LineSegment create(double x1, double y1, double x2, double y2) {
		return new LineSegment(new Point<Double>(x1, y1), new Point<Double>(x2, y2));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((p1 == null) ? 0 : p1.hashCode());
		result = prime * result + ((p2 == null) ? 0 : p2.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LineSegment other = (LineSegment) obj;
		if (p1 == null) {
			if (other.p1 != null)
				return false;
		} else if (!p1.equals(other.p1))
			return false;
		if (p2 == null) {
			if (other.p2 != null)
				return false;
		} else if (!p2.equals(other.p2))
			return false;
		return true;
	}

	public LineSegment(Point<Double> p1, Point<Double> p2) {
        if (p1 == null)
            throw new IllegalArgumentException("p1: null");
        if (p2 == null)
            throw new IllegalArgumentException("p2: null");
        this.p1 = p1;
        this.p2 = p2;
    }



    public Point<Double> getP2() {
        return p2;
    }



    public Point<Double> getP1() {
        return p1;
    }



    public double length() {
        return p1.distance(p2);
    }



    @Override
    public String toString() {
        return String.format("%s<(%s), (%s)>", getClass().getSimpleName(), getP1(), getP2());
    }



    /**
     * Exact equality: a point only within EPSILON of an end does not count.
     */
    public boolean isEndPoint(Point<Double> p) {
        return p.equals(p1) || p.equals(p2);
    }



    /**
     * Distance of the point from the line.
     * 
     * @param p
     */
    public double distanceFrom(Point<Double> p) {
        if (p == null)
            throw new IllegalArgumentException("p == null");
        if (length() == 0) {
            // Line segment is a point, just return distance between p1 and point
            return p1.distance(p);
        }

        // A is p1, B is p2, C is the tested point.
        LineSegment BC = new LineSegment(p2, p);
        LineSegment AC = new LineSegment(p1, p);
        LineSegment BA = new LineSegment(p2, p1);

        // A positive dot product of AB and BC means C lies past B, so B is the nearest point.
        if (dotProduct(BC) > 0.0) {
            // distance from B
            return p2.distance(p);
        } else if (BA.dotProduct(AC) > 0.0) {
            // distance from A
            return p1.distance(p);
        } else {
            // C projects inside the segment: perpendicular distance is |AB x AC| / |AB|.
            Point<Double> ab = new Point<Double>(p2.getX() - p1.getX(), p2.getY() - p1.getY());
            Point<Double> ac = new Point<Double>(p.getX() - p1.getX(), p.getY() - p1.getY());
            // Example: (0,0)-(4,0) and C (2,3): cross = 4*3 - 0*2 = 12, distance 12/4 = 3.
            return Math.abs(determinant(ab.getX(), ab.getY(), ac.getX(), ac.getY()) / length());
        }
    }



    /**
     * Uses segment distance, so points on the line's extension past either end are not on it.
     */
    public boolean isPointOnLine(Point<Double> point) {
        return isPointOnLine(point, EPSILON);
    }

    /**
     * Point is on line (with some certainty which depends on epsilon), nut not on endpoints(p1,p2) of the line (however it can be between them).
     * @param point
     * @return
     */
    public boolean isPointOnLineExcludingEndPoints(Point<Double> point) {
    	// Endpoints are rejected only on exact equality; nearby points still pass the epsilon
    	// test.
    	if (p1.equals(point) || p2.equals(point)) {
    		return false;
    	}
    	return isPointOnLine(point);
    }


    public boolean isPointOnLine(Point<Double> point, double epsilon) {
        if (Math.abs(distanceFrom(point)) < epsilon)
            return true;
        return false;
    }



    public double cosine(LineSegment line) {

        // Fails with IllegalArgumentException when either segment has zero length.
        if (length() * line.length() == 0)
            throw new IllegalArgumentException("Cosine is not defined.");

        return dotProduct(line) / (length() * line.length());
    }



    public double dotProduct(LineSegment line) {

        // Dot product of the two direction vectors, p1 to p2 of each segment.
        return (line.getP2().getX() - line.getP1().getX()) * (getP2().getX() - getP1().getX()) + (line.getP2().getY() - line.getP1().getY())
                * (getP2().getY() - getP1().getY());
    }



    /**
     * Projects a point from a point into a line segment. If the point cannot be projected inside the line segment, the closest endpoint to the point is given back instead.
     * 
     * @param pointToBeProjected
     *            to the line
     * @return the point within the line segment
     */
    public Point<Double> project(Point<Double> pointToBeProjected) {
        // Exact endpoints are returned as given, skipping the division in projectionFactor.
        if (pointToBeProjected.equals(p1) || pointToBeProjected.equals(p2)) {
            return pointToBeProjected;
        }

        double factor = 0.0;

        factor = projectionFactor(pointToBeProjected);
        // Factors outside [0, 1] clamp to the nearer endpoint.
        if (factor < 0.0) {
            return p1;
        }

        if (factor > 1.0) {
            return p2;
        }

        // Example: (0,0)-(4,0) and point (1,5): factor 0.25, result (1,0).
        Vector2D ab = toVector2D();
        Vector2D result = ab.multiply(factor);
        return new Point<Double>(p1.getX() + result.getX(), p1.getY() + result.getY());
    }



    /**
     * Direction vector from p1 to p2.
     */
    public Vector2D toVector2D() {
        Vector2D a = p1.toVector();
		final Vector2D b = p2.toVector();
        Vector2D ab = b.minus(a);
        return ab;
    }



    /**
     * Projects a point from a point into the line. Let p be a point and a and b endpoints of the current line. Now the projected point p' is defined: p' = pa + factor(pb) * ab
     * 
     * Now the order of p,a and b has to be exactly as in this definition because in case of projection into a point (a = b) division by zero occurs. This is happening because
     * we are using the "real" definition of the factor, not just the enclosed value of it.
     * 
     * @param pointToBeProjected
     * @return factor
     */
    public double projectionFactor(Point<Double> pointToBeProjected) {
        // Endpoint checks come first so a zero-length segment still returns 0 or 1 for its own
        // endpoints.
        if (pointToBeProjected.equals(p1)) {
            return 0.0;
        }

        if (pointToBeProjected.equals(p2)) {
            return 1.0;
        }

        /*
         * Let's think that a is the current line, a = ax-bx
         */
        Vector2D ab = toVector2D();
        Vector2D a = p1.toVector();
        // let's make it point just like in the description above
        Vector2D c = pointToBeProjected.toVector();
        Vector2D ac = c.minus(a);

        double dotProduct = ac.dotProduct(ab);

        double length2 = ab.getLength() * ab.getLength();

        // 0 at p1, 1 at p2. On a zero-length segment any other point gives 0/0, which is NaN.
        double factor = dotProduct / length2;

        return factor;
    }

    public Point<Double> intersection(LineSegment edge)	 {
		/* Calculates the intersection of two line segments iff it exists. */
		Point<Double> intersection = null;
    	
    	// Solves p1 + t(p2-p1) = e1 + s(e2-e1) by Cramer's rule: t = M/D, s = N/D.
    	double D = determinant(getP2().getX() - getP1().getX(), edge.getP1().getX()
    			- edge.getP2().getX(), getP2().getY() - getP1().getY(), edge
    			.getP1().getY() - edge.getP2().getY());

    	double M = determinant(edge.getP1().getX() - getP1().getX(), edge.getP1().getX()
    			- edge.getP2().getX(), edge.getP1().getY() - getP1().getY(), edge
    			.getP1().getY() - edge.getP2().getY());

    	double N = determinant(getP2().getX() - getP1().getX(), edge.getP1().getX()
    			- getP1().getX(), getP2().getY() - getP1().getY(), edge.getP1()
    			.getY()
    			- getP1().getY());

		// Making D positive lets intersectionExists compare M and N against D without dividing.
		if (D < 0) {
    		D *= -1;
    		M *= -1;
    		N *= -1;
    	}

		// Example: (0,0)-(2,2) against (0,2)-(2,0): D = 8, M = 4, N = 4, so t = 0.5 and the point
		// is (1,1).
		if (intersectionExists(M, N, D)) {

			final double x = getP1().getX() + M / D
					* (getP2().getX() - getP1().getX());

			final double y = getP1().getY() + M / D
					* (getP2().getY() - getP1().getY());

			intersection = new Point<Double>(x, y);
		}

		return intersection;
	}

	private boolean intersectionExists(double M, double N, double D) {
		// Strict bounds: touching endpoints do not count, and parallel segments (D = 0) never
		// pass.
		return 0 < M && M < D && 0 < N && N < D;
	}

    

    

	/**
	 * Returns a*d - b*c for the 2x2 matrix [[a, b], [c, d]].
	 */
	private double determinant(double a, double b, double c, double d) {
		return a * d - b * c;
	}

	public boolean intersects(LineSegment otherLine) {
		return intersection(otherLine) != null;
	}

    public double relativePositionOfProjectedPoint(Point<Double> point){
        // Fraction of the length from p1 to the projection, within [0, 1].
        double p1Dist = getP1().distance(project(point));
        return p1Dist/length();
    }


    public LineSegment inset(int pixelsToInset) {
        // Moves each end toward the other by pixelsToInset units. Example: (0,0)-(10,0) inset 2
        // gives factor 0.2 and (2,0)-(8,0).
        double shrinkFactor = pixelsToInset / length();
        Point<Double> start = getP1();
        Point<Double> end = getP2();
        Point<Double> newStart = start.interpolate(end, shrinkFactor);
        Point<Double> newEnd = end.interpolate(start, shrinkFactor);
        return new LineSegment(newStart, newEnd);
    }


}
