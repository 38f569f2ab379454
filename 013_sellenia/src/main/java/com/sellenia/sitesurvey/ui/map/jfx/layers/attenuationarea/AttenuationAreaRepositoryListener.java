/*
 * Turns attenuation-area repository changes into layer data and keeps the matching labels in the
 * separate label layer in step with them. Each area gives exactly one data object. Labels are
 * added to the label layer before the base class handles the data and are removed from it on
 * removal. The id index of labels is cleared only when the removed set is revalidated. Repository
 * initialization is reported to both the area layer and the label layer.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.attenuationarea;

import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.geometry.Pos;

class AttenuationAreaRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<AttenuationArea, AttenuationAreaData> {

    final AttenuationAreaLayer layer;

    public AttenuationAreaRepositoryListener(AttenuationAreaLayer layer, EntityRepository repository) {
        super(layer.getMapModel());

        this.layer = layer;

        // Runs after the layer field is set, as the callbacks below read it.
        init(repository);
    }

    @Override
    protected void dataAdded(AttenuationAreaData data) {

        // Areas without a label position get no label; the text comes from the layer so it uses
        // the current unit and type.
        if (data.getLabelPosition() != null) {
            LabelData labelData = new LabelData(data.getId(), data.getMapId(), Optional.of(layer.createLabelFor(data)), data.getLabelPosition().getX(), data.getLabelPosition().getY(), layer.labelOffset, Pos.CENTER);
            layer.labelLayer.getOrCreateLabelsByFloorId(data.getMapId()).put(data.getId(), labelData);
            layer.labelDatasById.put(data.getId(), labelData);
        }

        super.dataAdded(data);
    }

    @Override
    protected void dataRemoved(AttenuationAreaData data) {
        if (data.getLabelPosition() != null) {
            //Find and remove
            Map<ID, LabelData> labels = layer.labelLayer.getOrCreateLabelsByFloorId(data.getMapId());
            labels.remove(data.getId());

            if (labels.isEmpty()) {
                //Also remove empty floor
                layer.labelLayer.removeLabelsByFloorId(data.getMapId());
            }
        }

        super.dataRemoved(data);
    }

    @Override
    protected Collection<AttenuationAreaData> createDatas(AttenuationArea attenuationArea) {
        return Collections.singleton(new AttenuationAreaData(attenuationArea));
    }

    @Override
    public void revalidateObjects(Set<AttenuationAreaData> added, Set<AttenuationAreaData> removed) {
        layer.revalidateObjects(added, removed);

        //Handle floor-labels
        Set<LabelData> labelsAdded = new HashSet<>();
        added.forEach(a -> {
            if (layer.labelDatasById.containsKey(a.getId())) {
                labelsAdded.add(layer.labelDatasById.get(a.getId()));
            }
        });

        Set<LabelData> labelsRemoved = new HashSet<>();
        removed.forEach(a -> {
            if (layer.labelDatasById.containsKey(a.getId())) {
                // The id index entry is dropped here rather than in dataRemoved, so the label is
                // still found for this revalidation.
                labelsRemoved.add(layer.labelDatasById.remove(a.getId()));
            }
        });

        layer.labelLayer.revalidateLabelsForCurrentMap(labelsAdded, labelsRemoved);
    }

    @Override
    public void repoInitialized() {
        layer.layerDataInitialized();
        layer.labelLayer.layerDataInitialized();
    }

    @Override
    public Map<ID, AttenuationAreaData> getOrCreateFloorPlanData(ID mapId) {
        // Creates the floor's area map on first use.
        return layer.attenuationAreaDatasByMap.computeIfAbsent(mapId, k -> new HashMap<>());
    }
}
