/*
 * Holds a closed polygon as an ordered list of double-valued vertices and answers area, centroid,
 * containment and intersection questions about it. The last vertex is joined back to the first:
 * both the index arithmetic (i + 1) % size and lineSegmentIterator close the ring. Point
 * containment uses an even-odd crossing count, and the segment, polygon containment and polygon
 * overlap tests build on it. The overlap test first rejects cheaply using the bounding rectangles
 * from getBounds.
 */
package com.sellenia.commons.geometry;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.Elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Polygon {

	private final List<Point<Double>> points;

	public Polygon(List<Point<Double>> points) {
		// The list is copied, so later changes to the caller's list do not alter this polygon.
		this.points = new ArrayList<Point<Double>>(points);
	}

	public Polygon(Iterator<Point<Double>> pointIter) {
		points = CollectionUtils.addAll(new ArrayList<Point<Double>>(),
				pointIter);
	}

	public Iterator<Point<Double>> iterator() {
		return points.iterator();
	}

	public Iterator<LineSegment> lineSegmentIterator() {
		List<LineSegment> lineSegments = new ArrayList<LineSegment>(points
				.size());
		Iterator<Point<Double>> pointIter = iterator();
		// An empty polygon throws NoSuchElementException here. Otherwise n vertices give n
		// segments, the last one closing back to the first.
		Point<Double> first = pointIter.next();
		Point<Double> previous = first;
		while (pointIter.hasNext()) {
			Point<Double> current = pointIter.next();
			lineSegments.add(new LineSegment(previous, current));
			previous = current;
		}
		lineSegments.add(new LineSegment(previous, first));
		return lineSegments.iterator();
	}

	public int getPointCount() {
		return points.size();
	}

	public double area() {
		double area = areaWithSign();
		return (area < 0 ? -area : area);
	}

	/**
	 * Shoelace formula: sums the cross terms of each vertex with its successor and halves the
	 * total. For (0,0),(2,0),(2,2),(0,2) the terms are 0, 4, 4, 0, giving 8 / 2 = 4; the same
	 * points listed clockwise give -4.
	 */
	private double areaWithSign() {
		double area = 0.0;
		for (int i = 0; i < points.size(); i++) {
			int j = (i + 1) % points.size();
			area += points.get(i).getX() * points.get(j).getY();
			area -= points.get(j).getX() * points.get(i).getY();
		}
		area /= 2;
		return area;
	}

	/**
	 * Area-weighted centroid over each edge's cross term c. The signed area shares the sign of the
	 * sums, so vertex order does not matter. For the square (0,0),(2,0),(2,2),(0,2), cx = cy = 24
	 * and m = 1/24, giving (1,1). A zero signed area yields a non-finite point.
	 */
	public Point<Double> centroid() {
		double cx = 0.0d;
		double cy = 0.0d;
		for (int i = 0; i < points.size(); i++) {
			Point<Double> a = points.get(i);
			Point<Double> b = points.get((i + 1) % points.size());
			double c = (a.getX() * b.getY() - b.getX() * a.getY());
			cx += (a.getX() + b.getX()) * c;
			cy += (a.getY() + b.getY()) * c;
		}
		double m = 1.0 / (6.0 * areaWithSign());
		return new Point<Double>(m * cx, m * cy);
	}

	@SuppressWarnings("javadoc")
	public boolean borderIncludesWithVertices(Point<Double> point) {
		return borderIncludes(point, true);
	}

	@SuppressWarnings("javadoc")
	public boolean borderIncludes(Point<Double> point) {
		return borderIncludesWithVertices(point);
	}

	public boolean borderIncludes(Point<Double> point, boolean includeVertices) {
		for (LineSegment each : Elements.of(lineSegmentIterator())) {
			if (includeVertices) {
				if (each.isPointOnLine(point)) {
					return true;
				}
			} else {
				if (each.isPointOnLineExcludingEndPoints(point)) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("javadoc")
	public boolean includesWithVertices(Point<Double> point) {
		return includes(point, true);
	}

	@SuppressWarnings("javadoc")
	public boolean includes(Point<Double> point) {
		return includesWithVertices(point);
	}

	/**
	 * Even-odd test: each edge that spans the point's x and lies below it toggles the result. The
	 * half-open span x1 <= px < x2 counts a vertex shared by two edges once and skips vertical
	 * edges, so yAtX never divides by zero. For the square (0,0),(2,0),(2,2),(0,2) and point
	 * (1,1), only the bottom edge toggles, because its y of 0 is below 1, so the result is true.
	 */
	public boolean includes(Point<Double> point, boolean verticesIncluded) {
		boolean includes = false;
		for (int i = 0; i < points.size(); i++) {
			Point<Double> p1 = points.get(i);
			if (verticesIncluded) {
				if (point.equals(p1)) {
					return true;
				}
			}
			Point<Double> p2 = points.get((i + 1) % points.size());
			double px = point.getX();
			double py = point.getY();
			double x1 = p1.getX();
			double x2 = p2.getX();
			if (((x1 <= px) && (px < x2)) || ((x2 <= px) && (px < x1))) {
				if (yAtX(p1, p2, px) < py) {
					includes = !includes;
				}
			}
		}
		return includes;
	}

	/**
	 * Linear interpolation along p1-p2 at x; the caller ensures x1 differs from x2.
	 */
	private double yAtX(Point<Double> p1, Point<Double> p2, double x) {
		double x1 = p1.getX();
		double y1 = p1.getY();
		double x2 = p2.getX();
		double y2 = p2.getY();
		return y1 + (y2 - y1) / (x2 - x1) * (x - x1);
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
		Polygon that = (Polygon) obj;
		// Compares vertex lists in order, so the same ring started at another vertex or walked the
		// other way is not equal.
		return points.equals(that.points);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Polygon(");
		Iterator<Point<Double>> pointIter = points.iterator();
		if (pointIter.hasNext()) {
			sb.append(pointIter.next());
			while (pointIter.hasNext()) {
				sb.append(", ");
				sb.append(pointIter.next());
			}
		}
		sb.append(")");
		return sb.toString();
	}

	@SuppressWarnings("javadoc")
	public Point<Double> getPoint(int index) {
		return points.get(index);
	}

	@SuppressWarnings("javadoc")
	public boolean isTriangle() {
		return getPointCount() == 3;
	}

	@SuppressWarnings("javadoc")
	public boolean intersects(LineSegment segment) {
		Point<Double> p1 = segment.getP1();
		Point<Double> p2 = segment.getP2();
		// An endpoint inside counts even if the segment crosses no edge, which covers segments
		// lying wholly within the polygon.
		if (includes(p1) || includes(p2)) {
			return true;
		}
		Iterator<LineSegment> segmentIterator = lineSegmentIterator();
		while (segmentIterator.hasNext()) {
			LineSegment boundarySegment = segmentIterator.next();
			if (boundarySegment.intersects(segment)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("javadoc")
	public boolean intersectsIgnoringSegmentEnds(LineSegment segment) {
		Point<Double> p1 = segment.getP1();
		Point<Double> p2 = segment.getP2();
		if (includes(p1) || (includes(p2) && (borderIncludes(p1) == false)
				&& (borderIncludes(p2) == false))) {
			return true;
		}
		Iterator<LineSegment> segmentIterator = lineSegmentIterator();
		while (segmentIterator.hasNext()) {
			LineSegment boundarySegment = segmentIterator.next();
			Point<Double> intersection = boundarySegment.intersection(segment);
			if (intersection != null) {
				return ((intersection.equals(p1) == false)
						&& (intersection.equals(p2) == false));
			}
		}
		return false;
	}

	@SuppressWarnings("javadoc")
	public boolean intersects(Polygon other) {
		// Rectangle.intersects uses strict comparisons, so polygons whose bounds only share an
		// edge or corner are reported as not intersecting.
		if (boundsIntersect(other) == false) {
			return false;
		}
		if (includes(other) || other.includes(this)) {
			return true;
		}
		// Both Polygons might still be overlapping; test their lines:
		for (LineSegment mySegment : Elements.of(lineSegmentIterator())) {
			for (LineSegment otherSegment : Elements.of(other
					.lineSegmentIterator())) {
				if (mySegment.intersects(otherSegment)) {
					// Crossings where an endpoint of one segment lies on the other are ignored, so
					// polygons that merely share an edge or vertex do not count as intersecting.
					if (segmentsTouch(mySegment, otherSegment)) {
						continue;
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean segmentsTouch(LineSegment my, LineSegment other) {
		if (my.getP1().equals(other.getP1()) || my.getP1().equals(other.getP2())) {
			return true;
		}
		if (my.getP2().equals(other.getP1()) || my.getP2().equals(other.getP2())) {
			return true;
		}
		if (other.isPointOnLine(my.getP1())) {
			return true;
		}
		if (other.isPointOnLine(my.getP2())) {
			return true;
		}
		if (my.isPointOnLine(other.getP1())) {
			return true;
		}
		if (my.isPointOnLine(other.getP2())) {
			return true;
		}
		return false;
	}

	private boolean boundsIntersect(Polygon other) {
		Rectangle<Double> myBounds = getBounds();
		Rectangle<Double> otherBounds = other.getBounds();
		return myBounds.intersects(otherBounds);
	}

	@SuppressWarnings("javadoc")
	public boolean includes(Polygon other) {
		boolean allOtherPointsInside = true;
		for (Point<Double> otherPoint : other.points) {
			if (borderIncludes(otherPoint, true)) {
				continue;
			}
			boolean includes = includes(otherPoint, false);
			if (includes == false) {
				allOtherPointsInside = false;
			}
		}
		return allOtherPointsInside;
	}

	public Rectangle<Double> getBounds() {
		// An empty polygon reports a zero-size rectangle at the origin instead of failing on the
		// first next call.
		if (points.size() == 0) {
			return Rectangle.createFromDiagonal(0, 0, 0, 0);
		}
		Iterator<Point<Double>> pointsIter = points.iterator();
		Point<Double> firstPoint = pointsIter.next();
		double minX = firstPoint.getX();
		double minY = firstPoint.getY();
		double maxX = minX;
		double maxY = minY;
		while (pointsIter.hasNext()) {
			Point<Double> point = pointsIter.next();
			Double x = point.getX();
			Double y = point.getY();
			minX = Math.min(minX, x);
			minY = Math.min(minY, y);
			maxX = Math.max(maxX, x);
			maxY = Math.max(maxY, y);
		}
		return Rectangle.createFromDiagonal(minX, minY, maxX, maxY);
	}
}
