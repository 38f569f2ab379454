/*
 * Swing panel for watching an ELP scanner: a UDP port field, a bind-warning label and a table of
 * devices seen so far, each with an allow check box. The view is built first and stays inert until
 * setScanner wires it up. After that, device sightings feed the table model, committed port values
 * go to the scanner, and bind results colour the warning label. The table's filter delegates to
 * the scanner held in the shared field and redraws the table after each change. main runs the view
 * against a live scanner as a standalone demo.
 */
package com.sellenia.sitesurvey.ui.scanner;

import com.sellenia.client.ScanFailedException;
import com.sellenia.sitesurvey.scanner.ElpDevice;
import com.sellenia.sitesurvey.scanner.ElpDeviceListener;
import com.sellenia.sitesurvey.scanner.ElpScanner;
import com.sellenia.sitesurvey.scanner.ErrorHandler;
import com.sellenia.ui.util.WindowUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.text.NumberFormatter;

import net.miginfocom.swing.MigLayout;

public class ElpScannerView
{
    private final JPanel panel = new JPanel(new MigLayout());

    private final ElpDeviceTableModel tableModel;

    private final JFormattedTextField portField;

    private final JLabel warning;

    /**
     * Null until setScanner is called; the table's filter checks it before each use.
     */
    private ElpScanner scanner;
    
