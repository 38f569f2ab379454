/*
 * Matches segment points whose position lies within a given map; SegmentManager.segmentPointsOnMap
 * hands out this filter.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

class MapSegmentPointSpecification implements Specification<SegmentPoint> {
    final SegmentManager segments;
    final Map map;

    MapSegmentPointSpecification(SegmentManager segments, Map map) {
        this.segments = segments;
        this.map = map;
    }

    @Override
    public boolean matches(SegmentPoint o) {
        Position position = o.getPosition();
        // A point matches only if Map.includes accepts its position, so the map alone decides its
        // bounds.
        return map.includes(position);
    }
    
}
