/*
 * Report table of associated access points built from the caller's rows, with a fixed column
 * layout of colour label, BSSID and ESSID in that left-to-right order.
 */
package com.sellenia.sitesurvey.report.connectivity;

import com.sellenia.sitesurvey.report.AbstractTableReportElement;
import com.sellenia.sitesurvey.report.ReportTableColumn;

import java.util.ArrayList;
import java.util.List;

public class AssociatedAccessPointTable extends AbstractTableReportElement<AssociatedAccessPointRow> {
    
    /**
     * Each call returns a new list with new column instances, so tables never share column
     * objects; the list order is the column order.
     */
    private static List<ReportTableColumn<AssociatedAccessPointRow>> columns() {
        List<ReportTableColumn<AssociatedAccessPointRow>> result = new ArrayList<ReportTableColumn<AssociatedAccessPointRow>>();
        result.add(new ColorLabelColumn());
        result.add(new BssidColumn());
        result.add(new EssidColumn());
        return result;
    }
    
    public AssociatedAccessPointTable(List<AssociatedAccessPointRow> rowItems) {
        super(columns(), rowItems);
    }

}
