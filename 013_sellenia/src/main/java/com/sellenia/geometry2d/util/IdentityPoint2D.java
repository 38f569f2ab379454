package com.sellenia.geometry2d.util;

import com.sellenia.geometry2d.Point2D;

/**
 * A point with an id of its own. Points made without an id get the next free one. Two identity
 * points are equal when they have the same id or lie at the same place.
 */
public class IdentityPoint2D extends Point2D
{
	private static final Object mutex = new Object();
	private static int idCount = 0;
	private final int id;

	public IdentityPoint2D(double x, double y)
	{
		super(x, y);
		synchronized (mutex)
		{
			id = idCount++;
		}
	}

	public IdentityPoint2D(Point2D p)
	{
		this(p.getX(), p.getY());
	}

	public IdentityPoint2D(Point2D p, int id)
	{
		super(p.getX(), p.getY());
		this.id = id;
	}

	public final int getID()
	{
		return id;
	}

	@Override
	public final boolean equals(Object o)
	{
		if (o == null || o.getClass() != getClass())
			return false;
		IdentityPoint2D p = (IdentityPoint2D) o;
		return p.id == id || p.distance(this) == 0;
	}

	@Override
	public int hashCode()
	{
		// Equality joins points by id or by place, so only a constant hash agrees with equals.
		return 0;
	}
}
