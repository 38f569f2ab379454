/*
 * Keeps a live, newest-first table of pings from a running ping system. startWith builds a table
 * model and registers a listener, wrapped in SwingPingListenerProxy, whose callbacks record each
 * sent or failed packet in a PingCollector and push it, with its association, onto the front of
 * two parallel lists the table reads. Row inserts for sent packets are batched through a one-shot
 * Swing timer, replies fire row updates, and clear empties the lists and resets the collector.
 */
package com.sellenia.sitesurvey.ui.ping;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingCollector;
import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;
import com.sellenia.sitesurvey.ping.BasePingListener;
import com.sellenia.sitesurvey.ping.PingSystem;
import com.sellenia.sitesurvey.ping.SwingPingListenerProxy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PingStatusModel {

	/**
	 * Quiet period, in milliseconds, after the last sent packet before the table is told about new
	 * rows.
	 */
	private static final int PING_INSERTION_DELAY_IN_MILLIS = 50;

	/**
	 * Row i pairs associations[i] with tablePings[i]; every insert and clear touches both lists so
	 * getValueAt stays aligned.
	 */
	private final List<Association> associations = new ArrayList<Association>();
	private final PingCollector pingCollector = new PingCollector();
	private final List<Ping> tablePings = new ArrayList<Ping>();

	/**
	 * Each call makes a new table model and registers another listener, all sharing this
	 * instance's lists and collector.
	 */
	public AbstractPingTableModel startWith(PingSystem pingSystem) {
		final AbstractPingTableModel tableModel = createTableModel();
		BasePingListener listener = new BasePingListener() {

			private final Timer timer = new Timer(PING_INSERTION_DELAY_IN_MILLIS, new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Fires a fixed insert notice for rows 0 to 1 once the quiet period ends.
					tableModel.fireTableRowsInserted(0, 1);
				}

			});

			{
				// One-shot, so it fires once per burst of sends.
				timer.setRepeats(false);
			}

			@Override
			public void packetSent(IcmpV4Packet packet, TimePoint systemTime, Association association) {
				Ping ping = pingCollector.addSuccessfullSendPacket(packet, systemTime);
				tablePings.add(0, ping);
				associations.add(0, association);
				// restart pushes the deadline back: with a packet every 30 ms the notice waits
				// until a 50 ms gap occurs.
				if (timer.isRunning()) {
					timer.restart();
				} else {
					timer.start();
				}
			}

			@Override
			public void replyReceived(Reply reply) {
				// The collector matches the reply to its ping; the row is then found with indexOf,
				// and nothing fires if the ping is no longer listed, e.g. after clear.
				pingCollector.collectReply(reply, new PingCollector.RoundTripTimeListener() {

					@Override
					public void updated(Ping ping) {
						int updatedIndex = tablePings.indexOf(ping);
						if (updatedIndex != -1) {
							tableModel.fireTableRowsUpdated(updatedIndex, updatedIndex);
						}
					}

				});
			}

			@Override
			public void stopped() {
				pingCollector.balanceReplies();
			}

			@Override
			public void sendingFailed(IcmpV4Packet packet, TimePoint sendStartTime, Association association) {
				Ping failedToSend = pingCollector.addSendFailurePacket(packet, sendStartTime);
				tablePings.add(0, failedToSend);
				associations.add(0, association);
				// Failed sends notify the table at once instead of going through the timer.
				tableModel.fireTableRowsInserted(0, 1);
			}

		};
		pingSystem.addPingListener(new SwingPingListenerProxy(listener));
		return tableModel;
	}

	private AbstractPingTableModel createTableModel() {
		return new AbstractPingTableModel() {

			private static final long serialVersionUID = 1L;

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// Every column receives the same AssociatedPing; the renderer picks the field by
				// column index.
				return new AssociatedPing(associations.get(rowIndex), tablePings.get(rowIndex));
			}

			@Override
			public int getRowCount() {
				return tablePings.size();
			}

			@Override
			public int getColumnCount() {
				// Matches the four columns built below and the four cases in
				// PingTableCellRenderer.
				return 4;
			}

			@Override
			public TableColumnModel createColumnModel() {
				DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
				columnModel.addColumn(createColumn(Messages.getString("PingStatusModel.RoundTripTimeColumnTitle"))); //$NON-NLS-1$
				columnModel.addColumn(createColumn(Messages.getString("PingStatusModel.SequenceColumnTitle"))); //$NON-NLS-1$
				columnModel.addColumn(createColumn(Messages.getString("PingStatusModel.SendingTimeColumnTitle"))); //$NON-NLS-1$
				columnModel.addColumn(createColumn(Messages.getString("PingStatusModel.AssociationColumnTitle"))); //$NON-NLS-1$
				return columnModel;
			}

			private TableColumn createColumn(String title) {
				TableColumn column = new TableColumn();
				// Each column gets its own renderer instance.
				column.setCellRenderer(new PingTableCellRenderer());
				column.setHeaderValue(title);
				return column;
			}

			@Override
			public void clear() {
				// Lists and collector are emptied before fireTableDataChanged so the table rereads
				// an empty model.
				tablePings.clear();
				pingCollector.reset();
				associations.clear();
				fireTableDataChanged();
			}

		};
	}

}
