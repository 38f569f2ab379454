/*
 * Finds the map handles a user is pointing at, either by a specification over every handle from
 * the HandleSource or by a map position. A position search tries four kinds of candidate in turn:
 * points, line segments, polylines and then polygons. The first kind that yields a hit decides the
 * result. For points and lines, only the candidate nearest the position is tested against a pick
 * distance. That distance starts at INITIAL_THRESHOLD and is recomputed, capped at MAX_THRESHOLD,
 * each time the ScaleTransform reports a change, so picking tolerance follows the zoom.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.ui.accesspoint.AntennaHandle;
import com.sellenia.sitesurvey.ui.wall.WallSegmentHandle;
import com.sellenia.survey.model.map.Position;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DefaultHandleFinder implements HandleFinder {

    /**
     * Base pick distance that is passed through the transform. The result is capped by
     * MAX_THRESHOLD, so very large scale factors cannot make the hit area grow without bound.
     */
    private static final double INITIAL_THRESHOLD = 5;
    private static final double MAX_THRESHOLD = 17;
    private final ScaleTransform transform;
    private final HandleSource source;
    /**
     * Current pick distance read by the point, line and polyline stages. It is rewritten only by
     * the transform listener.
     */
    private double threshold;

    public DefaultHandleFinder(HandleSource source, ScaleTransform transform) {
        this.source = source;
        this.transform = transform;
        this.threshold = INITIAL_THRESHOLD;
        // Until the transform first fires, threshold keeps the unscaled value 5. After that, every
        // scale change recomputes it through scaleThreshold.
        transform.addListener(() -> threshold = scaleThreshold());
    }

    private double scaleThreshold() {
        // Example: if the transform maps 5 to 2.5, the threshold is 2.5; if it maps 5 to 40,
        // min(40, 17) gives 17.
        return Math.min(transform.transform(INITIAL_THRESHOLD), MAX_THRESHOLD);
    }

    @Override
    public Iterator<Handle> find(Specification<Handle> specification) {
        // A HashSet, so a wall point handle reached through several matching segments, or also
        // matched directly, appears only once.
        Set<Handle> result = new HashSet<>();
        for (Handle handle : Elements.of(source.findAll())) {
            if (specification.matches(handle)) {
                if (handle instanceof WallSegmentHandle) {
                    // A matching wall segment pulls in all its associated wall point handles,
                    // whether or not those point handles match the specification themselves.
                    result.addAll(((WallSegmentHandle) handle).associatedWallPointHandles().collect(Collectors.toList()));
                }

                if(handle instanceof AntennaHandle) {
                    // Antenna handles are left out of specification searches.
                    continue;
                }

                result.add(handle);
            }
        }

        return result.iterator();
    }

    @Override
    public Iterator<Handle> find(Position position) {
        // The stages run from most specific to least. A point near a line wins over that line, and
        // a polygon is returned only when no point, line or polyline is within the threshold.
        Iterator<Handle> result;

        Specification<PointHandleCandidate> pointSpecification = new PointInMapSpecification(position.getMap());
        result = findPointLikeHandle(position, pointSpecification);
        if (result.hasNext())
            return result;

        Specification<LineSegmentHandleCandidate> lineSpecification = new MapLineSpecification(position.getMap());
        result = findLineLikeHandle(position, lineSpecification);
        if (result.hasNext())
            return result;

        Specification<PolyLineHandleCandidate> polylineSpecification = new MapPolyLineSpecification(position.getMap());
        result = findPolyLineLikeHandles(position, polylineSpecification);
        if (result.hasNext())
            return result;

        // Unlike the earlier stages, this one matches by containment of the position, not by
        // distance, so the threshold plays no part.
        Specification<PolygonHandleCandidate> polygonSpecification = new PointInAreaSpecification(position);
        result = findPolygonLikeHandles(polygonSpecification);
        if (result.hasNext())
            return result;

        return Collections.emptyIterator();
    }

    private Iterator<Handle> findPolygonLikeHandles(Specification<PolygonHandleCandidate> polygonSpecification) {
        Iterator<PolygonHandleCandidate> polygonCandidates = source.getPolicy().polygonHandleCandidates(polygonSpecification);

        // When several polygons contain the position, only the first candidate the policy returns
        // is used.
        if (polygonCandidates.hasNext()) {
            PolygonHandleCandidate candidate = polygonCandidates.next();
            return createResult(candidate);
        }
        return Collections.emptyIterator();
    }

    private Iterator<Handle> findPolyLineLikeHandles(Position position, Specification<PolyLineHandleCandidate> polyLineSpecification) {
        Iterator<PolyLineHandleCandidate> polyLineCandidates= source.getPolicy().polyLineHandleCandidates(polyLineSpecification);

        if (polyLineCandidates.hasNext()) {
            PolyLineHandleCandidate polyLineCandidate = findNearestPolyLineCandidate(position, polyLineCandidates);
            // Only the single nearest polyline is checked against the threshold. If it is too far,
            // this stage yields nothing and find moves on to polygons.
            if (polyLineCandidate.isWithinDistance(position, transform, threshold)) {
                return createResult(polyLineCandidate);
            }
        }
        return Collections.emptyIterator();
    }

    private PolyLineHandleCandidate findNearestPolyLineCandidate(Position position, Iterator<PolyLineHandleCandidate> polyLineCandidates) {
        // Precondition: the iterator has at least one element, which every caller checks with
        // hasNext before calling.
        PolyLineHandleCandidate nearestPolyLineCandidate = polyLineCandidates.next();

        while (polyLineCandidates.hasNext())  {
            PolyLineHandleCandidate currentPolyLineCandidate = polyLineCandidates.next();
            // The current best is replaced only when isCloserToPositionThan returns true, so among
            // candidates it does not rank as closer the earlier one is kept.
            if (currentPolyLineCandidate.isCloserToPositionThan(position, nearestPolyLineCandidate)) {
                nearestPolyLineCandidate = currentPolyLineCandidate;
            }
        }

        return nearestPolyLineCandidate;
    }

    private Iterator<Handle> findLineLikeHandle(Position position, Specification<LineSegmentHandleCandidate> lineSpecification) {
        Iterator<LineSegmentHandleCandidate> lineCandidates = source.getPolicy().lineSegmentHandleCandidates(lineSpecification);

        if (lineCandidates.hasNext()) {
            LineSegmentHandleCandidate lineSegmentCandidate = findNearestLineSegmentCandidate(position, lineCandidates);
            if (lineSegmentCandidate.isWithinDistance(position, transform, threshold)) {
                return createResult(lineSegmentCandidate);
            }
        }
        return Collections.emptyIterator();
    }

    /**
     * Copies the candidate's handles into a new list, so the returned iterator does not depend on
     * the candidate's own iteration.
     */
    private Iterator<Handle> createResult(HandleCandidate candidate) {
        LinkedList<Handle> result = new LinkedList<>();

        for (Handle handle : Elements.of(candidate.createHandles())) {
            result.add(handle);
        }

        return result.iterator();
    }

    private LineSegmentHandleCandidate findNearestLineSegmentCandidate(Position position, Iterator<LineSegmentHandleCandidate> lineCandidates) {
        LineSegmentHandleCandidate nearestLineSegment = lineCandidates.next();

        while (lineCandidates.hasNext()) {
            LineSegmentHandleCandidate currentLineSegmentCandidate = lineCandidates.next();
            if (currentLineSegmentCandidate.isCloserToPositionThan(position, nearestLineSegment)) {
                nearestLineSegment = currentLineSegmentCandidate;
            }
        }
        return nearestLineSegment;
    }

    private Iterator<Handle> findPointLikeHandle(Position position, Specification<PointHandleCandidate> pointSpecification) {

        Iterator<PointHandleCandidate> pointCandidates = source.getPolicy().pointHandleCandidates(pointSpecification);
        if (pointCandidates.hasNext()) {
            PointHandleCandidate pointCandidate = findNearestPointHandleCandidate(position, pointCandidates);
            // Point candidates take the threshold before the transform, while the line and
            // polyline checks take the transform first.
            if (pointCandidate.isWithinDistance(position, threshold, transform)) {
                return createResult(pointCandidate);
            }
        }
        return Collections.emptyIterator();
    }

    /**
     * Precondition: pointCandidates1 must not be empty, because the first element is taken without
     * a hasNext check.
     */
    private PointHandleCandidate findNearestPointHandleCandidate(Position position, Iterator<PointHandleCandidate> pointCandidates1) {
        PointHandleCandidate nearestPoint = pointCandidates1.next();

        while (pointCandidates1.hasNext()) {
            PointHandleCandidate currentPointCandidate = pointCandidates1.next();
            if (currentPointCandidate.isCloserToPointThan(position, nearestPoint)) {
                nearestPoint = currentPointCandidate;
            }
        }
        return nearestPoint;
    }
}
