package com.sellenia.geometry2d;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Closed ring of points. The points are kept without repeating the first one at the end; the
 * last point joins back to the first.
 */
public class LinearRing2D implements Positional2D
{
	private final List<Point2D> points;

	/** A closing point that repeats the first one is dropped. */
	public LinearRing2D(List<Point2D> points)
	{
		List<Point2D> copy = new ArrayList<>(points);
		if (copy.size() > 1 && copy.get(0).equals(copy.get(copy.size() - 1)))
			copy.remove(copy.size() - 1);
		this.points = Collections.unmodifiableList(copy);
	}

	public List<Point2D> getPoints()
	{
		return points;
	}

	/** The points with the first one again at the end. */
	public List<Point2D> getPointsComplete()
	{
		List<Point2D> complete = new ArrayList<>(points);
		if (!points.isEmpty())
			complete.add(points.get(0));
		return complete;
	}

	public boolean isEmpty()
	{
		return points.isEmpty();
	}

	public List<Edge2D> getEdges()
	{
		List<Edge2D> edges = new ArrayList<>();
		for (int i = 0; i < points.size(); i++)
			edges.add(new Edge2D(points.get(i), points.get((i + 1) % points.size())));
		return edges;
	}

	/** The enclosed area, whichever way the ring runs. */
	@Override
	public double getArea()
	{
		double twice = 0;
		for (int i = 0; i < points.size(); i++)
		{
			Point2D a = points.get(i);
			Point2D b = points.get((i + 1) % points.size());
			twice += a.getX() * b.getY() - b.getX() * a.getY();
		}
		return Math.abs(twice) / 2;
	}

	@Override
	public Rectangle2D getBounds2D()
	{
		if (points.isEmpty())
			return new Rectangle2D(0, 0, 0, 0);
		double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (Point2D p : points)
		{
			minX = Math.min(minX, p.getX());
			minY = Math.min(minY, p.getY());
			maxX = Math.max(maxX, p.getX());
			maxY = Math.max(maxY, p.getY());
		}
		return new Rectangle2D(minX, minY, maxX - minX, maxY - minY);
	}

	Path2D toPath()
	{
		Path2D path = new Path2D.Double();
		for (int i = 0; i < points.size(); i++)
		{
			if (i == 0)
				path.moveTo(points.get(i).getX(), points.get(i).getY());
			else
				path.lineTo(points.get(i).getX(), points.get(i).getY());
		}
		path.closePath();
		return path;
	}

	/** True when the point is on an edge of the ring (within 1e-9). */
	public boolean isOnEdge(Point2D point)
	{
		for (Edge2D edge : getEdges())
			if (edge.distance(point) < 1e-9)
				return true;
		return false;
	}

	/** True when the point is inside the ring or on its edge. */
	public boolean includes(Point2D point)
	{
		return isOnEdge(point) || toPath().contains(point.getX(), point.getY());
	}

	/** True when the other ring lies inside this one, touching allowed, and is not this ring. */
	public boolean includes(LinearRing2D other)
	{
		if (other.isEmpty() || equals(other))
			return false;
		Path2D path = toPath();
		for (Point2D p : other.points)
			if (!isOnEdge(p) && !path.contains(p.getX(), p.getY()))
				return false;
		// every corner inside: inside unless an edge of the other leaves and comes back
		for (Edge2D edge : other.getEdges())
		{
			Point2D middle = new Point2D((edge.getBegin().getX() + edge.getEnd().getX()) / 2,
					(edge.getBegin().getY() + edge.getEnd().getY()) / 2);
			if (!includes(middle))
				return false;
		}
		return true;
	}

	public boolean intersects(Edge2D edge)
	{
		for (Edge2D own : getEdges())
			if (own.intersects(edge))
				return true;
		return false;
	}

	/** True when an edge of this ring meets an edge of the other. */
	public boolean intersects(LinearRing2D other)
	{
		for (Edge2D edge : other.getEdges())
			if (intersects(edge))
				return true;
		return false;
	}

	public List<Point2D> intersectionPoints(Edge2D edge)
	{
		List<Point2D> result = new ArrayList<>();
		for (Edge2D own : getEdges())
		{
			Point2D p = own.intersection(edge);
			if (p != null && !result.contains(p))
				result.add(p);
		}
		return result;
	}

	/** True when two edges that do not follow each other meet. */
	public boolean isComplex()
	{
		List<Edge2D> edges = getEdges();
		int n = edges.size();
		for (int i = 0; i < n; i++)
			for (int j = i + 2; j < n; j++)
			{
				if (i == 0 && j == n - 1)
					continue; // the last edge follows into the first
				if (edges.get(i).intersects(edges.get(j)))
					return true;
			}
		return false;
	}

	/** True when both rings have the same points in the same order, each within epsilon. */
	public boolean hasSamePoints(LinearRing2D other, double epsilon)
	{
		if (points.size() != other.points.size())
			return false;
		for (int i = 0; i < points.size(); i++)
			if (!points.get(i).isAlmostSame(other.points.get(i), epsilon))
				return false;
		return true;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof LinearRing2D && points.equals(((LinearRing2D) obj).points);
	}

	@Override
	public int hashCode()
	{
		return points.hashCode();
	}

	@Override
	public String toString()
	{
		return "LinearRing2D" + points;
	}
}
