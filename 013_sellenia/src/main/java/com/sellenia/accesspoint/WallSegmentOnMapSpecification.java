/*
 * Matches wall segments whose two endpoints both satisfy the point specification that the owning
 * wall service builds for the map.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.survey.model.map.Map;

class WallSegmentOnMapSpecification implements Specification<WallSegment> {

    Specification<SegmentPoint> pointSpecification;
    final Map map;
    final WallService owner;

    WallSegmentOnMapSpecification(WallService owner, Map map) {
        this.owner = owner;
        this.map = map;
        // Built once here and reused for every candidate rather than rebuilt on each match.
        this.pointSpecification = this.owner.segmentPointsOnMap(this.map);
    }

    public boolean matchesSegment(WallSegment wallSegment) {
        // A segment with one endpoint matching and the other not does not match; P2 is checked
        // only when P1 matches.
        return pointSpecification.matches(wallSegment.getP1()) && pointSpecification.matches(wallSegment.getP2());
    }


    @Override
    public boolean matches(WallSegment candidate) {
        return matchesSegment(candidate);
    }
}
