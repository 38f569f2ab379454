/*
 * Filters access points by map: matches asks the held map whether it includes the access point's
 * position, so the result follows Map.includes exactly.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;

public class AccessPointOnMapSpecification
        implements Specification<AccessPoint> {

    private final Map map;

    public AccessPointOnMapSpecification(Map map) {
        this.map = map;
    }

    /**
     * Matches access points whose position the map includes.
     */
    @Override
    public boolean matches(AccessPoint accessPoint) {
        return map.includes(accessPoint.getPosition());
    }
}
