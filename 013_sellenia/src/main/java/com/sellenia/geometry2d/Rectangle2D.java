/*
 * Immutable axis-aligned box stored as its minimum corner plus width and height; the maximum
 * coordinates are derived by addition. It acts as its own bounds, grows by union through add, and
 * converts to a four-corner Polygon2D.
 */
package com.sellenia.geometry2d;

import java.util.Arrays;

/**
 * Axis-aligned rectangle given by its minimum corner and its size.
 */
public class Rectangle2D implements Positional2D
{
	private final double minX;
	private final double minY;
	private final double width;
	private final double height;

	/**
	 * Width and height are not checked; a negative width makes getMaxX smaller than getMinX.
	 */
	public Rectangle2D(double minX, double minY, double width, double height)
	{
		this.minX = minX;
		this.minY = minY;
		this.width = width;
		this.height = height;
	}

	/** The rectangle with the two points as opposite corners. */
	public Rectangle2D(Point2D a, Point2D b)
	{
		// Example: the corners (5, 1) and (2, 4) give minX 2, minY 1, width 3 and height 3.
		this(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
				Math.abs(a.getX() - b.getX()), Math.abs(a.getY() - b.getY()));
	}

	public double getMinX()
	{
		return minX;
	}

	public double getMinY()
	{
		return minY;
	}

	public double getMaxX()
	{
		return minX + width;
	}

	public double getMaxY()
	{
		return minY + height;
	}

	public double getWidth()
	{
		return width;
	}

	public double getHeight()
	{
		return height;
	}

	@Override
	public double getArea()
	{
		return width * height;
	}

	@Override
	public Rectangle2D getBounds2D()
	{
		return this;
	}

	/** The smallest rectangle holding both. */
	public Rectangle2D add(Rectangle2D other)
	{
		double x1 = Math.min(minX, other.minX);
		double y1 = Math.min(minY, other.minY);
		double x2 = Math.max(getMaxX(), other.getMaxX());
		double y2 = Math.max(getMaxY(), other.getMaxY());
		// Example: (0, 0, 2, 2) added to (3, 1, 1, 1) spans x from 0 to 4 and y from 0 to 2,
		// giving (0, 0, 4, 2). Any gap between the two rectangles is included.
		return new Rectangle2D(x1, y1, x2 - x1, y2 - y1);
	}

	/** The rectangle as a polygon, corners counter-clockwise from the minimum corner. */
	public Polygon2D toPolygon()
	{
		return Polygon2D.create(new LinearRing2D(Arrays.asList(new Point2D(minX, minY),
				new Point2D(getMaxX(), minY), new Point2D(getMaxX(), getMaxY()), new Point2D(minX, getMaxY()))));
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Rectangle2D))
			return false;
		Rectangle2D other = (Rectangle2D) obj;
		// Compares all four fields with exact double equality and no tolerance, so a rounding
		// difference makes two rectangles unequal.
		return minX == other.minX && minY == other.minY && width == other.width && height == other.height;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same four fields that equals compares, in the same order.
		return Arrays.hashCode(new double[] {minX, minY, width, height});
	}

	@Override
	public String toString()
	{
		return "Rectangle2D[" + minX + ", " + minY + ", " + width + " x " + height + "]";
	}
}
