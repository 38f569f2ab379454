/*
 * Supplies the handle system with selectable candidates for cables. Each cable point becomes a
 * point candidate and each cable segment becomes a line-segment candidate, and the caller's
 * specification decides which of them to return. Both methods scan the whole repository on every
 * call and wrap each element in a new candidate object.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.accesspoint.CableService;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CableHandlePolicy extends BaseHandlePolicy {
    private final CableService cableService;
    private final HandleSystem handleSystem;

    public CableHandlePolicy(CableService cableService, HandleSystem handleSystem) {
        this.cableService = cableService;
        this.handleSystem = handleSystem;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> pointHandleCandidateSpecification) {
        // Candidates are collected into a new list before iterating, so the returned iterator is a
        // snapshot of the matches and does not read the repository after this call.
        List<PointHandleCandidate> pointHandleCandidates = new ArrayList<>();
        Iterator<SegmentPoint> iterator = cableService.getCablePointRepository().findAll();
        while (iterator.hasNext()) {
            SegmentPoint cablePoint = iterator.next();
            CablePointHandleCandidate candidate = new CablePointHandleCandidate(cableService, cablePoint, handleSystem);
            if (pointHandleCandidateSpecification.matches(candidate)) {
                pointHandleCandidates.add(candidate);
            }
        }
        return pointHandleCandidates.iterator();
    }

    @Override
    public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> lineSegmentHandleCandidateSpecification) {
        // Same approach as for points: every segment in the repository is wrapped and tested, so
        // the cost grows with the total number of segments, not with the number of matches.
        List<LineSegmentHandleCandidate> lineSegmentHandleCandidates = new ArrayList<>();
        Iterator<CableSegment> iterator = cableService.getCableSegmentRepository().findAll();
        while (iterator.hasNext()) {
            CableSegment cableSegment = iterator.next();
            CableSegmentHandleCandidate candidate = new CableSegmentHandleCandidate(cableService, cableSegment, handleSystem);
            if (lineSegmentHandleCandidateSpecification.matches(candidate)) {
                lineSegmentHandleCandidates.add(candidate);
            }
        }
        return lineSegmentHandleCandidates.iterator();
    }

}
