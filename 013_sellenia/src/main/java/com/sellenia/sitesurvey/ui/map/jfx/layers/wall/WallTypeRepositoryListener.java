/*
 * Mirrors the wall-type repository into the layer's map of observable colors, with every write to
 * that map done on the JavaFX thread. The constructor loads all existing types through the AWT
 * thread. Add and remove events put and remove entries, one task per type. Update events rebuild a
 * WallTypeData snapshot and refresh the colors of the existing entry in place, so nodes already
 * bound to those colors change without being rebound.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class WallTypeRepositoryListener implements RepositoryListener<WallType> {

    final WallLayer layer;

    public WallTypeRepositoryListener(WallLayer layer, WallTypeRepository wallTypeRepository) {
        this.layer = layer;

        // The repository is read on the AWT thread, and each resulting put is then posted to the
        // JavaFX thread.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            elementsAdded(wallTypeRepository.stream().collect(Collectors.toList()));
        });
    }

    @Override
    public void elementAdded(WallType value) {
        // The snapshot is taken on the calling thread, and only the map write runs on the JavaFX
        // thread.
        WallTypeData data = new WallTypeData(value);
        JavaFXUtil.runLaterInJfxThread(() -> layer.wallTypeDatasById.put(value.getId(), new WallTypeObservableColors(data)));
    }

    @Override
    public void elementsAdded(List<WallType> values) {
        // elementAdded posts each put now, so they run before any task posted after this call.
        values.forEach(this::elementAdded);
    }

    @Override
    public void elementRemoved(WallType value) {
        JavaFXUtil.runLaterInJfxThread(() -> layer.wallTypeDatasById.remove(value.getId()));
    }

    @Override
    public void elementsRemoved(List<WallType> values) {
        values.forEach(this::elementRemoved);
    }

    @Override
    public void elementUpdated(WallType value, String propertyName) {
        WallTypeData data = new WallTypeData(value);
        // Refreshes the existing color object instead of replacing it, so the bindings made by
        // WallNode.bindColorsTo stay in place.
        JavaFXUtil.runLaterInJfxThread(() -> layer.wallTypeDatasById.get(value.getId()).revalidateColors(data));
    }

    @Override
    public void elementsUpdated(List<WallType> values, String propertyName) {
        // Collectors.toMap throws on two entries with the same id in one batch, and it does so
        // before any task is posted.
        Map<ID, WallTypeData> datasById = values.stream().collect(Collectors.toMap(WallType::getId, WallTypeData::new));
        JavaFXUtil.runLaterInJfxThread(() -> {
            datasById.keySet().forEach(id -> layer.wallTypeDatasById.get(id).revalidateColors(datasById.get(id)));
        });
    }

}
