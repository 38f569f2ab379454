/*
 * Matches radios by security type: non-WLAN radios always pass, and a WLAN radio passes when any
 * of its access point measurements reports the given security.
 */
package com.sellenia.support;

import com.sellenia.core.wifi.model.Security;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;

public class RadioSecuritySpecification implements com.sellenia.commons.specification.Specification<Radio> {
    private final Security security;

    public RadioSecuritySpecification(Security security) {
        this.security = security;
    }

    public boolean hasSecurity(Radio radio) {
        if (!radio.isWlanRadio()) {
            return true;
        }
        // A WLAN radio with no measurements fails, since anyMatch on an empty stream returns
        // false.
        return ((WifiRadio)radio).accessPointMeasurements().anyMatch(m-> m.getSecurity().equals(security));
    }

    @Override
    public boolean matches(Radio item) {
        return hasSecurity((Radio)item);
    }
}
