package com.sellenia.util.html;

import com.sellenia.util.text.TextUtil;

import java.text.DecimalFormat;

/**
 * The HTML table builder of the heatmap tooltips, under the name most callers import, which also
 * tells how many rows and columns the table has so far.
 */
public class HTMLTableBuilder extends com.sellenia.sitesurvey.heatmap.unitformat.util.HTMLTableBuilder {

    private final DecimalFormat format;
    private int rowCount;
    private int colCount;
    private int cellsInRow;

    public HTMLTableBuilder() {
        this(0);
    }

    public HTMLTableBuilder(int numberOfDecimalsToShow) {
        this(numberOfDecimalsToShow, null);
    }

    public HTMLTableBuilder(int numberOfDecimalsToShow, String cssClasses) {
        super(numberOfDecimalsToShow, cssClasses);
        format = TextUtil.getDecimalFormat(numberOfDecimalsToShow);
    }

    /** The format numbers are shown in. */
    public DecimalFormat getFormat() {
        return format;
    }

    /** The rows ended so far, header rows included. */
    public int getRowCount() {
        return rowCount;
    }

    /** The most cells any row has had. */
    public int getColCount() {
        return Math.max(colCount, cellsInRow);
    }

    @Override
    public HTMLTableBuilder startRow() {
        cellsInRow = 0;
        super.startRow();
        return this;
    }

    @Override
    public HTMLTableBuilder startRow(String attribute, String attributeValue) {
        cellsInRow = 0;
        super.startRow(attribute, attributeValue);
        return this;
    }

    @Override
    public HTMLTableBuilder endRow() {
        colCount = Math.max(colCount, cellsInRow);
        rowCount++;
        super.endRow();
        return this;
    }

    @Override
    public HTMLTableBuilder header(String columnName) {
        cellsInRow++;
        super.header(columnName);
        return this;
    }

    @Override
    public HTMLTableBuilder header(String columnName, String attribute, String attributeValue) {
        cellsInRow++;
        super.header(columnName, attribute, attributeValue);
        return this;
    }

    @Override
    public HTMLTableBuilder cell(String value) {
        cellsInRow++;
        super.cell(value);
        return this;
    }

    @Override
    public HTMLTableBuilder cell(String value, String cssClasses) {
        cellsInRow++;
        super.cell(value, cssClasses);
        return this;
    }

    /** A number in this table's format followed by its unit, e.g. " dBm". */
    public HTMLTableBuilder cell(double value, String unitSuffix) {
        return cell(format.format(value) + unitSuffix);
    }

    /** A cell with one attribute, as attribute='value'. */
    public HTMLTableBuilder cell(String value, String attribute, String attributeValue) {
        return cell(value, attribute + "='" + attributeValue + "'");
    }

    @Override
    public HTMLTableBuilder cellAlignRight(String value) {
        cellsInRow++;
        super.cellAlignRight(value);
        return this;
    }
}
