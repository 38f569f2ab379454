/*
 * Matches point handle candidates whose position lies on one given map, compared with the map's
 * equals; the map given at construction must not be null.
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
        return this.map.equals(pointHandleCandidate.getPosition().getMap());
    }
}
