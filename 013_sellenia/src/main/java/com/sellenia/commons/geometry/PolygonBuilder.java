/*
 * Collects coordinates in order through chained add calls and turns them into a Polygon through
 * PointListBuilder.
 */
package com.sellenia.commons.geometry;

public class PolygonBuilder {

	private PointListBuilder pointListBuilder = new PointListBuilder();

	public PolygonBuilder() {
	}

	public static Polygon createRectangleFromCorners(Point<Double> corner1,
			Point<Double> corner2) {
		return createRectangleFromCorners(corner1.getX(), corner1.getY(),
				corner2.getX(), corner2.getY());
	}

	public static Polygon createRectangleFromCorners(double x1, double y1,
			double x2, double y2) {
		// The corners are added in order around the rectangle, so its edges never cross, whichever
		// pair of diagonal corners is given.
		return new PolygonBuilder().add(x1, y1).add(x2, y1).add(x2, y2).add(x1,
				y2).toPolygon();
	}

	public PolygonBuilder add(double x, double y) {
		pointListBuilder.add(x, y);
		return this;
	}

	public Polygon toPolygon() {
		return new Polygon(pointListBuilder.toList());
	}

	public PolygonBuilder buildTriangle() {
		// Appends three fixed points to whatever this builder already holds and returns the
		// builder, not a polygon.
		return add(10, 10).add(20, 20).add(10, 20);

	}

	@SuppressWarnings("javadoc")
	public PolygonBuilder add(Point<Double> point) {
		return add(point.getX(), point.getY());
	}
}
