/*
 * Remembers the selected access point and the one selected before it, and mirrors the selected
 * point's simulated radios and antennasLinked flag into the service's template access point.
 * registerListeners must be called before the tracker follows anything. It attaches an update
 * listener that calls setAccessPoint on each pushed selection, and a repository listener that
 * keeps both fields and the template in step with edits and removals. The fields are
 * package-private so those listeners can change them directly.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.preferences.ApplicationPreferences;

import java.util.ArrayList;
import java.util.List;

public class SelectedAccessPointTracker {

    AccessPoint accessPoint;

    AccessPoint previousAccessPoint;

    final AccessPointService owner;

    private final ApplicationPreferences preferences;

    public SelectedAccessPointTracker(AccessPointService accessPointService, ApplicationPreferences applicationPreferences) {
        this.owner = accessPointService;
        this.preferences = applicationPreferences;
    }

    public void registerListeners() {
        owner.addAccessPointListener(new AccessPointUpdateListener(this));
        owner.getAccessPointRepository().addListener(new AccessPointRepositoryListener2(this));
    }

    void setAccessPoint(AccessPoint accessPoint) {
        // The old current point moves to previous, so if the new one is removed the tracker can
        // fall back to it.
        this.previousAccessPoint = this.accessPoint;
        this.accessPoint = accessPoint;
        // accessPoint must not be null here, because its radios and antenna flag are read right
        // away.
        owner.getTemplateAccessPoint().copyRadiosFrom(filterSimulatedRadios(accessPoint.getRadios()));
        owner.getTemplateAccessPoint().setAntennasLinked(accessPoint.isAntennasLinked());
    }

    List<Radio> filterSimulatedRadios(List<Radio> radios) {
        // Returns a new list and leaves the input unchanged. For example, radios [simulated A,
        // measured B, simulated C] give [A, C].
        List<Radio> simulatedOnly = new ArrayList<Radio>();
        for (Radio r: radios) {
            if(r.isSimulated()) {
                simulatedOnly.add(r);
            }
        }
        return simulatedOnly;
    }
}
