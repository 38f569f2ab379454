/*
 * Menu action that opens the device-profile editor, optionally preselecting a profile by its
 * display name. Each opening first reports analytics events, then blocks visualization updates on
 * the AWT thread, then builds the model and view on the JavaFX thread. The dialog's close listener
 * lifts the block again on the AWT thread, so the block lasts exactly as long as the dialog is
 * open.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile.DeviceProfileModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.deviceprofile.DeviceProfileView;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.AnalyticsHandler;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;

import javax.swing.SwingUtilities;

public class DeviceProfileDialogAction extends DisableableAction {

    private final WindowContext parent;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final VisualizationControl visualizationControl;
    private final AnalyticsHandler analyticsService;
    /**
     * Usage key sent with every analytics event raised by this action.
     */
    private final String tool = AnalyticsToolUsage.DEVICE_PROFILE.getTypeAsString();

    public DeviceProfileDialogAction(WindowContext parent,
            CapacityRelatedAreaService capacityRelatedAreaService,
            VisualizationControl visualizationControl,
            AnalyticsHandler analyticsService,
            DisableableActionHelper disableableActionHelper) {
        // The superclass receives the localized action name and the helper's application-locked
        // property.
        super(Messages.getString("DeviceProfileDialogAction.ActionName"), disableableActionHelper.applicationLockedProperty()); //$NON-NLS-1$
        this.parent = parent;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.visualizationControl = visualizationControl;
        this.analyticsService = analyticsService;
    }

    /**
     * Chooses the preselected profile: a name that matches takes that profile, while an empty or
     * unmatched name falls back to the first profile in the repository. An empty repository leaves
     * the selection null.
     */
    private void doAction(Optional<String> selectedProfileDisplayName) {
        // Both analytics calls run synchronously on the caller's thread, before anything is
        // queued.
        analyticsService.onSelectionChanged(tool);
        analyticsService.onProjectSaved(tool, null, null, null, null, null, null);
        // Must edit in awt thread
        SwingUtilities.invokeLater(() -> {
            // The block is set before the dialog is queued, so no visualization update can slip in
            // while the dialog is being built.
            visualizationControl.setShouldBlockVisualizationUpdates(true);

            // The model and view are JavaFX objects, so they are created on the JavaFX thread.
            Platform.runLater(() -> {
                DeviceProfile selectedProfile = null;
                if (selectedProfileDisplayName.isPresent()) {
                    // Matching compares localized display names, so if several profiles share a
                    // name, the first one in listAll order is chosen.
                    List<DeviceProfile> selectedProfiles = capacityRelatedAreaService
                            .getDeviceProfileRepository()
                            .listAll(deviceProfile -> deviceProfile.getLocalizableName().getDisplayName().equals(selectedProfileDisplayName.get()));
                    // No match leaves the selection null here, which triggers the fallback just
                    // below.
                    selectedProfile = selectedProfiles.isEmpty() ? null : selectedProfiles.get(0);
                }

                // For example, if openForProfile is called with a name no profile has and the
                // repository holds profiles A and B, A is preselected.
                if (selectedProfile == null && !capacityRelatedAreaService.getDeviceProfileRepository().isEmpty()) {
                    selectedProfile = capacityRelatedAreaService.getDeviceProfileRepository().listAll().get(0);
                }

                // The model gets a new observable list holding all profiles from the repository.
                DeviceProfileModel model = new DeviceProfileModel(
                        capacityRelatedAreaService,
                        FXCollections.observableArrayList(capacityRelatedAreaService.getDeviceProfileRepository().listAll()),
                        Optional.empty(),
                        selectedProfile);
                new DeviceProfileView(
                        parent,
                        model,
                        createDialogClosedListener()).setVisible(true);
            });
            // Queued from the AWT thread independently of Platform.runLater, so this event may be
            // recorded before or after the dialog appears.
            AnalyticsExecutor.getJfxInstance().submit(() -> analyticsService.onLabelChanged(tool));
        });
    }


    /**
     * The unblock is posted to the Swing thread, the same thread that set the block.
     */
    private Optional<UpdateListener> createDialogClosedListener() {
        return Optional.of((UpdateListener)() -> SwingUtilities.invokeLater(() -> visualizationControl.setShouldBlockVisualizationUpdates(false)));
    }

    /**
     * A null name behaves like the plain menu action: the first profile is preselected.
     */
    public void openForProfile(String deviceProfileName) {
        doAction(Optional.ofNullable(deviceProfileName));
    }


    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            doAction(Optional.empty());
        };
    }

}
