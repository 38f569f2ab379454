/*
 * Selects cable segments lying in a map: a segment matches only when both its endpoints satisfy
 * the point specification that the editor builds for that map.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.survey.model.map.Map;

class MapCableSegmentSpecification2 implements Specification<CableSegment> {

    Specification<SegmentPoint> pointSpecification;
    final CableNetworkEditor network;
    final Map map;

    MapCableSegmentSpecification2(CableNetworkEditor context, Map targetMap) {
        this.network = context;
        this.map = targetMap;
        // Built once here from createMapSpecification and reused for every segment tested.
        pointSpecification = context.createMapSpecification(targetMap);
    }

    @Override
    public boolean matches(CableSegment segment) {
        return isInMap((CableSegment) segment);
    }

    public boolean isInMap(CableSegment segment) {
        // A segment with only one endpoint in the map does not match.
        return pointSpecification.matches(segment.getP1()) && pointSpecification.matches(segment.getP2());
    }

}
