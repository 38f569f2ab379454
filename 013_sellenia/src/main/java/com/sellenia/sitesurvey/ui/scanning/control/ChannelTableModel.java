/*
 * A one-column table model over an observable list of ChannelRow values, where each cell holds the
 * whole row object. Changes made to the list from elsewhere fire a full data-changed event. Edits
 * through setValueAt raise updatingRows, so the list's own notification is skipped and only the
 * edited row is reported.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.event.ObservableList;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Channel select table model.
 */

public class ChannelTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final List<ChannelRow> rows;
	/**
	 * This flag is true only while setValueAt is writing into the list.
	 */
	boolean updatingRows = false;

	/**
	 * Create new model to keep track of given channels.
	 *
	 * @param rows
	 *            Channels in the table.
	 */
	public ChannelTableModel(final ObservableList<ChannelRow> rows) {
		this.rows = rows;
		rows.addUpdateListener(new UpdateListener() {

			@Override
			public void stateUpdated() {
				if (updatingRows) {
					return;
				}
				fireTableDataChanged();
			}
		});
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		return rows.get(row);
	}

	@Override
	public void setValueAt(final Object value, final int row, final int column) {
		// Null arrives when the editor's value has already been taken, and nothing changes.
		if (value == null) {
			return;
		}
		updatingRows = true;
		// The finally block clears the flag even if set throws, for example on a row that is out
		// of range, so later list updates still reach the table.
		try {
			rows.set(row, (ChannelRow) value);
		} finally {
			updatingRows = false;
		}
		fireTableRowsUpdated(row, row);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		return true;
	}
}
