/*
 * Matches non-simulated WLAN radios when any of their addresses contains the search pattern. The
 * constructor compiles the search text once into a case-insensitive regex. Subclasses can replace
 * the addresses searched by overriding addressStream.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.wifi.MACAddress;

import java.util.regex.Pattern;
import java.util.stream.Stream;

public class BssIdSpecification implements Specification<Radio> {

    private Pattern pattern;

    public BssIdSpecification(String searchText) {
        // Each "?" becomes one hex-digit group, so "00:1?" matches "00:1A" or "00:1f"; any other
        // regex characters in the text keep their regex meaning.
        pattern = Pattern.compile(searchText.replace("?", "(\\p{XDigit})"), Pattern.CASE_INSENSITIVE);
    }

    public boolean matchesBssId(Radio r) {
        if (r.isSimulated() || !r.isWlanRadio()) {
            return false;
        }

        // find() accepts a match anywhere in an address's toString form, not only the whole
        // address. The result is true as soon as any one address hits.
        return addressStream((WifiRadio) r).anyMatch(address -> pattern.matcher(address.toString()).find());
    }

    protected Stream<MACAddress> addressStream(WifiRadio radio) {
        return radio.bssIdValues();
    }

    @Override
    public boolean matches(Radio object) {
        return matchesBssId(object);
    }

}
