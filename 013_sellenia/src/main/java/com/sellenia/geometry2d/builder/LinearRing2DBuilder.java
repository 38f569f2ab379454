/*
 * Collects points in the order add is called, chaining each call, and passes the collected list to
 * a LinearRing2D when build is called.
 */
package com.sellenia.geometry2d.builder;

import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.Point2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a ring from its points in order.
 */
public class LinearRing2DBuilder
{
	private final List<Point2D> points = new ArrayList<>();

	public LinearRing2DBuilder add(double x, double y)
	{
		points.add(new Point2D(x, y));
		return this;
	}

	public LinearRing2D build()
	{
		return new LinearRing2D(points);
	}
}
