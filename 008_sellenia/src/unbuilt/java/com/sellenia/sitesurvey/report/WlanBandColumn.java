/*
 * Table column naming the WLAN band of a radio, with the UNKNOWN band shown as a localized word.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.wifi.WlanBand;

public class WlanBandColumn extends ReportTableColumn<Radio> {

    public WlanBandColumn() {
        super(Messages.getString("WlanBandColumn.Name"));
    }

    @Override
    public void buildCell(CellBuilder cellBuilder, Radio ap) {
        if (ap instanceof SimulatedRadio) {
            SimulatedRadio simAp = (SimulatedRadio) ap;
            cellBuilder.addText(getNameFor(simAp.getWlanBand()));
        } else {
            // A radio that is not simulated takes the band of its first measurement, so it needs
            // at least one measurement; on an empty list get(0) throws.
            cellBuilder.addText(getNameFor(((AccessPointMeasurement) ap.listAccessPointMeasurements().get(0))
                    .getWlanBand()));
        }
    }

    private String getNameFor(WlanBand wlanBand) {
        // Only UNKNOWN is localized; every other band is shown through its toString.
        if (wlanBand == WlanBand.UNKNOWN) {
            return Messages.getString("WlanBandColumn.Unknown");
        }
        return wlanBand.toString();
    }

}
