/*
 * Selects frequency bands for a report. Every known band starts out selected, and each band's
 * display name carries a localized unit suffix.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.locale.Messages;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReportableBandSelection extends BaseReportableSelection<FrequencyBand> {

    public ReportableBandSelection() {
        super();
        selectAll();
    }

    private void selectAll() {
        Collection<FrequencyBand> frequencyBands = FrequencyBand.KNOWN_VALUES;
        for (FrequencyBand frequencyBand: frequencyBands ) {
            selected(frequencyBand);
        }
    }

    @Override
    public List<FrequencyBand> listAll() {
        // Each call returns a fresh copy, so callers may change it without touching KNOWN_VALUES.
        return new ArrayList<>(FrequencyBand.KNOWN_VALUES);
    }

    @Override
    public String getNameFor(FrequencyBand band) {
        return band.getName() + " " +  Messages.getString("ReportableBandSelection.Ghz");
    }

}
