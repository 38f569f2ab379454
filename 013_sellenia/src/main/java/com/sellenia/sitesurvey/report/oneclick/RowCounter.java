/*
 * Mutable table row index: nextRow() increments and then returns the new value, while currentRow()
 * reads it without changing it.
 */
package com.sellenia.sitesurvey.report.oneclick;

class RowCounter {
    private int row = 0;
    public RowCounter(int initialValue) {
        this.row = initialValue;
    }
    public int currentRow() {
        return row;
    }
    public int nextRow() {
        row++;
        return row;
    }
}
