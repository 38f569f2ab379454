/*
 * Keeps a SelectedAccessPointTracker consistent with changes in the access point repository. When
 * the tracked access point changes, its simulated radios are copied into the service's template
 * access point, and so is the antennasLinked flag when that property changed. When an access point
 * is removed, the tracker drops it from both its current and previous slots and falls back to the
 * previous one if the current one went away. Additions are ignored.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.repository.BaseRepositoryListener;

class AccessPointRepositoryListener2 extends BaseRepositoryListener<AccessPoint> {

    final SelectedAccessPointTracker owner;

    AccessPointRepositoryListener2(SelectedAccessPointTracker owner) {
        super();
        this.owner = owner;
    }

    public void onAccessPointPropertyChanged(AccessPoint accessPoint, String property) {
        if (accessPoint.equals(owner.accessPoint)) {
            owner.owner.getTemplateAccessPoint().copyRadiosFrom(owner.filterSimulatedRadios(accessPoint.getRadios()));
            if ("antennasLinked".equals(property)) {
                owner.owner.getTemplateAccessPoint().setAntennasLinked(accessPoint.isAntennasLinked());
            }
        }
    }

    public void onAccessPointAdded(AccessPoint accessPoint) {
    }

    public void onAccessPointRemoved(AccessPoint accessPoint) {
        // Previous is cleared first, so if the removed point was both current and previous, the
        // fallback below finds null and the tracker is left with no selection.
        if (accessPoint.equals(owner.previousAccessPoint)) {
            owner.previousAccessPoint = null;
        }
        if (accessPoint.equals(owner.accessPoint)) {
            owner.accessPoint = null;
            if (owner.previousAccessPoint != null) {
                owner.accessPoint = owner.previousAccessPoint;
            }
        }
    }

    @Override
    public void elementUpdated(AccessPoint accessPoint, String property) {
        onAccessPointPropertyChanged(accessPoint, property);
    }

    @Override
    public void elementRemoved(AccessPoint accessPoint) {
        onAccessPointRemoved(accessPoint);
    }

    @Override
    public void elementAdded(AccessPoint accessPoint) {
        onAccessPointAdded(accessPoint);
    }
}
