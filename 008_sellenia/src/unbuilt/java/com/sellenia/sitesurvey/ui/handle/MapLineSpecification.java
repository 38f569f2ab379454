/*
 * Accepts line segment candidates by delegating to hasOneEndOnMap with the map given at
 * construction.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;

public class MapLineSpecification implements Specification<LineSegmentHandleCandidate> {

    private final Map map;

    public MapLineSpecification(Map map) {
        this.map = map;
    }

    @Override
    public boolean matches(LineSegmentHandleCandidate lineHandle) {
        return lineHandle.hasOneEndOnMap(this.map);
    }
}
