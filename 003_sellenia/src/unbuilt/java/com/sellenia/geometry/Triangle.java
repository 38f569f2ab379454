/*
 * Holds three corner points, flags whether they form a proper triangle, and lazily computes and
 * caches the centroid as the crossing of two medians.
 */
package com.sellenia.geometry;

public class Triangle
{
	Point a;

	Point b;

	Point c;

	Point centroid = null;

	boolean isProperTriangle = false;

	/**
	*  Constructor for the Triangle object
	*/
	public Triangle(final Point _a, final Point _b, final Point _c)
	{
		initialize(_a, _b, _c);
	}

	public boolean isProperTriangle()
	{
		return isProperTriangle;
	}

	/**
	 * Null corners clear all three and return false; corners closer than 1e-6 to each other are
	 * stored but marked improper. Resetting centroid drops a value cached for earlier corners.
	 */
	public boolean initialize(final Point _a, final Point _b, final Point _c)
	{
		isProperTriangle = true;
		if (_a == null || _b == null || _c == null)
		{
			a = null;
			b = null;
			c = null;
			isProperTriangle = false;
			return isProperTriangle;
		}

		if (_a.distance(_b) < 0.000001 || _a.distance(_c) < 0.000001 || _b.distance(_c) < 0.000001)
		{
			isProperTriangle = false;
		}

		a = _a;
		b = _b;
		c = _c;

		centroid = null;

		return isProperTriangle;
	}

	public Point getCentroid()
	{
		if (!isProperTriangle)
		{
			return null;
		}

		if (centroid != null)
		{
			return centroid;
		}

		// For a=(0,0), b=(3,0), c=(0,3), the median from b to (0,1.5) and the median from c to
		// (1.5,0) meet at (1,1).
		final Edge ab = new Edge(a, b);
		final Edge ac = new Edge(a, c);

		final Point abMiddle = ab.getMiddle();
		final Point acMiddle = ac.getMiddle();

		final Edge e1 = new Edge(acMiddle, b);
		final Edge e2 = new Edge(abMiddle, c);

		centroid = e1.edgeIntersection(e2);

		return centroid;
	}
}
