/*
 * Builds the scanning status strip: a clickable mini measurements view, the scanner selection
 * component and the channel analyzer button, in a left-aligned row with 4 pixel gaps. Each scan
 * pushed by the scanning source becomes a new presentation model on the view, and a click on the
 * view opens the live status dialog. The card holder swaps the view for a warning when no scanner
 * is usable.
 */
package com.sellenia.sitesurvey.ui.scanning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.scanning.ScanningSource;
import com.sellenia.sitesurvey.ui.chanalyzer.Chanalyzer;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ScanningStatusViewController {
	
	private final LiveNetworkStatusDialogController measurementsDialogController;
	private final ScanningSource scanningSource;
	private final ScannerService scannerService;
	private final ScannerSelectionViewController scanningInterfaceViewController;

	
	public ScanningStatusViewController(LiveNetworkStatusDialogController measurementsDialogController, ScanningSource scanningSource, ScannerService scannerService, ScannerSelectionViewController scanningInterfaceViewController) {
		this.measurementsDialogController = measurementsDialogController;
		this.scanningSource = scanningSource;
		this.scannerService = scannerService;
		this.scanningInterfaceViewController = scanningInterfaceViewController;
	}

	/**
	 * Each call builds a new view and registers another sink on the source and another listener on
	 * the scanner service, none of which are removed, so calling it twice leaves both views
	 * updating.
	 */
	public JComponent createComponent() {
		final MiniMeasurementsView measurementsView = new MiniMeasurementsView();
		ButtonLikeMouseListener buttonLikeListener = ButtonLikeMouseListener.attachTo(measurementsView);
		buttonLikeListener.addUpdateListener(new UpdateListener() {

			@Override
			public void stateUpdated() {
				measurementsDialogController.show();
			}
		});
		scanningSource.addSink(new ScanningSink() {

			@Override
			public void push(Scanning scanning) {
			    // The whole model is replaced on each scan rather than updated, after the scan is
			    // first turned into a measurement list.
			    measurementsView.setModel(createMeasurementsPresentationModel(scanning));
			}

		});
		ScanningCardViewHolder holder = new ScanningCardViewHolder(measurementsView, scannerService);
		holder.start();
		
		JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		mainPanel.add(holder.getComponent());
		mainPanel.add(Box.createRigidArea(new Dimension(4, 0)));
		mainPanel.add(scanningInterfaceViewController.getComponent());
		mainPanel.add(Box.createRigidArea(new Dimension(4, 0)));
		mainPanel.add(Chanalyzer.createButton());
		return mainPanel;
	}

    private MeasurementsPresentationModel createMeasurementsPresentationModel(Scanning scanning) {
        return new MeasurementsPresentationModel(new DefaultMeasurementListFactory().create(scanning));
    }
}
