/*
 * Matches cable segments that contain both given points. Each point is checked on its own with
 * hasPoint, so the order of p1 and p2 does not matter. If the same point is passed twice, any
 * segment holding that point matches.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;

class SegmentPairSpecification implements Specification<CableSegment> {
    final SegmentPoint first;
    final SegmentPoint second;
    final CableService owner;

    SegmentPairSpecification(CableService owner, SegmentPoint p1, SegmentPoint p2) {
        this.owner = owner;
        this.first = p1;
        this.second = p2;
    }

    public boolean hasBothPoints(CableSegment segment) {
        return segment.hasPoint(this.first) && segment.hasPoint(this.second);
    }

    @Override
    public boolean matches(CableSegment item) {
        return this.hasBothPoints(item);
    }
}
