/*
 * Immutable 2D point of any Number type, with conversions to and from Vector2D, AWT Point2D and
 * "x, y" text. The arithmetic runs in double and returns a Point of Double whatever the source
 * type. Equals and hashCode compare the boxed coordinates as they are stored.
 */
package com.sellenia.commons.geometry;

import com.sellenia.commons.math.Vector2D;

import java.awt.geom.Point2D;
import java.text.ParseException;

public class Point<T extends Number> {
	private final T x;
	private final T y;
	
	public static Point<Double> parse(String s) throws ParseException {
		// Exactly one comma is needed: "1.5, 2" parses to (1.5, 2.0), while "1,2,3" or "1," (split
		// drops the trailing empty part) fail with a ParseException at offset 0.
		String[] coords = s.split(",");
		if (coords.length != 2) {
			throw new ParseException(s, 0);
		}
		try {
			double x = Double.valueOf(coords[0].trim());
			double y = Double.valueOf(coords[1].trim());
			return new Point<Double>(x, y);
		} catch (NumberFormatException e) {
			throw new ParseException(s, 0);
		}
	}
	
	public static Point<Double> create(Point2D awtPoint) {
		return new Point<Double>(awtPoint.getX(), awtPoint.getY());
	}

	public static Point<Double> create(Vector2D vector) {
		return new Point<Double>(vector.getX(), vector.getY());
	}

	public static Point<Double> create(double x, double y) {
		return new Point<Double>(x, y);
	}

	/**
	 * Coordinates are not checked; a null one is tolerated by equals, hashCode and toString but
	 * breaks every numeric method.
	 */
	public Point(T x, T y) {
		this.x = x;
		this.y = y;
	}

	public T getX() {
		return x;
	}

	public T getY() {
		return y;
	}

	public Point<Double> offset(double xOffset, double yOffset) {
		return new Point<Double>(getX().doubleValue() + xOffset, getY()
				.doubleValue()
				+ yOffset);
	}

	public Vector2D toVector() {
		return new Vector2D(x.doubleValue(), y.doubleValue());
	}

	public Vector2D vectorTo(Point<Double> point) {
		return point.toVector().minus(toVector());
	}

	public Point2D toAwtPoint() {
		return new Point2D.Double(getX().doubleValue(), getY().doubleValue());
	}

	/**
	 * Distance from this point to the point p.
	 * 
	 * @param p
	 * @return
	 */
	public double distance(Point<T> p) {
		// Euclidean distance: from (0,0) to (3,4) it is sqrt(9 + 16) = 5.
		return Math.sqrt(Math.pow(p.getX().doubleValue() - getX().doubleValue(), 2)
				+ Math.pow(p.getY().doubleValue() - getY().doubleValue(), 2));
	}

	public Point<Double> translatePoint(Vector2D offset) {
		return Point.create(toVector().plus(offset));
	}

	/**
	 * Moves this point by the vector from 'from' to 'to': (1,1) with from (0,0) and to (2,3)
	 * becomes (3,4).
	 */
	public Point<Double> translateByOffset(Point<Double> from, Point<Double> to) {
		double xOffset = to.getX().doubleValue() - from.getX().doubleValue();
		double yOffset = to.getY().doubleValue() - from.getY().doubleValue();
		return translatePoint(new Vector2D(xOffset, yOffset));
	}

	/**
	 * Linear interpolation toward p2: d = 0 gives this point and d = 1 gives p2. For example,
	 * (0,0) toward (10,4) at 0.25 gives (2.5,1), and d outside 0..1 extrapolates.
	 */
	public Point<Double> interpolate(Point<Double> p2, double d) {
		double myX = x.doubleValue();
		double otherX = p2.getX().doubleValue();
		double myY = y.doubleValue();
		double otherY = p2.getY().doubleValue();
		return Point.create(myX + (otherX - myX) * d, myY + (otherY - myY) * d);
	}

	public StringBuffer appendTo(StringBuffer sb) {
		sb.append("(");
		sb.append(x);
		sb.append(", ");
		sb.append(y);
		sb.append(")");
		return sb;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((x == null) ? 0 : x.hashCode());
		result = prime * result + ((y == null) ? 0 : y.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Coordinates compare with their own equals, so a Point of Integer (1,2) differs from a
		// Point of Double (1.0,2.0).
		final Point<?> other = (Point<?>) obj;
		if (x == null) {
			if (other.x != null)
				return false;
		} else if (!x.equals(other.x))
			return false;
		if (y == null) {
			if (other.y != null)
				return false;
		} else if (!y.equals(other.y))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}
}
