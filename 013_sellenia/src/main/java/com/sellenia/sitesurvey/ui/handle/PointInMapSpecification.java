/*
 * Specification that accepts a point handle candidate only when its position's map equals the map
 * given at construction.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;

public class PointInMapSpecification implements Specification<PointHandleCandidate> {

    private final Map map;

    public PointInMapSpecification(Map map) {
        this.map = map;
    }

    @Override
    public boolean matches(PointHandleCandidate pointHandleCandidate) {
        return map.equals(pointHandleCandidate.getPosition().getMap());
    }
}
