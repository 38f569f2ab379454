/*
 * Selects access points lying on one map by passing each access point's current position to that
 * map's includes check.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;

public class CompositeAccessPointOnMapSpecification implements Specification<CompositeAccessPoint> {
    
    private final Map map;

    public CompositeAccessPointOnMapSpecification(Map map) {
        this.map = map;
    }

    @Override
    public boolean matches(CompositeAccessPoint accessPoint) {
        return map.includes(accessPoint.getPosition());
    }

}
