/*
 * Backs a Swing table with a list of TableStringEntry objects, one row each, showing the key, the
 * context name and the state. Each method that changes the list fires the matching table event
 * afterwards, so a listening JTable redraws the affected rows.
 */
package com.sellenia.locale.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The editor's table: one row a string, showing its key, context and state.
 */
class StringTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = {"Key", "Context", "State"};

    private final List<TableStringEntry> rows = new ArrayList<>();

    void addRow(TableStringEntry entry) {
        // The new row is the last one, so size - 1 is both the first and the last inserted index.
        rows.add(entry);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    TableStringEntry removeRow(int index) {
        TableStringEntry entry = rows.remove(index);
        fireTableRowsDeleted(index, index);
        return entry;
    }

    TableStringEntry getRowAt(int index) {
        return rows.get(index);
    }

    /**
     * Nothing changes here; call it after changing an entry in place so that its row is redrawn.
     */
    void rowUpdated(int index) {
        fireTableRowsUpdated(index, index);
    }

    void clear() {
        rows.clear();
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        TableStringEntry entry = rows.get(row);
        switch (column) {
        case 0:
            return entry.getString().getKey();
        case 1:
            // A row without a context shows an empty cell.
            return entry.getContext() == null ? "" : entry.getContext().getContext();
        default:
            // Column 2 and any higher index land here; a null state shows as "<NOT TRANSLATED>".
            return entry.getState() == null ? "<NOT TRANSLATED>" : entry.getState().name();
        }
    }
}
