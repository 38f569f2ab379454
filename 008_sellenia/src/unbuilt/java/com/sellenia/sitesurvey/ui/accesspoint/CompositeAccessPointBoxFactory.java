/*
 * Creates the list box for each composite access point. The constructor stores the collaborators
 * shared by all boxes and wraps the selected radio group in a single AccessPointGroup. createBox
 * then builds an AccessPointBox from these collaborators and loads the given composite into it, so
 * every box works on the same selection objects and the same command executor.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.image.ThumbnailService;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.AccessPointReplacementController;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointGroup;
import com.sellenia.sitesurvey.ui.accesspoint.list.ComponentBox;
import com.sellenia.sitesurvey.ui.accesspoint.list.ComponentBoxFactory;
import com.sellenia.sitesurvey.ui.accesspoint.list.Editor;
import com.sellenia.sitesurvey.units.LengthUnitSelection;

import javax.swing.JFrame;

public class CompositeAccessPointBoxFactory implements
        ComponentBoxFactory<CompositeAccessPoint> {

	private final AccessPointService accessPointService;
	private final ThumbnailService thumbnailService;
	private final CommandExecutor commandExecutor;
	/**
	 * The radio-level selection; AccessPointView passes the service's
	 * getSelectedAccessPointsGroup() here.
	 */
	private final RadioGroup selectedRadiosGroup;
	private final JFrame frame;
	private final AccessPointReplacementController accessPointReplacementController;
	/**
	 * Built once in the constructor from selectedRadiosGroup and reused by every box, so all boxes
	 * share one group rather than each creating its own.
	 */
	private final AccessPointGroup selectedAccessPointsGroup;

	private final Editor<SimulatedRadio> radioEditor;

	private final AccessPointPositionEstimator accessPointPositionEstimator;
	private final LengthUnitSelection lengthUnitSelection;

	public CompositeAccessPointBoxFactory(
			final ThumbnailService thumbnailService,
			CommandExecutor commandExecutor,
			final AccessPointService accessPointService,
			RadioGroup selectedRadiosGroup,
			final AccessPointReplacementController accessPointReplacementController,
			final AccessPointPositionEstimator accessPointPositionEstimator,
			JFrame frame,
			final LengthUnitSelection lengthUnitSelection,
			Editor<SimulatedRadio> radioEditor) {
		this.thumbnailService = thumbnailService;
		this.commandExecutor = commandExecutor;
		this.accessPointService = accessPointService;
		this.selectedRadiosGroup = selectedRadiosGroup;
		this.accessPointReplacementController = accessPointReplacementController;
		this.accessPointPositionEstimator = accessPointPositionEstimator;
		this.frame = frame;
		this.lengthUnitSelection = lengthUnitSelection;
		this.radioEditor = radioEditor;
		this.selectedAccessPointsGroup = new AccessPointGroup(
				this.selectedRadiosGroup);
	}

	/**
	 * Each call returns a new box. The composite is set after construction through setAccessPoint
	 * rather than passed to the AccessPointBox constructor.
	 */
	public ComponentBox<CompositeAccessPoint> createBox(
			CompositeAccessPoint value) {
		AccessPointBox result = new AccessPointBox(accessPointService,
                thumbnailService,
                commandExecutor,
                selectedAccessPointsGroup,
                selectedRadiosGroup,
                frame,
                accessPointReplacementController,
                radioEditor,
                accessPointPositionEstimator,
                lengthUnitSelection);
		result.setAccessPoint(value);
		return result;
	}

}
