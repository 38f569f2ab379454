/*
 * Selects the surveys that lie on one map. Each check is delegated to Survey.isOnMap with the map
 * given at construction, and no other state is kept.
 */
package com.sellenia.sitesurvey.model.survey;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;

/**
 * The surveys with route points on the map.
 */
public class SurveyByMapSpecification implements Specification<Survey> {

    private final Map map;

    public SurveyByMapSpecification(Map map) {
        this.map = map;
    }

    @Override
    public boolean matches(Survey survey) {
        return survey.isOnMap(map);
    }
}
