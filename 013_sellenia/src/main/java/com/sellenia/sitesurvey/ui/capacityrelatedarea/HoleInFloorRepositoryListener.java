/*
 * Schedules a delayed label update on CapacityAreaLabelLayer for every hole-in-floor event,
 * whether a single or batch add, remove or update. It never inspects the elements in the event.
 * The layer then re-reads the capacity areas and rebuilds only the labels whose size, name or
 * bounds changed.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class HoleInFloorRepositoryListener implements RepositoryListener<HoleInFloor> {

    final CapacityAreaLabelLayer layer;

    /**
     * Only stores the layer; the layer's constructor registers this listener with the repository.
     */
    HoleInFloorRepositoryListener(CapacityAreaLabelLayer layer) {
        this.layer = layer;

    }

    @Override
    public void elementAdded(HoleInFloor element) {
        layer.scheduleLabelUpdate();
    }

    @Override
    public void elementsAdded(List<HoleInFloor> elements) {
        layer.scheduleLabelUpdate();
    }

    @Override
    public void elementRemoved(HoleInFloor element) {
        layer.scheduleLabelUpdate();
    }

    @Override
    public void elementsRemoved(List<HoleInFloor> holeInFloor) {
        layer.scheduleLabelUpdate();    
    }

    @Override
    public void elementUpdated(HoleInFloor element, String updateMessage) {
        layer.scheduleLabelUpdate();
    }

    @Override
    public void elementsUpdated(List<HoleInFloor> elements, String updateMessage) {
        layer.scheduleLabelUpdate();    
    }

}
