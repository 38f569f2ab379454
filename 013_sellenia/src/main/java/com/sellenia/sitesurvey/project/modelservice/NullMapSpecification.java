package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

/**
 * The null map (the map of things placed on no map).
 */
public final class NullMapSpecification implements Specification<Map> {

    public static final NullMapSpecification INSTANCE = new NullMapSpecification();

    private NullMapSpecification() {
    }

    @Override
    public boolean matches(Map map) {
        return map instanceof NullMap;
    }
}
