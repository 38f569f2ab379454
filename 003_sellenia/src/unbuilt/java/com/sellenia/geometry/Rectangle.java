package com.sellenia.geometry;

/**
 * A class representing a rectangle. The rectangle is defined as a minimal
 * rectangle which includes all the points positioned to it.
 */
public class Rectangle
{
	/**
	 * Both corners stay null until the first update, and both are set together, so a rectangle is
	 * either empty or has two corners.
	 */
	private Point lowerLeft = null;

	private Point upperRight = null;

	/**
	 *Create an empty Rectangle
	 */
	public Rectangle()
	{
		super();
	}

	/**
	 * Initialize rectangle to cover the two given corner points.
	 * The inputs are copied.
	 * @param p1 first corner
	 * @param p2 opposite corner
	 */
	public Rectangle(final Point p1, final Point p2)
	{
		super();
		update(p1);
		update(p2);
	}

	/**
	 * Create a rectangle initially including the given bounding box
	 * @param boundaries the rectangle whose corners are copied
	 */
	public Rectangle(final Rectangle boundaries)
	{
		this(new Point(boundaries.getLowerLeftCorner()), new Point(boundaries.getUpperRightCorner()));
	}

	/**
	 * Update the rectangle positions by the given position.
	 * @param pos The position used to update the rectangle.
	 */
	public void update(final Point pos)
	{
		if (lowerLeft == null)
		{
			// Two separate Point objects are created, so widening one corner later never moves the
			// other.
			lowerLeft = new Point(pos);
			upperRight = new Point(pos);
		}
		else
		{
			// Each axis is widened on its own, so z is tracked even though width, height and
			// includes use only x and y.
			lowerLeft.setX(Math.min(lowerLeft.getX(), pos.getX()));
			lowerLeft.setY(Math.min(lowerLeft.getY(), pos.getY()));
			lowerLeft.setZ(Math.min(lowerLeft.getZ(), pos.getZ()));
			upperRight.setX(Math.max(upperRight.getX(), pos.getX()));
			upperRight.setY(Math.max(upperRight.getY(), pos.getY()));
			upperRight.setZ(Math.max(upperRight.getZ(), pos.getZ()));
		}
	}

	public Point getLowerLeftCorner()
	{
		return lowerLeft;
	}

	public Point getUpperRightCorner()
	{
		return upperRight;
	}

	/**
	 * Get the rectangle width
	 */
	public double getWidth()
	{
		// An empty rectangle reports 0. For example, updates with (1,2) and (4,7) give width 3,
		// height 5 and area 15.
		return lowerLeft != null ? upperRight.getX() - lowerLeft.getX() : 0;
	}

	/**
	 * Get the rectangle height
	 */
	public double getHeight()
	{
		return lowerLeft != null ? upperRight.getY() - lowerLeft.getY() : 0;
	}

	/**
	 * Get the area covered by the rectangle.
	 */
	public double getArea()
	{
		return getWidth() * getHeight();
	}

	/**
	 * Rectangle is valid if it has atleast one point in it.
	 * If the rectangle has no points, it should be treated differently than any
	 * "normal" rectangle.
	 */
	public boolean isValid()
	{
		return lowerLeft != null && upperRight != null;
	}

	/*
	 * Get the point in the middle of this rectangle.
	 */
	public Point getMiddlePoint()
	{
		// Returns null for an empty rectangle rather than a point at the origin.
		return isValid() ? new Point((lowerLeft.getX() + upperRight.getX()) / 2, (lowerLeft.getY() + upperRight.getY()) / 2, (lowerLeft.getZ() + upperRight.getZ()) / 2) : null;
	}

	public double getDiagonal()
	{
		return isValid() ? lowerLeft.distance(upperRight) : 0;
	}

	@Override
	public String toString()
	{
		return "[" + lowerLeft + "," + upperRight + "]";
	}

	/**
	 * Expand this rectangle to all directions by "margin."
	 * @param margin The amount of margin wanted for bounds.
	 * A positive margin means that each of four directions of the rectangle are
	 * expanded to all directions, a negative margin means shrinking the rectangle.
	 */
	public void expand(final double margin)
	{
		// Only x and y move, and z is left alone. It needs at least one update first, because on
		// an empty rectangle lowerLeft is null.
		lowerLeft.set(lowerLeft.getX() - margin, lowerLeft.getY() - margin);
		upperRight.set(upperRight.getX() + margin, upperRight.getY() + margin);

	}

	/**
	 * check if the given point lies inside this rectangle in the xy-plane
	 * @param pos the point to test
	 * @return true if pos is inside this rectangle
	 */
	public boolean includes(final Point pos)
	{
		// The bounds are inclusive and z is ignored. Like expand, this needs a non-empty
		// rectangle.
		return (pos.getX() >= lowerLeft.getX() && pos.getX() <= upperRight.getX() && pos.getY() >= lowerLeft.getY() && pos.getY() <= upperRight.getY());
	}
}
