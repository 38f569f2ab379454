/*
 * Surface a ping controller drives: it registers listeners for host edits and start, stop and
 * clear actions, and pushes table models, loss statistics, resolved hosts and start errors to the
 * view.
 */
package com.sellenia.sitesurvey.ui.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.ping.PingSystemException;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public interface PingView {

	void addHostUpdateListener(HostUpdateListener listener);

	/**
	 * The data model and its column model are set together so rendering and columns match.
	 */
	void setTableModel(TableModel tableModel, TableColumnModel tableColumnModel);

	void addStartActionListener(ActionListener actionListener);

	void addStopActionListener(ActionListener actionListener);

	void addClearActionListener(ActionListener actionListener);

	void updateStatistics(PacketLossCounter packetLossCounter);

	void setResolvedHost(Host host);

	String getHost();

	Component getComponent();

	void reportExceptionDuringStart(PingSystemException pingException);

	void setHost(Host.IPv4 ipv4Address);

}
