/*
 * Table column for a radio that lists the SSID of each of its access-point measurements, one per
 * line, in the order listAccessPointMeasurements returns them.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

public class NetworkColumn extends ReportTableColumn<Radio> {

    private DelimiterFormatter<AccessPointMeasurement> formatter = new DelimiterFormatter<AccessPointMeasurement>("\n") {
        @Override
        public String getString(AccessPointMeasurement t) {
            // The SSID is read through the measurement's network, so every measurement needs a
            // network.
            return t.getNetwork().getSsid();
        }
    };

    public NetworkColumn() {
        super(Messages.getString("NetworkColumn.Name"));
    }

    @Override
    public void buildCell(CellBuilder cellBuilder, Radio ap) {
        cellBuilder.addText(formatter.format(ap.listAccessPointMeasurements().iterator()));
    }
}
