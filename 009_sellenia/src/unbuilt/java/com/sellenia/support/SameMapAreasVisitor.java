/*
 * Collects the other areas of the same kind as the visited area that lie on the given map.
 * Exclusion areas are compared with all exclusion areas and user-defined areas with all
 * user-defined areas, and filterOtherAreas removes the visited area itself by ID.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.survey.model.map.Map;

import java.util.List;

class SameMapAreasVisitor implements CapacityRelatedArea.Visitor<List<CapacityRelatedArea>> {
    final Map map;
    final CapacityRelatedAreaService service;

    SameMapAreasVisitor(CapacityRelatedAreaService service, Map map) {
        this.service = service;
        this.map = map;
    }

    @Override
    public List<CapacityRelatedArea> accept(ExclusionArea area) {
        // Reads the repository through the service's package-private field.
        List<ExclusionArea> allAreas = service.capacityRelatedAreaRepository.getAllExclusionAreas();
        return service.filterOtherAreas(map, area, allAreas);
    }

    @Override
    public List<CapacityRelatedArea> accept(UserDefinedArea area) {
        List<UserDefinedArea> allAreas = service.capacityRelatedAreaRepository.getAllUserDefinedAreas();
        return service.filterOtherAreas(map, area, allAreas);
    }
}
