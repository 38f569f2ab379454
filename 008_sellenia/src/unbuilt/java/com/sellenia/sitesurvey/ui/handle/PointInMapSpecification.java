/*
 * Accepts a point candidate when the map of its position equals the map given at construction.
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
    public boolean matches(PointHandleCandidate pointHandle) {
        // equals is called on the stored map, so that map must not be null.
        return this.map.equals(pointHandle.getPosition().getMap());
    }
}
