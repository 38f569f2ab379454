/*
 * Collects polygon vertices in a mutable linked list and builds Polygon objects from them. Each
 * constructor copies its source's points, so later edits never reach the source list or polygon.
 * includes and getConcaveVertices pass the current list to static methods of Polygon.
 */
package com.sellenia.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public class ModifiablePolygon {

    private final LinkedList<Point> points;

    public ModifiablePolygon() {
        this.points = new LinkedList<Point>();
    }

    public ModifiablePolygon(Polygon polygon) {
	this.points = new LinkedList<Point>(polygon.getPoints());
    }

    public ModifiablePolygon(List<Point> points) {
	this.points = new LinkedList<Point>(points);
    }

    public ModifiablePolygon(ModifiablePolygon polygon) {
	this.points = new LinkedList<Point>(polygon.points);
    }

    public ModifiablePolygon(Point[] pointArr) {
	this.points = new LinkedList<Point>(Arrays.asList(pointArr));
    }

    public ModifiablePolygon(Edge edge) {
        this.points   = new LinkedList<Point>();
        this.points.add(edge.getBegin());
        this.points.add(edge.getEnd());
    }

    public final void addPoint(Point c) {
        points.add(c);
    }

    public final void removePoint(Point c) {
        // Removes only the first point that equals c.
        points.remove(c);
    }

    public final void complete() {
        if (points.isEmpty()) {
            return;
        }
        // This is an identity test: the first point is appended only when the last is not the same
        // object. A second call adds nothing, but an equal yet distinct last point still gets the
        // first point appended.
        if (points.getFirst() != points.getLast()) {
            points.addLast(points.getFirst());
        }
    }

    public final Polygon getPolygon() {
        // Copied into a new list, so later edits to this object leave the returned Polygon's input
        // unchanged.
        final List<Point> newPoints = new ArrayList<Point>(points);
        return new Polygon(newPoints);
    }

    public final boolean isEmpty() {
        return points.isEmpty();
    }

    public final int size() {
        return points.size();
    }

    public final boolean includes(Point c) {
        return Polygon.includes(points,c);
    }

    public final TreeSet<Point> getConcaveVertices() {
        return Polygon.getConcaveVertices(points);
    }

    @Override
    public String toString() {
        return Arrays.toString(points.toArray());
    }
}
