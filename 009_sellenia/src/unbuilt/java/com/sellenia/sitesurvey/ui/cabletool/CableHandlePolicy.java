/*
 * Supplies handle candidates for cables. On each call it scans every cable point, or every cable
 * segment, in the cable service's repositories. It wraps each one in a point or segment candidate
 * bound to the shared handle system and keeps those the caller's filter accepts. The whole result
 * is collected into a list before an iterator is returned, so which candidates are in it is fixed
 * at call time.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.commons.specification.Specification;
import com.sellenia.core.CableService;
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
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> filter) {

        List<PointHandleCandidate> candidates = new ArrayList<>();

        Iterator<SegmentPoint> segmentPoints = cableService.getCablePointRepository().findAll();
        while (segmentPoints.hasNext()) {
            SegmentPoint segmentPoint = segmentPoints.next();
            // A fresh candidate object is built per point on every call, so matching against
            // earlier candidates relies on the candidate's equals rather than identity.
            CablePointHandleCandidate candidate = new CablePointHandleCandidate(cableService, segmentPoint, handleSystem);
            if (filter.matches(candidate)) {
                candidates.add(candidate);
            }
        }

        return candidates.iterator();
    }

   @Override
   public Iterator<LineSegmentHandleCandidate> lineSegmentHandleCandidates(Specification<LineSegmentHandleCandidate> filter) {
      
      List<LineSegmentHandleCandidate> candidates = new ArrayList<>();
      
      Iterator<CableSegment> cableSegments = cableService.getCableSegmentRepository().findAll();

      while (cableSegments.hasNext()) {
         CableSegment cableSegment = cableSegments.next();
         // Segments go through the same wrap-then-filter pass, producing
         // CableSegmentHandleCandidate objects bound to the same service and handle system.
         CableSegmentHandleCandidate candidate = new CableSegmentHandleCandidate(cableService, cableSegment, handleSystem);
         if (filter.matches(candidate)) {
            candidates.add(candidate);
         }
      }
      
      return candidates.iterator();
   }
}
