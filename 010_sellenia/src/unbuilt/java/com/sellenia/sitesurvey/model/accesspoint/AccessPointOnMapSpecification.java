package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;

public class AccessPointOnMapSpecification
        implements Specification<Radio> {

    private final Map map;

    public AccessPointOnMapSpecification(Map map) {
        this.map = map;
    }

    /**
     * Matches radios whose position the map includes. The radio's type is not checked.
     */
    @Override
    public boolean matches(Radio accessPoint) {
        return map.includes(accessPoint.getPosition());
    }
}
