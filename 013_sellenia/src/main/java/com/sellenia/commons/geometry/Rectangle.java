/*
 * Represents an axis-aligned rectangle as an origin corner plus a width and height of any Number
 * type, converting to double for every calculation. Factory methods normalise arbitrary corners,
 * and the rectangle can produce its corner points, a Polygon or an AWT dimension.
 */
package com.sellenia.commons.geometry;

import java.util.Iterator;
import java.util.stream.Stream;

public class Rectangle<T extends Number> {

	private final T x;
	private final T y;
	private final T width;
	private final T height;

	public static Rectangle<Double> create(double x, double y, double width,
			double height) {
		return new Rectangle<Double>(x, y, width, height);
	}

	public static Rectangle<Double> createFromDiagonal(double x1, double y1,
			double x2, double y2) {
		// Takes the smaller coordinates as the origin and the absolute differences as the size:
		// (5,1) and (2,4) give x=2, y=1, width=3, height=3.
		double x = Math.min(x1, x2);
		double y = Math.min(y1, y2);
		double width = Math.abs(x1 - x2);
		double height = Math.abs(y1 - y2);
		return new Rectangle<Double>(x, y, width, height);
	}

	public static Rectangle<Double> createFromDiagonal(Point<Double> point1,
			Point<Double> point2) {
		return createFromDiagonal(point1.getX(), point1.getY(), point2.getX(),
				point2.getY());
	}

	public Rectangle(Point<T> location, Dimension<T> size) {
		this.x = location.getX();
		this.y = location.getY();
		this.width = size.getWidth();
		this.height = size.getHeight();
	}

	public Rectangle(T x, T y, T width, T height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean includes(Point<Double> point) {
		return includes(point.getX(), point.getY());
	}

	public boolean includes(double x, double y) {
		// Closed on every side, so points on the edges count as included.
		return ((x >= this.x.doubleValue())
				&& (y >= this.y.doubleValue())
				&& (x - this.x.doubleValue() <= width.doubleValue()) && (y
				- this.y.doubleValue() <= height.doubleValue()));
	}

	/**
	 * Smallest rectangle covering both: (0,0,2,2) and (1,1,3,1) reach maxX 4 and maxY 2, giving
	 * (0,0,4,2).
	 */
	public static Rectangle<Double> add(Rectangle<Double> a, Rectangle<Double> b) {
		double x1 = Math.min(a.x.doubleValue(), b.x.doubleValue());
		double x2 = Math.max(a.getMaxX(), b.getMaxX());
		double y1 = Math.min(a.y.doubleValue(), b.y.doubleValue());
		double y2 = Math.max(a.getMaxY(), b.getMaxY());
		return new Rectangle<Double>(x1, y1, x2 - x1, y2 - y1);
	}

	@SuppressWarnings("javadoc")
	public Double getMaxX() {
		return x.doubleValue() + width.doubleValue();
	}

	public Double getMinX() {
		return this.x.doubleValue();
	}

	public Double getMaxY() {
		return this.y.doubleValue() + height.doubleValue();
	}

	public Double getMinY() {
		return this.y.doubleValue();
	}

	public double area() {
		return width.doubleValue() * height.doubleValue();
	}

	/**
	 * Divides each side separately before multiplying: 200 by 100 at 100 pixels per meter gives 2
	 * * 1 = 2.
	 */
	public double scaledArea(double pixelsPerMeter) {
		double widthInMeters = width.doubleValue() / pixelsPerMeter;
		double heightInMeters = height.doubleValue() / pixelsPerMeter;
		return widthInMeters * heightInMeters;
	}

	public Iterator<Point<Double>> asPoints() {
		return points().iterator();
	}

	public Stream<Point<Double>> points() {
		double x1 = this.x.doubleValue();
		double x2 = x1 + width.doubleValue();
		double y1 = this.y.doubleValue();
		double y2 = y1 + height.doubleValue();
		// Corners come in ring order from the origin, the same order PolygonBuilder uses for
		// rectangles.
		return Stream.of(new Point<Double>(x1, y1), new Point<Double>(x2, y1),
				new Point<Double>(x2, y2), new Point<Double>(x1, y2));
	}

	@SuppressWarnings("javadoc")
	public boolean intersects(Rectangle<T> other) {
		// Strict comparisons: rectangles that only share an edge or corner do not intersect.
		boolean overlapsInX = (getMaxX() > other.getMinX()) && (getMinX() < other.getMaxX());
		boolean overlapsInY = (getMaxY() > other.getMinY()) && (getMinY() < other.getMaxY());
		return overlapsInX && overlapsInY;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj.getClass().equals(getClass()) == false) {
			return false;
		}
		Rectangle<?> that = (Rectangle<?>) obj;
		// Number.equals compares type as well as value, so a Rectangle of Integer never equals a
		// Rectangle of Double with the same numbers, even though both pass the class check.
		return that.x.equals(x) && that.y.equals(y) && that.width.equals(width) && that.height.equals(height);
	}

	@Override
	public String toString() {
		return "[Rectangle x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "]";
	}

	public Point<Double> getUpperLeft() {
		return new Point<Double>(this.x.doubleValue(), this.y.doubleValue());
	}

	public Point<Double> getLowerRight() {
		return new Point<Double>(this.x.doubleValue() + width.doubleValue(), this.y.doubleValue() + height.doubleValue());
	}

	@SuppressWarnings("javadoc")
	public Polygon asPolygon() {
		return new Polygon(asPoints());
	}

	@SuppressWarnings("javadoc")
	public double getHeight() {
		return height.doubleValue();
	}

	@SuppressWarnings("javadoc")
	public double getWidth() {
		return width.doubleValue();
	}

	public Point<Double> center() {
		return Point.create(x.doubleValue() + (width.doubleValue() / 2.0), y.doubleValue() + (height.doubleValue() / 2.0));
	}

	public java.awt.Dimension awtDimension() {
		// intValue truncates toward zero, so a width of 2.9 becomes 2.
		return new java.awt.Dimension(width.intValue(), height.intValue());
	}
}
