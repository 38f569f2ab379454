package com.sellenia.geometry2d.util;

import com.sellenia.geometry2d.Rectangle2D;

/**
 * Builds the smallest rectangle holding the points added.
 */
public class Rectangle2DBuilder
{
	private double minX = Double.POSITIVE_INFINITY;
	private double minY = Double.POSITIVE_INFINITY;
	private double maxX = Double.NEGATIVE_INFINITY;
	private double maxY = Double.NEGATIVE_INFINITY;

	public Rectangle2DBuilder add(double x, double y)
	{
		minX = Math.min(minX, x);
		minY = Math.min(minY, y);
		maxX = Math.max(maxX, x);
		maxY = Math.max(maxY, y);
		return this;
	}

	/** Throws IllegalStateException when no point was added. */
	public Rectangle2D build()
	{
		if (minX > maxX)
			throw new IllegalStateException("no points added");
		return new Rectangle2D(minX, minY, maxX - minX, maxY - minY);
	}
}
