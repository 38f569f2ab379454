package com.sellenia.geometry;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class Edge {

	public static final int LEFT = 1;
	public static final int LINE = 0;
	public static final int RIGHT = -1;
	/**
	 * Both points are kept as given to the constructor, not copied. isOK reports whether either
	 * one is null.
	 */
	private final Point c1; // begin or origin

	private final Point c2; // end or head

	/**
	 * This tolerance is shared by the parallel and single-point overlap tests and the near-axis
	 * tests in nearestPoint. onSide uses its own, smaller tolerance.
	 */
	private final static double EPSILON = 1E-6;

	public Edge(Point c1_, Point c2_) {
		c1 = c1_;
		c2 = c2_;
	}

	public final double x1() {
		return c1.getX();
	}

	public final double y1() {
		return c1.getY();
	}

	public final double x2() {
		return c2.getX();
	}

	public final double y2() {
		return c2.getY();
	}

	/** The same edge seen from above: the heights of its ends dropped. */
	public final Edge get2D() {
		return new Edge(new Point(x1(), y1()), new Point(x2(), y2()));
	}

	public final Point getBegin() {
		return c1;
	}

	public final Point getEnd() {
		return c2;
	}

	/**
	 * Returns a point on the edge that is desired position pos between the
	 * beginning and end points. pos is < 0 or > 1 if position is out of the edge
	 *
	 * @pre pos >= 0 && pos <= 1
	 */
	public final Point getPoint(double pos) {
		// This is linear interpolation, and pos outside [0,1] extrapolates along the line.
		// Example: (0,0)-(10,4) at 0.25 gives (2.5,1).
		return new Point(c1.getX() * (1 - pos) + c2.getX() * pos,
				c1.getY() * (1 - pos) + c2.getY() * pos);
	}

	/**
	 * Calculates the vector from the beginning to the end of the edge
	 */
	public final Point getVector() {
		return c1.getVectorTo(c2);
	}

	/**
	 * Returns the position of the point's projection on the line: 0 at the
	 * beginning, 1 at the end, 0.5 if the edge has zero length
	 */
	public final double getPositionOnLine(Point point) {
		// The result is not limited to [0,1]. A projection before the begin gives a negative
		// value, and one past the end gives a value above 1.
		Point nearestPoint = nearestPointOnLine(point, c1, c2);
		if (c1.getX() != c2.getX()) {
			return ((nearestPoint.getX() - c1.getX()) / (c2.getX() - c1.getX()));
		} else if (c1.getY() != c2.getY()) {
			return ((nearestPoint.getY() - c1.getY()) / (c2.getY() - c1.getY()));
		} else {
			return 0.5;
		}
	}

	public final double getPosition(Point point) {
		double pos = getPositionOnLine(point);
		return Math.max(0, Math.min(pos, 1));
	}

	public final Point getMiddle() {
		return getPoint(0.5);
	}

	/** Calculates the side where the point (x,y) lies or if the point is on the line */
	public final int onSide(Point c) {
		return onSide(c, c1, c2);
	}

	/** Calculates the side where the point (x,y) lies or if the point is on the line */
	public static int onSide(Point c1, Point c2, Point c3) {
		double a = c3.getY() - c2.getY();
		double b = c2.getX() - c3.getX();
		double c = c3.getX() * c2.getY() - c2.getX() * c3.getY();
		// f is the line through c2 and c3 evaluated at c1, so it is proportional to c1's distance
		// from that line. Example: c2 (0,0), c3 (1,0) and c1 (0,1) give f = -1, which is RIGHT.
		// The tolerance is absolute and is not scaled by the line's length.
		double f = a * c1.getX() + b * c1.getY() + c;
		double epsilon = 0.0000000001;
		if (f > epsilon) {
			return LEFT;
		} else if (f < -epsilon) {
			return RIGHT;
		} else {
			return LINE;
		}
	}

	/** Calculates if the point (x1,y1) lies between points (x2,y2) and (x3,y3) */
	public static boolean onEdge(Point c1, Point c2, Point c3) {
		// A zero-length segment reduces to a point comparison, because onSide returns LINE for
		// every point against a degenerate line.
		if (c2.isSame(c3)) {
			return c2.isSameXY(c1);
		} else {
			return (between(c1.getX(), c2.getX(), c3.getX())
					&& between(c1.getY(), c2.getY(), c3.getY()) && (onSide(c1,
							c2, c3) == LINE));
		}
	}

	/** Calculates if the value x1 lies between values x2 and x3 */
	public static boolean between(double x1, double x2, double x3) {
		// The check is inclusive at both ends, and x2 and x3 may come in either order.
		double min = Math.min(x2, x3);
		double max = Math.max(x2, x3);
		return (x1 >= min && x1 <= max);
	}

	/**
	 * If the lines given intersect, returns the point of intersection. If no
	 * intersection, returns null.
	 */
	public static Point lineIntersection(Point point1, Point point2,
			Point point3, Point point4) {
		double x1 = point1.getX(), y1 = point1.getY();
		double x2 = point2.getX(), y2 = point2.getY();
		double x3 = point3.getX(), y3 = point3.getY();
		double x4 = point4.getX(), y4 = point4.getY();

		double ub;
		// denom is zero exactly when the lines are parallel or either pair of points coincides. ub
		// is the parameter along the second line.
		double denom = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
		double numerb = (x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3);
		if (denom == 0.0D)
			return null;
		ub = numerb / denom;

		return new Point(x3 + ub * (x4 - x3), y3 + ub * (y4 - y3));
	}

	/**
	 * As lineIntersection but returns the position of the intersection point
	 * on the first edge instead of the intersection point, or -1 if the edges
	 * do not intersect.
	 */
	public static double edgeIntersectionPos(Point point1, Point point2,
			Point point3, Point point4) {
		double x1 = point1.getX(), y1 = point1.getY();
		double x2 = point2.getX(), y2 = point2.getY();
		double x3 = point3.getX(), y3 = point3.getY();
		double x4 = point4.getX(), y4 = point4.getY();

		double ub;
		double denom = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
		double numerb = (x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3);
		if (denom == 0.0D)
			return -1;
		ub = numerb / denom;
		// Only ub is range-checked here. ta is derived from the intersection point, measured along
		// x unless the first edge is vertical. -1 can never be a valid position, so it marks no
		// intersection.
		if ((ub < 0) || (ub > 1)) {
			return -1;
		}
		double xi = x3 + ub * (x4 - x3);
		double yi = y3 + ub * (y4 - y3);

		double ta;
		if (x2 - x1 != 0) {
			ta = (xi - x1) / (x2 - x1);
		} else {
			ta = (yi - y1) / (y2 - y1);
		}
		if ((ta < 0) || (ta > 1)) {
			return -1;
		}
		return ta;
	}

	/**
	 * Returns the position of the intersection point on the first edge when
	 * the second one is treated as an unbounded line, or Double.NaN if the
	 * lines are parallel
	 */
	public static double edgeLineIntersectionPos(Point point1, Point point2,
			Point point3, Point point4) {
		double x1 = point1.getX(), y1 = point1.getY();
		double x2 = point2.getX(), y2 = point2.getY();
		double x3 = point3.getX(), y3 = point3.getY();
		double x4 = point4.getX(), y4 = point4.getY();

		double ub;
		double denom = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
		double numerb = (x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3);
		if (denom == 0.0D)
			return Double.NaN;
		ub = numerb / denom;
		// Neither line is bounded, so the returned position may lie outside [0,1].
		double xi = x3 + ub * (x4 - x3);
		double yi = y3 + ub * (y4 - y3);

		double ta;
		if (x2 - x1 != 0) {
			ta = (xi - x1) / (x2 - x1);
		} else {
			ta = (yi - y1) / (y2 - y1);
		}
		return ta;
	}

	/** Jos linjat leikkaa niin palauttaa pisteen mutta muuten palauttaa null */
	public static Point buggyEdgeIntersection(Point c1, Point c2, Point c3,
			Point c4) {
		double s, p1;
		double q1, p2, q2;
		double numerator, denominator;
		double x, y;

		p1 = c2.getX() - c1.getX();
		q1 = c2.getY() - c1.getY();
		p2 = c4.getX() - c3.getX();
		q2 = c4.getY() - c3.getY();

		numerator = (c3.getX() - c1.getX()) * q1 - p1 * (c3.getY() - c1.getY());
		// denominator is exactly zero, with no tolerance, for parallel directions or a zero-length
		// edge.
		denominator = -p2 * q1 + p1 * q2;

		if (denominator == 0) {
			return null;
		}

		s = numerator / denominator;

		// s is the parameter on the second edge; outside [0,1] the segments
		// do not cross
		if (s < 0) {
			return null;
		}

		if (s > 1) {
			return null;
		}

		// the parameter on the first edge is not checked here

		// the intersection point
		x = c3.getX() + s * p2;
		y = c3.getY() + s * q2;

		return new Point(x, y);
	}

	public static Point edgeIntersection(Point c1, Point c2, Point c3, Point c4) {
		return edgeIntersection(new Edge(c1, c2), new Edge(c3, c4));
	}

	/**
	 * Returns the first intersection point of the edges, or null if the edges
	 * do not intersect
	 */
	public static Point edgeIntersection(Edge edge1, Edge edge2) {
		Point[] points = new Point[2];
		int num = edgeIntersection(edge1, edge2, points);
		if (num > 0) {
			return points[0];
		} else {
			return null;
		}
	}

	/**
	 * Stores the intersection points of the edges in I and returns their
	 * count: <br>zero, 0<br> if the edges do not intersect <br>one,
	 * 1<br> if the edges do intersect on one on the coordinates <br>two, 2<br> if
	 * the edges overlap, I then holds the ends of the overlapping part
	 */
	public static int edgeIntersection(Edge S1, Edge S2, Point[] I) {
		Point u = S1.getVector();
		Point v = S2.getVector();
		Point w = S2.getBegin().getVectorTo(S1.getBegin());

		// see if segments are parallel
		double D = Geometry.crossProduct2D(u, v);
		// The parallel test is an absolute tolerance on the cross product of the direction
		// vectors, so what it accepts scales with the edge lengths. The collinear test below is
		// exact.
		if (Math.abs(D) < EPSILON) { // S1 and S2 are parallel
			if ((Geometry.crossProduct2D(u, w) != 0.0)
					|| (Geometry.crossProduct2D(v, w) != 0.0)) {
				return 0; // they are NOT collinear
			}
			// they are collinear or degenerate
			// check if they are degenerate points

			double du = Geometry.dotProduct2D(u, u);
			double dv = Geometry.dotProduct2D(v, v);
			// Both edges are single points here, so they meet only if those points coincide.
			if ((du == 0.0) && (dv == 0.0)) {
				if (!S1.c1.isSameXY(S2.c1)) {
					return 0; // they are distinct points
				}
				I[0] = S1.c1;
				return 1; // the are the same dot
			}
			if (du == 0.0) {
				if (!inSegment(S1.c1, S2)) {
					return 0; // S1 is not on S2
				}
				I[0] = S1.c1;
				return 1;
			} else if (dv == 0.0) {
				if (!inSegment(S2.c1, S1)) {
					return 0; // S2 is not on S1
				}
				I[0] = S2.c1;
				return 1;
			}
			double t0, t1;
			Point w2 = S2.c1.getVectorTo(S1.c2);
			if (v.getX() != 0.0) {
				t0 = w.getX() / v.getX();
				t1 = w2.getX() / v.getX();
			} else {
				t0 = w.getY() / v.getY();
				t1 = w2.getY() / v.getY();
			}
			// they are collinear segments - get overlap (or not)
			if (t0 > t1) { // t1 is supposed to be greater than t0
				double t = t0;
				t0 = t1;
				t1 = t;
			}
			if ((t0 > 1.0) || (t1 < 0.0)) {
				return 0; // NO overlap
			}
			t0 = t0 < 0.0 ? 0.0 : t0; // clip to min 0
			t1 = t1 > 1.0 ? 1.0 : t1; // clip to max 1

			// they overlap in valid subsegment
			if (Math.abs(t0 - t1) < EPSILON) {
				// intersect is a point
				I[0] = S2.c1.getSum2D(v, t0);
				return 1;
			}
			// they overlap in a valid subsegment
			I[0] = S2.c1.getSum2D(v, t0);
			I[1] = S2.c1.getSum2D(v, t1);
			return 2;
		}

		// the segments are skew and may intersect in a point
		// get the intersect parameter for S1
		double sI = Geometry.crossProduct2D(v, w) / D;
		if ((sI < 0.0) || (sI > 1.0)) {
			return 0; // no intersect with S1
		}
		// get the intersect parameter for S2
		double tI = Geometry.crossProduct2D(u, w) / D;
		if ((tI < 0.0) || (tI > 1.0)) {
			return 0; // no intersect with S2
		}
		I[0] = S1.c1.getSum2D(u, sI); // compute S1 intersect point
		return 1;
	}

	/** Is point P on segment S? */
	public static boolean inSegment(Point P, Edge S) {
		double x = P.getX();
		double y = P.getY();
		if (S.x1() != S.x2()) { // S is not in vertical line
			if ((S.x1() <= x) && (x <= S.x2())) {
				return true;
			} else if ((S.x1() >= x) && (x >= S.x2())) {
				return true;
			} else {
				return false;
			}
		} else { // S is in vertical line
			if ((S.y1() <= y) && (y <= S.y2())) {
				return true;
			} else if ((S.y1() >= y) && (y >= S.y2())) {
				return true;
			} else {
				return false;
			}
		}
	}

	/** Jos linjat leikkaa niin palauttaa pisteen mutta muuten palauttaa null */
	public static Point buggyEdgeIntersection2(Point point1, Point point2,
			Point point3, Point point4) {
		double x1 = point1.getX(), y1 = point1.getY();
		double x2 = point2.getX(), y2 = point2.getY();
		double x3 = point3.getX(), y3 = point3.getY();
		double x4 = point4.getX(), y4 = point4.getY();

		double ub;
		double denom = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
		double numerb = (x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3);
		if (denom == 0.0D)
			return null;
		ub = numerb / denom;
		if (ub < 0) {
			return null;
		} else if (ub > 1) {
			return null;
		}

		double xi = x3 + ub * (x4 - x3);
		double yi = y3 + ub * (y4 - y3);

		double ta;
		if (x2 - x1 != 0) {
			ta = (xi - x1) / (x2 - x1);
		} else {
			ta = (yi - y1) / (y2 - y1);
		}
		if (ta < 0) {
			return null;
		} else if (ta > 1) {
			return null;
		}

		return new Point(xi, yi);
	}

	public final Point lineIntersection(Edge c) {
		return lineIntersection(c1, c2, c.c1, c.c2);
	}

	public final Point edgeIntersection(Edge c) {
		return edgeIntersection(this, c);
	}

	public final Point lineIntersectionPoint(Edge c) {
		// Only the position on this edge is limited to [0,1]. c is treated as an unbounded line.
		double p = edgeLineIntersectionPos(c1, c2, c.c1, c.c2);
		if (Double.isNaN(p) || (p < 0) || (p > 1)) {
			return null;
		}
		return getPoint(p);
	}

	public final double lineIntersectionPos(Point p1, Point p2) {
		return edgeLineIntersectionPos(c1, c2, p1, p2);
	}

	/**
	 * Returns the foot of the perpendicular on the unbounded line. Example: line (0,0)-(2,2) and
	 * point (2,0) give k1 = 1, k2 = -1 and the result (1,1).
	 */
	public static Point nearestPointOnLine(Point point, Point point2,
			Point point3) {
		double countedX;
		double countedY;
		double x0, y0, x1, y1, x2, y2;
		double k1, k2;

		x0 = point.getX();
		y0 = point.getY();
		x1 = point2.getX();
		y1 = point2.getY();
		x2 = point3.getX();
		y2 = point3.getY();

		// These exact comparisons keep k1 and k2 finite. Coincident point2 and point3 fall into
		// this branch.
		if (x1 == x2) {
			/* Handle the case when the line is vertical. */
			countedX = x1;
			countedY = point.getY();
		} else if (y1 == y2) {
			/* Handle the case when the line is horizontal. */
			countedX = point.getX();
			countedY = y1;
		} else {
			k1 = (y2 - y1) / (x2 - x1);
			k2 = -1 / k1;
			countedX = (k1 * x1 - k2 * x0 + y0 - y1) / (k1 - k2);
			countedY = k1 * (countedX - x1) + y1;
		}

		return new Point(countedX, countedY);
	}

	public final Point nearestPointOnLine(Point c) {
		return nearestPointOnLine(c, c1, c2);
	}

	public final Point nearestPoint(Point c) {
		return nearestPoint(c, c1, c2);
	}

	/**
	 * Returns the foot of the perpendicular, or the nearer end when the foot falls outside the
	 * segment. Past an end, the argument Point itself is returned rather than a new one.
	 */
	public static Point nearestPoint(Point point, Point point2, Point point3) {
		double countedX;
		double countedY;
		double t;
		double x0, y0, x1, y1, x2, y2;
		double k1, k2;

		x0 = point.getX();
		y0 = point.getY();
		x1 = point2.getX();
		y1 = point2.getY();
		x2 = point3.getX();
		y2 = point3.getY();

		// Near-axis edges are caught within EPSILON, which keeps the slopes below finite.
		if (Math.abs(x1 - x2) < EPSILON) {
			if (y1 < y2) {
				if (y0 < y1) {
					return point2;
				} else if (y0 > y2) {
					return point3;
				} else {
					return new Point(x1, y0);
				}
			} else {
				if (y0 < y2) {
					return point3;
				} else if (y0 > y1) {
					return point2;
				} else {
					return new Point(x1, y0);
				}
			}
		} else if (Math.abs(y1 - y2) < EPSILON) {
			if (x1 < x2) {
				if (x0 < x1) {
					return point2;
				} else if (x0 > x2) {
					return point3;
				} else {
					return new Point(x0, y1);
				}
			} else {
				if (x0 < x2) {
					return point3;
				} else if (x0 > x1) {
					return point2;
				} else {
					return new Point(x0, y1);
				}
			}
		} else {
			k1 = (y2 - y1) / (x2 - x1);
			k2 = -1 / k1;
			countedX = (k1 * x1 - k2 * x0 + y0 - y1) / (k1 - k2);
			countedY = k1 * (countedX - x1) + y1;

			if (x1 < x2) {
				// t runs from 0 at the end with the smaller x to 1 at the other end.
				t = (countedX - x1) / (x2 - x1);
				if (t < 0) {
					return point2;
				}
				if (t > 1) {
					return point3;
				}
			} else {
				t = (countedX - x2) / (x1 - x2);
				if (t < 0) {
					return point3;
				}
				if (t > 1) {
					return point2;
				}
			}

		}

		return new Point(countedX, countedY);
	}

	public static double distance(Point point, Point point2, Point point3) {
		Point nearestPoint = nearestPoint(point, point2, point3);
		return point.distance(nearestPoint);
	}

	/** Calculates the distance from Edge to point cur */
	public final double distance(Point cur) {
		return distance(cur, c1, c2);
	}

	/** Pisteiden välisen janan pituus. */
	public final double length() {
		return c1.distance(c2);
	}

	/** Palauttaa uuden janan, joka on siirretty sivuttain etäisyyden dist verran. */
	public final Edge moveSideways(double dist) {
		// A zero-length edge has no direction, so this same instance is returned unshifted.
		double len = length();
		if (len == 0) {
			return this;
		}
		// (dx, dy) is the direction scaled to length dist, and (-dy, dx) is perpendicular to it.
		// Example: (0,0)-(2,0) with dist 1 becomes (0,1)-(2,1), which is the RIGHT side per
		// onSide. A negative dist moves the edge the other way.
		double dx = (dist * (c2.getX() - c1.getX())) / len;
		double dy = (dist * (c2.getY() - c1.getY())) / len;
		return new Edge(new Point(c1.getX() - dy, c1.getY() + dx), new Point(
				c2.getX() - dy, c2.getY() + dx));
	}

	/**
	 * Prints the coordinates of the edge's end points followed by a line
	 * break
	 */
	public final void printXY(PrintStream out) {
		c1.printXY(out);
		c2.printXY(out);
		out.println();
	}

	/** Returns the coordinates of the end points in a String "EDGE[...]" */
	public final String toString() {
		return "EDGE[" + c1.xyString() + "," + c2.xyString() + "]";
	}

	/**
	 * Direction matters: an edge and its reverse are not the same here.
	 */
	public final boolean isSame(Edge edge) {
		return c1.isSame(edge.getBegin()) && c2.isSame(edge.getEnd());
	}

	/**
	 * Tarkistaa, ovatko janojen päätepisteet samat suunnasta riippumatta.
	 */
	public final boolean isSameUndirectedEdge(Edge edge) {
		if (getBegin().isSame(edge.getBegin()) && getEnd().isSame(edge.getEnd())) {
			return true;
		} else if (c1.isSame(edge.getEnd()) && c2.isSame(edge.getBegin())) {
			return true;
		}
		return false;
	}

	/**
	 * Test program that writes two segments and their intersection to the
	 * file edge.txt.
	 */
	public final static void main(String[] args) {
		try {
			Edge segment1 = new Edge(new Point(1.0, -5.0), new Point(10.0, 8.0));
			Edge segment2 = new Edge(new Point(0.0, 7.0), new Point(5.0, -3.0));

			Point c = segment1.edgeIntersection(segment2);
			PrintStream out = new PrintStream(new FileOutputStream("edge.txt"));
			segment1.printXY(out);
			segment2.printXY(out);
			if (c != null) {
				c.printXY(out);
			} else {
				System.err.println("Edges do not intersect!");
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	// Palauttaa janan suunnan.
	public final double getDirection() {
		return Geometry.getAngle(c1, c2);
	}

	public final boolean isOK() {
		// Null is checked first because calling isOK on a null point would throw.
		if ((c1 == null) || (c2 == null)) {
			return false;
		}
		if (c1.isOK() && c2.isOK()) {
			return true;
		}
		return false;
	}
}
