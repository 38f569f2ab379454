/*
 * Table column that shows every BSSID value of a composite access point in one cell, one per line,
 * each rendered with MACAddress.toString.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.wifi.MACAddress;

public class MACAddressColumn extends ReportTableColumn<CompositeAccessPoint> {

    /**
     * Each column instance has its own formatter, which joins values with a newline delimiter.
     */
    private DelimiterFormatter<MACAddress> formatter = new DelimiterFormatter<MACAddress>("\n") {
        @Override
        public String getString(MACAddress t) {
            return t.toString();
        }
    };

    public MACAddressColumn() {
        super(Messages.getString("MACAddressColumn.Name"));
    }

    @Override
    public void buildCell(CellBuilder cellBuilder, CompositeAccessPoint ap) {
        cellBuilder.addText(formatter.format(ap.listBssIdValues().iterator()));
    }
}
