/*
 * Draws every cell of the ping table from an AssociatedPing value, choosing text by column and
 * style by ping status. The single component is reused for every cell, so colors and font are
 * reset on each call before status styling is applied. Unanswered pings past the time limit turn
 * red, and failed sends are struck through.
 */
package com.sellenia.sitesurvey.ui.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PingTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * A NO_REPLY ping in transit for 2 s or less looks normal; 3 s or more turns red.
	 */
	private static final int MAX_PING_LIFETIME_IN_SECONDS = 2;

	/**
	 * Captured at construction so each call starts from the plain font and an earlier
	 * strike-through does not carry over.
	 */
	private final Font normalFont = this.getFont();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		AssociatedPing associatedPing = (AssociatedPing)value;
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setFont(normalFont);
		Ping.Status pingStatus = associatedPing.getPing().getStatus();
		// Transit time is read from the nano timer at paint time, so a row turns red only when it
		// is next repainted after the limit passes.
		if (Ping.Status.NO_REPLY.equals(pingStatus)
				&& associatedPing.getPing().getTimeOnTransitInSeconds(Ping.SystemNanoTimer.INSTANCE) > MAX_PING_LIFETIME_IN_SECONDS) {
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(Color.RED.darker());
			} else {
				setForeground(table.getForeground());
				setBackground(Color.RED);
			}
		} else if (Ping.Status.REPLY_RECEIVED.equals(pingStatus)) {
			// answered pings keep the normal look
		} else if (Ping.Status.SEND_FAILED.equals(pingStatus)) {
			setFont(createStrikeThroughFont());
		}
		// Column order follows createColumnModel: RTT, sequence, send time, association; any other
		// index keeps the previous text.
		switch (column) {
			case 0: {
				setText(associatedPing.getPing().getRtt().describe());
			}
				break;
			case 1: {
				// Right-aligned to width 5, e.g. 42 becomes "   42".
				setText(String.format("%5d", associatedPing.getPing().getSequence()));  //$NON-NLS-1$
			}
				break;
			case 2: {
			// Shown in the JVM's default time zone.
			setText(associatedPing.getPing().getSendSystemTime().toString("HH:mm:ss", TimeZone.getDefault())); //$NON-NLS-1$
			}
				break;
			case 3: {
			setText(associatedPing.getAssociation().describe());
			}
			break;
		}
		return this;
	}

	/**
	 * Runs right after setFont(normalFont), so it yields the normal font plus strike-through, as a
	 * new Font on each call.
	 */
	private Font createStrikeThroughFont() {
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		attributes.putAll(getFont().getAttributes());
		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		return new Font(attributes);
	}

}
