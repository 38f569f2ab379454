/*
 * Matches WLAN radios that have at least one access point measurement in the given band. Non-WLAN
 * radios pass unconditionally, and simulated radios that are switched off fail.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.WlanBand;

public class WlanBandSpecification implements Specification<Radio> {

    private final WlanBand band;

    public WlanBandSpecification(WlanBand band) {
        this.band = band;
    }

    public boolean matchesBand(Radio r) {

        if (!r.isWlanRadio()) {
            return true; // Non-WLAN radios always match
        }

        // Switched-off simulated radios fail before measurements are read; enabled simulated
        // radios still go through the measurement check.
        if (r.isSimulated() && !r.isRadioEnabled()) {
            return false;
        }

        // True as soon as any measurement's band equals the target; a WLAN radio with no
        // measurements fails.
        return ((WifiRadio) r).accessPointMeasurements().anyMatch(m -> m.getWlanBand().equals(band));
    }

    @Override
    public boolean matches(Radio object) {
        return matchesBand(object);
    }

}
