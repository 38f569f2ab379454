/*
 * Adapts a list of objects to a Swing table: row r is objects.get(r), and each cell read or write
 * goes to the PropertyColumn at that column index, which supplies title, type, editability and the
 * value. Rows change only when subclasses edit objects, and the columns are fixed at construction.
 */
package com.sellenia.sitesurvey.ui.repository;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with one row per object and one column per property column. Subclasses fill
 * objects and fire the matching table events.
 */
public abstract class AbstractObjectTableModel<T> extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    protected final List<T> objects = new ArrayList<T>();

    private final List<PropertyColumn<T>> columns;

    protected AbstractObjectTableModel(final List<PropertyColumn<T>> columns)
    {
        // Copies the caller's list, so later changes to it leave the columns unchanged.
        this.columns = new ArrayList<PropertyColumn<T>>(columns);
    }

    @Override
    public int getRowCount()
    {
        return objects.size();
    }

    @Override
    public int getColumnCount()
    {
        return columns.size();
    }

    @Override
    public String getColumnName(final int column)
    {
        return columns.get(column).getTitle();
    }

    @Override
    public Class<?> getColumnClass(final int column)
    {
        return columns.get(column).getType();
    }

    @Override
    public boolean isCellEditable(final int row, final int column)
    {
        return columns.get(column).isEditable();
    }

    @Override
    public Object getValueAt(final int row, final int column)
    {
        return columns.get(column).getValue(objects.get(row));
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column)
    {
        columns.get(column).setValue(objects.get(row), value);
        // Notifies listeners of the one changed cell after the column has written the value.
        fireTableCellUpdated(row, column);
    }
}
