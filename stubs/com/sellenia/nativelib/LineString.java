/*
 * Stand-in for the native geometry library's line string (com.sellenia.nativelib, in no part): a list of points,
 * closed when its last point is its first.
 */
package com.sellenia.nativelib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LineString implements Iterable<Point> {

    private final List<Point> points;

    public LineString(List<Point> points) {
        this.points = new ArrayList<>(points);
    }

    public int pointCount() {
        return points.size();
    }

    public Point getPoint(int index) {
        return points.get(index);
    }

    public boolean isClosed() {
        return points.size() > 2 && points.get(0).equals(points.get(points.size() - 1));
    }

    @Override
    public Iterator<Point> iterator() {
        return points.iterator();
    }
}
