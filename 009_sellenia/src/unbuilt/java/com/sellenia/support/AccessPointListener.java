/*
 * For each access point added to the repository, hands the owning CapacitySettingsManager to every
 * simulated WLAN radio as its MCS configuration provider, so those radios take their rate sets
 * from the manager's per-band capacity settings.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.util.List;

class AccessPointListener extends BaseRepositoryListener<AccessPoint> {

    final CapacitySettingsManager manager;

    AccessPointListener(CapacitySettingsManager manager) {
        super();
        this.manager = manager;
    }

    public void registerSimulatedRadios(AccessPoint ap) {
        List<Radio> radios = ap.getRadios();
        for (Radio radio : radios) {
            // Both checks must pass, and the cast then requires such radios to be
            // SimulatedWifiRadioImpl, or a ClassCastException ends the loop.
            if (radio.isWlanRadio() && radio.isSimulated()) {
                ((SimulatedWifiRadioImpl) radio).setSimulatedRadioMcsConfigurationProvider(manager);
            }
        }
    }

    @Override
    public void elementAdded(AccessPoint addedElement) {
        registerSimulatedRadios((AccessPoint) addedElement);
    }

}
