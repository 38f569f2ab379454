/*
 * Wraps a JTable that shows one row per RssiMeasurement, with measured values in column 0 and
 * reference values in column 1. It reads the values of the selected row and selects the row
 * nearest a given point.
 */
package com.sellenia.sitesurvey.ui.normalization;

import com.sellenia.locale.Messages;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class RssiNormalizationTableController {

    private JTable table;

    public RssiNormalizationTableController() {
        table = new JTable();
    }

    public JTable getTable() {
        return this.table;
    }

    private TableModel createTableModel(List<RssiMeasurement> measurements) {
        final DefaultTableModel model = new DefaultTableModel();
        model.addColumn(Messages.getString("RssiNormalizationTableController.measuredColumnTitle"));
        model.addColumn(Messages.getString("RssiNormalizationTableController.referenceColumnTitle"));
        for (RssiMeasurement m : measurements) {
            model.addRow(new Object[] {m.getMeasuredEntry(), m.getReferenceEntry()});
        }
        return model;
    }

    public void setNormalization(List<RssiMeasurement> normalization) {
        // Each call builds and installs a brand-new model, so the rows from the earlier call are
        // replaced rather than appended to.
        table.setModel(createTableModel(normalization));
    }

    private int getSelectedRowIndex() {
        // Returns the lowest selected index, or -1 when nothing is selected.
        return table.getSelectionModel().getMinSelectionIndex();
    }

    public boolean hasSelection() {
        return this.getSelectedRowIndex() >= 0;
    }

    public double getDomainValueOfSelectedRow() {
        return doubleFrom(getTable().getValueAt(getSelectedRowIndex(), 0));
    }

    public double getRangeValueOfSelectedRow() {
        return doubleFrom(getTable().getValueAt(getSelectedRowIndex(), 1));
    }

    private double doubleFrom(Object tableCell) {
        // The cells hold boxed Integer measured values and Double reference values, and both are
        // read through Number.
        return ((Number) tableCell).doubleValue();
    }

    public void selectRowWithNearestValue(double domainValue, double rangeValue) {
        selectRow(findNearestValueRowIndex(domainValue, rangeValue));
    }

    private int findNearestValueRowIndex(double domainValue, double rangeValue) {
        // An empty table leaves the result at -1, which selectRow ignores.
        int nearestIndex = -1;
        double nearestDistance = Double.MAX_VALUE;
        int rows = table.getRowCount();
        for (int row=0; row<rows; row++) {
            final double distSquare = distSquare(row, domainValue, rangeValue);
            // The strict comparison means that on equal distances the earliest row is kept.
            if (distSquare<nearestDistance) {
                nearestDistance = distSquare;
                nearestIndex = row;
            }
        }
        return nearestIndex;
    }

    public void selectRow(int row) {
        if (row>=0) {
            // Selects exactly one row and then scrolls it into view.
            table.getSelectionModel().setSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    private double distSquare(int row, double domainValue, double rangeValue) {
        final double tableDomain = doubleFrom(table.getValueAt(row, 0));
        final double tableRange = doubleFrom(table.getValueAt(row, 1));
        final double dx = tableDomain-domainValue;
        final double dy = tableRange-rangeValue;
        // The square root is skipped because squared distances rank rows in the same order.
        // Example: row (-70, -65) against the point (-68, -66) gives 4 + 1 = 5.
        return dx*dx+dy*dy;
    }
}
