/*
 * Matches WLAN radios that measured a network whose SSID contains the given text, ignoring case.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;

public class SsidSpecification implements Specification<Radio> {

    private final String ssid;

    public SsidSpecification(String ssid) {
        // Lowercased once, so each comparison lowercases only the measured SSID. For example,
        // "Office" matches "GUEST-OFFICE-5G". A null argument throws here.
        this.ssid = ssid.toLowerCase();
    }

    public boolean isSatisfiedBy(Radio radio) {
        // Unlike SecuritySpecification, radios that are not WLAN fail, and so do simulated radios.
        if (!radio.isWlanRadio() || radio.isSimulated()) {
            return false;
        }
        // Networks that are not known are filtered out before their SSID is read.
        return ((WifiRadio) radio).accessPointMeasurements()
           .filter(m -> m.getNetwork().isKnown())
           .anyMatch(m -> m.getNetwork().getSsid().toLowerCase().contains(ssid));
    }

    @Override
    public boolean matches(Radio object) {
        return isSatisfiedBy(object);
    }
}
