/*
 * Builds a new ring from the results of applying the given function to each point of a ring, in
 * the ring's order; MultiPolygon2DTransformer uses it for every ring.
 */
package com.sellenia.geometry2d.util;

import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.Point2D;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Moves every point of a ring by a transform.
 */
public final class LinearRing2DTransformer
{
	private LinearRing2DTransformer()
	{
	}

	public static LinearRing2D transform(LinearRing2D ring, Function<Point2D, Point2D> transform)
	{
		List<Point2D> points = new ArrayList<>();
		for (Point2D p : ring.getPoints())
			points.add(transform.apply(p));
		return new LinearRing2D(points);
	}
}
