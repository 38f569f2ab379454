/*
 * Filters radios by Wi-Fi security. Radios that are not WLAN always pass. A WLAN radio passes when
 * at least one of its access point measurements has a security equal to the given one.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.Security;

public class SecuritySpecification implements Specification<Radio> {

    private final Security security;

    public SecuritySpecification(Security security) {
        this.security = security;
    }

    public boolean isSatisfiedBy(Radio radio) {
        if (radio.isWlanRadio() == false) {
            return true;
        }
        
        // The cast relies on every WLAN radio being a WifiRadio.
        return ((WifiRadio) radio).accessPointMeasurements()
            .anyMatch(m -> m.getSecurity().equals(security));
    }

    @Override
    public boolean matches(Radio object) {
        return isSatisfiedBy(object);
    }
}
