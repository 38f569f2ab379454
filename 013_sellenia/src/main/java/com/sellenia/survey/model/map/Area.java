/*
 * Holds the vertices of a polygon on a Map as a list of AreaPoint objects and derives geometry
 * from them: bounds, containment, centroid, area in square metres, rings, AWT shapes and segments.
 * Adding, inserting and removing points, and replacing all of them through setPolygon, each
 * register an Undoable with AtomicOperation.current(). Points added or set through these methods
 * get a forwarding event context, and points removed by index or by object get NullEventContext,
 * so updates from attached points reach the area's own context. That context can be set once;
 * until then notifications go to NullEventContext.
 */
package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.commons.geometry.Rectangle;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.builder.LinearRing2DBuilder;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.scale.Scale;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Area {

    /**
     * The largest difference per coordinate at which pointsAlmostEqual still treats two points as
     * the same.
     */
    private static final double EPSILON = 0.01;

    private final List<AreaPoint> points = new ArrayList<>();
    private final Map map;
    private EventContext eventContext = NullEventContext.INSTANCE;
    /**
     * Reads the eventContext field at each call, so points attached before setEventContext still
     * notify the context set later.
     */
    private EventContext areaPointEventContext = new EventContext() {
        @Override
        public void partUpdated() {
            eventContext.partUpdated();
        }
    };

    public Area(final Map map) {
        this.map = map;
    }

    public Area(final Map map, final Polygon polygon) {
        this.map = map;
        setPolygon(polygon);
    }

    public void setPolygon(final Polygon polygon) {
        if (polygon == null) {
            throw new IllegalArgumentException("polygon: null");
        }

        // The old points are copied before the clear so that undo can restore them.
        final List<AreaPoint> pointsBeforeClear = new ArrayList<>(points);
        points.clear();
        final List<AreaPoint> newAreaPoints = new ArrayList<>();
        for (final Point<Double> point : Elements.of(polygon.iterator())) {
            final AreaPoint areaPoint = new AreaPoint(point);
            areaPoint.setEventContext(areaPointEventContext);
            newAreaPoints.add(areaPoint);
        }
        points.addAll(newAreaPoints);

        // Recorded after the change is applied. Redo and undo each detach whatever points are
        // current, swap in the other list and attach those points.
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void redo() {
                for (final AreaPoint areaPoint : points) {
                    areaPoint.setEventContext(NullEventContext.INSTANCE);
                }
                points.clear();
                points.addAll(newAreaPoints);
                for (final AreaPoint areaPoint : points) {
                    areaPoint.setEventContext(areaPointEventContext);
                }
            }

            @Override
            public void undo() {
                for (final AreaPoint areaPoint : points) {
                    areaPoint.setEventContext(NullEventContext.INSTANCE);
                }
                points.clear();
                points.addAll(pointsBeforeClear);
                for (final AreaPoint areaPoint : points) {
                    areaPoint.setEventContext(areaPointEventContext);
                }
            }
        });

        notifyEventContext();
    }

    public Map getMap() {
        return map;
    }

    public LinearRing2D toRing(boolean complete) {
        // An area with fewer than two points yields null instead of a ring.
        if (points.size() < 2) {
            return null;
        }
        LinearRing2DBuilder builder = new LinearRing2DBuilder();
        points.forEach(p -> builder.add(p.getPoint().getX(), p.getPoint().getY()));

        // An incomplete area is an open path, so the ring walks back over it: for points A, B, C
        // the builder gets A, B, C, B, A.
        if (!complete) {
            for (int i = points.size() - 2; i >= 0; i--) {
                AreaPoint p = points.get(i);
                builder.add(p.getPoint().getX(), p.getPoint().getY());
            }
        }

        return builder.build();
    }

    public boolean intersectsWithIncomplete(final Area a, boolean otherComplete) {
        // This area is always taken as closed; only the other area may be treated as an open path.
        LinearRing2D thisRing = toRing(true);
        LinearRing2D otherRing = a.toRing(otherComplete);

        return thisRing.intersects(otherRing);
    }

    public List<Point<Double>> listPoints() {
        final List<Point<Double>> results = new ArrayList<Point<Double>>(points.size());
        for (final AreaPoint each : points) {
            results.add(each.getPoint());
        }
        return results;
    }

    public Iterator<AreaPoint> areaPointIterator() {
        // Iterates over a copy, so points added or removed during iteration do not affect it.
        return new ArrayList<>(points).iterator();
    }

    public Stream<AreaPoint> areaPoints() {
        return points.stream();
    }

    public boolean hasValidPolygon() {
        // True only when the polygon built from the points reports a positive area.
        return asPolygon().area() > 0;
    }

    public Polygon asPolygon() {
        return new Polygon(listPoints());
    }

    public void delete(final AreaPoint areaPoint) {
        if (!removeAreaPoint(areaPoint)) {
            throw new IllegalArgumentException("Removed point not in area");
        }
    }

    public AreaPoint getPoint(final int index) {
        return points.get(index);
    }

    public Point<Double> getGeometryPoint(final int index) {
        return points.get(index).getPoint();
    }

    public Iterator<AreaSegment> areaSegmentIterator() {
        final List<AreaSegment> lineSegments = new ArrayList<>(points.size());
        final Iterator<AreaPoint> pointIter = areaPointIterator();
        if (pointIter.hasNext()) {
            final AreaPoint first = pointIter.next();
            AreaPoint previous = first;
            while (pointIter.hasNext()) {
                final AreaPoint current = pointIter.next();
                lineSegments.add(new AreaSegment(previous, current));
                previous = current;
            }
            // Closing segment from the last point back to the first: A, B, C yield AB, BC, CA, and
            // a single point A yields the segment from A to A.
            lineSegments.add(new AreaSegment(previous, first));
        }
        return lineSegments.iterator();
    }

    public Iterator<Point<Double>> pointIterator() {
        return listPoints().iterator();
    }

    public Stream<Point<Double>> points() {
        return areaPoints().map(AreaPoint::getPoint);
    }

    public void addPoint(final double x, final double y) {
        addPoint(new Point<>(Double.valueOf(x), Double.valueOf(y)));
    }

    public void addPoint(final Point<Double> point) {
        addAreaPoint(new AreaPoint(point));
    }

    public int indexOf(final AreaPoint areaPoint) {
        return points.indexOf(areaPoint);
    }

    public AreaPoint insert(final Point<Double> newPoint, final AreaPoint after) {
        return insert(new AreaPoint(newPoint), after);
    }

    public AreaPoint insert(final AreaPoint newAreaPoint, final AreaPoint after) {
        // When after is not in the area nothing is added, and the new point is returned either
        // way.
        final int index = points.indexOf(after);
        if (index >= 0) {
            addAreaPoint(index + 1, newAreaPoint);
            return newAreaPoint;
        }
        return newAreaPoint;
    }

    public void moveLastPoint(final Point<Double> point) {
        // Throws IndexOutOfBoundsException on an empty area, since getLastPoint then reads index
        // -1.
        getLastPoint().setPoint(point);
    }

    /**
     * Removes each point that almost equals the point before it, and a last point that almost
     * equals the first, so a drawn area keeps no doubled vertices. Recorded like the other edits.
     */
    public void cleanUpPoints() {
        // Walks from the end so removals don't shift indices still to be checked. Removing the
        // last point makes the one before it last, so that one is also compared with the first.
        // Example: A, B, B2, A2 with B2 near B and A2 near A: A2 goes for matching A, then B2 for
        // matching B, leaving A, B. Index 0 is never removed.
        for (int i = points.size() - 1; i > 0; i--) {
            if (pointsAlmostEqual(points.get(i), points.get(i - 1))
                    || (i == points.size() - 1 && pointsAlmostEqual(points.get(i), points.get(0)))) {
                removeAreaPoint(points.get(i));
            }
        }
    }

    public int getPointCount() {
        return points.size();
    }

    public AreaPoint getLastPoint() {
        return points.get(points.size() - 1);
    }

    public Rectangle<Double> getBounds() {
        // An empty area gives a zero-size rectangle at the origin.
        if (points.isEmpty()) {
            return Rectangle.createFromDiagonal(0.0, 0.0, 0.0, 0.0);
        }

        // The start values are the extremes, so the first point replaces all four.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;

        for (final AreaPoint p : points) {
            final Point<Double> point = p.getPoint();

            minX = Math.min(minX, point.getX());
            maxX = Math.max(maxX, point.getX());
            minY = Math.min(minY, point.getY());
            maxY = Math.max(maxY, point.getY());
        }

        // The last two arguments are the spans: points (1,2) and (4,6) give 1, 2, 3, 4.
        return new Rectangle<Double>(minX, minY, maxX - minX, maxY - minY);
    }

    public boolean contains(final Position position) {
        // The position must lie in the map and inside the polygon; the map check runs first.
        return map.includes(position) && asPolygon().includes(position.getPoint());
    }

    public Position centroid() {
        return map.createPosition(asPolygon().centroid());
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Area<" + map + "; ");
        for (final AreaPoint point : points) {
            sb.append(" " + point);
        }
        sb.append(">");
        return sb.toString();
    }

    /**
     * The point is added first and then recorded; undo removes this very point object wherever it
     * is at that time.
     */
    private void addAreaPoint(final AreaPoint areaPoint) {
        doAddPoint(areaPoint);
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void redo() {
                doAddPoint(areaPoint);
            }

            @Override
            public void undo() {
                doRemovePoint(areaPoint);
            }
        });
    }

    /**
     * Undo removes by the recorded index, not by object, so it relies on the list being back in
     * its state just after this insertion.
     */
    public void addAreaPoint(final int index, final AreaPoint point) {
        doAddPoint(point, index);
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void redo() {
                doAddPoint(point, index);
            }

            @Override
            public void undo() {
                doRemovePoint(index);
            }
        });
    }

    private boolean removeAreaPoint(final AreaPoint areaPoint) {
        final int index = points.indexOf(areaPoint);
        if (index < 0) {
            return false;
        }
        // Recorded before the point is removed. Redo removes at the saved index, and undo
        // reinserts the same object there.
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void redo() {
                doRemovePoint(index);
            }

            @Override
            public void undo() {
                doAddPoint(areaPoint, index);
            }
        });
        doRemovePoint(index);
        return true;
    }

    private void doRemovePoint(final int index) {
        final AreaPoint removedPoint = points.remove(index);
        // Detaching the removed point stops its updates from reaching this area.
        removedPoint.setEventContext(NullEventContext.INSTANCE);
        notifyEventContext();
    }

    private void doAddPoint(final AreaPoint areaPoint, final int index) {
        points.add(index, areaPoint);
        areaPoint.setEventContext(areaPointEventContext);
        notifyEventContext();
    }

    private boolean doAddPoint(final AreaPoint areaPoint) {
        final boolean result = points.add(areaPoint);
        areaPoint.setEventContext(areaPointEventContext);
        notifyEventContext();
        return result;
    }

    private boolean doRemovePoint(final AreaPoint areaPoint) {
        final boolean result = points.remove(areaPoint);
        areaPoint.setEventContext(NullEventContext.INSTANCE);
        notifyEventContext();
        return result;
    }

    public void setEventContext(final EventContext eventContext) {
        // Only one context may be set; a second call throws, whatever context it passes.
        if (!NullEventContext.INSTANCE.equals(this.eventContext)) {
            throw new IllegalStateException("Event context already set.");
        }
        this.eventContext = eventContext;
    }

    private void notifyEventContext() {
        eventContext.partUpdated();
    }

    public double areaInSquareMetres() {
        final double areaInImageCoordinates = asPolygon().area();

        return toAreaInSquareMetres(areaInImageCoordinates, map.getScale());
    }

    public static double toAreaInSquareMetres(double areaInImageCoordinates, Scale scale) {
        // Divides by the square of pixels per metre: 400 square pixels at 10 pixels per metre give
        // 400 / 100 = 4 square metres.
        return areaInImageCoordinates / Math.pow(scale.toPixelsPerMeter(), 2);
    }

    public Shape asAwtShape(final ScaleTransform transform) {

        final GeneralPath path = new GeneralPath();

        final Iterator<AreaPoint> pointIterator = areaPointIterator();
        // An empty area gives an empty path. Otherwise the path moves to the first point, draws
        // lines through the rest and closes back to the start.
        if (pointIterator.hasNext()) {
            final Point<Double> start = getNext(pointIterator, transform);
            path.moveTo(start.getX().doubleValue(), start.getY().doubleValue());
            while (pointIterator.hasNext()) {
                final Point<Double> point = getNext(pointIterator, transform);
                path.lineTo(point.getX().doubleValue(), point.getY().doubleValue());
            }

            path.closePath();
        }

        return path;
    }

    private Point<Double> getNext(final Iterator<AreaPoint> pointIterator, final ScaleTransform transform) {
        final AreaPoint areaPoint = pointIterator.next();
        // Without a transform, the stored coordinates are used unchanged.
        if (transform != null) {
            return transform.transform(areaPoint.getPoint());
        }
        return areaPoint.getPoint();
    }

    public Area copy() {
        // Coordinates are copied into new Point objects, so the copy has its own AreaPoints. It
        // shares the map, starts with NullEventContext, and building it records a setPolygon step
        // in the current atomic operation.
        final List<Point<Double>> listOfPoints = areaPoints().map(point -> new Point<>(point.getPoint().getX(), point.getPoint().getY())).collect(Collectors.toList());
        final Polygon polygon = new Polygon(listOfPoints);
        Area copy = new Area(getMap(), polygon);
        return copy;
    }

    public List<AreaPoint> getPoints() {
        // A read-only view that reflects later changes to the area.
        return Collections.unmodifiableList(points);
    }

    public LineSegment getClosingLineSegment() {
        return AreaPoint.getClosingLineSegment(points);
    }

    public boolean isSimilar(final Area other) {
        if (!getMap().isSimilar(other.getMap())) {
            return false;
        }

        // Points are compared without regard to order: with equal counts, each point of this area
        // must be almost equal to some point of the other.
        if (areaPoints().count() != other.getPoints().size()) {
            return false;
        }

        if (!areaPoints().allMatch(p -> other.areaPoints().anyMatch(op -> pointsAlmostEqual(p, op)))) {
            return false;
        }

        return true;
    }

    private static boolean pointsAlmostEqual(final AreaPoint p1, final AreaPoint p2) {
        return Math.abs(p1.getX() - p2.getX()) < EPSILON && Math.abs(p1.getY() - p2.getY()) < EPSILON;
    }

}
