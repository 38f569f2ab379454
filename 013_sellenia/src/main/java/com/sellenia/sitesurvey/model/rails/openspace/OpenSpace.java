/*
 * Wraps a map area polygon as an entity and reports any edit to that area as a property change of
 * this open space. It finds where a rail segment crosses the polygon's edges and cuts the segment
 * at those crossings, nearest-first from P1. It exposes the area's points and edges as
 * OpenSpacePoint and OpenSpaceSegment views bound to this instance, and it checks whether removing
 * points would leave the polygon with fewer than three.
 */
package com.sellenia.sitesurvey.model.rails.openspace;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Rectangle;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OpenSpace extends ContextAwareBaseEntity<OpenSpace> {

    private final Area area;

    public OpenSpace(Area area) {
        this(new ID(), area);
    }

    public OpenSpace(ID id, Area area) {
        super(id);
        // An open space cannot exist without an area; a null area is rejected before the event
        // wiring below would dereference it.
        if (area == null) {
            throw new IllegalArgumentException("area: null");
        }
        this.area = area;
        // Part updates on the area are forwarded to this entity's context with this open space as
        // the changed object, so the context must be available by the time the area reports a
        // change.
        this.area.setEventContext(new EventContext() {
            @Override
            public void partUpdated() {
                OpenSpace.this.getContext().propertyChanged(OpenSpace.this);
            }
        });
    }

    public Area getArea() {
        return area;
    }

    public boolean hasMap(Map map) {
        return area.getMap().equals(map);
    }

    public Iterator<RailSegmentIntersection> calculateIntersections(RailSegment railSegment) {
        List<RailSegmentIntersection> result = new LinkedList<>();
        // Every polygon edge is tested in the polygon's own edge order. Crossings that fall on an
        // end point of either segment come back null and are skipped. A rail segment spanning two
        // maps makes asLineSegment throw.
        Iterator<LineSegment> segmentIter = area.asPolygon().lineSegmentIterator();
        for (LineSegment segment : Elements.of(segmentIter)) {
            Point<Double> intersection = railSegment.intersection(segment);
            if (intersection != null) {
                result.add(new RailSegmentIntersection(intersection));
            }
        }
        return result.iterator();
    }

    public Iterator<RailSegment> cut(RailSegment railSegment) {
        List<RailSegmentIntersection> intersections = new ArrayList<>();
        for (RailSegmentIntersection intersection : Elements
                .of(calculateIntersections(railSegment))) {
            intersections.add(intersection);
        }
        // Sorting by distance from P1 puts the crossing nearest P1 first, which the cut below
        // depends on.
        Collections.sort(intersections,
                createDistanceToP1OfRailSegmentComparator(railSegment));
        List<RailSegment> result = new ArrayList<>();
        Iterator<RailSegmentIntersection> intersectionIter = intersections.iterator();
        // With no crossings the result is empty rather than the uncut segment. With one crossing
        // only the P1 piece is returned.
        if (intersectionIter.hasNext()) {
            RailSegmentIntersection intersection = intersectionIter.next();
            // The cut point becomes a new rail point with a new ID on P1's map.
            result.add(new RailSegment(railSegment.getP1(),
                    railSegment.getP1().createRailPointOnSameMap(intersection.getPoint())));
        }
        // The P2 piece starts at the second-nearest crossing, and any further crossings are not
        // used. Example: a segment from (0,0) to (10,0) crossing at x = 2, 5 and 8 yields
        // (0,0)-(2,0) and (5,0)-(10,0).
        if (intersectionIter.hasNext()) {
            RailSegmentIntersection intersection = intersectionIter.next();
            result.add(new RailSegment(railSegment.getP2().createRailPointOnSameMap(intersection.getPoint()),
                    railSegment.getP2()));
        }
        return result.iterator();
    }

    private Comparator<RailSegmentIntersection> createDistanceToP1OfRailSegmentComparator(
            final RailSegment railSegment) {
        return new Comparator<RailSegmentIntersection>() {
            @Override
            public int compare(RailSegmentIntersection o1, RailSegmentIntersection o2) {
                // Both distances are measured from P1's current coordinates, so the order is
                // ascending distance along the segment from P1.
                Double d1 = railSegment.getP1().getPosition().getPoint().distance(o1.getPoint());
                Double d2 = railSegment.getP1().getPosition().getPoint().distance(o2.getPoint());
                return d1.compareTo(d2);
            }
        };
    }

    public Iterator<OpenSpacePoint> openSpacePointIterator() {
        // The transformation is lazy: each area point is wrapped as it is reached, so every pass
        // creates fresh OpenSpacePoint objects.
        Transformer<AreaPoint, OpenSpacePoint> transformer = new Transformer<AreaPoint, OpenSpacePoint>() {
            @Override
            public OpenSpacePoint transform(AreaPoint o) {
                return new OpenSpacePoint(OpenSpace.this, o);
            }
        };
        return new TransformingIterator<>(getArea().areaPointIterator(), transformer);
    }

    public OpenSpacePoint getPoint(int index) {
        // The index goes straight to the area, which sets the valid range.
        return new OpenSpacePoint(this, getArea().getPoint(index));
    }

    public Iterator<OpenSpaceSegment> openSpaceSegmentIterator() {
        Transformer<AreaSegment, OpenSpaceSegment> transformer = new Transformer<AreaSegment, OpenSpaceSegment>() {
            @Override
            public OpenSpaceSegment transform(AreaSegment source) {
                return new OpenSpaceSegment(OpenSpace.this, source);
            }
        };
        return new TransformingIterator<>(getArea().areaSegmentIterator(), transformer);
    }

    public Map getMap() {
        return area.getMap();
    }

    public boolean isOnSameMapWith(OpenSpace other) {
        // The map check is delegated to the other space, comparing its map with this one.
        return other.hasMap(area.getMap());
    }

    public Rectangle<Double> getBounds() {
        return area.getBounds();
    }

    public boolean contains(OpenSpaceSegment segment) {
        // Whether a segment belongs here is decided by the segment, not by scanning this space's
        // edges.
        return segment.belongsTo(this);
    }

    public OpenSpaceSegment findNearestSegment(Position position) {
        // NearestOpenSpaceSegment picks among this space's own edges only.
        return CollectionUtils.gather(openSpaceSegmentIterator(),
                new NearestOpenSpaceSegment(position));
    }

    /**
     * Counts only the removed points whose open space equals this one, and a point listed twice is
     * counted twice. Example: with 4 points and 2 of its own removed, 2 remain, which is fewer
     * than 3, so the result is true.
     */
    public boolean isImperfectAfter(List<OpenSpacePoint> removedOpenSpacePoints) {
        int removedPointCount = 0;
        for (OpenSpacePoint point : removedOpenSpacePoints) {
            if (point.getOpenSpace().equals(this)) {
                removedPointCount++;
            }
        }
        return getArea().getPointCount() - removedPointCount < 3;
    }

    /**
     * Appends to the caller's list without clearing it, so segments from several spaces can be
     * gathered into one list.
     */
    public void collectAllSegments(List<OpenSpaceSegment> results) {
        Iterator<OpenSpaceSegment> iter = openSpaceSegmentIterator();
        while (iter.hasNext()) {
            results.add(iter.next());
        }
    }

    public OpenSpace copyOnMap(Map map) {
        // The copy gets a new ID and a new area on the given map built from this polygon.
        return new OpenSpace(new Area(map, area.asPolygon()));
    }

    @Override
    public String toString() {
        return area.toString();
    }

    @Override
    public OpenSpace copy() {
        // The copy has a new ID and a copied area, so it is a separate entity whose events go
        // through its own context.
        return new OpenSpace(getArea().copy());
    }
}
