/*
 * Supplies the planning area figure by asking MapAreaCalculator for the total area of the maps in
 * scope. The scope is every map of the building when the selected map belongs to a floor, or just
 * the selected map otherwise. Update listeners are registered with both the calculator and the map
 * selection, so a change in either notifies them.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.support.FloorManager;
import com.sellenia.support.MapAreaCalculator;
import com.sellenia.survey.model.map.Map;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DefaultPlanningCapacityDivision implements PlanningCapacityDivision {

    private final MapAreaCalculator capacityDivisionModel;
    private final FloorManager buildingService;
    private final ActiveMapSelection activeMapSelection;
    
    public DefaultPlanningCapacityDivision(MapAreaCalculator capacityDivisionModel, 
            FloorManager buildingService, ActiveMapSelection activeMapSelection) {
        this.capacityDivisionModel = capacityDivisionModel;
        this.buildingService = buildingService;
        this.activeMapSelection = activeMapSelection;
    }

    /**
     * Returns the calculator's total area for the current planning maps as is, recomputing the map
     * set on every call.
     */
    @Override
    public double getFractionOfCapacityOnPlanningArea() {
        return capacityDivisionModel.getTotalArea(listPlanningMaps());
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        // Registered in two places, so a listener may be notified by the calculator and by the
        // selection for one change.
        capacityDivisionModel.addUpdateListener(listener);
        activeMapSelection.addSelectionUpdateListener(listener);
    }

    private Set<Map> listPlanningMaps() {
        Floor floor = buildingService.getFloorForMap(activeMapSelection.getSelectedObject()); 
        // A map that belongs to no floor is measured on its own.
        if(floor == null) {
           return Collections.singleton(activeMapSelection.getSelectedObject());
        } else {
            // Copying into a HashSet drops duplicate maps from the building's list before the area
            // is totalled.
            return new HashSet<Map>(floor.getBuilding().getAllMaps());
        }
    }
    
}
