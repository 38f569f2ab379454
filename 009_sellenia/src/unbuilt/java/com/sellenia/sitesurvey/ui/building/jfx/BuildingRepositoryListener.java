/*
 * Mirrors building repository events into the controller's building cache and the model's building
 * list. Added buildings reuse or create cached BuildingData, and the set is posted to the model on
 * the JavaFX thread. Removed buildings leave the cache at once, and their removal is posted to the
 * model. Updates refresh cached BuildingData without calling the model.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class BuildingRepositoryListener implements RepositoryListener<Building> {

    final BuildingController controller;

    BuildingRepositoryListener(BuildingController controller) {
        this.controller = controller;
    }

    @Override
    public void elementAdded(Building element) {
        elementsAdded(Collections.singletonList(element));
    }

    public void elementsAdded(List<Building> elements) {
        // getOrCreateBuildingData means a building already cached is passed on as the same
        // instance.
        Set<BuildingData> list = elements
                .stream()
                .map(building -> controller.getOrCreateBuildingData(building))
                .collect(Collectors.toSet());
        JavaFXUtil.runLaterInJfxThread(() -> controller.model.addBuildings(list));
    }

    @Override
    public void elementRemoved(Building element) {
        elementsRemoved(Collections.singletonList(element));
    }

    public void elementsRemoved(List<Building> elements) {
        // New BuildingData objects are built from the removed buildings and used for their ids and
        // for the model call, not the cached instances.
        Set<BuildingData> list = elements.stream()
                                         .map(element -> new BuildingData(element, controller.floorCache))
                                         .collect(Collectors.toSet());
        // The cache entries are removed on the calling thread before the model change is posted.
        list.forEach(buildingData -> controller.buildingCache.remove(buildingData.getId()));
        JavaFXUtil.runLaterInJfxThread(() -> controller.model.removeBuildings(list));
    }

    @Override
    public void elementUpdated(Building element, String propertyName) {
        this.elementsUpdated(Collections.singletonList(element), propertyName);
    }

    @Override
    public void elementsUpdated(List<Building> elements, String propertyName) {
        // Make sure all floors exist before modifying buildings that might reference them.
        elements.stream()
                .flatMap(Building::floors)
                .filter(floor -> !controller.floorCache.containsKey(floor.getId()))
                .map(floor -> new FloorData(floor, controller.floorTypeCache, controller.mapCache))
                .forEach(floorData -> controller.floorCache.put(floorData.getId(), floorData));

        // An update for a building that was never added still creates its cache entry, but it does
        // not add the building to the model.
        elements.forEach(building -> controller.getOrCreateBuildingData(building)
                                               .updateFrom(building, controller.floorCache));
    }

}
