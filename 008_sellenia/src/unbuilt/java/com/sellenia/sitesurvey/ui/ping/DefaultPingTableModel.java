/*
 * Keeps received ping replies as table rows, newest first, and supplies a matching two-column
 * layout for round-trip time and sequence number. Replies arrive through a listener registered on
 * the ping system in the constructor.
 */
package com.sellenia.sitesurvey.ui.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;
import com.sellenia.sitesurvey.ping.BasePingListener;
import com.sellenia.sitesurvey.ping.PingSystem;
import com.sellenia.sitesurvey.ping.SwingPingListenerProxy;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DefaultPingTableModel extends AbstractPingTableModel {

	private static final long serialVersionUID = 1L;

	public DefaultPingTableModel(PingSystem pingSystem) {
		pingSystem.addPingListener(new SwingPingListenerProxy(new BasePingListener() {
			@Override
			public void replyReceived(final Reply reply) {
				// Insert at index 0 so the newest reply is the top row; the event then names only
				// that row.
				replies.add(0, reply);
				fireTableRowsInserted(0, 0);
			}
		}));
	}

	private List<Reply> replies = new ArrayList<Reply>();

	public Object getValueAt(int rowIndex, int columnIndex) {

		Reply reply = replies.get(rowIndex);
		switch (columnIndex) {
		case 0:
			// One decimal in a five-wide field, e.g. 12.34 ms shows as " 12.3".
			return String.format("%5.1f", reply.getRttInMilliseconds());
		default:
			return reply.getPacket().getSequence();
		}
	}

	public int getRowCount() {
		return replies.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public void clear() {
		replies.clear();
		fireTableDataChanged();
	}

	public TableColumnModel createColumnModel() {
		DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
		// Model index 0 binds this column to the round-trip value from getValueAt; index 1 below
		// binds the sequence.
		TableColumn rttColumn = new TableColumn(0);
		
		rttColumn.setHeaderValue(Messages.getString("DefaultPingTableModel.RoundTripTimeColumnTitle"));
		columnModel.addColumn(rttColumn);
		TableColumn seqColumn = new TableColumn(1);
		seqColumn.setHeaderValue(Messages.getString("DefaultPingTableModel.SequenceColumnTitle"));
		columnModel.addColumn(seqColumn);
		return columnModel;
	}
}
