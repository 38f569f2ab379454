/*
 * Swing action that opens the quick-select view, filled with the networks, used channels, band
 * options and access point types reported by the service. A resetting listener is built from the
 * match-everything constants and registered on the view, so each filter change replaces the access
 * point selection. Invoking the action first resets those filters. The view's help text follows
 * the measurement selection model: it is cleared while the selected-access-points selection is
 * active and shown otherwise.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class QuickAccessPointSelectionAction extends AbstractAction {

	/**
	 * Each constant always matches, so a filter left at its constant excludes no radio when the
	 * four are combined.
	 */
	static final Specification<Radio> ALL_NETWORKS_SPEC = FixedBooleanSpecification.alwaysMatch();
	static final Specification<Radio> ALL_CHANNELS_SPEC = FixedBooleanSpecification.alwaysMatch();
	public static final Specification<Radio> ALL_BANDS_SPEC = FixedBooleanSpecification.alwaysMatch();
	public static final Specification<Radio> ALL_AP_TYPES_SPEC = FixedBooleanSpecification.alwaysMatch();
	
	private final AccessPointService service;

	private final QuickSelectView view;

	private final ResetingQuickSelectionListener resetingQuickSelectionListener;
	private final MeasurementSelectionModel measurementSelectionModel;

	public QuickAccessPointSelectionAction(AccessPointService service, QuickSelectView view, MeasurementSelectionModel measurementSelectionModel) {
		super(Messages.getString("QuickAccessPointSelectionAction.Name"));
		this.service = service;
		this.view = view;
		this.measurementSelectionModel = measurementSelectionModel;
		
		resetingQuickSelectionListener = new ResetingQuickSelectionListener(QuickAccessPointSelectionAction.ALL_CHANNELS_SPEC, QuickAccessPointSelectionAction.ALL_NETWORKS_SPEC, QuickAccessPointSelectionAction.ALL_BANDS_SPEC, QuickAccessPointSelectionAction.ALL_AP_TYPES_SPEC, service);
		this.view.addQuickSelectListener(resetingQuickSelectionListener);
		measurementSelectionModel.addSelectionUpdateListener(new UpdateListener() {
			@Override
			public void stateUpdated() {
				updateHelpText();
			}
		});
		
		// Sets the help text for the current measurement selection before any update arrives.
		updateHelpText();
	}

	public void actionPerformed(ActionEvent e) {
		// Reset comes first because each change combines all four filters. Without it, filters
		// chosen in an earlier session would still narrow the first change made in this one.
		resetingQuickSelectionListener.resetPreviousSelection();
		view.show(service.listAllNetworks(), service
				.listUsedChannels(), service.listUsedBandOptions(), service.listUsedAccessPointTypes());
	}
	
	private void updateHelpText() {
		if (measurementSelectionModel.isSelectedAccessPointsSelectionSelected()) {
			view.setHelpText("");
		}
		else {
			view.setHelpText(Messages.getString("QuickAccessPointSelectionAction.helpText"));
		}
	}
}
