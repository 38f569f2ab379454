/*
 * Orders WlanAdapter objects by name with String.compareTo, which is case-sensitive, so "Zeta"
 * sorts before "alpha".
 */
package com.sellenia.accesspoint;

import com.sellenia.survey.model.adapter.WlanAdapter;

import java.util.Comparator;

class WlanAdapterNameComparator implements Comparator {

    final WlanAdapterSelection owner;

    WlanAdapterNameComparator(WlanAdapterSelection owner) {
        this.owner = owner;
    }

    public int compareNames(WlanAdapter a, WlanAdapter b) {
        return a.getName().compareTo(b.getName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator: arguments that are not WlanAdapter throw ClassCastException.
        return compareNames((WlanAdapter) o1, (WlanAdapter) o2);
    }
}
