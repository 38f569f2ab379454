/*
 * Builds a form for an EpeRssiScanner's host, port, user name, password and tag MAC, with a test
 * button and a status label. setEpeRssiScanner copies the scanner's settings into the fields and
 * shows either OK or a warning icon, depending on isValid. The test button writes the fields back
 * through configure and then calls setEpeRssiScanner again, so the fields and label reflect the
 * scanner's state after configuring. A scanner must be set before the button does anything. main
 * is a manual harness that shows the form and scans in a loop.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.client.ScanFailedException;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.scanner.EpeRssiScanner;
import com.sellenia.sitesurvey.time.FakeTimeSource;
import com.sellenia.sitesurvey.ui.accesspoint.MacEditingFieldFactory;
import com.sellenia.ui.util.WindowUtilities;
import com.sellenia.wifi.MACAddress;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.NumberFormatter;

import net.miginfocom.swing.MigLayout;

public class EpeRssiScannerView {

    private JPanel panel;
    private JTextField hostField;
    private JFormattedTextField portField;
    private JTextField userField;
    private JPasswordField passwordField;
    private JFormattedTextField macField;
    private JLabel okLabel;
    private EpeRssiScanner scanner;
    private final Icon warningIcon;

    public EpeRssiScannerView() {
        warningIcon = IconManager.getIcon("error_16x16.png");
        // The first column holds right-aligned labels and the second holds left-aligned fields.
        // Two more columns take the second label and field on a row.
        this.panel = new JPanel(new MigLayout("", "[right][left][][]", "[center]"));
        this.hostField = new JTextField(24);
        // The DecimalFormat pattern 0 formats integers without grouping, so the port is edited as
        // plain digits. It defaults to 8550 until a scanner is set.
        this.portField = new JFormattedTextField(new NumberFormatter(new DecimalFormat("0")));
        this.portField.setColumns(4);
        this.portField.setValue(8550);
        this.userField = new JTextField(20);
        this.passwordField = new JPasswordField(20);
        this.macField = MacEditingFieldFactory.create();
        this.okLabel = new JLabel();
        panel.add(label(Messages.getString("EpeRssiScannerView.HostLabel")));
        panel.add(hostField);
        panel.add(label(Messages.getString("EpeRssiScannerView.PortLabel")), "gap related");
        panel.add(portField);
        // newline unrelated starts a new row with a larger gap. wrap after the user field ends
        // that row, so the password label and field start the next one.
        panel.add(label(Messages.getString("EpeRssiScannerView.UserNameLabel")), "newline unrelated");
        panel.add(userField, "wrap");
        panel.add(label(Messages.getString("EpeRssiScannerView.PasswordLabel")), "gap related");
        panel.add(passwordField);
        panel.add(label(Messages.getString("EpeRssiScannerView.TagMacLabel")), "newline unrelated");
        panel.add(macField);
        JButton testButton = new JButton(Messages.getString("EpeRssiScannerView.TestConnectionButton"));
        testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Without a scanner there is nothing to configure, so clicks are ignored.
                if (scanner == null) {
                    return;
                }

                // An incomplete or malformed MAC shows the warning and leaves the scanner
                // unchanged.
                if (!macField.isEditValid()) {
                    setNotOkLabelState();
                    return;
                }
                // The formatter stores a Number, so the port is read through intValue rather than
                // cast to Integer.
                Number value = (Number) portField.getValue();
                scanner.configure((MACAddress) macField.getValue(),
                        hostField.getText(),
                        value.intValue(),
                        userField.getText(),
                        new String(passwordField.getPassword()));
                // Re-reading the scanner refreshes every field and the status label from its state
                // after configure.
                setEpeRssiScanner(scanner);
            }
        });
        // skip leaves the label column empty, and split 2 puts the test button and the status
        // label in the same cell.
        panel.add(testButton, "newline unrelated, skip, split 2");
        panel.add(okLabel);
    }

    private JLabel label(String name) {
        return new JLabel(name);
    }

    public JComponent getComponent() {
        return this.panel;
    }

    public void setEpeRssiScanner(EpeRssiScanner scanner) {
        // The reference is kept so that later test clicks configure this scanner.
        this.scanner = scanner;
        hostField.setText(scanner.getHost());
        portField.setValue(scanner.getPort());
        userField.setText(scanner.getUserName());
        passwordField.setText(scanner.getPassword());
        macField.setValue(scanner.getTagMac());
        if (scanner.isValid()) {
            setOkLabelState();
        } else {
            setNotOkLabelState();
        }
    }

    private void setOkLabelState() {
        okLabel.setIcon(null);
        okLabel.setText(Messages.getString("EpeRssiScannerView.OKText"));
    }

    /**
     * Clears the text and shows the warning icon with a tooltip from the message bundle.
     */
    private void setNotOkLabelState() {
        okLabel.setText("");
        okLabel.setIcon(warningIcon);
        okLabel.setToolTipText(Messages.getString("EpeRssiScannerView.WarningIconToolTip"));
    }

    // For testing
    public static void main(String[] args) {
        EpeRssiScannerView view = new EpeRssiScannerView();
        final EpeRssiScanner scanner = new EpeRssiScanner(new FakeTimeSource());
        scanner.configure(MACAddress.parse("00:18:8e:11:22:33"), "localhost", 8550, "admin", "admin");
        view.setEpeRssiScanner(scanner);
        WindowUtilities.showInFrame(view.getComponent());
        // The background thread keeps calling scan while the scanner is valid and prints each
        // result or failure until the thread is interrupted.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    if (scanner.isValid()) {
                        try {
                            System.out.println("***");
                            System.out.println(scanner.scan());
                        } catch (ScanFailedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();
    }
}
