/*
 * Holds a card panel that shows the measurements view while a usable scanner is active, and a
 * warning placeholder otherwise. start() registers a listener on the scanner service and also runs
 * it immediately, so the correct card shows before the first service update. Until start() runs,
 * the panel shows the measurements card, because CardLayout shows the first card added.
 */
package com.sellenia.sitesurvey.ui.scanning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.scanner.BaseScannerVisitor;
import com.sellenia.sitesurvey.scanner.NullScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.sitesurvey.ui.CenteredLabelPainter;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Helper to activate correct card view based on presence of supported
 * scanning card.
 * 
 */
public class ScanningCardViewHolder {

	private JPanel scanningCardViewHolder;
	private static final String MEASUREMENTS_VIEW = "MEASUREMENTS_VIEW";
	private static final String NOSUPPORTEDCARD_VIEW = "NOSUPPORTEDCARD_VIEW";
	private static final String NO_DEVICES_TEXT = Messages.getString("ScanningCardViewHolder.NoDevicesSupportedDevicesFound");

	private CardLayout cardLayout;
	private Component noDevicesField;
	private final ScannerService scannerService;

	public ScanningCardViewHolder(MiniMeasurementsView measurementsView,
            ScannerService scannerService) {
	    this.scannerService = scannerService;
		cardLayout = new CardLayout();		
		noDevicesField = createNoDevicesComponent();
		scanningCardViewHolder = new JPanel(cardLayout);
		// Layouts that honour maximum sizes keep the holder no larger than the measurements view.
		scanningCardViewHolder.setMaximumSize(measurementsView.getMaximumSize());
		scanningCardViewHolder.add(measurementsView, MEASUREMENTS_VIEW);
		scanningCardViewHolder.add(noDevicesField, NOSUPPORTEDCARD_VIEW);
	}

	private Component createNoDevicesComponent() {
		return new JComponent() {
			private static final long serialVersionUID = 1L;
			{
				setBorder(BorderFactory.createEtchedBorder());
				setOpaque(true);
				setToolTipText(NO_DEVICES_TEXT);
				setPreferredSize(new Dimension(160, 28));
			}

			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, getWidth(), getHeight());
				CenteredLabelPainter.paintCenteredLabel((Graphics2D) g, Messages.getString("ScanningCardViewHolder.NoPrimaryWiFiAdapterWarning"), getWidth()
                        - getInsets().right, getHeight() - getInsets().bottom);
			}
		};
	}
	
    /**
     * Only the NullScanner case is overridden, so isFound becomes true only when the scanner
     * dispatches to that overload. isActive uses a fresh visitor per call, so no result carries
     * over between checks.
     */
    static class NullScannerVisitor extends BaseScannerVisitor {
        private boolean isFound = false;

        @Override
        public void visit(NullScanner scanner) {
            isFound = true;
        }

        public static boolean isActive(Scanner scanner) {
            NullScannerVisitor visitor = new NullScannerVisitor();
            scanner.accept(visitor);
            return visitor.isFound;
        }

    }

    public void start() {
        UpdateListener listener = new UpdateListener() {

            @Override
            public void stateUpdated() {
                // Either condition alone selects the placeholder: the active scanner being a
                // NullScanner, or the scanner list being empty.
                if (!NullScannerVisitor.isActive(scannerService.getActiveScanner()) && !scannerService.listScanners().isEmpty()) {
                    cardLayout.show(scanningCardViewHolder, MEASUREMENTS_VIEW);
                } else {
                    cardLayout.show(scanningCardViewHolder, NOSUPPORTEDCARD_VIEW);
                }
            }
        };
		listener.stateUpdated();
		scannerService.addUpdateListener(listener);
	}

	public JPanel getComponent() {
		return scanningCardViewHolder;
	}
}
