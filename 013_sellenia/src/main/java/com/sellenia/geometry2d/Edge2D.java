package com.sellenia.geometry2d;

/**
 * Directed line segment from its begin point to its end point.
 */
public class Edge2D
{
	private final Point2D begin;
	private final Point2D end;

	public Edge2D(Point2D begin, Point2D end)
	{
		this.begin = begin;
		this.end = end;
	}

	public Edge2D(double x1, double y1, double x2, double y2)
	{
		this(new Point2D(x1, y1), new Point2D(x2, y2));
	}

	public Point2D getBegin()
	{
		return begin;
	}

	public Point2D getEnd()
	{
		return end;
	}

	/** From begin to end. */
	public Point2D getVector()
	{
		return begin.getVectorTo(end);
	}

	public double length()
	{
		return begin.distance(end);
	}

	/**
	 * Where the projection of the point falls on the line: 0 at begin, 1 at end. NaN for an edge of
	 * zero length.
	 */
	public double getPositionOnLine(Point2D point)
	{
		double dx = end.getX() - begin.getX();
		double dy = end.getY() - begin.getY();
		double length2 = dx * dx + dy * dy;
		if (length2 == 0)
			return Double.NaN;
		return ((point.getX() - begin.getX()) * dx + (point.getY() - begin.getY()) * dy) / length2;
	}

	/** The point of the line through a and b nearest to the point. */
	public static Point2D nearestPointOnLine(Point2D point, Point2D a, Point2D b)
	{
		double pos = new Edge2D(a, b).getPositionOnLine(point);
		if (Double.isNaN(pos))
			return a;
		return new Point2D(a.getX() + pos * (b.getX() - a.getX()), a.getY() + pos * (b.getY() - a.getY()));
	}

	/** True when the point, known to be on the line through a and b, lies between them. */
	public static boolean inSegment(Point2D point, Point2D a, Point2D b)
	{
		return Math.min(a.getX(), b.getX()) <= point.getX() && point.getX() <= Math.max(a.getX(), b.getX())
				&& Math.min(a.getY(), b.getY()) <= point.getY() && point.getY() <= Math.max(a.getY(), b.getY());
	}

	/** The point of this edge nearest to the point. */
	public Point2D nearestPoint(Point2D point)
	{
		double pos = getPositionOnLine(point);
		if (Double.isNaN(pos) || pos <= 0)
			return begin;
		if (pos >= 1)
			return end;
		return new Point2D(begin.getX() + pos * (end.getX() - begin.getX()),
				begin.getY() + pos * (end.getY() - begin.getY()));
	}

	public double distance(Point2D point)
	{
		return nearestPoint(point).distance(point);
	}

	/** 0 when the edges meet, else the least distance between their points. */
	public double getMinimumDistance(Edge2D other)
	{
		if (intersection(other) != null)
			return 0;
		return Math.min(Math.min(distance(other.begin), distance(other.end)),
				Math.min(other.distance(begin), other.distance(end)));
	}

	/**
	 * The point where the two edges meet, their ends included; null when they do not meet. Edges on
	 * one line that overlap give the first overlapping end point.
	 */
	public Point2D intersection(Edge2D other)
	{
		double rx = end.getX() - begin.getX();
		double ry = end.getY() - begin.getY();
		double sx = other.end.getX() - other.begin.getX();
		double sy = other.end.getY() - other.begin.getY();
		double qpx = other.begin.getX() - begin.getX();
		double qpy = other.begin.getY() - begin.getY();
		double denominator = rx * sy - ry * sx;
		if (denominator == 0)
		{
			if (qpx * ry - qpy * rx != 0 || (rx == 0 && ry == 0 && qpx * sy - qpy * sx != 0))
				return null; // parallel, apart
			for (Point2D p : new Point2D[] {other.begin, other.end})
				if (inSegment(p, begin, end))
					return p;
			for (Point2D p : new Point2D[] {begin, end})
				if (inSegment(p, other.begin, other.end))
					return p;
			return null;
		}
		double t = (qpx * sy - qpy * sx) / denominator;
		double u = (qpx * ry - qpy * rx) / denominator;
		if (t < 0 || t > 1 || u < 0 || u > 1)
			return null;
		return new Point2D(begin.getX() + t * rx, begin.getY() + t * ry);
	}

	public boolean intersects(Edge2D other)
	{
		return intersection(other) != null;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Edge2D))
			return false;
		Edge2D other = (Edge2D) obj;
		return begin.equals(other.begin) && end.equals(other.end);
	}

	@Override
	public int hashCode()
	{
		return 31 * begin.hashCode() + end.hashCode();
	}

	@Override
	public String toString()
	{
		return "Edge2D[" + begin + " -> " + end + "]";
	}
}
