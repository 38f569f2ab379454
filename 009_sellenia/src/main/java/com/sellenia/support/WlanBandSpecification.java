/*
 * Selects radios that have heard the given WLAN band in at least one access point measurement;
 * radios that are not WLAN radios always pass.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.WlanBand;

public class WlanBandSpecification implements Specification<Radio> {

    private final WlanBand band;

    public WlanBandSpecification(WlanBand band) {
        this.band = band;
    }

    @Override
    public boolean matches(Radio radio) {
        return matchesBand(radio);
    }

    public boolean matchesBand(Radio radio) {
        if (radio.isWlanRadio()) {
            // A simulated radio that is not enabled never matches; enabled simulated radios and
            // all real ones are judged by their measurements.
            if (radio.isSimulated() && !radio.isRadioEnabled())
                return false;
            return ((WifiRadio) radio).accessPointMeasurements().anyMatch(m -> m.getWlanBand().equals(band));
        }
        return true;
    }

}
