package com.sellenia.geometry2d.util;

import com.sellenia.geometry2d.Edge2D;
import com.sellenia.geometry2d.Point2D;

import java.util.function.Function;

/**
 * Moves both ends of an edge by a transform.
 */
public final class Edge2DTransformer
{
	private Edge2DTransformer()
	{
	}

	public static Edge2D transform(Edge2D edge, Function<Point2D, Point2D> transform)
	{
		return new Edge2D(transform.apply(edge.getBegin()), transform.apply(edge.getEnd()));
	}
}
