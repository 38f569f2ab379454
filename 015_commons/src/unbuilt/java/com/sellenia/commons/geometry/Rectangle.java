/*
 * Axis-aligned rectangle stored as a corner (x, y) plus a width and height of any Number type,
 * with all arithmetic done in double. The maximum edges, the four corner points and the bounding
 * box of two rectangles are all worked out from those four fields on each call, since nothing is
 * cached.
 */
package com.sellenia.commons.geometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Rectangle<T extends Number> {
	
    private final T x;
    private final T y;
    private final T width;
    private final T height;
    
    /**
     * Takes the smaller coordinates as the corner and the absolute differences as the size, so the
     * order of the two points does not matter: (4, 1) and (1, 5) give x=1, y=1, width=3, height=4.
     */
    public static Rectangle<Double> createFromDiagonal(double x1, double y1, double x2, double y2) {
        double x = Math.min(x1, x2);
        double y = Math.min(y1, y2);
        double width = Math.abs(x1 - x2);
        double height = Math.abs(y1 - y2);
        return new Rectangle<Double>(x, y, width, height);
    }
    
    public static Rectangle<Double> createFromDiagonal(Point<Double> p1, Point<Double> p2) {
        return createFromDiagonal(p1.getX(), p1.getY(), p2.getX(), p2.getY());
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
    
    /**
     * Edges count as inside: with x=1, y=1, width=3, height=4 the point (4, 5) is included and
     * (4.1, 5) is not. A negative width or height makes every point fail.
     */
    public boolean includes(double x, double y) {
    	return x >= this.x.doubleValue() && y >= this.y.doubleValue() &&
			x - this.x.doubleValue() <= width.doubleValue() && y - this.y.doubleValue() <= height.doubleValue();
    }

    /**
     * Returns the smallest rectangle covering both: x spans 0 to 2 and 1 to 5 give x=0 and
     * width=5.
     */
    public static Rectangle<Double> add(Rectangle<Double> a, Rectangle<Double> b) {
        double x1 = Math.min(a.x.doubleValue(), b.x.doubleValue());
        double x2 = Math.max(a.getMaxX().doubleValue(), b.getMaxX().doubleValue());
        double y1 = Math.min(a.y.doubleValue(), b.y.doubleValue());
        double y2 = Math.max(a.getMaxY().doubleValue(), b.getMaxY().doubleValue());
        return new Rectangle<Double>(x1, y1, x2 - x1, y2 - y1);
    }
    
    private Double getMaxX() {
        return x.doubleValue() + width.doubleValue();
    }

    private Double getMinX() {
        return x.doubleValue();
    }

    private Double getMaxY() {
        return y.doubleValue() + height.doubleValue();
    }

    private Double getMinY() {
        return y.doubleValue();
    }
    
    public double area() {
        return width.doubleValue() * height.doubleValue();
    }
    
    /**
     * Divides each side before multiplying: 200 by 100 at 100 per meter gives 2 by 1, so an area
     * of 2.
     */
    public double scaledArea(double pixelsPerMeter) {
        double widthInMeters = width.doubleValue() / pixelsPerMeter;
        double heightInMeters = height.doubleValue() / pixelsPerMeter;
        return widthInMeters * heightInMeters;
    }
    
    /**
     * Corners are listed in order around the edge, starting at (x, y) and moving along x first.
     */
    public Iterator<Point<Double>> asPoints() {
		
    	double x1 = x.doubleValue();
		double x2 = x1 + width.doubleValue();
		double y1 = y.doubleValue();
		double y2 = y1 + height.doubleValue();
		
    	List<Point<Double>> points = new ArrayList<Point<Double>>(4);
    	points.add(new Point<Double>(x1, y1));
    	points.add(new Point<Double>(x2, y1));
    	points.add(new Point<Double>(x2, y2));
    	points.add(new Point<Double>(x1, y2));
    	
    	return points.iterator();
	}

    /**
     * Uses strict comparisons, so rectangles that only share an edge do not intersect.
     */
    public boolean intersects(Rectangle<T> other) {
        boolean overlapsInX = getMaxX() > other.getMinX() && getMinX() < other.getMaxX();
        boolean overlapsInY = getMaxY() > other.getMinY() && getMinY() < other.getMaxY();
        return overlapsInX && overlapsInY;
    }
    
    public int hashCode() {
        return 0;
    }
    
    /**
     * Requires the same runtime class and compares the boxed values with equals, so a rectangle
     * holding Integer 1 never equals one holding Double 1.0.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
        	return false;
        }
        Rectangle<?> that = (Rectangle<?>) obj;
        return that.x.equals(x) &&
               that.y.equals(y) &&
               that.width.equals(width) &&
               that.height.equals(height);
    }
    
    public String toString() {
        return "[Rectangle x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "]";
    }
    
    public Point<Double> getUpperLeft() {
    	return new Point<Double>(x.doubleValue(), y.doubleValue());
    }

    public Point<Double> getLowerRight() {
    	return new Point<Double>(x.doubleValue() + width.doubleValue(), y.doubleValue() + height.doubleValue());
    }

    public Polygon asPolygon() {
    	return new Polygon(asPoints());
    }

}
