/*
 * Works out what share of the capacity requirement falls on the area being planned: it gathers the
 * maps in scope from the selected map and asks the share provider for their combined share. The
 * scope is every map of the selected map's building, or just the selected map when it lies on no
 * floor.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.accesspoint.RequirementShareProvider;
import com.sellenia.accesspoint.FloorManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DefaultPlanningCapacityDivision implements PlanningCapacityDivision {
    
    private final RequirementShareProvider capacityDivisionModel;
    private final FloorManager buildingService;
    private final ActiveMapSelection activeMapSelection;
    
    public DefaultPlanningCapacityDivision(RequirementShareProvider capacityDivisionModel, FloorManager buildingService, ActiveMapSelection activeMapSelection) {
        this.capacityDivisionModel = capacityDivisionModel;
        this.buildingService = buildingService;
        this.activeMapSelection = activeMapSelection;
    }
    
    @Override
    public double getFractionOfCapacityOnPlanningArea() {
        // Recomputed on each call with nothing cached, so the result follows the current map
        // selection.
        return this.capacityDivisionModel.getShareForMaps(listPlanningMaps());
    }
    
    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        this.capacityDivisionModel.addUpdateListener(updateListener);
        // The listener is registered on both sources because the result depends on the provider's
        // data and on which map is selected.
        this.activeMapSelection.addSelectionUpdateListener(updateListener);
    }

    private Set<Map> listPlanningMaps() {
        Floor floor = buildingService.getFloorOfMap(activeMapSelection.getSelectedObject());
        if (floor == null) {
            // Map is not on any floor: plan only the selected map
            return Collections.singleton(activeMapSelection.getSelectedObject());
        }
        // Copied into a new HashSet, so duplicates from getAllMaps collapse and the provider
        // receives its own set.
        return new HashSet<>(floor.getBuilding().getAllMaps());
    }
}
