/*
 * Orders radios by their first BSSID. When either radio has none, it compares list sizes, so a
 * radio with no BSSID sorts before one with some, and two empty lists compare equal.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.MACAddress;

import java.util.Comparator;
import java.util.List;

public final class AccessPointBssIdComparator implements Comparator<Radio> {

    public static final Comparator<Radio> INSTANCE = new AccessPointBssIdComparator();

    public int compare(Radio o1, Radio o2) {
        List<MACAddress> bssIdValues1 = o1.listBssIdValues();
        List<MACAddress> bssIdValues2 = o2.listBssIdValues();
        if (bssIdValues1.size() == 0 || bssIdValues2.size() == 0) {
            return Integer.valueOf(bssIdValues1.size()).compareTo(Integer.valueOf(bssIdValues2.size()));
        }
        return bssIdValues1.get(0).compareTo(bssIdValues2.get(0));
    }

}
