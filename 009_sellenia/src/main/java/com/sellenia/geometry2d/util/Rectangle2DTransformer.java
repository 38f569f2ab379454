/*
 * Maps a rectangle through a point transform by passing each of its four corners through the
 * transform once and handing the results to a Rectangle2DBuilder, whose built rectangle is
 * returned.
 */
package com.sellenia.geometry2d.util;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Rectangle2D;

import java.util.function.Function;

/**
 * The rectangle holding the transformed corners of a rectangle.
 */
public final class Rectangle2DTransformer
{
	private Rectangle2DTransformer()
	{
	}

	public static Rectangle2D transform(Rectangle2D rectangle, Function<Point2D, Point2D> transform)
	{
		Rectangle2DBuilder builder = new Rectangle2DBuilder();
		// Only the corners go through the transform, so for a curved transform the points between
		// corners are never sampled.
		for (Point2D corner : new Point2D[] {new Point2D(rectangle.getMinX(), rectangle.getMinY()),
				new Point2D(rectangle.getMaxX(), rectangle.getMinY()), new Point2D(rectangle.getMaxX(), rectangle.getMaxY()),
				new Point2D(rectangle.getMinX(), rectangle.getMaxY())})
		{
			Point2D p = transform.apply(corner);
			builder.add(p.getX(), p.getY());
		}
		return builder.build();
	}
}
