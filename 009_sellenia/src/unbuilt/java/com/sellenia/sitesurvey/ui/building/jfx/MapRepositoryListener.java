/*
 * Keeps the controller's map cache and the model's map list in step with the map repository. Each
 * map is wrapped in MapData, and the cache changes on the calling thread before the model change
 * is posted to the JavaFX thread. Updates refresh the cached MapData in place without a model
 * call. A map added here gets alignment data only from axis events that arrive later, since the
 * alignment listener reads the cache at event time.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class MapRepositoryListener implements RepositoryListener<Map> {

    final BuildingController controller;

    MapRepositoryListener(BuildingController controller) {
        this.controller = controller;
    }

    @Override
    public void elementAdded(Map element) {
        elementsAdded(Collections.singletonList(element));
    }

    public void elementsAdded(List<Map> elements) {
        Set<MapData> list =
                elements.stream()
                        .map(MapData::new)
                        .collect(Collectors.toSet());
        list.forEach(floorData -> controller.mapCache.put(floorData.getId(),
                                                          floorData));
        JavaFXUtil.runLaterInJfxThread(() -> controller.model.addMaps(list));
    }

    @Override
    public void elementRemoved(Map element) {
        elementsRemoved(Collections.singletonList(element));
    }

    public void elementsRemoved(List<Map> elements) {
        // MapData is built for each removed map to supply its id and the set passed to removeMaps.
        Set<MapData> list =
                elements.stream()
                        .map(MapData::new)
                        .collect(Collectors.toSet());
        list.forEach(floorData -> controller.mapCache.remove(floorData.getId()));
        JavaFXUtil.runLaterInJfxThread(() -> controller.model.removeMaps(list));
    }

    @Override
    public void elementUpdated(Map element, String propertyName) {
        this.elementsUpdated(Collections.singletonList(element), propertyName);
    }

    @Override
    public void elementsUpdated(List<Map> elements, String propertyName) {
        // Updates the cached instance that the model and FloorData already refer to.
        elements.forEach(map -> controller.mapCache.get(map.getId()).updateFrom(map));
    }
}
