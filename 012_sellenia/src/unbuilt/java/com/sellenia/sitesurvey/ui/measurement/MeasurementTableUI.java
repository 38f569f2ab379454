/*
 * Builds a sortable Swing table of measurement rows and exposes it as a component, with renderers
 * chosen by the class of each column's values and an optional narrow paint column. Rows go in
 * through add and are removed with clear. Selection changes reach registered listeners only once
 * the user has finished adjusting them. Selection is read and written as access-point
 * measurements, converting between the sorted view order and the model order in both directions.
 */
package com.sellenia.sitesurvey.ui.measurement;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.measurement.MeasurementDisplayModelRow;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.ui.MacCellRenderer;
import com.sellenia.survey.physics.Power;
import com.sellenia.wifi.MACAddress;

import java.awt.Dimension;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class MeasurementTableUI {

    /**
     * Upper bound, in pixels, on the paint column's width.
     */
    private static final int PAINT_COLUMN_MAX_WIDTH = 24;
    private MeasurementRowTableModel tableModel;
    private JComponent component;
    private UpdateSupport selectionUpdateSupport = new UpdateSupport();
    private JTable table;

    public MeasurementTableUI(boolean hasPaintColumn) {
        initComponents(hasPaintColumn);
    }

    private void initComponents(boolean hasPaintColumn) {
        this.tableModel = new MeasurementRowTableModel(hasPaintColumn);
        table = new JTable(tableModel);
        // Sorting through a row sorter makes view row indices differ from model indices, which is
        // why the selection methods convert between them.
        table.setRowSorter(new TableRowSorter<javax.swing.table.TableModel>(tableModel));
        table.setDefaultRenderer(MACAddress.class, new MacCellRenderer());
        table.setDefaultRenderer(SignalStrength.class, new SignalStrengthTableCellRenderer());
        // The paint renderer is registered only when the model has a paint column.
        if (hasPaintColumn) {
            table.setDefaultRenderer(Paint.class, new PaintTableCellRenderer());
        }
        table.setDefaultRenderer(Power.class, new DbmPowerTableCellRenderer());
        table.setDefaultRenderer(CombinedChannel.class, new RightAlignedTableCellRenderer());
        table.setTableHeader(new JTableHeaderWithToolTips(table.getColumnModel(), tableModel));
        initColumnWidths(hasPaintColumn);
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while a mouse or keyboard selection is still changing,
                // so listeners fire once per finished change.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                selectionUpdateSupport.stateUpdated();
            }
        });

        // The viewport width follows the table's preferred width, and its height fits 15 rows.
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, table.getRowHeight() * 15));
        this.component = table;
    }

    /**
     * Must run after the table exists, because it reads the table's column model.
     */
    private void initColumnWidths(boolean hasPaintColumn) {
        if (hasPaintColumn) {
            int index = tableModel.getColumnIndex(PaintColumn.class);
            TableColumn column = table.getColumnModel().getColumn(index);
            column.setMaxWidth(PAINT_COLUMN_MAX_WIDTH);
        }
        MacColumnWidthUtil.setFor(table, tableModel);
    }

    public JComponent getComponent() {
        return component;
    }

    public void clear() {
        tableModel.clear();
    }

    public void add(MeasurementDisplayModelRow row) {
        tableModel.addRow(row);
    }

    public void addSelectionUpdateListener(final UpdateListener listener) {
        selectionUpdateSupport.addUpdateListener(listener);
    }

    /**
     * Returns one access-point measurement per selected row, in the order the view reports the
     * selected rows.
     */
    public List<AccessPointMeasurement> getSelectedAccessPointMeasurements() {
        List<Measurement> selectedMeasurements = getSelectedMeasurements();
        List<AccessPointMeasurement> accessPointMeasurements = new ArrayList<AccessPointMeasurement>(selectedMeasurements.size());
        for (Measurement measurement : selectedMeasurements) {
            accessPointMeasurements.add(measurement.getAccessPointMeasurement());
        }
        return accessPointMeasurements;
    }

    /**
     * Adds matching rows to whatever is already selected and never clears the current selection
     * first. Matching tests each row's access-point measurement against the list with contains, so
     * it relies on that type's equals. Model indices are collected first and then mapped to view
     * order, because addRowSelectionInterval works on view rows.
     */
    public void setSelectedAccessPointMeasurements(List<AccessPointMeasurement> selection) {
        List<Integer> indices = new ArrayList<Integer>(selection.size());
        int rowCount = tableModel.getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            if (selection.contains(tableModel.getMeasurement(rowIndex).getAccessPointMeasurement())) {
                indices.add(rowIndex);
            }
        }
        for (Integer index : indices) {
            Integer convertedIndex = table.convertRowIndexToView(index);
            table.addRowSelectionInterval(convertedIndex, convertedIndex);
        }
    }

    /**
     * Maps each selected view row to its model row before reading the measurement, so the result
     * follows view order. For example, under a sort, selected view rows 0 and 2 may map to model
     * rows 5 and 1.
     */
    private List<Measurement> getSelectedMeasurements() {
        int[] selectedRows = table.getSelectedRows();
        List<Measurement> selection = new ArrayList<Measurement>(selectedRows.length);
        for (int i = 0; i < selectedRows.length; i++) {
            int rowIndex = table.convertRowIndexToModel(selectedRows[i]);
            selection.add(tableModel.getMeasurement(rowIndex));
        }
        return selection;
    }
}
