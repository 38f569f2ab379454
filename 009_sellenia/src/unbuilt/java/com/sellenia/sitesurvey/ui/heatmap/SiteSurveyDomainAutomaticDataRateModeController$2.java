package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.model.map.Map;

/**
 * Selects surveys placed on the captured map. The controller argument is not kept.
 */
class SiteSurveyDomainAutomaticDataRateModeController$2 implements Specification<Survey> {

    final Map map;

    SiteSurveyDomainAutomaticDataRateModeController$2(SiteSurveyDomainAutomaticDataRateModeController controller, Map map) {
        this.map = map;
    }

    @Override
    public boolean matches(Survey survey) {
        return survey.isOnMap(map);
    }
}
