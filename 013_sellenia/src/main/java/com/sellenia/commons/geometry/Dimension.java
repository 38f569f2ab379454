/*
 * Immutable pair of width and height of any Number type with strictly positive sides. It derives
 * the aspect ratio and a rounded area, and it rescales to a target area while keeping that ratio.
 */
package com.sellenia.commons.geometry;

public class Dimension<T extends Number> {
	private final T width;
	private final T height;
	
	public Dimension(T width, T height) {
		// A zero or negative side is rejected; a null side fails earlier with
		// NullPointerException.
		if (width.doubleValue() <= 0 || height.doubleValue() <= 0)
			throw new IllegalArgumentException();

		this.width = width;
		this.height = height;
	}

	public T getWidth() {
		return width;
	}

	public T getHeight() {
		return height;
	}

	public Dimension<Integer> scaleToArea(int area) {
		// Solves w*h = area with w/h held fixed: 4x2 scaled to area 32 gives h = sqrt(2*32/4) = 4
		// and w = 2*4 = 8. Sides are rounded to int, so an area small enough to round a side to 0
		// makes the constructor throw.
		double h = Math.sqrt((height.doubleValue() * area) / width.doubleValue());
		double w = getAspectRatio() * h;
		return new Dimension<Integer>((int) Math.round(w), (int) Math.round(h));
	}
	
	public double getAspectRatio() {
		return width.doubleValue() / height.doubleValue();
	}
	
	public int getArea() {
		// Rounded to the nearest int, so 2.5 by 3 gives 7.5, reported as 8.
		return (int) Math.round(width.doubleValue() * height.doubleValue());
	}

	/**
	 * XOR gives 2x3 and 3x2 the same hash; equals still tells them apart.
	 */
	@Override
	public int hashCode() {
		// Dimension is immutable, so it's ok to calculate hash code only from
		// internal data!
		return width.hashCode() ^ height.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// Both the exact class and the boxed type matter: a 2x3 Dimension of Integer does not
		// equal a 2.0x3.0 Dimension of Double.
		if (!obj.getClass().equals(getClass()))
			return false;

		Dimension<?> that = (Dimension<?>) obj;
		return that.width.equals(this.width) && that.height.equals(this.height);
	}

	@Override
	public String toString() {
		return appendTo(new StringBuffer()).toString();
	}

	public StringBuffer appendTo(StringBuffer sb) {
		sb.append(width);
		sb.append(", ");
		sb.append(height);
		return sb;
	}
}
