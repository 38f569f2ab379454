/*
 * Collects points into a current list; moveTo and build first turn a non-empty current list into a
 * LinearRing2D and then start a new list, so each moveTo opens a ring and build yields every ring
 * in order.
 */
package com.sellenia.geometry2d.builder;

import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.Point2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a multipolygon ring by ring: moveTo starts a ring, lineTo adds its next point.
 */
public class MultiPolygon2DBuilder
{
	private final List<LinearRing2D> rings = new ArrayList<>();
	private List<Point2D> points = new ArrayList<>();

	public MultiPolygon2DBuilder moveTo(Point2D point)
	{
		closeRing();
		points.add(point);
		return this;
	}

	public MultiPolygon2DBuilder lineTo(Point2D point)
	{
		points.add(point);
		return this;
	}

	private void closeRing()
	{
		if (!points.isEmpty())
			rings.add(new LinearRing2D(points));
		// A new list rather than clear(), so the list just handed to the ring is left untouched.
		points = new ArrayList<>();
	}

	public MultiPolygon2D build()
	{
		closeRing();
		return MultiPolygon2D.create(rings);
	}
}
