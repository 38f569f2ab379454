/*
 * Transforms a multipolygon by running each of its rings, in order, through
 * LinearRing2DTransformer with the same function, then rebuilds the result with
 * MultiPolygon2D.create.
 */
package com.sellenia.geometry2d.util;

import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.Point2D;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Moves every point of a multipolygon by a transform.
 */
public final class MultiPolygon2DTransformer
{
	private MultiPolygon2DTransformer()
	{
	}

	public static MultiPolygon2D transform(MultiPolygon2D polygon, Function<Point2D, Point2D> transform)
	{
		List<LinearRing2D> rings = new ArrayList<>();
		for (LinearRing2D ring : polygon.getRings())
			rings.add(LinearRing2DTransformer.transform(ring, transform));
		return MultiPolygon2D.create(rings);
	}
}
