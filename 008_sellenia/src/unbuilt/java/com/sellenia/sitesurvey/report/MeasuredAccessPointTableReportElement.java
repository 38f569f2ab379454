/*
 * Builds the table of measured composite access points, with an optional row-number column first.
 * The column list and the column widths both depend on whether a row-number map was supplied. A
 * null map drops the number column and switches to the width set without it.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MeasuredAccessPointTableReportElement extends AbstractTableReportElement<CompositeAccessPoint> {

    private final Map<CompositeAccessPoint, Integer> apRowNumbers;

    public MeasuredAccessPointTableReportElement(List<CompositeAccessPoint> accessPoints,
                                                 Map<CompositeAccessPoint, Integer> apRowNumbers,
                                                 Map<Radio, Paint> apPaints
    ) {
        super(getColumns(apRowNumbers, apPaints), accessPoints);
        this.apRowNumbers = apRowNumbers;
    }

    @Override
    protected ReportTableColumnModel<CompositeAccessPoint> createColumnModel(List<ReportTableColumn<CompositeAccessPoint>> columns) {
        return new ReportTableColumnModel<CompositeAccessPoint>(columns) {
            // Each width set sums to 100: 15+10+15+60 without the number column, and 7+15+10+15+53
            // with it, where the 7 comes out of the last width.
            private final float[] columnWidthsWithoutNumberColumn = {15, 10, 15, 60};
            private final float[] columnWidths = {7, 15, 10, 15, 53};

            @Override
            public float[] getColumnWidths() {
                if (apRowNumbers == null) {
                    return columnWidthsWithoutNumberColumn;
                }
                return columnWidths;
            }
        };
    }

    private static List<ReportTableColumn<CompositeAccessPoint>> getColumns(Map<CompositeAccessPoint, Integer> apRowNumbers,
                                                                            Map<Radio, Paint> apPaints)
    {
        List<ReportTableColumn<CompositeAccessPoint>> columns = new ArrayList<>();
        // Only a null map removes the number column. An empty map keeps the column, but every cell
        // in it is blank.
        if (apRowNumbers != null) {
            columns.add(new NumberColumn(apRowNumbers));
        }
        columns.add(new AccessPointColumn(apPaints));
        return columns;
    }

}
