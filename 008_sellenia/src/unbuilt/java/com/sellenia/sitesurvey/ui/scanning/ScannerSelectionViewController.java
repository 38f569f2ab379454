/*
 * Shows the active scanner behind a ProxyScanner as an icon label with an HTML tooltip. The label
 * is rebuilt whenever the proxy reports an update. A ScannerVisitor picks the icon by scanner
 * type, and card scanners are further classed by chip set: T201, Centrino, Atheros via NDIS, other
 * NDIS, or a plain card. Centrino and Atheros-via-NDIS get animated icons, and they and other NDIS
 * cards carry warnings. The label also behaves as a button through ButtonLikeMouseListener, and
 * its clicks are passed on to this controller's own update listeners.
 */
package com.sellenia.sitesurvey.ui.scanning;

import com.sellenia.client.ScanningInterface;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ElpScanner;
import com.sellenia.sitesurvey.scanner.EpeRssiScanner;
import com.sellenia.sitesurvey.scanner.NullScanner;
import com.sellenia.sitesurvey.scanner.ProxyScanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;
import com.sellenia.sitesurvey.scanner.T301Scanner;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.HardwareUtil;

import java.awt.Dimension;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class ScannerSelectionViewController {
    
    /**
     * A label whose setIcon calls stopAnimation on an outgoing AnimatedIcon and startAnimation on
     * an incoming one. It also sizes itself to fit the icon inside the border.
     */
    private static final class CustomLabel extends JLabel {
        private static final long serialVersionUID = 1L;
        private final Border border;

        private CustomLabel(Border border) {
            this.border = border;
        }
        
        @Override
        public void setIcon(Icon newIcon) {
            Icon oldIcon = getIcon();
            if (oldIcon instanceof AnimatedIcon) {
                AnimatedIcon animatedIcon = (AnimatedIcon) oldIcon;
                animatedIcon.stopAnimation();
            }
            super.setIcon(newIcon);
            // For a null icon (the no-device case) the method returns before sizing, so the
            // preferred size stays at its previous value.
            if (newIcon == null) {
                return;
            }
            else if (newIcon instanceof AnimatedIcon) {
                AnimatedIcon animatedIcon = (AnimatedIcon) newIcon;
                animatedIcon.startAnimation();
            }
            // Preferred size is the icon size plus the border insets
            Insets insets = border.getBorderInsets(this);
            setPreferredSize(new Dimension(newIcon.getIconWidth() + insets.left + insets.right, newIcon.getIconHeight() + insets.bottom + insets.top));
        }
    }

    private final JLabel label;
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final ProxyScanner activeScanner;
    private final Icon nic;
    private final Icon epeIcon;
    private final Icon t201;
    private final Icon t301;
    private final Icon elpIcon;
    private final AnimatedIcon centrino;
    private final AnimatedIcon nicWithDriverProblem;

    public ScannerSelectionViewController(ProxyScanner proxyScanner) {
        this.activeScanner = proxyScanner;
        nic = IconManager.getIcon("nic.gif");
        t201 = IconManager.getIcon("t201.gif");
        t301 = IconManager.getIcon("t301.png");
        
        // The label must exist before the animated icons are built, because each AnimatedIcon
        // receives the label.
        label = createLabel();
        centrino = new AnimatedIcon(IconManager.getIconAsImage("centrino.png"), IconManager.getIconAsImage("centrino_alert.png"), label);
        nicWithDriverProblem = new AnimatedIcon(IconManager.getIconAsImage("nic_driver_problem_a.png"), IconManager.getIconAsImage("nic_driver_problem_b.png"), label);
        epeIcon = IconManager.getIcon("epe.png");
        elpIcon = IconManager.getIcon("elp.png");
        
        // Sets the initial icon and tooltip before listening, so the label is filled even if the
        // proxy never reports an update.
        updateLabel();
        proxyScanner.addUpdateListener(createLabelUpdatingListener());
    }

    private UpdateListener createLabelUpdatingListener() {
        return new UpdateListener() {

            public void stateUpdated() {
                updateLabel();
            } };
    }

    public JComponent getComponent() {
        return label;
    }

    private JLabel createLabel() {
        Border border = BorderFactory.createEtchedBorder();
        JLabel label = new CustomLabel(border);
        label.setBorder(border);
        
        // A button-like click on the label is forwarded to this controller's listeners.
        ButtonLikeMouseListener buttonLikeMouseListener = ButtonLikeMouseListener.attachTo(label);
        buttonLikeMouseListener.addUpdateListener(new UpdateListener() {

            public void stateUpdated() {
                updateSupport.stateUpdated();
            }
        });
        
        return label;
    }

    private void updateLabel() {
        // Text is reset on every refresh because only the no-device case sets it. Otherwise "N/A"
        // would stay beside a scanner icon.
        label.setText("");
        activeScanner.accept(new ScannerVisitor() {
            
            public void visit(NullScanner scanner) {
                setLabelForNoDevice();
            }
            
            public void visit(EpeRssiScanner scanner) {
                configureLabel(epeIcon, scanner.getName());
            }
            
            public void visit(CardScanner scanner) {
                setLabelForScanningInterface(scanner.getScanningInterface());
            }

            public void visit(T301Scanner scanner) {
                configureLabel(t301, scanner.getName());
            }
            
            public void visit(ElpScanner scanner) {
                configureLabel(elpIcon, scanner.getName());
            } });
    }

    private void configureLabel(Icon icon, String name) {
        label.setIcon(icon);
        label.setToolTipText(createTooltip(name));
    }

    /**
     * True for any of the six Centrino chip-set variants.
     */
    private boolean isCentrino(ScanningInterface scanningInterface) {
        return 
            scanningInterface.hasChipSet(ChipSet.CENTRINO)
            || scanningInterface.hasChipSet(ChipSet.CENTRINO2100)
            || scanningInterface.hasChipSet(ChipSet.CENTRINO2200)
            || scanningInterface.hasChipSet(ChipSet.CENTRINO2915)
            || scanningInterface.hasChipSet(ChipSet.CENTRINO3945)
            || scanningInterface.hasChipSet(ChipSet.CENTRINO4965);
    }
    
    /**
     * Requires the NDIS chip set and a card revision that HardwareUtil classes as Atheros.
     */
    private boolean isAtherosThroughNdis(ScanningInterface scanningInterface) {
        return 
            scanningInterface.hasChipSet(ChipSet.NDIS) 
            && HardwareUtil.isAtheros(scanningInterface.getCard().getNormalizationIdentification().getRevision());
    }

    private void setLabelForScanningInterface(ScanningInterface scanningInterface) {
        // Order decides overlaps: T201 wins first, then Centrino. Atheros-over-NDIS must be tested
        // before the plain NDIS check, since both have the NDIS chip set. Anything else gets the
        // plain card icon.
        if (scanningInterface.hasChipSet(ChipSet.T201)) {
            setLabelForT201(scanningInterface.getCard().getDeviceName());
        }
        else if (isCentrino(scanningInterface)) {
            setLabelForCentrino(scanningInterface.getCard().getDeviceName());
        }
        else if (isAtherosThroughNdis(scanningInterface)) {
            setLabelForDriverProblem(scanningInterface);
        }
        else if (scanningInterface.hasChipSet(ChipSet.NDIS)) {
            setLabelForNdis(scanningInterface.getCard().getDeviceName());
        }
        else {
            setLabelForNic(scanningInterface.getCard().getDeviceName());
        }
    }

    private void setLabelForCentrino(String deviceName) {
        label.setIcon(centrino);
        label.setToolTipText(createTooltipWithWarning(deviceName, Messages.getString("ScannerSelectionViewController.UntrustedAdapterWarning"))); 
    }

    private void setLabelForT201(String deviceName) {
        label.setIcon(t201);
        label.setToolTipText(createTooltip(deviceName));
    }

    private void setLabelForNoDevice() {
        label.setText("N/A");
        label.setIcon(null);
        // An empty device name is passed to the tooltip format, followed by the no-devices
        // warning.
        label.setToolTipText(createTooltipWithWarning("", Messages.getString("ScannerSelectionViewController.NoWlanDevicesWarningText"))); 
    }

    private void setLabelForDriverProblem(ScanningInterface scanningInterface) {
        label.setIcon(nicWithDriverProblem);
        label.setToolTipText(createTooltipWithWarning(scanningInterface.getCard().getDeviceName(), 
                MessageFormat.format(Messages.getString("ScannerSelectionViewController.WrongDriverWarningText"), Brand.getDefaultBrand().getVendor()))); 
    }

    private void setLabelForNdis(String deviceName) {
        label.setIcon(nic);
        label.setToolTipText(createTooltipWithWarning(deviceName, Messages.getString("ScannerSelectionViewController.UntrustedAdapterWarning"))); 
    }

    private void setLabelForNic(String deviceName) {
        label.setIcon(nic);
        label.setToolTipText(createTooltip(deviceName));
    }
    
    /**
     * The warning is appended as its own paragraph after a line break, inside the same HTML
     * tooltip as the device line.
     */
    private String createTooltipWithWarning(String deviceName, String warning) {
        return ToolTipUtil.createHtmlTooltip(MessageFormat.format(Messages.getString("ScannerSelectionViewController.TooltipFormat"), deviceName) 
                + MessageFormat.format("<br/><p>{0}</p>", warning)); 
    }

    private String createTooltip(String deviceName) {
        return ToolTipUtil.createHtmlTooltip(MessageFormat.format(Messages.getString("ScannerSelectionViewController.TooltipFormat"), deviceName)); 
    }

    /**
     * These listeners hear label clicks. Scanner changes are not forwarded to them.
     */
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }
}
