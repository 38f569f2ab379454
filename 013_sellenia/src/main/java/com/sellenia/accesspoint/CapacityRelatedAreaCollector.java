/*
 * Visits one capacity related area and returns what the owning service's filterOtherAreas yields
 * for it. Each accept overload picks the repository list for the visited kind, exclusion or user
 * defined. It then hands that list, the stored map and the visited area to the owner. The visitor
 * itself keeps no state beyond the map and the owner.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.survey.model.map.Map;

import java.util.List;

class CapacityRelatedAreaCollector implements CapacityRelatedArea.Visitor<List<CapacityRelatedArea>> {

    final Map map;
    final CapacityRelatedAreaService owner;

    CapacityRelatedAreaCollector(CapacityRelatedAreaService owner,
                                 Map map) {
        this.owner = owner;
        this.map = map;
    }

    public List<CapacityRelatedArea> collectExclusionAreas(ExclusionArea exclusionArea) {
        List<ExclusionArea> areas = owner.capacityRelatedAreaRepository.getAllExclusionAreas();
        // The owning service decides which of these areas are kept for the map and the visited
        // area.
        return owner.filterOtherAreas(map, exclusionArea, areas);
    }

    public List<CapacityRelatedArea> collectUserDefinedAreas(UserDefinedArea userDefinedArea) {
        List<UserDefinedArea> areas = owner.capacityRelatedAreaRepository.getAllUserDefinedAreas();
        return owner.filterOtherAreas(map, userDefinedArea, areas);
    }

    @Override
    public List<CapacityRelatedArea> accept(UserDefinedArea userDefinedArea) {
        return collectUserDefinedAreas(userDefinedArea);
    }

    @Override
    public List<CapacityRelatedArea> accept(ExclusionArea exclusionArea) {
        return collectExclusionAreas(exclusionArea);
    }


}
