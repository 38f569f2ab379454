/*
 * Opens the device profile dialog as an action that is disabled while the application is locked.
 * Each opening reports the tool to the analytics hooks, blocks visualization updates and chooses a
 * profile to preselect. It then hands the view a model over the repository's profiles. The view's
 * close listener lifts the block again.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile.DeviceProfileModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile.DeviceProfileView;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;

public class DeviceProfileDialogAction extends DisableableAction {
	private final WindowContext parent;
	private final CapacityRelatedAreaService capacityRelatedAreaService;
	private final VisualizationControl visualizationControl;
	private final ReportingHooks analyticsService;
	/**
	 * Analytics key passed to every hook call made for this dialog.
	 */
	private final String tool = AnalyticsToolUsage.DEVICE_PROFILE.getTypeAsString();

	public DeviceProfileDialogAction( WindowContext parent, CapacityRelatedAreaService capacityRelatedAreaService, VisualizationControl visualizationControl, ReportingHooks analyticsService, DisableableActionHelper helper) {
		super(Messages.getString("DeviceProfileDialogAction.ActionName"), helper.applicationLockedProperty()); //$NON-NLS-1$
		this.parent = parent;
		this.capacityRelatedAreaService = capacityRelatedAreaService;
		this.visualizationControl = visualizationControl;
		this.analyticsService = analyticsService;
	}

	private void doAction(Optional<String> preSelectedProfileName) {

		analyticsService.onWarning(tool);
		analyticsService.onPair(tool, null);

		// Blocked before the dialog appears and released only through the close listener created
		// below.
		visualizationControl.setShouldBlockVisualizationUpdates(true);

		DeviceProfile preSelected = null;

		// Picks the first profile whose localized display name equals the requested name; with no
		// match the preselection stays null.
		if (preSelectedProfileName.isPresent()) {
			List<DeviceProfile> profiles = capacityRelatedAreaService.getDeviceProfileRepository()
					.listAll(profile -> profile.getLocalizableName().getDisplayName().equals(preSelectedProfileName.get()));
			preSelected = profiles.isEmpty() ? null : profiles.get(0);
		}

		// Fallback when no name was given or none matched: the repository's first profile. With an
		// empty repository, the model gets null.
		if (preSelected == null && !capacityRelatedAreaService.getDeviceProfileRepository().isEmpty()) {
			preSelected = capacityRelatedAreaService.getDeviceProfileRepository().listAll().get(0);
		}


		// The model gets an observable list filled from the repository listing and an empty
		// Optional as its third argument.
		DeviceProfileModel model = new DeviceProfileModel(capacityRelatedAreaService, FXCollections.observableArrayList(capacityRelatedAreaService.getDeviceProfileRepository().listAll()),  Optional.empty(), preSelected);
		new DeviceProfileView(parent, model, createDialogClosedListener()).setVisible(true);

		// This report is submitted to the analytics executor rather than made directly on the
		// calling thread.
		AnalyticsExecutor.getJfxInstance().submit(() -> analyticsService.onInfo(tool));
	}

	private Optional<UpdateListener> createDialogClosedListener() {
		return Optional.of(() -> visualizationControl.setShouldBlockVisualizationUpdates(false));
	}

	public void openForProfile(String profileName) {
		// A null name behaves like the plain action and falls back to the first profile.
		doAction(Optional.ofNullable(profileName));
	}

	@Override
	public Consumer<ActionEvent> eventHandler() {
		return event -> doAction(Optional.empty());
	}

}
