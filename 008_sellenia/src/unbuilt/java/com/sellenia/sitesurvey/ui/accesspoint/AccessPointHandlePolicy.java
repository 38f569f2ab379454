/*
 * Supplies handle candidates for composite access points that have a known position and match the
 * caller's specification. Each call builds new candidate objects, collects them in a list and
 * returns an iterator over that list.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AccessPointHandlePolicy extends BaseHandlePolicy {

    private final AccessPointService accessPointService;

    public AccessPointHandlePolicy(AccessPointService ap) {
        if (ap == null) {
            throw new IllegalArgumentException("accessPointService: null");
        }
        accessPointService = ap;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(
            Specification<PointHandleCandidate> spec) {
        List<PointHandleCandidate> candidates = new LinkedList<PointHandleCandidate>();
        for (CompositeAccessPoint compositeAccessPoint : accessPointService.getAllCompositeAccessPoints()) {
            // Access points with an unknown position are skipped before the specification is
            // asked, so it never sees them.
            if (!compositeAccessPoint.getPosition().isUnknown()) {
                AccessPointHandleCandidate candidate = new AccessPointHandleCandidate(accessPointService, compositeAccessPoint);
                if (spec.matches(candidate)) {
                    candidates.add(candidate);
                }
            }
        }
        // The iterator runs over the list filled here, so later changes in the service do not
        // alter what it yields.
        return candidates.iterator();
    }

}
