/*
 * Keeps the interferer layer and its name labels in step with the interferer repository. Each
 * positioned interferer becomes one InterfererData, and its label is stored both per floor in the
 * label layer and by id in the layer. The last real map id of each interferer is kept in a map
 * shared with every data, so an interferer whose position was cleared can still be taken off the
 * map it was on. Redraws are queued onto the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.interferer;

import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

class InterfererRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<Interferer, InterfererData> {

    /**
     * This map is written in dataAdded, read by every InterfererData through getMapId, and cleared
     * in interfererRemovedFromMap.
     */
    private final Map<ID, ID> mapIdByInterfererId = new HashMap<>();
    final InterfererLayer layer;

    public InterfererRepositoryListener(InterfererLayer layer, EntityRepository repository, MapModel mapModel) {
        super(mapModel);
        this.layer = layer;
        ((InterfererRepository)repository).runWhenInitialized(() -> init(repository));
    }

    @Override
    protected Collection<InterfererData> createDatas(Interferer interferer) {
        // An interferer without a position yields no data, so it gets no icon and no label.
        return interferer.hasPosition() ? Collections.singleton(new InterfererData(interferer, mapIdByInterfererId))
                : Collections.emptySet();
    }

    @Override
    public void revalidateObjects(Set<InterfererData> updatedDatas, Set<InterfererData> removedDatas) {
        // Labels are looked up by interferer id on the calling thread, and ids without a label are
        // skipped. The lambda parameter is an InterfererData despite its name.
        Set<LabelData> updatedLabels = new HashSet<>();
        updatedDatas.forEach(id -> {
            if(layer.labelDatasById.containsKey(id.getId())) {
                updatedLabels.add(layer.labelDatasById.get(id.getId()));
            }
        });
        
        Set<LabelData> removedLabels = new HashSet<>();
        removedDatas.forEach(id -> {
            if(layer.labelDatasById.containsKey(id.getId())) {
                removedLabels.add(layer.labelDatasById.get(id.getId()));
            }
        });

        // Icons and then labels are revalidated together in one queued JavaFX task.
        JavaFXUtil.runLaterInJfxThread(() -> {
            layer.revalidateObjects(updatedDatas, removedDatas);
            layer.labelLayer.revalidateLabelsForCurrentMap(updatedLabels, removedLabels);
        });
    }

    @Override
    protected void dataAdded(InterfererData data) {
        // The NullID guard keeps a placeholder map id from overwriting the last real one.
        if (!NullID.INSTANCE.equals(data.getMapId())) {
            mapIdByInterfererId.put(data.getId(), data.getMapId());
        }
        if (data.getPosition() != null) {
            // The label shares labelOffsetProperty, so its offset follows revalidateScale in the
            // layer.
            LabelData label = new LabelData(data.getId(), data.getMapId(), Optional.of(data.getName()),
                    data.getPosition().getX(), data.getPosition().getY(), layer.labelOffsetProperty,
                    LabelData.DEFAULT_ALIGNMENT);
            layer.labelLayer.getOrCreateLabelsByFloorId(data.getMapId()).put(data.getId(), label);
            layer.labelDatasById.put(data.getId(), label);
        }
        super.dataAdded(data);
    }

    @Override
    protected void dataRemoved(InterfererData data) {
        if (data.getPosition() != null) {
            // This can create an empty floor map only to find it empty; it is removed again just
            // below.
            Map<ID, LabelData> labels = layer.labelLayer.getOrCreateLabelsByFloorId(data.getMapId());
            labels.remove(data.getId());
            if (labels.isEmpty()) {
                layer.labelLayer.removeLabelsByFloorId(data.getMapId());
            }
        }
        
        super.dataRemoved(data);
    }
    
    private void interfererRemovedFromMap(InterfererData data) {
        // dataRemoved reads getMapId, which looks in mapIdByInterfererId, so the entry must be
        // removed only after that call.
        dataRemoved(data);
        mapIdByInterfererId.remove(data.getId());
    }

    @Override
    public void elementUpdated(Interferer element, String name) {
        // The position was cleared: take the interferer off its map
        if (name != null && name.equals("position") && !element.hasPosition()) {
            // The data is built while this id's entry is still present, so its getMapId gives the
            // map the interferer was last on.
            InterfererData data = new InterfererData(element, mapIdByInterfererId);
            JavaFXUtil.runLaterInJfxThread(() -> {
                interfererRemovedFromMap(data);
                revalidateObjects(Collections.emptySet(), Collections.singleton(data));
            });
        } else {
            // Any other change, including a position being set or moved, is handled like a newly
            // added element.
            elementAdded(element);
        }
    }

    @Override
    public void repoInitialized() {
        if(layer.isLayerVisible()) {
            layer.layerDataInitialized();
        }
        
        if(layer.labelLayer.isLayerVisible()) {
            layer.labelLayer.layerDataInitialized();
        }
    }

    @Override
    public Map<ID, InterfererData> getOrCreateFloorPlanData(ID mapId) {
        // Returns the layer's own per-map storage, so the listener and the layer work on the same
        // maps.
        return layer.getOrCreateFloorPlanData(mapId);
    }
}