    public ElpScannerView()
    {
        this.panel.add(new JLabel(Messages.getString("ElpScannerView.UDPPortLabel"))); //$NON-NLS-1$
        // Integer-only formatter bounded to the UDP port range 1 to 65535; because invalid edits
        // are not allowed, keystrokes that would break the format or leave that range are refused.
        final NumberFormatter formatter = new NumberFormatter(new DecimalFormat("0")); //$NON-NLS-1$
        formatter.setAllowsInvalid(false);
        formatter.setMaximum(65535);
        formatter.setMinimum(1);
        this.portField = new JFormattedTextField(formatter);
        this.portField.setColumns(6);
        // Default port, shown until setScanner replaces it with the scanner's own port.
        this.portField.setValue(8552);

        this.portField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // Enter commits a valid edit at once, which fires the value change that setScanner
                // forwards to the scanner. The ParseException catch is left empty because
                // commitEdit is only tried after isEditValid passes.
                if (KeyEvent.VK_ENTER == e.getKeyCode())
                {
                    try
                    {
                        if (ElpScannerView.this.portField.isEditValid())
                        {
                            ElpScannerView.this.portField.commitEdit();
                        }
                    } catch (ParseException e1)
                    {
                    }
                }
            }
        });
        // split 2 puts the warning label in the same cell as this field, and that label then wraps
        // to the next row.
        this.panel.add(this.portField, "align left, gap related, split 2"); //$NON-NLS-1$

        this.warning = new JLabel(""); //$NON-NLS-1$
        this.panel.add(this.warning, "wrap"); //$NON-NLS-1$

        this.tableModel = new ElpDeviceTableModel(new ElpDeviceFilter()
        {
            @Override
            public boolean isAllowed(ElpDevice device)
            {
                // With no scanner attached, every device shows as not allowed and allow or decline
                // does nothing.
                if (ElpScannerView.this.scanner == null)
                    return false;
                return ElpScannerView.this.scanner.isAllowed(device);
            }
            
            @Override
            public void allow(ElpDevice device)
            {
                if (ElpScannerView.this.scanner == null)
                    return;
                ElpScannerView.this.scanner.allow(device);
                // The allow state is held by the scanner, not the model, so the whole table is
                // redrawn to show the new check box value.
                ElpScannerView.this.tableModel.fireTableDataChanged();
            }

            @Override
            public void decline(ElpDevice device)
            {
                if (ElpScannerView.this.scanner == null)
                    return;
                ElpScannerView.this.scanner.decline(device);
                ElpScannerView.this.tableModel.fireTableDataChanged();
            }
        });
        final JTable table = new JTable(this.tableModel);

        this.panel.add(new JLabel(Messages.getString("ElpScannerView.ELPDevicesSeenSoFarLabel")), "align center, span 2, wrap");  //$NON-NLS-1$//$NON-NLS-2$ 
        
        this.panel.add(new JScrollPane(table), "span 2");  //$NON-NLS-1$
    }

    public Component getComponent()
    {
        return this.panel;
    }

    public void setScanner(final ElpScanner scanner)
    {
        // Passing the same scanner again returns early so its listeners are not added twice. A
        // scanner is stored only if none is held yet, but the listeners below are attached to the
        // argument in either case.
        if (this.scanner != null && this.scanner.equals(scanner))
            return;
        if (this.scanner == null)
            this.scanner = scanner;
        
        scanner.addListener(new ElpDeviceListener()
        {
            public void deviceSeen(final ElpDevice device)
            {
                // Each sighting goes to the table model, which ignores devices it already holds.
                ElpScannerView.this.tableModel.add(device);
            }
        });
          
        // The value listener is added after this call, so showing the scanner's own port is not
        // sent back to the scanner.
        this.portField.setValue(scanner.getPort());
        this.portField.addPropertyChangeListener("value", new PropertyChangeListener() //$NON-NLS-1$
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                // Fires on commitEdit or setValue; the formatter keeps committed values within 1
                // to 65535.
                final Number value = (Number) evt.getNewValue();
                scanner.setPort(value.intValue());
            }
        });

        scanner.setErrorHandler(new ErrorHandler()
        {
            // Acknowledgement and duplicate callbacks are ignored; only the two bind results
            // change the view.
            @Override
            public void handleAckSuccess()
            {                
            }

            @Override
            public void handleAckStatusAfterRetry(final ElpScanner.AckSendStatus status, final int retryCount)
            {
            }

            @Override
            public void handleAckFailureBeforeRetry(final ElpScanner.AckSendStatus status)
            {
            }

            @Override
            public void handleDuplicateRejected()
            {
            }

            @Override
            public void handleBindingSuccesfull()
            {
                // A successful bind clears any earlier failure message.
                ElpScannerView.this.warning.setForeground(Color.BLACK); 
                ElpScannerView.this.warning.setText(""); //$NON-NLS-1$
            }

            @Override
            public void handleBindFailed(final SocketException e)
            {
                // Stays in red beside the port field until a later bind succeeds.
                ElpScannerView.this.warning.setForeground(Color.RED); 
                ElpScannerView.this.warning.setText(Messages.getString("ElpScannerView.CouldNotBindPortWarningText")); //$NON-NLS-1$
            }
        });
    }
    
    /**
     * Standalone demo that shows the view in a frame, activates a scanner and polls it on one
     * background thread, printing each scan result.
     */
    public static void main(final String[] args)
    {
        final ElpScannerView view = new ElpScannerView();
        final ElpScanner scanner = new ElpScanner(Integer.MAX_VALUE);

        view.setScanner(scanner);

        final Component panel = view.getComponent();
        WindowUtilities.showInFrame(panel);

        final ExecutorService executor = Executors.newSingleThreadExecutor();

        scanner.activate();
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Never exits. While the scanner is valid it scans about once a second and waits
                // 100 ms after a failed scan; otherwise it checks validity every 100 ms.
                // Interrupts are swallowed, so the thread keeps running.
                for (;;)
                {
                    if (scanner.isValid())
                    {
                        try
                        {
                            System.out.println(scanner.scan());
                            try
                            {
                                Thread.sleep(1000);
                            }
                            catch (final InterruptedException e1)
                            {
                            }
                        } catch (final ScanFailedException e)
                        {
                            e.printStackTrace();
                            try
                            {
                                Thread.sleep(100);
                            } catch (InterruptedException e1)
                            {
                            }
                        }
                    }
                    else
                    {
                        try
                        {
                            Thread.sleep(100);
                        } catch (InterruptedException e)
                        {
                        }
                    }
                }
            }
        });
    }
}
