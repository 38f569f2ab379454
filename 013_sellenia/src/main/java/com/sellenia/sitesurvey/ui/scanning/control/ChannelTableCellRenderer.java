/*
 * Draws each ChannelRow as one checkbox that shows its selected state and its primary channel
 * number with that channel's frequency. The same checkbox instance is reused for every cell, and
 * ChannelTableCellEditor also uses it as its editing component.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders channel entry for channel selection table.
 */

public class ChannelTableCellRenderer implements TableCellRenderer {

	/**
	 * A shared blank component, returned by both the renderer and the editor for null values or
	 * values that are not channel rows.
	 */
	public static final JComponent EMPTY_COMPONENT = new JComponent() {
		private static final long serialVersionUID = 1L;
	};

	private final JCheckBox checkBox = new JCheckBox();

	/**
	 * Create new renderer.
	 */
	public ChannelTableCellRenderer() {
		checkBox.setFocusPainted(false);
		checkBox.setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table,
			final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {

		// If not ChannelRow, do nothing.
		if (value == null || !(value instanceof ChannelRow)) {
			return EMPTY_COMPONENT;
		}

		final ChannelRow channelRow = (ChannelRow) value;
		checkBox.setSelected(channelRow.selected);
		// For example, channel 6 at 2437 MHz is labelled "6  (2437 MHz)".
		checkBox.setText(String.format("%d  (%d MHz)", channelRow.channel
				.getPrimaryNumber(), channelRow.channel.getPrimaryFrequency()
				.toMegaHertz()));

		// The colours are set again from the table on every call, because the shared checkbox
		// keeps whatever the previous cell left on it.
		checkBox.setForeground(table.getForeground());
		checkBox.setBackground(table.getBackground());

		return checkBox;
	}

	/**
	 * Get the channel checkbox.
	 */
	public JCheckBox getCheckbox() {
		return checkBox;
	}
}
