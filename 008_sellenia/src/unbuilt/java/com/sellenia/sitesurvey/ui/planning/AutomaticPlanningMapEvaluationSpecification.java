/*
 * Matches a map whose image resource, opened as a stream, is judged evaluation map data by
 * EvaluationMode; an IOException while opening it yields false instead of propagating.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.ui.EvaluationMode;
import com.sellenia.survey.model.map.Map;

import java.io.IOException;

public class AutomaticPlanningMapEvaluationSpecification implements Specification<Map> {

    public boolean matches(Map candidate) {
        try {
            return EvaluationMode.isEvaluationMapData(candidate.getImageResource().openInputStream());
        } catch (IOException e) {
            return false;
        }
    }

}
