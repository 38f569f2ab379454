package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

/**
 * Any AP change, whichever AP it concerns, triggers a full refresh. Each call queues a separate
 * refresh on the JavaFX thread; batch events queue one.
 */
class AccessPointRepositoryListener implements RepositoryListener<AccessPoint> {

    final ApDistancesLayer layer;

    AccessPointRepositoryListener(ApDistancesLayer layer) {
        this.layer = layer;
    }

    @Override
    public void elementAdded(AccessPoint element) {
        layer.refreshDistances();
    }

    public void elementsAdded(List<AccessPoint> list) {
        layer.refreshDistances();
    }

    @Override
    public void elementRemoved(AccessPoint element) {
        layer.refreshDistances();
    }

    public void elementsRemoved(List<AccessPoint> list) {
        layer.refreshDistances();
    }

    @Override
    public void elementUpdated(AccessPoint element, String propertyName) {
        layer.refreshDistances();
    }

    @Override
    public void elementsUpdated(List<AccessPoint> list, String propertyName) {
        layer.refreshDistances();
    }
}
