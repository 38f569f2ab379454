package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.survey.model.map.Map;

/**
 * Matches buildings whose maps include the given map. A map that belongs to no building matches
 * none.
 */
class SiteSurveyDomainNoiseType$BuildingForActiveMapSpecification implements Specification<Building> {

    private final Map activeMap;

    public SiteSurveyDomainNoiseType$BuildingForActiveMapSpecification(Map activeMap) {
        this.activeMap = activeMap;
    }

    @Override
    public boolean matches(Building item) {
        return item.getAllMaps().contains(activeMap);
    }
}
