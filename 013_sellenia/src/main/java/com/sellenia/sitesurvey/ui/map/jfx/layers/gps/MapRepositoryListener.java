/*
 * Keeps GpsReferencePointLayer in step with the map repository. For each added or updated map, it
 * extracts the non-null reference points on the calling thread. Then, on the JavaFX thread, it
 * replaces that map's point list and labels, and redraws when the map is the one shown. Removal
 * drops only the point list. Updates reuse the add path, which replaces entries rather than
 * appending to them.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.gps;

import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullReferencePoint;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

class MapRepositoryListener implements RepositoryListener<Map> {

    final GpsReferencePointLayer layer;

    MapRepositoryListener(GpsReferencePointLayer layer, MapRepository mapRepository) {
        this.layer = layer;

        // Populate from the maps already in the repository
        SwingUtilitiesSellenia.runInAwtThread(() -> elementsAdded(mapRepository.stream().collect(Collectors.toList())));
    }

    /**
     * Replaces rather than merges: the point list is overwritten and the label map cleared before
     * labels are recreated, so re-adding a map yields no duplicates.
     */
    private void datasAdded(ID mapId, List<GpsReferencePointData> data) {
        layer.referencePointLocations.put(mapId, data.stream().map(point -> point.getPoint()).collect(Collectors.toList()));
        java.util.Map<ID, LabelData> labelsMap = layer.labelLayer.getOrCreateLabelsByFloorId(mapId);
        labelsMap.clear();
        data.forEach(point -> layer.createLabelAndAddTo(mapId, point, labelsMap));
    }

    @Override
    public void elementAdded(Map addedMap) {
        // A map with no projection yields an empty list, which still clears any points and labels
        // stored for it.
        List<GpsReferencePointData> data = addedMap.getProjection() == null ? Collections.emptyList() : addedMap.getProjection().getReferencePoints().stream()
                .filter(referencePoint -> !NullReferencePoint.INSTANCE.equals(referencePoint))
                .map(point -> new GpsReferencePointData(point))
                .collect(Collectors.toList());
        JavaFXUtil.runLaterInJfxThread(() -> {
            datasAdded(addedMap.getId(), data);
            // Only the visible map needs an immediate redraw; points for other maps are drawn when
            // the map id property switches to them.
            if (addedMap.getId().equals(layer.getMapModel().getMapId())) {
                layer.revalidateGpsReferencePoints();
                layer.labelLayer.revalidateAllLabelsForCurrentMap();
            }
        });
    }

    @Override
    public void elementsAdded(List<Map> addedMaps) {
        HashMap<ID, List<GpsReferencePointData>> data = new HashMap<>();
        // Points are gathered per map before the hop to the JavaFX thread, so the layer's shared
        // maps are written only there.
        addedMaps.forEach(map -> data.put(map.getId(), (map.getProjection() == null ? Collections.<GpsReferencePointData>emptyList() : map.getProjection().getReferencePoints().stream()
                .filter(referencePoint -> !NullReferencePoint.INSTANCE.equals(referencePoint))
                .map(point -> new GpsReferencePointData(point))
                .collect(Collectors.toList()))
        ));
        JavaFXUtil.runLaterInJfxThread(() -> {
            data.forEach((id, gpsReferencePointData) -> datasAdded(id, gpsReferencePointData));
            if (data.containsKey(layer.getMapModel().getMapId())) {
                layer.revalidateGpsReferencePoints();
                layer.labelLayer.revalidateAllLabelsForCurrentMap();
            }
        });
    }

    @Override
    public void elementRemoved(Map removedMap) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            layer.referencePointLocations.remove(removedMap.getId());
        });
    }

    @Override
    public void elementsRemoved(List<Map> removedMaps) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            removedMaps.forEach(map -> layer.referencePointLocations.remove(map.getId()));
        });
    }

    @Override
    public void elementUpdated(Map updatedMap, String updatePropertyName) {
        // Any property change is handled as a full re-add of the map.
        elementAdded(updatedMap);
    }

    @Override
    public void elementsUpdated(List<Map> updatedMaps, String updatePropertyName) {
        elementsAdded(updatedMaps);
    }

}
