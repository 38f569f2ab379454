/*
 * Swing panel for a ping session: a host field with start and stop buttons, labels for the
 * resolved address and loss statistics, a scrolling reply table and a clear button. A controller
 * supplies behaviour by registering action and host-update listeners and pushing results back
 * through the setters. Start errors are turned into either an inline label message or an error
 * dialog depending on their type.
 */
package com.sellenia.sitesurvey.ui.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.ping.AddressLookupException;
import com.sellenia.sitesurvey.ping.ConnectException;
import com.sellenia.sitesurvey.ping.InitializationException;
import com.sellenia.sitesurvey.ping.PingSystemException;
import com.sellenia.sitesurvey.ping.SocketException;

import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

public class DefaultPingView implements PingView {

    private final JPanel panel;
    private final JTextField hostField;
    private final JLabel resolvedHost;
    private final JLabel stats;
    private final JButton startButton;
    private final JButton stopButton;
    private final JScrollPane scrollPane;
    private final JButton tableClearButton;

    public DefaultPingView() {
        panel = new JPanel(new MigLayout());
        panel.add(new JLabel(Messages.getString("DefaultPingView.HostLabel")));
        hostField = new JTextField(20);
        // split 3 puts the field and both buttons in one cell row; the stop button's wrap ends
        // that row.
        panel.add(hostField, "gapright unrelated, split 3");

        startButton = new JButton(Messages.getString("DefaultPingView.StartButton"));
        panel.add(startButton);

        stopButton = new JButton(Messages.getString("DefaultPingView.StopButton"));
        panel.add(stopButton, "wrap");

        resolvedHost = new JLabel(Messages.getString("DefaultPingView.ResolvedHostDefaultText"));
        // skip 1 leaves the label column empty so the text lines up under the host field.
        panel.add(resolvedHost, "skip 1, wrap");

        stats = new JLabel(Messages.getString("DefaultPingView.StatisticsDefaultText"));
        panel.add(stats, "skip 1, wrap");
        
        scrollPane = new JScrollPane();
        // Starts empty; setTableModel later places a table in this viewport.
        panel.add(scrollPane, "span 2, wrap, height 100%, width 120%");
        
        tableClearButton = new JButton(Messages.getString("DefaultPingView.ClearButton"));
        panel.add(tableClearButton);
    }

    @Override
    public void updateStatistics(PacketLossCounter counter) {
        stats.setText(counter.describeVerbose());
    }

    @Override
    public void setResolvedHost(Host resolvedHost) {

        this.resolvedHost.setText(resolvedHost.getAddressAsString());

    }

    @Override
    public void addStopActionListener(ActionListener l) {
        stopButton.addActionListener(l);
    }

    @Override
    public void addStartActionListener(ActionListener l) {
        startButton.addActionListener(l);
        // Also registered on the field so pressing Enter there starts pinging like the button.
        hostField.addActionListener(l);
    }
    
    @Override
    public void addClearActionListener(ActionListener l) {
        tableClearButton.addActionListener(l);
    }

    @Override
    public String getHost() {
        return hostField.getText();
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void setTableModel(TableModel tableModel, TableColumnModel tableColumnModel) {
        // Each call builds a new table and replaces the previous one in the scroll pane.
        JTable table = new JTable(tableModel, tableColumnModel);
        Font monoSpaceFont = new Font(Font.MONOSPACED, Font.PLAIN, 12);
        table.setFont(monoSpaceFont);
        // Stretch the table to the viewport height so the empty area below the rows still belongs
        // to the table.
        table.setFillsViewportHeight(true);
        scrollPane.setViewportView(table);
    }

    @Override
    public void reportExceptionDuringStart(PingSystemException ex) {
        // May be null when the panel is not inside a JFrame; the dialogs then use Swing's default
        // owner.
        final JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, panel);
        try {
            // Rethrown only to dispatch on the concrete subtype through the catch clauses below.
            throw ex;
        } catch (InitializationException e) {
            JOptionPane.showMessageDialog(frame, e.toString(), "Could not initialize ping system",
                    JOptionPane.ERROR_MESSAGE);
        } catch (AddressLookupException e) {
            // A lookup failure is shown inline in the resolved-host label instead of a dialog.
            resolvedHost.setText(String.format(Messages.getString("DefaultPingView.CouldNotResolveHostFormat"), e.getRequestedHost()));
        } catch (SocketException e) {
            JOptionPane.showMessageDialog(frame, e.toString(), "Cannot create socket", JOptionPane.ERROR_MESSAGE);
        } catch (ConnectException e) {
            JOptionPane.showMessageDialog(frame, e.toString(), "Could not connect", JOptionPane.ERROR_MESSAGE);
        } catch (PingSystemException e) {
        }
    }

	@Override
	public void addHostUpdateListener(final HostUpdateListener listener) {
		// Report the current text at once, so the listener starts in step before any edit.
		listener.hostUpdated(hostField.getText());
		hostField.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent arg0) {
				listener.hostUpdated(hostField.getText());
			}
			
			@Override
			public void insertUpdate(DocumentEvent arg0) {
				listener.hostUpdated(hostField.getText());
				
			}
			
			// Attribute changes do not alter the text, so they are not reported.
			@Override
			public void changedUpdate(DocumentEvent arg0) {
				
			}
		});
		
	}

	@Override
	public void setHost(final Host.IPv4 host) {
		hostField.setText(host.toString());
		
	}


}
