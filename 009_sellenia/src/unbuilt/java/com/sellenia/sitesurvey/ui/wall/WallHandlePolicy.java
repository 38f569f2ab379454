/*
 * Exposes wall geometry to the handle framework. Every segment point and every wall segment from
 * the wall service is wrapped in a fresh candidate, filtered by the caller's specification, and
 * returned as an iterator over a new list. allHandles then asks each candidate for its handles,
 * using match-all filters, and gathers the results into a set.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.MatchAllSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.support.WallService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WallHandlePolicy extends BaseHandlePolicy {

    private final WallService wallService;

    public WallHandlePolicy(WallService wallService) {
        this.wallService = wallService;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> filter) {
        // Each candidate is built before filtering because the specification tests candidates, not
        // raw points. The list is filled eagerly, so the iterator reflects the points that existed
        // at call time.
        List<PointHandleCandidate> filteredCandidates = new ArrayList<>();
        for (Iterator<SegmentPoint> it = this.wallService.getSegmentPoints().findAll(); it.hasNext(); ) {
            SegmentPoint point = it.next();
            WallPointHandleCandidate candidate = new WallPointHandleCandidate(this.wallService, point);
            if (filter.matches(candidate)) {
                filteredCandidates.add(candidate);
            }
        }
        return filteredCandidates.iterator();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> filter) {
        // The same eager wrap-then-filter pass, run over every wall segment.
        List<LineSegmentHandleCandidate> filteredCandidates = new ArrayList<>();
        for (Iterator<WallSegment> it = this.wallService.getWallSegments().findAll(); it.hasNext(); ) {
            WallSegment wallSegment = it.next();
            WallSegmentHandleCandidate candidate = new WallSegmentHandleCandidate(this.wallService, wallSegment);
            if (filter.matches(candidate)) {
                filteredCandidates.add(candidate);
            }
        }
        return filteredCandidates.iterator();
    }

    @Override
    public Iterator<Handle> allHandles() {
        // A HashSet drops handles that are equal under their equals method, such as the same
        // handle produced by both a point candidate and a segment candidate; the order of
        // iteration is not defined.
        Set<Handle> allHandles = new HashSet<>();
        for (Iterator<PointHandleCandidate> it = Elements.of(pointHandleCandidates(new MatchAllSpecification<>())).iterator(); it.hasNext(); ) {
            PointHandleCandidate candidate = it.next();
            for (Handle handle : Elements.of(candidate.createHandles())) {
                allHandles.add(handle);
            }
        }
        for (Iterator<LineSegmentHandleCandidate> it = Elements.of(lineSegmentHandleCandidates(new MatchAllSpecification<>())).iterator(); it.hasNext(); ) {
            LineSegmentHandleCandidate candidate = it.next();
            for (Handle handle : Elements.of(candidate.createHandles())) {
                allHandles.add(handle);
            }
        }
        return allHandles.iterator();
    }

}
