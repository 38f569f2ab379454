/*
 * Forwards every wall-segment change to the distance layer as a full refresh, so the wall markers
 * are rebuilt when walls are added, removed or edited. Single-element events are wrapped in
 * one-element lists and routed through the bulk methods, so any change to the handling belongs
 * only in the list variants.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class WallSegmentRepositoryListener implements RepositoryListener<WallSegment> {

    final ApDistancesLayer layer;

    WallSegmentRepositoryListener(ApDistancesLayer layer) {
        this.layer = layer;
    }

    @Override
    public void elementAdded(WallSegment element) {
        elementsAdded(List.of(element));
    }

    public void elementsAdded(List<WallSegment> list) {
        layer.refreshDistances();
    }

    @Override
    public void elementRemoved(WallSegment element) {
        elementsRemoved(List.of(element));
    }

    public void elementsRemoved(List<WallSegment> list) {
        layer.refreshDistances();
    }

    @Override
    public void elementUpdated(WallSegment element, String propertyName) {
        elementsUpdated(List.of(element), propertyName);
    }

    @Override
    public void elementsUpdated(List<WallSegment> list, String propertyName) {
        layer.refreshDistances();
    }

}
