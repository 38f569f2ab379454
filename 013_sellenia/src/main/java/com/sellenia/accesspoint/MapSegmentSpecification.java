/*
 * Matches cable segments whose two end points both satisfy the owner's point specification for one
 * map. That point specification is built once in the constructor and reused for every segment
 * tested. Matching stops at the first end that fails.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.survey.model.map.Map;

class MapSegmentSpecification implements Specification<CableSegment> {
    Specification<SegmentPoint> pointMatcher;
    final Map map;
    final CableService owner;

    MapSegmentSpecification(CableService owner, Map map) {
        this.owner = owner;
        this.map = map;
        this.pointMatcher = this.owner.segmentPointsOnMap(this.map);
    }

    public boolean bothPointsOnMap(CableSegment segment) {
        return this.pointMatcher.matches(segment.getP1()) && this.pointMatcher.matches(segment.getP2());
    }

    @Override
    public boolean matches(CableSegment item) {
        return this.bothPointsOnMap(item);
    }
}
