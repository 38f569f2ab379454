/*
 * Matches open spaces whose hasMap reports the given map; an instance can be passed to the
 * filtered findAllOpenSpaces of RailModel.
 */
package com.sellenia.sitesurvey.model.rails.openspace;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;

/**
 * The open spaces on the map.
 */
public class OpenSpaceByMapSpecification implements Specification<OpenSpace> {

    private final Map map;

    public OpenSpaceByMapSpecification(Map map) {
        this.map = map;
    }

    @Override
    public boolean matches(OpenSpace openSpace) {
        return openSpace.hasMap(map);
    }
}
