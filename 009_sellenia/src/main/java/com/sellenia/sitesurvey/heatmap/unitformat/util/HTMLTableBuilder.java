/*
 * Accumulates an HTML table as text in a single StringBuilder. The constructor opens the TABLE
 * tag, the fluent row, header and cell methods append to it, and build closes it. endRow advances
 * a row counter, and format compares that counter with the number set by highlightRow so that data
 * cells of the chosen row are wrapped in bold tags. Call build once, after the last row.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.util.Counter;
import com.sellenia.util.text.TextUtil;

import java.text.DecimalFormat;

public class HTMLTableBuilder {
    
    private final StringBuilder buffer = new StringBuilder();
    private final DecimalFormat decimalFormat;
    /**
     * Advanced only in endRow, so while a row is being written it holds the number of rows already
     * ended.
     */
    private final Counter rowCounter = new Counter();
    /**
     * Row number compared with rowCounter in format; it is -1 until highlightRow is called.
     */
    private int highlightRowNumber = -1;
    
    public HTMLTableBuilder() {
        this(0);
    }
    
    public HTMLTableBuilder(int numberOfDecimalsToShow) {
        this(numberOfDecimalsToShow, null);
    }
    
    /**
     * cssClasses is inserted verbatim as attribute text, so "class='x'" gives <TABLE class='x'>. A
     * null value gives a bare <TABLE>. The decimal format controls how double cells are shown.
     */
    public HTMLTableBuilder(int numberOfDecimalsToShow, String cssClasses) {
        if(cssClasses==null) {
            buffer.append("<TABLE>");
        } else {
            buffer.append("<TABLE "+cssClasses+">");
        }
        decimalFormat = TextUtil.getDecimalFormat(numberOfDecimalsToShow);
    }
    
    public HTMLTableBuilder startRow() {
        buffer.append("<TR>");
        return this;
    }
    
    /** A row with one attribute, as attribute='value'. */
    public HTMLTableBuilder startRow(String attribute, String attributeValue) {
        // Example: startRow("id", "r1") writes <TR id='r1'>.
        buffer.append("<TR " + attribute + "='" + attributeValue + "'>");
        return this;
    }

    /**
     * Cells written after this call count as the next row when highlighting is checked.
     */
    public HTMLTableBuilder endRow() {
        buffer.append("</TR>");
        rowCounter.update(1);
        return this;
    }
    
    /**
     * Header cells skip format, so they are never bolded, even in the highlighted row.
     */
    public HTMLTableBuilder header(String columnName) {
        buffer.append("<TH>");
        buffer.append(columnName);
        buffer.append("</TH>");
        return this;
    }
    
    /** A header cell with one attribute, as attribute='value'. */
    public HTMLTableBuilder header(String columnName, String attribute, String attributeValue) {
        buffer.append("<TH " + attribute + "='" + attributeValue + "'>");
        buffer.append(columnName);
        buffer.append("</TH>");
        return this;
    }

    /**
     * Formatted with the decimal format from the constructor. The no-argument constructor uses 0
     * decimals.
     */
    public HTMLTableBuilder cell(double value) {
        return cell(decimalFormat.format(value));
    }
    
    public HTMLTableBuilder cell(String value) {
        buffer.append("<TD>");
        buffer.append(format(value));
        buffer.append("</TD>");
        return this;
    }
    
    /**
     * As in the constructor, cssClasses must be full attribute text; null gives a plain TD.
     */
    public HTMLTableBuilder cell(String value, String cssClasses) {
        if(cssClasses==null) {
            buffer.append("<TD>");
        } else {
            buffer.append("<TD "+cssClasses+">");
        }
        buffer.append(format(value));
        buffer.append("</TD>");
        return this;
    }
    
    /**
     * Bolds the cell when the count of ended rows equals highlightRowNumber. For example, after
     * highlightRow(2), the cells written after the second endRow come out as <b>value</b>.
     */
    private String format(String value) {
        if(rowCounter.getValue()==highlightRowNumber) {
            StringBuffer tmp = new StringBuffer();
            tmp.append("<b>");
            tmp.append(value);
            tmp.append("</b>");
            return tmp.toString();
        }else {
            return value;
        }
    }
    
    public HTMLTableBuilder cellAlignRight(double value) {
        return cellAlignRight(decimalFormat.format(value));
    }

    public HTMLTableBuilder cellAlignRight(String value) {
        buffer.append("<TD  align='right'>");
        buffer.append(format(value));
        buffer.append("</TD>");
        return this;
    }
    
    /**
     * Appends the closing tag on every call, so a second call adds another </TABLE>.
     */
    public String build() {
        buffer.append("</TABLE>");
        return buffer.toString();
    }

    /**
     * Affects only cells written after this call.
     */
    public void highlightRow(int highlightRowNumber) {
        this.highlightRowNumber=highlightRowNumber;
        
    }
    
}
