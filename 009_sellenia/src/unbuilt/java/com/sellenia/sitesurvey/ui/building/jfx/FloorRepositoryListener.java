/*
 * Keeps the controller's floor cache in step with the floor repository, on the calling thread, and
 * never calls the model. Added floors become FloorData resolved against the floor-type and map
 * caches. Removed floors are turned into FloorData only to get their ids. Updates refresh the
 * cached entry in place.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class FloorRepositoryListener implements RepositoryListener<Floor> {

    final BuildingController controller;

    FloorRepositoryListener(BuildingController controller) {
        this.controller = controller;
    }

    @Override
    public void elementAdded(Floor element) {
        elementsAdded(Collections.singletonList(element));
    }

    /**
     * put replaces any cached FloorData with the same id. Floor types and maps are resolved
     * against the caches as they stand now.
     */
    public void elementsAdded(List<Floor> elements) {
        elements.stream()
                .map(floor ->
                             new FloorData(floor,
                                           controller.floorTypeCache,
                                           controller.mapCache))
                .collect(Collectors.toSet())
                .forEach(floorData -> controller.floorCache.put(floorData.getId(),
                                                                floorData));
    }

    @Override
    public void elementRemoved(Floor element) {
        elementsRemoved(Collections.singletonList(element));
    }

    /**
     * A FloorData is built for each removed floor only to read its id. The cache entry with that
     * id is then dropped.
     */
    public void elementsRemoved(List<Floor> elements) {
        elements.stream()
                .map(floor ->
                             new FloorData(floor,
                                           controller.floorTypeCache,
                                           controller.mapCache))
                .collect(Collectors.toSet())
                .forEach(floorData -> controller.floorCache.remove(floorData.getId()));
    }

    @Override
    public void elementUpdated(Floor element, String propertyName) {
        this.elementsUpdated(Collections.singletonList(element), propertyName);
    }

    @Override
    public void elementsUpdated(List<Floor> elements, String propertyName) {
        // The cached instance is updated in place against the current floor-type and map caches,
        // so objects the model already holds see the change.
        elements.forEach(floor -> controller.floorCache.get(floor.getId())
                                                       .updateFrom(floor,
                                                                   controller.floorTypeCache,
                                                                   controller.mapCache));
    }

}
