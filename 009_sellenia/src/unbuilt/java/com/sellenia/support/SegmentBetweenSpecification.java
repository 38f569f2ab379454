/*
 * Selects cable segments that have both given points; endpoint order does not matter, so a segment
 * from p2 to p1 also matches.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;

class SegmentBetweenSpecification implements Specification<CableSegment> {

    final SegmentPoint p1;
    final SegmentPoint p2;

    SegmentBetweenSpecification(CableNetworkEditor context, SegmentPoint p1, SegmentPoint p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public boolean matches(CableSegment segment) {
        return connects((CableSegment) segment);
    }

    public boolean connects(CableSegment segment) {
        // If p1 and p2 are the same point, any segment containing that point matches.
        return segment.hasPoint(p1) && segment.hasPoint(p2);
    }

}
