/*
 * Table column whose cells show the BSSID of the row's association as text, under a localized
 * title.
 */
package com.sellenia.sitesurvey.report.connectivity;

import com.sellenia.sitesurvey.report.CellBuilder;
import com.sellenia.sitesurvey.report.ReportTableColumn;

public class BssidColumn extends ReportTableColumn<AssociatedAccessPointRow> {

    public BssidColumn() {
        super(Messages.getString("BssidColumn.Title"));
    }

    @Override
    public void buildCell(CellBuilder cellBuilder, AssociatedAccessPointRow row) {
        // The displayed text is whatever the BSSID's toString produces.
        cellBuilder.addText(row.getAssociation().getBssid().toString());
    }

}
