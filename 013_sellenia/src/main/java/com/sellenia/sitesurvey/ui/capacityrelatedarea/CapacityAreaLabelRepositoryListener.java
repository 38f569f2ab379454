/*
 * Turns capacity-area repository events into label changes on CapacityAreaLabelLayer. The
 * constructor runs a first pass on the AWT thread that calls updateLabels(true); later additions
 * and updates only schedule a delayed update. Removing a user-defined area first drops its cached
 * AreaDetail and rebuilds the LabelData it would have, to get its label and map IDs. Then, on the
 * JavaFX thread, the label is removed from its floor's map, revalidated as removed, and another
 * update is scheduled.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

class CapacityAreaLabelRepositoryListener implements RepositoryListener<CapacityRelatedArea> {

    final CapacityAreaLabelLayer layer;

    public CapacityAreaLabelRepositoryListener(CapacityAreaLabelLayer layer) {
        this.layer = layer;
        // Only the flag matters here; the list is passed along but the layer reads the repository
        // itself.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            elementsAdded(
                    this.layer.repo.stream().collect(Collectors.toList()),
                    true);
        });

    }

    @Override
    public void elementAdded(CapacityRelatedArea element) {
        elementsAdded(Collections.singletonList(element), false);
    }

    @Override
    public void elementsAdded(List<CapacityRelatedArea> elements) {
        elementsAdded(elements, false);
    }

    /**
     * The elements are never used; each call leads to a full comparison against the repository.
     */
    public void elementsAdded(
            List<CapacityRelatedArea> elements, boolean bLayerInitialized) {
        if (bLayerInitialized) {
            layer.updateLabels(bLayerInitialized);
        }
        else {
            layer.scheduleLabelUpdate();
        }
    }

    /**
     * Removes the label by its ID from the label map of the floor named in labelData.
     */
    private void areaRemoved(LabelData labelData) {
        Map<ID, LabelData> labelsMap = layer.getOrCreateFloorPlanDataByFloorId(labelData.getMapId());
        labelsMap.remove(labelData.getId());
    }

    @Override
    public void elementRemoved(CapacityRelatedArea capacityRelatedArea) {
        // Stays null for areas that are not user-defined, but the JavaFX task checks the same
        // instanceof condition before reading it.
        AtomicReference<LabelData> atomicRefLabelDataToRemove = new AtomicReference<>();
        if (capacityRelatedArea instanceof UserDefinedArea) {
            layer.mapAreaDetails.remove(capacityRelatedArea.getId());
            // Rebuilding the label gives the same label ID and map ID as the stored label, which
            // removal and revalidation need; it also recalculates the size.
            AreaDetail areaDetail = new AreaDetail(layer, capacityRelatedArea);
            atomicRefLabelDataToRemove.set(layer.createLabelData(areaDetail));
        }
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (capacityRelatedArea instanceof UserDefinedArea) {
                areaRemoved(atomicRefLabelDataToRemove.get());
                this.layer.revalidateObjects(Collections.emptySet(),
                        Collections.singleton(atomicRefLabelDataToRemove.get()));
            }
            // Runs for every removed area, so the remaining labels are recomputed from the
            // repository.
            this.layer.scheduleLabelUpdate();
        });
    }

    @Override
    public void elementsRemoved(List<CapacityRelatedArea> capacityRelatedAreaList) {
        AtomicReference<LabelData> atomicRefLabelDataToRemove = new AtomicReference<>();
        // Built on the calling thread; the atomic reference only passes each new label into this
        // list.
        List<LabelData> labelDataToRemove = new ArrayList<>();
        capacityRelatedAreaList.stream().forEach(capacityRelatedArea -> {
            if (capacityRelatedArea instanceof UserDefinedArea) {
                layer.mapAreaDetails.remove(capacityRelatedArea.getId());
                AreaDetail areaDetail = new AreaDetail(layer, capacityRelatedArea);
                atomicRefLabelDataToRemove.set(layer.createLabelData(areaDetail));
                labelDataToRemove.add(atomicRefLabelDataToRemove.get());
            }
        });
        JavaFXUtil.runLaterInJfxThread(() -> {
            for (LabelData labelData : labelDataToRemove) {
                areaRemoved(labelData);
                this.layer.revalidateObjects(Collections.emptySet(),
                        Collections.singleton(labelData));
            }
            this.layer.scheduleLabelUpdate();
        });
    }

    /**
     * Treated as an addition; the comparison in the layer picks up changed names, bounds or sizes.
     */
    @Override
    public void elementUpdated(CapacityRelatedArea element, String updateMessage) {
        elementAdded(element);
    }

    @Override
    public void elementsUpdated(List<CapacityRelatedArea> elements, String updateMessage) {
        elementsAdded(elements);
    }
}
