package com.sellenia.support;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.repository.BaseRepositoryListener;

/**
 * Follows repository changes of the access point the synchronizer currently tracks.
 */
class SelectedAccessPointListener extends BaseRepositoryListener<AccessPoint> {

    final SimulatedRadioSynchronizer synchronizer;

    SelectedAccessPointListener(SimulatedRadioSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    @Override
    public void elementUpdated(AccessPoint ap, String propertyName) {
        // mirror changes of the radios of the currently selected access point
        // into the simulated access point that the access point measurement
        // panel is using
        if (ap.equals(synchronizer.currentAccessPoint)) {
            // Radios are copied on every update of the tracked access point. The linked flag is
            // copied only for "antennasLinked" updates.
            synchronizer.editor.getSimulatedAccessPoint().copyRadiosFrom(synchronizer.simulatedRadiosOf(ap.getRadios()));
            if ("antennasLinked".equals(propertyName)) {
                synchronizer.editor.getSimulatedAccessPoint().setAntennasLinked(ap.isAntennasLinked());
            }
        }
    }

    @Override
    public void elementAdded(AccessPoint ap) {
        // we're not interested in additions
    }

    @Override
    public void elementRemoved(AccessPoint ap) {
        // if the followed access point was removed, fall back to the previously
        // selected one, unless that one was removed as well
        if (ap.equals(synchronizer.previousAccessPoint)) {
            // Cleared first, so if the same access point was both previous and current, the
            // current one ends up null instead of falling back to itself.
            synchronizer.previousAccessPoint = null;
        }
        if (ap.equals(synchronizer.currentAccessPoint)) {
            synchronizer.currentAccessPoint = null;
            if (synchronizer.previousAccessPoint != null) {
                synchronizer.currentAccessPoint = synchronizer.previousAccessPoint;
            }
        }
    }
}
