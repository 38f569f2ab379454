/*
 * Menu action that opens the usage-profile editor with the first stored profile preselected. It
 * reports analytics events, blocks visualization updates on the AWT thread and builds the model
 * and view on the JavaFX thread. The close listener clears the block on the AWT thread, so updates
 * stay blocked only while the dialog is open.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile.UsageProfileModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.usageprofile.UsageProfileView;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.AnalyticsHandler;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;

import javax.swing.SwingUtilities;

public class UsageProfileDialogAction extends DisableableAction {

    private final WindowContext parent;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final VisualizationControl visualizationControl;
    private final AnalyticsHandler analyticsService;
    /**
     * Usage key sent with every analytics event raised by this action.
     */
    private final String tool = AnalyticsToolUsage.USAGE_PROFILE.getTypeAsString();

    public UsageProfileDialogAction(WindowContext parent,
            CapacityRelatedAreaService capacityRelatedAreaService,
            VisualizationControl visualizationControl,
            AnalyticsHandler analyticsService,
            DisableableActionHelper disableableActionHelper) {
        super(Messages.getString("UsageProfileDialogAction.ActionName"), disableableActionHelper.applicationLockedProperty()); //$NON-NLS-1$
        this.parent = parent;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.visualizationControl = visualizationControl;
        this.analyticsService = analyticsService;
    }

    /**
     * Analytics run on the caller's thread; the rest hops to the AWT thread and then to the JavaFX
     * thread.
     */
    private void doAction() {
        analyticsService.onSelectionChanged(tool);
        analyticsService.onProjectSaved(tool, null, null, null, null, null, null);

        // Must edit in awt thread
        SwingUtilities.invokeLater(() -> {
            // Set before the dialog is queued, so updates stay blocked from before the view exists
            // until the close listener runs.
            visualizationControl.setShouldBlockVisualizationUpdates(true);

            Platform.runLater(() -> {
                UsageProfile selectedProfile = null;
                // With stored profiles A and B, A is preselected; with none, the dialog opens with
                // a null selection.
                if (!capacityRelatedAreaService.getUsageProfileRepository().isEmpty()) {
                    selectedProfile = capacityRelatedAreaService.getUsageProfileRepository().listAll().get(0);
                }
                // The model receives a new observable list holding every stored usage profile.
                UsageProfileModel model = new UsageProfileModel(
                        capacityRelatedAreaService,
                        FXCollections.observableArrayList(capacityRelatedAreaService.getUsageProfileRepository().listAll()),
                        Optional.empty(),
                        selectedProfile);
                new UsageProfileView(
                        parent,
                        model,
                        createDialogClosedListener()).setVisible(true);
            });
            // Queued separately from Platform.runLater, so its timing relative to the dialog
            // opening is not fixed.
            AnalyticsExecutor.getJfxInstance().submit(() -> analyticsService.onLabelChanged(tool));
        });
    }

    /**
     * Posts the unblock to the Swing thread, which is where the block was set.
     */
    private Optional<UpdateListener> createDialogClosedListener() {
        return Optional.of((UpdateListener)() -> SwingUtilities.invokeLater(() -> visualizationControl.setShouldBlockVisualizationUpdates(false)));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> {
            doAction();
        };
    }

}
