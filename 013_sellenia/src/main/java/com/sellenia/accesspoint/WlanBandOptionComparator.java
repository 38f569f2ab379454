/*
 * Sorts WLAN band options by their toString text with the Collator for the default locale, so
 * labels follow locale ordering; compare casts both arguments to WlanBandOption and fails on any
 * other type.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.ui.accesspoint.WlanBandOption;

import java.text.Collator;
import java.util.Comparator;

class WlanBandOptionComparator implements Comparator {

    final AccessPointService owner;

    WlanBandOptionComparator(AccessPointService owner) {
        super();
        this.owner = owner;
    }

    public int compareByName(WlanBandOption o1, WlanBandOption o2) {
        return Collator.getInstance().compare(o1.toString(), o2.toString());
    }

    @Override
    public int compare(Object value1, Object value2) {
        return compareByName((WlanBandOption) value1, (WlanBandOption) value2);
    }
}
