package com.sellenia.math;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.util.IdentityPoint2D;

/**
 * A point with an id of its own: the link points (wall ends) of the CAD wall detection. Walls that
 * share a link point share one IDPoint.
 */
public class IDPoint extends IdentityPoint2D
{
	public IDPoint(Point2D p, int id)
	{
		super(p, id);
	}
}
