/*
 * Selects real WLAN radios having an address that matches a wildcard pattern; subclasses change
 * only which addresses are tested, by overriding getMacAddresses.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.MACAddress;

import java.util.regex.Pattern;
import java.util.stream.Stream;

public class MacPatternSpecification implements Specification<Radio> {

    private Pattern pattern;

    public MacPatternSpecification(String pattern) {
        // Each ? becomes a group matching one hex digit and everything else is taken as regex
        // syntax, matched case-insensitively; for example "00:1?:" becomes "00:1(\p{XDigit}):".
        this.pattern = Pattern.compile(pattern.replace("?", "(\\p{XDigit})"), Pattern.CASE_INSENSITIVE);
    }

    @Override
    public boolean matches(Radio radio) {
        return matchesBssId(radio);
    }

    public boolean matchesBssId(Radio radio) {
        if (radio.isSimulated()) {
            return false;
        }
        if (radio.isWlanRadio()) {
            // find() accepts a match anywhere in the address text, not only across the whole
            // string.
            return getMacAddresses((WifiRadio) radio).anyMatch(address -> pattern.matcher(address.toString()).find());
        }
        return false;
    }

    protected Stream<MACAddress> getMacAddresses(WifiRadio wifiRadio) {
        return wifiRadio.bssIdValues();
    }

}
