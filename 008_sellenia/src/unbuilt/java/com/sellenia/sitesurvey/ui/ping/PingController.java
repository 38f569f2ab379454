/*
 * Connects a PingSystem to a PingView: registerView fills in a default host, installs the table,
 * and wires the view's buttons to starting, stopping and clearing, plus ping listeners that keep
 * the statistics, resolved address and table in step. Ping events reach these listeners through
 * SwingPingListenerProxy wrappers. registerView must run before addHostUpdateListener, which
 * otherwise throws.
 */
package com.sellenia.sitesurvey.ui.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.ping.BasePingListener;
import com.sellenia.sitesurvey.ping.PingSystem;
import com.sellenia.sitesurvey.ping.PingSystemException;
import com.sellenia.sitesurvey.ping.SwingPingListenerProxy;
import com.sellenia.sitesurvey.windows.RoutingTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class PingController {
    private final PingSystem system;
    private final AbstractPingTableModel tableModel;

    private PingView pingView;

    public PingController(PingSystem system) {
        // Without a table model given, a PingStatusModel started with this system is used.
        this(system, new PingStatusModel().startWith(system));
    }

    public PingController(PingSystem system, AbstractPingTableModel tableModel) {
        this.system = system;
        this.tableModel = tableModel;
    }

    public void registerView(PingView view) {
        this.pingView = view;
        List<Host.IPv4> defaultRoutes = RoutingTable.listDefaultRoutes();
        // Prefill the host with the first default gateway found, if any.
        if(defaultRoutes.size() >= 1) {
            pingView.setHost(defaultRoutes.get(0));
        }
        
        // The column model comes from the same table model so headers match its columns.
        this.pingView.setTableModel(tableModel, tableModel.createColumnModel());

        this.pingView.addStartActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                final String host = pingView.getHost();
                // Empty host text is ignored, so nothing starts.
                if(host.isEmpty()) {
                    return;
                }
                // A running session is stopped first, so start also acts as a restart with the new
                // host.
                if (system.isRunning()) {
                    system.stop();
                }
                try {
                    system.startPing(host);
                } catch (PingSystemException e) {
                    pingView.reportExceptionDuringStart(e);
                }
            }
        });

        this.system.addPingListener(new SwingPingListenerProxy(new BasePingListener() {

            private String previousRequestedHost = null;

            @Override
            public void started(RemoteHost remoteHost) {
                // Clear old rows only when a later start targets a different requested host; the
                // first start and restarts on the same host keep them.
                if (previousRequestedHost != null && !remoteHost.getRequestedHost().equals(previousRequestedHost)) {
                    tableModel.clear();
                }
                previousRequestedHost = remoteHost.getRequestedHost();

            }
        }));

        this.pingView.addStopActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                system.stop();
            }
        });

        // The counter listener's updates are shown as statistics text in the view.
        system.addPingListener(new SwingPingListenerProxy(new PacketLossCounterPingListener(new PacketLossCounter.Listener() {
            @Override
            public void counterUpdated(PacketLossCounter counter) {
                pingView.updateStatistics(counter);
            }
        })));

        system.addPingListener(new SwingPingListenerProxy(new BasePingListener() {
            @Override
            public void started(RemoteHost remoteHost) {
                pingView.setResolvedHost(remoteHost.getResolvedHost());
            }
        }));

        this.pingView.addClearActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                tableModel.clear();
            }
        });
    }

    public String getCurrentHost() {
        // Before a view is registered the current host is the empty string.
        if (pingView == null) {
            return "";
        }
        return pingView.getHost();
    }

    public void addHostUpdateListener(HostUpdateListener listener) {
        if (pingView == null) {
            throw new IllegalStateException("PingView not registered");
        }
        pingView.addHostUpdateListener(listener);
        
    }
}
