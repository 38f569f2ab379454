package com.sellenia.geometry;

/**
 *
 * Trapezoid class defines a trapezoid
 *
 */
public class Trapezoid extends Polygon
{
	private Edge e1 = null;

	private Edge e2 = null;

	private final static double EPSILON = 1e-6;

	public Trapezoid(final Edge ee1, final Edge ee2)
	{
		super();
		e1 = ee1;
		e2 = ee2;
		initPoints();

		// check precondition that the edges are parallel
		final double a1 = Geometry.getAngle(e1.c1, e1.c2);
		final double a2 = Geometry.getAngle(e2.c1, e2.c2);
		final double a3 = a2 > a1 ? a2 - a1 : a1 - a2;

		// Angles differing by about 0 or about PI both count as parallel, so the edges may run in
		// opposite directions. Only a message is printed, and construction still completes.
		if (!(a3 < EPSILON) && !(Math.abs(Math.PI - a3) < EPSILON))
		{
			System.err.println("Internal error @ Trapezoid constructor : Edges are not parallel");
		}
	}

	private void initPoints()
	{
		final Point pArray[] = new Point[4];
		final boolean sameDirection = Math.abs(Geometry.getAngle(e1.c1, e1.c2) - Geometry.getAngle(e2.c1, e2.c2)) < EPSILON;
		points.add(e1.c1);
		points.add(e1.c2);
		points.add(sameDirection ? e2.c2 : e2.c1);
		points.add(sameDirection ? e2.c1 : e2.c2);
		// Repeating the first corner closes the ring, so points holds five entries in the order
		// e1.c1, e1.c2, then the end of e2 nearest e1.c2, the other end of e2, and e1.c1.
		points.add(e1.c1);
	}
}
