/*
 * Builds a short technology label for a WLAN adapter: "11" followed by the short band strings of
 * its known bands. getDescribingTechnologies filters and reduces the adapter's bands. The
 * decribeTechnologiesInto overloads append that label to a caller's builder, and
 * describeTechnologies wraps the same output in a fresh string.
 */
package com.sellenia.sitesurvey.ui.capacity;

import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.wifi.WlanBand;

import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class TechnologyDescriptionUtil {

    public static String describeTechnologies(WlanAdapter wlanAdapter) {
        StringBuilder stringBuilder = new StringBuilder();
        decribeTechnologiesInto(stringBuilder, getDescribingTechnologies(wlanAdapter.getAdapterTechnologies()));
        return stringBuilder.toString();
    }

    /**
     * Appends "11", then each band's short string in the set's iteration order; an empty set
     * yields just "11".
     */
    public static void decribeTechnologiesInto(StringBuilder stringBuilder, Set<WlanBand> tech) {
        stringBuilder.append("11");
        for (WlanBand techEntry : tech) {
            stringBuilder.append(techEntry.getShortBandString());
        }
    }

    /**
     * Produces the same text as describeTechnologies, but appends it to a builder the caller owns.
     */
    public static void decribeTechnologiesInto(StringBuilder stringBuilder, WlanAdapter wlanAdapter) {
        stringBuilder.append("11");
        for (WlanBand techEntry : getDescribingTechnologies(wlanAdapter.getAdapterTechnologies())) {
            stringBuilder.append(techEntry.getShortBandString());
        }
    }

    public static Set<WlanBand> getDescribingTechnologies(Set<WlanBand> adapterTechnologies) {
        // The set is ordered by short band string, so output is alphabetical by that string, and
        // two bands with equal short strings count as one entry.
        Set<WlanBand> describingTechnologies = new TreeSet<>(new Comparator<WlanBand>() {
            @Override
            public int compare(WlanBand first, WlanBand second) {
                return first.getShortBandString().compareTo(second.getShortBandString());
            }
        });
        for (WlanBand wlanBand : adapterTechnologies) {
            // Bands for which isKnown is false never appear in the label.
            if (wlanBand.isKnown()) describingTechnologies.add(wlanBand);
        }
        // AC takes priority over N. If AC is present, every other band, N included, is dropped.
        // Otherwise, if N is present, only N remains. Only with neither are several bands kept.
        if (describingTechnologies.contains(WlanBand.AC)) {
            describingTechnologies.retainAll(Collections.singleton(WlanBand.AC));
        } else if (describingTechnologies.contains(WlanBand.N)) {
            describingTechnologies.retainAll(Collections.singleton(WlanBand.N));
        }
        return describingTechnologies;
    }
}
