/*
 * Filters radios by a list of chosen WLAN band options, where a radio passes when any chosen
 * option matches it.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.util.List;

public class BandListSpecification implements Specification<Radio> {

    private final List<WlanBandOption> selectedBands;

    public BandListSpecification(List<WlanBandOption> selectedBands) {
        this.selectedBands = selectedBands;
    }

    @Override
    public boolean matches(Radio radio) {
        // An empty selection means no filter, so every radio passes. For example, an empty list
        // returns true, and a list of two bands returns true once either band matches.
        if (selectedBands.size() == 0) {
            return true;
        }

        for (WlanBandOption selectedBand : selectedBands) {
            if (selectedBand.matches(radio)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        // Prints the chosen bands, which is handy when logging or debugging filters.
        return selectedBands.toString();
    }
}
