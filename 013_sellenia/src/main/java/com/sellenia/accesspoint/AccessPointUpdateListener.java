/*
 * Forwards each pushed access point update to the tracker's setAccessPoint, which makes the pushed
 * point the current selection and refreshes the service's template access point from it.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;

class AccessPointUpdateListener implements PushUpdateListener<AccessPoint> {

    final SelectedAccessPointTracker owner;

    AccessPointUpdateListener(SelectedAccessPointTracker owner) {
        super();
        this.owner = owner;
    }

    public void onAccessPointUpdated(AccessPoint accessPoint) {
        owner.setAccessPoint(accessPoint);
    }

    @Override
    public void updated(AccessPoint value) {
        onAccessPointUpdated(value);
    }
}
