/*
 * Finds the handles to work on, either by a specification or by a map position, drawing everything
 * from one handle source and its policy. For a position it tries point, line-segment, polyline and
 * polygon candidates in that order, and returns the handles of the first kind that gives a hit. So
 * a nearby point beats an underlying line or area. Point, segment and polyline hits must pass a
 * distance check using the threshold and the scale transform. The polygon stage takes the first
 * candidate its specification yields, with no distance check.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.ui.accesspoint.AntennaHandle;
import com.sellenia.sitesurvey.ui.wall.WallSegmentHandle;
import com.sellenia.survey.model.map.Position;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DefaultHandleFinder implements HandleFinder {

    /**
     * Used when no threshold is given. The same value serves the point, segment and polyline
     * checks.
     */
    private static final double DEFAULT_THRESHOLD = 5.0;

    private final ScaleTransform transform;
    private final double threshold;
    private final HandleSource source;

    public DefaultHandleFinder(HandleSource source, ScaleTransform transform) {
        this(source, transform, DEFAULT_THRESHOLD);
    }

    public DefaultHandleFinder(HandleSource source, ScaleTransform transform, double threshold) {
        this.source = source;
        this.transform = transform;
        this.threshold = threshold;
    }

    @Override
    public Iterator<Handle> find(Specification<Handle> specification) {
        // A set holds a wall point handle only once, even when it is reached both directly and
        // through a matching segment, as judged by its equals. The returned order therefore does
        // not follow the source order.
        Set<Handle> result = new HashSet<>();
        for (Handle handle : Elements.of(source.findAll())) {
            if (specification.matches(handle)) {
                // A matching wall segment also brings in its associated wall point handles, even
                // if those did not match the specification themselves.
                if(handle instanceof WallSegmentHandle) {
                    // Add the wall point handles associated with wall segments:
                    result.addAll(((WallSegmentHandle) handle).associatedWallPointHandles().collect(Collectors.toList()));
                }
                // Do not include AntennaHandles:
                if(handle instanceof AntennaHandle) continue;
                result.add(handle);
            }
        }
        return result.iterator();
    }

    @Override
    public Iterator<Handle> find(Position position) {
        Specification<PointHandleCandidate> pointSpec = new PointInMapSpecification(position.getMap());
        Iterator<Handle> result = findPointLikeHandle(position, pointSpec);
        // An empty iterator from a stage means no hit, and the next, broader kind is tried.
        if (result.hasNext()) return result;

        Specification<LineSegmentHandleCandidate> lineSpec = new MapLineSpecification(position.getMap());
        result = findLineLikeHandle(position, lineSpec);
        if (result.hasNext()) return result;

        Specification<PolyLineHandleCandidate> polyLineSpec = new MapPolyLineSpecification(position.getMap());
        result = findPolyLineLikeHandles(position, polyLineSpec);
        if (result.hasNext()) return result;

        // Unlike the earlier stages, this specification is built from the position itself rather
        // than its map, and findPolygonLikeHandles takes no position or threshold.
        Specification<PolygonHandleCandidate> polygonSpec = new PointInAreaSpecification(position);
        result = findPolygonLikeHandles(polygonSpec);
        if (result.hasNext()) return result;

        return CollectionUtils.emptyIterator();
    }

    private Iterator<Handle> findPolygonLikeHandles(Specification<PolygonHandleCandidate> polygonSpec) {
        Iterator<Handle> result = CollectionUtils.emptyIterator();
        // Only the first candidate is used. When the policy is a CompositeHandlePolicy, it is the
        // single smallest-area polygon.
        Iterator<PolygonHandleCandidate> candidates = source.getPolicy().polygonHandleCandidates(polygonSpec);
        if (candidates.hasNext()) {
            PolygonHandleCandidate candidate = candidates.next();
            return createResult(candidate);
        }
        return result;
    }

    private Iterator<Handle> findPolyLineLikeHandles(Position position, Specification<PolyLineHandleCandidate> polyLineSpec) {
        Iterator<Handle> result = CollectionUtils.emptyIterator();
        Iterator<PolyLineHandleCandidate> candidates = source.getPolicy().polyLineHandleCandidates(polyLineSpec);
        if (candidates.hasNext()) {
            PolyLineHandleCandidate nearestCandidate = findNearestPolyLineCandidate(position, candidates);
            // Only the nearest candidate is tested against the threshold. If it is too far away,
            // no other polyline is tried and this stage yields nothing.
            if (nearestCandidate.isWithinDistance(position, transform, threshold)) {
                return createResult(nearestCandidate);
            }
        }
        return result;
    }

    private PolyLineHandleCandidate findNearestPolyLineCandidate(Position position, Iterator<PolyLineHandleCandidate> candidates) {
        // The caller has already checked hasNext, so at least one element exists. The first
        // candidate seeds the search and a later one replaces it only when isCloserToPositionThan
        // says so.
        PolyLineHandleCandidate result = candidates.next();
        while (candidates.hasNext()) {
            PolyLineHandleCandidate candidate = candidates.next();
            if (candidate.isCloserToPositionThan(position, result)) {
                result = candidate;
            }
        }
        return result;
    }
    
    private Iterator<Handle> findLineLikeHandle(Position position, Specification<LineSegmentHandleCandidate> lineSpec) {
        Iterator<Handle> result = CollectionUtils.emptyIterator();
        Iterator<LineSegmentHandleCandidate> candidates = source.getPolicy().lineSegmentHandleCandidates(lineSpec);

        if (candidates.hasNext()) {
            LineSegmentHandleCandidate nearestCandidate = findNearestLineSegmentCandidate(position, candidates);
            if (nearestCandidate.isWithinDistance(position, transform, threshold)) {
                return createResult(nearestCandidate);
            }
        }
        return result;
    }

    /**
     * Copies the candidate's handles into a new list, so the caller gets its own iterator, which
     * is empty if the candidate creates no handles.
     */
    private Iterator<Handle> createResult(HandleCandidate candidate) {
        List<Handle> result = new LinkedList<>();
        for (Handle handle : Elements.of(candidate.createHandles())) {
            result.add(handle);
        }
        return result.iterator();
    }

    private LineSegmentHandleCandidate findNearestLineSegmentCandidate(
            Position position,
            Iterator<LineSegmentHandleCandidate> candidates) {
        LineSegmentHandleCandidate result = candidates.next();
        while (candidates.hasNext()) {
            LineSegmentHandleCandidate candidate = candidates.next();
            if (candidate.isCloserToPositionThan(position, result)) {
                result = candidate;
            }
        }
        return result;
    }

    private Iterator<Handle> findPointLikeHandle(Position position,
            Specification<PointHandleCandidate> specification) {

        Iterator<Handle> result = CollectionUtils.emptyIterator();
        Iterator<PointHandleCandidate> candidates = source.getPolicy().pointHandleCandidates(specification);

        if (candidates.hasNext()) {
            PointHandleCandidate nearestCandidate = findNearestPointHandleCandidate(position, candidates);
            // The argument order here is threshold and then transform, the reverse of the segment
            // and polyline checks.
            if (nearestCandidate.isWithinDistance(position, threshold, transform)) {
                return createResult(nearestCandidate);
            }
        }
        return result;
    }

    private PointHandleCandidate findNearestPointHandleCandidate(Position position,
            Iterator<PointHandleCandidate> candidates) {
        // Same nearest-candidate search as for segments and polylines, but points are compared
        // with isCloserToPointThan.
        PointHandleCandidate result = candidates.next();
        while (candidates.hasNext()) {
            PointHandleCandidate candidate = candidates.next();
            if (candidate.isCloserToPointThan(position, result)) {
                result = candidate;
            }
        }
        return result;
    }

}
