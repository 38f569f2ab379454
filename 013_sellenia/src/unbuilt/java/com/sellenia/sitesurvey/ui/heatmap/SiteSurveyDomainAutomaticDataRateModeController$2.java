/*
 * Survey specification that accepts a survey when Survey.isOnMap is true for the map given at
 * construction; it also holds a reference to the controller passed in.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.model.map.Map;

class SiteSurveyDomainAutomaticDataRateModeController$2 implements Specification<Survey> {
    final Map map;

    final SiteSurveyDomainAutomaticDataRateModeController controller;

    SiteSurveyDomainAutomaticDataRateModeController$2(SiteSurveyDomainAutomaticDataRateModeController controller,
            Map map) {
        this.controller = controller;
        this.map = map;
    }

    @Override
    public boolean matches(Survey obj) {
        return obj.isOnMap(this.map);
    }
}
