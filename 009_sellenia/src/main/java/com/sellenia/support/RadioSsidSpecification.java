/*
 * Matches measured Wi-Fi radios that saw at least one known network whose SSID contains the given
 * text, ignoring case.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;

public class RadioSsidSpecification implements com.sellenia.commons.specification.Specification<Radio> {
    private final String lowerCaseSsid;

    public RadioSsidSpecification(String ssid) {
        // The search text is lower-cased once here, so each match only has to lower-case the
        // measured SSID.
        this.lowerCaseSsid = ssid.toLowerCase();
    }

    public boolean hasKnownSsidContaining(Radio radio) {
        // Non-WLAN and simulated radios return false; the WifiRadio cast below is reached only
        // when isWlanRadio is true.
        if (radio.isWlanRadio() && !radio.isSimulated()) {
            // Unknown networks are filtered out before the SSID test; for example, "office"
            // matches a known network with SSID "MyOffice-5G".
            return ((WifiRadio)radio).accessPointMeasurements().filter(m-> m.getNetwork().isKnown()).anyMatch(m->m.getNetwork().getSsid().toLowerCase().contains(lowerCaseSsid));
        }
        return false;
    }

    @Override
    public boolean matches(Radio item) {
        return hasKnownSsidContaining(item);
    }
}
