/*
 * Keeps each cached map's alignment points in step with the alignment-axis repository. For each
 * added or updated axis, it resolves the axis position on every map in the controller's map cache.
 * It groups the results by map id and hands them to the matching MapData on the JavaFX thread.
 * Removing an axis sends that axis with an empty position to every cached map.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

class AlignmentAxisRepositoryListener implements RepositoryListener<AlignmentAxis> {

    final BuildingController controller;

    AlignmentAxisRepositoryListener(BuildingController controller) {
        this.controller = controller;
    }

    @Override
    public void elementAdded(AlignmentAxis element) {
        this.elementsAdded(Collections.singletonList(element));
    }

    /**
     * Positions are resolved on the calling thread and applied only on the JavaFX thread. Example:
     * 3 axes and 2 cached maps give 6 entries, 3 under each map id.
     */
    public void elementsAdded(List<AlignmentAxis> elements) {
        java.util.Map<ID, List<AlignmentPointData>> alignmentAxisByMapId = new HashMap<>();
        // Only maps present in mapCache at this moment get data. A map cached later gets nothing
        // from this event.
        elements.forEach(axis -> controller.mapCache.keySet().forEach(mapId -> {
            Map map = controller.mapRepository.get(mapId);
            // A map id that no longer resolves in the repository leaves center null, which becomes
            // an empty position below.
            Position center = map == null ? null : axis.getPositionForMap(map);
            // A null or unknown position is stored as Optional.empty(), the same value the removal
            // path sends.
            alignmentAxisByMapId.computeIfAbsent(mapId, id -> new ArrayList<>())
                                .add(new AlignmentPointData(axis,
                                                            Optional.ofNullable(
                                                                    center == null || center.isUnknown()
                                                                    ? null
                                                                    : center)));
        }));
        JavaFXUtil.runLaterInJfxThread(() -> alignmentAxisByMapId.forEach((id, data) -> {
            MapData mapData = controller.mapCache.get(id);
            // The map may have left the cache between grouping and this run, so its data is
            // dropped.
            if (mapData != null) {
                data.forEach(mapData::setAlignmentPoint);
            }
        }));
    }

    @Override
    public void elementRemoved(AlignmentAxis element) {
        // An empty position for the axis is sent to every cached map.
        AlignmentPointData alignmentPointData = new AlignmentPointData(element, Optional.empty());
        JavaFXUtil.runLaterInJfxThread(() -> controller.mapCache.forEach((id, data) -> data.setAlignmentPoint(alignmentPointData)));
    }

    public void elementsRemoved(List<AlignmentAxis> elements) {
        // The stream is lazy, so the AlignmentPointData objects are built only when it is consumed
        // on the JavaFX thread.
        Stream<AlignmentPointData> dataStream =
                elements.stream()
                        .map(axis -> new AlignmentPointData(axis, Optional.empty()));
        JavaFXUtil.runLaterInJfxThread(() -> dataStream.forEach(data -> controller.mapCache.forEach((id, mapData) -> mapData.setAlignmentPoint(data))));
    }

    @Override
    public void elementUpdated(AlignmentAxis element, String propertyName) {
        this.elementsUpdated(Collections.singletonList(element), propertyName);
    }

    @Override
    public void elementsUpdated(List<AlignmentAxis> elements, String propertyName) {
        // The add path recomputes every position for the axis, whatever propertyName says.
        this.elementsAdded(elements);
    }

}
