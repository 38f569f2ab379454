/*
 * Keeps the controller's floor-type cache and the model's floor-type list in step with the
 * floor-type repository. Each FloorTypeData is built with the length unit read from the setting at
 * event time, so entries created after a unit change start in the new unit. Entries that already
 * exist are converted by the controller when the unit changes. Adds and removals post to the model
 * on the JavaFX thread, while updates only refresh cached entries.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.LengthUnitSetting;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class FloorTypeRepositoryListener implements RepositoryListener<FloorType> {

    final BuildingController controller;
    /**
     * Read at every event instead of being captured once, so new and updated entries use whichever
     * unit is current.
     */
    final LengthUnitSetting lengthUnitSelection;

    FloorTypeRepositoryListener(BuildingController controller, LengthUnitSetting lengthUnitSelection) {
        this.controller = controller;
        this.lengthUnitSelection = lengthUnitSelection;
    }

    @Override
    public void elementAdded(FloorType element) {
        elementsAdded(Collections.singletonList(element));
    }

    public void elementsAdded(List<FloorType> elements) {
        Set<FloorTypeData> list =
                elements
                        .stream()
                        .map(floorType ->
                                     new FloorTypeData(
                                             floorType,
                                             lengthUnitSelection.getLengthUnit()))
                        .collect(Collectors.toSet());
        // The cache is filled on the calling thread before the model post, so FloorData built
        // right after can resolve these types.
        list.forEach(floorTypeData -> controller.floorTypeCache.put(floorTypeData.getId(),
                                                                    floorTypeData));
        JavaFXUtil.runLaterInJfxThread(() -> controller.model.addFloorTypes(list));
    }

    @Override
    public void elementRemoved(FloorType element) {
        elementsRemoved(Collections.singletonList(element));
    }

    public void elementsRemoved(List<FloorType> elements) {
        // Removed types are rebuilt as FloorTypeData to get their ids and to pass to
        // removeFloorTypes.
        Set<FloorTypeData> list =
                elements
                        .stream()
                        .map(floorType ->
                                     new FloorTypeData(
                                             floorType,
                                             lengthUnitSelection.getLengthUnit()))
                        .collect(Collectors.toSet());
        list.forEach(floorTypeData -> controller.floorTypeCache.remove(floorTypeData.getId()));
        JavaFXUtil.runLaterInJfxThread(() -> controller.model.removeFloorTypes(list));
    }

    @Override
    public void elementUpdated(FloorType element, String propertyName) {
        elementsUpdated(Collections.singletonList(element), propertyName);
    }

    @Override
    public void elementsUpdated(List<FloorType> elements, String propertyName) {
        elements.forEach(floorType ->
        {
            // The cached instance is refreshed in place with the current unit, and the model is
            // not called.
            controller.floorTypeCache.get(floorType.getId()).updateFrom(floorType,
                                                                        lengthUnitSelection.getLengthUnit());
        });
    }

}
