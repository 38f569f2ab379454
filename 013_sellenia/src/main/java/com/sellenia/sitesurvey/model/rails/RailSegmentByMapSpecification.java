/*
 * Filters rail segments by map: a segment matches when its getP1 or its getP2 reports isOnMap for
 * the given map, so a segment joining two maps matches both.
 */
package com.sellenia.sitesurvey.model.rails;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.model.map.Map;

/**
 * The rail segments with an end on the map.
 */
public class RailSegmentByMapSpecification implements Specification<RailSegment> {

    private final Map map;

    public RailSegmentByMapSpecification(Map map) {
        this.map = map;
    }

    @Override
    public boolean matches(RailSegment segment) {
        return segment.getP1().isOnMap(map) || segment.getP2().isOnMap(map);
    }
}
