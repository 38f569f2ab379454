/*
 * Holds the frequency bands chosen for a report and starts with every known band selected. listAll
 * returns the bands in their defined order, and each band's name has a localised GHz suffix
 * appended.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.locale.Messages;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReportableBandSelection extends BaseReportableSelection<FrequencyBand> {

    public ReportableBandSelection() {
        // default select all radio bands
        for (FrequencyBand band : (Set<FrequencyBand>) (Set) FrequencyBand.KNOWN_VALUES) {
            // The raw (Set) cast lets KNOWN_VALUES be iterated as FrequencyBand, and each band is
            // added through the duplicate-checking selected method.
            selected(band);
        }
    }

    @Override
    public List<FrequencyBand> listAll() {
        // Returns a new list on each call, so callers can change it without touching the known
        // bands.
        return new ArrayList<>(FrequencyBand.knownValuesInOrder());
    }

    @Override
    public String getNameFor(FrequencyBand band) {
        // GHz suffix is localised
        return band.getName() + " " + Messages.getString("ReportableBandSelection.Ghz");
    }

    @Override
    public void selectAll() {
        for (FrequencyBand band : (Set<FrequencyBand>) (Set) FrequencyBand.KNOWN_VALUES) {
            // The base selected method skips bands already present, so selectAll after a partial
            // selection adds only the missing ones.
            selected(band);
        }
    }
}
