/*
 * When the monitored associations change, tries to fill a blank ping host from the default route.
 * Only if applyDefaultRoute reports that it wrote a host does it schedule a debounced state
 * evaluation one second later.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.wifi.MACAddress;

import java.util.Map;

class AssociationChangeHandler implements AssociationListener {
    final DefaultActiveSurveyManager owner;

    AssociationChangeHandler(DefaultActiveSurveyManager defaultActiveSurveyManager) {
        this.owner = defaultActiveSurveyManager;
    }

    public void currentActiveAssociations(Map<MACAddress, Association> map) {
        if (this.owner.applyDefaultRoute()) {
            this.owner.scheduleRefresh();
        }
    }
}
