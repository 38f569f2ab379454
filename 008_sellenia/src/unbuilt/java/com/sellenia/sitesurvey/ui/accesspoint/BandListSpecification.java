/*
 * Filters radios by WLAN band, and an empty band list lets every radio through.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.WlanBand;

import java.util.List;

public class BandListSpecification implements Specification<Radio> {

    private final List<WlanBand> selectedBands;

    public BandListSpecification(List<WlanBand> selectedBands) {
        this.selectedBands = selectedBands;
    }

    public boolean matches(Radio t) {
        if (selectedBands.size() == 0) {
            return true;
        }
        // Simulated radios match on their single band. Other radios are cast to DefaultRadio and
        // match if any of their band channels lies in a selected band. For example, with selected
        // bands [A], a radio with channels on bands A and B matches.
        if (t.isSimulated()) {
            SimulatedRadio simulatedAp = (SimulatedRadio) t;
            return selectedBands.contains(simulatedAp.getWlanBand());
        } else {
            DefaultRadio measuredAp = (DefaultRadio) t;
            for (BandChannel bc : measuredAp.listBandChannels()) {
                if (selectedBands.contains(bc.getBand())) {
                    return true;
                }
            }
            return false;
        }
    }

    public String toString() {
        return selectedBands.toString();
    }
}
