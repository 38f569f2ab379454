/*
 * Table column that shows each composite access point's row number, taken from a supplied map, in
 * a cell that spans that access point's rows.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;

import java.util.Map;

public class NumberColumn extends ReportTableColumn<CompositeAccessPoint> {

    private final Map<CompositeAccessPoint, Integer> apRowNumbers;

    public NumberColumn(Map<CompositeAccessPoint, Integer> apRowNumbers) {
        super("#", 0.2f);
        this.apRowNumbers = apRowNumbers;
    }

    @Override
    public void buildCell(CellBuilder cellBuilder, CompositeAccessPoint ap) {
        // The row span is one more than the number of radios, so two radios give a span of 3. An
        // access point missing from the map gets an empty cell.
        cellBuilder.getCell().setRowspan(calculateRowSpan(ap));
        addCellNumber(cellBuilder, ap);
    }

    protected void addCellNumber(CellBuilder cellBuilder, CompositeAccessPoint ap) {
        Integer number = apRowNumbers.get(ap);
        if (number != null) {
            cellBuilder.addText(number.toString());
        }
    }

    private int calculateRowSpan(CompositeAccessPoint ap) {
        return ap.getRadios().size() + 1;
    }
}
