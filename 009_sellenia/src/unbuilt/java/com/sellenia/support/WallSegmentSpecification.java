/*
 * Accepts a wall segment only when both of its end points satisfy the point specification that
 * WallService builds for one map. That point specification is obtained once, at construction.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.survey.model.map.Map;

class WallSegmentSpecification implements Specification<WallSegment> {
    final Specification<SegmentPoint> pointSpecification;
    final Map map;
    final WallService owner;

    WallSegmentSpecification(WallService owner, Map map) {
        this.owner = owner;
        this.map = map;
        pointSpecification = owner.segmentPointSpecification(map);
    }

    @Override
    public boolean matches(WallSegment target) {
        return matchesSegment((WallSegment) target);
    }

    public boolean matchesSegment(WallSegment s) {
        // If the first point fails, the second is not checked.
        return this.pointSpecification.matches(s.getP1())
                && this.pointSpecification.matches(s.getP2());
    }
}
