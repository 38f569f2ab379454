/*
 * Shows each channel row as a checkbox while it is edited, using the checkbox of a private
 * renderer so the cell looks the same as when it is only drawn. getTableCellEditorComponent fills
 * in the checkbox from the row and remembers that row. A click then builds a new ChannelRow with
 * the same channel and the checkbox's state, and stops editing. getCellEditorValue hands that row
 * over once.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for channel select table. This just delegates to the channel
 * renderer.
 */

public class ChannelTableCellEditor extends AbstractCellEditor implements
		TableCellEditor {

	private static final long serialVersionUID = 1L;
	private final ChannelTableCellRenderer renderer = new ChannelTableCellRenderer();
	final JCheckBox checkBox;
	ChannelRow rowToEdit;
	ChannelRow newValue;

	/**
	 * Create a new editor.
	 */
	public ChannelTableCellEditor() {
		// This is the renderer's own checkbox, so the renderer call below sets its text, colours
		// and state before the checkbox is shown.
		this.checkBox = renderer.getCheckbox();
		checkBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Clicks that come before any row has been given to edit are ignored.
				if (rowToEdit != null) {
					newValue = new ChannelRow(rowToEdit.channel, checkBox
							.isSelected());
					fireEditingStopped();
				}
			}
		});
	}

	@Override
	public boolean isCellEditable(final EventObject anEvent) {
		return true;
	}

	@Override
	public Object getCellEditorValue() {
		ChannelRow currentValue = newValue;
		// The value is cleared once it has been read, so a second call returns null, which
		// ChannelTableModel.setValueAt ignores.
		newValue = null;
		return currentValue;
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table,
			final Object value, final boolean isSelected, final int row,
			final int column) {

		// If not ChannelRow, do nothing.
		if (value == null || !(value instanceof ChannelRow)) {
			// Values that are not channel rows get the shared blank component and leave rowToEdit
			// as it was.
			return ChannelTableCellRenderer.EMPTY_COMPONENT;
		}

		renderer.getTableCellRendererComponent(table, value, isSelected, true,
				row, column);

		rowToEdit = (ChannelRow) value;

		return checkBox;
	}
}
