/*
 * Matches an access point when the image of the map holding its position is judged evaluation map
 * data by EvaluationMode; an IOException while opening the image counts as no match.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.ui.EvaluationMode;

import java.io.IOException;

public class AutomaticPlanningAccessPointEvaluationSpecification implements Specification<CompositeAccessPoint> {

    public boolean matches(CompositeAccessPoint candidate) {
        try {
            return EvaluationMode.isEvaluationMapData(candidate.getPosition().getMap().getImageResource().openInputStream());
        } catch (IOException e) {
            return false;
        }
    }

}
