/*
 * Watches the building repository and asks the floor service to reload the full building list into
 * its selection options. Any add, remove or update, single or batched, triggers this. The event
 * payloads and attribute names are ignored, so every event causes the same full refresh.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class BuildingListener implements RepositoryListener<Building> {
    final FloorService floorService;

    BuildingListener(FloorService floorService) {
        this.floorService = floorService;
    }

    @Override
    public void elementAdded(Building building) {
        floorService.refreshBuildingOptions();
    }

    public void elementsAdded(List<Building> list) {
        floorService.refreshBuildingOptions();
    }

    @Override
    public void elementRemoved(Building building) {
        floorService.refreshBuildingOptions();
    }

    public void elementsRemoved(List<Building> list) {
        floorService.refreshBuildingOptions();
    }

    @Override
    public void elementUpdated(Building building, String name) {
        floorService.refreshBuildingOptions();
    }

    public void elementsUpdated(List<Building> list, String name) {
        floorService.refreshBuildingOptions();
    }
}
