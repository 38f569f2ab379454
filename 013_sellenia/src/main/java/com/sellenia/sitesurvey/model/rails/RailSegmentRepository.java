/*
 * Stores rail segments and answers geometric and connectivity queries over them. It finds where a
 * proposed segment crosses stored ones, whether two rail points are joined, which segments touch a
 * point, a point's neighbours, and the segment nearest a position. The list-returning queries scan
 * the whole stream and copy their matches into a list before returning an iterator, so later
 * repository changes do not show up in an iterator already handed out.
 */
package com.sellenia.sitesurvey.model.rails;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.UndoableBaseValueRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class RailSegmentRepository extends UndoableBaseValueRepository<RailSegment> {

    public Iterator<Position> findIntersections(final Position p1, final Position p2) {
        // Positions on different maps share no coordinate space, so the query ends here with an
        // empty iterator and no segment is built.
        if (!p1.hasSameMap(p2)) {
            return Collections.<Position> emptyList().iterator();
        }
        // The probe segment wraps both positions in fresh rail points with new IDs and is used
        // only for the geometry below.
        final RailSegment newRailSegment = new RailSegment(new RailPoint(p1), new RailPoint(p2));
        // The filter drops stored segments on other maps and crossings at any end point, so every
        // mapped intersection is non-null; each point is placed on p1's map.
        return stream().filter(each -> newRailSegment.intersectionExists(each))
                .map(l -> p1.createPositionOnSameMap(newRailSegment.intersection(l)))
                .collect(Collectors.toList()).iterator();
    }

    public boolean containsRailSegment(RailPoint railPoint1, RailPoint railPoint2) {
        // connects accepts either orientation, so asking for (a, b) also finds a segment stored as
        // b to a.
        return stream().anyMatch(each -> {
            return each.connects(railPoint1, railPoint2);
        });
    }

    public Iterator<RailSegment> findAllByRailPoint(RailPoint railPoint) {
        return stream().filter(each -> each.connectsTo(railPoint)).collect(Collectors.toList())
                .iterator();
    }

    public Iterator<RailPoint> findAdjacentRailPoints(RailPoint railPoint) {
        List<RailPoint> results = new ArrayList<>();
        // Each segment ending at railPoint adds its other end, so a neighbour joined by two stored
        // segments appears twice, and a segment whose two ends both equal railPoint adds railPoint
        // itself twice.
        stream().forEach(each -> {
            if (each.getP1().equals(railPoint)) {
                results.add(each.getP2());
            }
            if (each.getP2().equals(railPoint)) {
                results.add(each.getP1());
            }
        });
        return results.iterator();
    }

    public RailSegment findNearestRailSegment(Position position) {
        // Only segments on the position's own map are candidates; NearestRailSegment picks among
        // them.
        Iterator<RailSegment> iter = findAll(
                new RailSegmentByMapSpecification(position.getMap()));
        return CollectionUtils.gather(iter, new NearestRailSegment(position));
    }

    public boolean containsSegmentWithRailPoint(RailPoint railPoint) {
        // True as soon as one segment has railPoint as either end.
        return findAllByRailPoint(railPoint).hasNext();
    }

}
