/*
 * Supplies the wall handle candidates: one point candidate per wall point and one line-segment
 * candidate per wall segment, read from the wall service repositories on every call. Both
 * candidate methods keep only the candidates that match the caller's specification and return an
 * iterator over a list built up front, so later repository changes do not affect an iterator
 * already handed out. allHandles queries both methods with match-all specifications and collects
 * every handle that each candidate creates into one set.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.WallService;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.MatchAllSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;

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
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        List<PointHandleCandidate> wallPointHandleCandidates = new ArrayList<>();

        Iterator<SegmentPoint> segmentPoints = wallService.getWallPointRepository().findAll();
        while (segmentPoints.hasNext()) {
            SegmentPoint segmentPoint = segmentPoints.next();
            // The candidate is built before matching because the specification tests candidates,
            // not raw points.
            PointHandleCandidate wallPointHandleCandidate = new WallPointHandleCandidate(wallService, segmentPoint);
            if (specification.matches(wallPointHandleCandidate)) {
                wallPointHandleCandidates.add(wallPointHandleCandidate);
            }
        }
        return wallPointHandleCandidates.iterator();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> specification) {
        List<LineSegmentHandleCandidate> lineSegmentHandleCandidates = new ArrayList<>();
        // Each segment is wrapped in a WallSegmentHandleCandidate and tested the same way as the
        // points above.
        Iterator<WallSegment> wallSegments = wallService.getWallSegmentRepository().findAll();

        while (wallSegments.hasNext()) {
            WallSegment wallSegment = wallSegments.next();
            LineSegmentHandleCandidate segmentHandleCandidate = new WallSegmentHandleCandidate(wallService, wallSegment);
            if (specification.matches(segmentHandleCandidate)) {
                lineSegmentHandleCandidates.add(segmentHandleCandidate);
            }
        }
        return lineSegmentHandleCandidates.iterator();
    }

    @Override
    public Iterator<Handle> allHandles() {
        // A HashSet keeps handles that are equal by equals and hashCode only once, even if
        // different candidates create them.
        final Set<Handle> allHandles = new HashSet<>();
        for (PointHandleCandidate wallPointHandle : Elements.of(this.pointHandleCandidates(new MatchAllSpecification<PointHandleCandidate>())))
            for (Handle handle : Elements.of(wallPointHandle.createHandles()))
                allHandles.add(handle);
        // Segment handles are added after point handles, but the set gives no defined iteration
        // order.
        for (LineSegmentHandleCandidate wallSegmentHandle : Elements.of(this.lineSegmentHandleCandidates(new MatchAllSpecification<LineSegmentHandleCandidate>())))
            for (Handle handle : Elements.of(wallSegmentHandle.createHandles()))
                allHandles.add(handle);
        return allHandles.iterator();
    }
}
