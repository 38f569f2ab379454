/*
 * Matches wall segments that have the given point as either endpoint, compared with equals. Only
 * the two endpoints are compared, so no other position along the segment is considered.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;

class WallSegmentWithPointSpecification implements Specification<WallSegment> {

    final SegmentPoint point;
    final WallService owner;

    WallSegmentWithPointSpecification(WallService owner,
                                      SegmentPoint point) {
        this.owner = owner;
        this.point = point;
    }


    /**
     * P1 is compared first, and P2 only when P1 differs.
     */
    public boolean touchesPoint(WallSegment candidate) {
        return candidate.getP1()
                .equals(point) || candidate.getP2()
                .equals(point);
    }


    @Override
    public boolean matches(WallSegment candidate) {
        return touchesPoint(candidate);
    }
}
