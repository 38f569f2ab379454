/*
 * Wraps one LinearRing2D and forwards area, bounds, points and edges to it; the private
 * constructor makes create the only way to build one. Overlap and subtraction turn the ring's
 * closed path into a java.awt.geom.Area and use AWT's area arithmetic, not the ring's own edge
 * tests.
 */
package com.sellenia.geometry2d;

import java.awt.geom.Area;
import java.util.List;

/**
 * Simple polygon bounded by one ring.
 */
public class Polygon2D implements Positional2D
{
	private final LinearRing2D ring;

	private Polygon2D(LinearRing2D ring)
	{
		this.ring = ring;
	}

	public static Polygon2D create(LinearRing2D ring)
	{
		return new Polygon2D(ring);
	}

	public LinearRing2D getRing()
	{
		return ring;
	}

	public boolean isEmpty()
	{
		return ring.isEmpty();
	}

	public List<Point2D> getPointsComplete()
	{
		return ring.getPointsComplete();
	}

	public List<Edge2D> getEdges()
	{
		return ring.getEdges();
	}

	@Override
	public double getArea()
	{
		return ring.getArea();
	}

	@Override
	public Rectangle2D getBounds2D()
	{
		return ring.getBounds2D();
	}

	public Area toAwtArea()
	{
		// Builds a fresh Area on each call, so the intersect and subtract calls below change only
		// that local copy, never the ring.
		return new Area(ring.toPath());
	}

	/** True when the two polygons share some area. */
	public boolean overlaps(Polygon2D other)
	{
		Area area = toAwtArea();
		area.intersect(other.toAwtArea());
		// Shapes that only touch along an edge or at a corner leave an empty intersection area, so
		// they do not count as overlapping.
		return !area.isEmpty();
	}

	/** What is left of this polygon outside the other. */
	public MultiPolygon2D subtract(Polygon2D other)
	{
		Area area = toAwtArea();
		area.subtract(other.toAwtArea());
		// The remainder can fall apart into several pieces. For example, a square crossed fully by
		// a strip leaves two separate pieces.
		return MultiPolygon2D.createFromAwtArea(area);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality compares ring points in order, so the same outline started at another corner is
		// not equal.
		return obj instanceof Polygon2D && ring.equals(((Polygon2D) obj).ring);
	}

	@Override
	public int hashCode()
	{
		return ring.hashCode();
	}

	@Override
	public String toString()
	{
		return "Polygon2D" + ring.getPoints();
	}
}
