package com.sellenia.sitesurvey.report.connectivity;

import com.sellenia.sitesurvey.report.CellBuilder;
import com.sellenia.sitesurvey.report.ReportTableColumn;

public class EssidColumn extends ReportTableColumn<AssociatedAccessPointRow> {

    public EssidColumn() {
        super(Messages.getString("EssidColumn.Title"));
    }

    @Override
    public void buildCell(CellBuilder cellBuilder, AssociatedAccessPointRow row) {
        // The cell text is the association's ESSID, unformatted.
        cellBuilder.addText(row.getAssociation().getEssid());
    }

}
