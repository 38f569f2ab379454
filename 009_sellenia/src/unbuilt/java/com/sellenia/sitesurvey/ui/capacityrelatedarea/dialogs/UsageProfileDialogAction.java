/*
 * Opens the usage-profile dialog as a disableable action. eventHandler calls doAction, which
 * reports the tool to the analytics hooks, blocks visualization updates, and builds a
 * UsageProfileModel over every stored usage profile with the first one preselected. doAction then
 * shows a UsageProfileView. The view gets a closed listener that lifts the visualization block
 * again when it is invoked.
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
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.ReportingHooks;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;

public class UsageProfileDialogAction extends DisableableAction {

    private final WindowContext parent;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final VisualizationControl visualizationControl;
    private final ReportingHooks analyticsService;
    /**
     * Computed once per action instance and used as the argument of all three analytics calls in
     * doAction.
     */
    private final String tool = AnalyticsToolUsage.USAGE_PROFILE.getTypeAsString();

    public UsageProfileDialogAction(WindowContext parent, CapacityRelatedAreaService capacityRelatedAreaService,
            VisualizationControl visualizationControl,
            ReportingHooks analyticsService, DisableableActionHelper disableableActionHelper) {
        // The label is looked up in the message bundle, and the helper's application-locked
        // property is handed to the superclass together with it.
        super(Messages.getString("UsageProfileDialogAction.ActionName"), disableableActionHelper.applicationLockedProperty());
        this.parent = parent;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.visualizationControl = visualizationControl;
        this.analyticsService = analyticsService;
    }

    private void doAction() {
        // onWarning and onPair run synchronously before the dialog is built; onInfo is submitted
        // later, after the view is shown.
        analyticsService.onWarning(tool);
        analyticsService.onPair(tool, null);

        visualizationControl.setShouldBlockVisualizationUpdates(true);

        // Stays null when the repository is empty, so the model then starts with no preselected
        // profile.
        UsageProfile usageProfile = null;
        if (!capacityRelatedAreaService.getUsageProfileRepository().isEmpty()) {
            usageProfile = capacityRelatedAreaService.getUsageProfileRepository().listAll().get(0);
        }
        // Optional.empty() ties no area item to this dialog, unlike the per-row dialogs opened
        // from AreaItemRowController. The list is a new observable copy of listAll, not the
        // repository itself.
        UsageProfileModel model = new UsageProfileModel(capacityRelatedAreaService,
                FXCollections.observableArrayList(capacityRelatedAreaService.getUsageProfileRepository().listAll()),
                Optional.empty(), usageProfile);
        UsageProfileView view = new UsageProfileView(parent, model, createDialogClosedListener());
        view.setVisible(true);
        AnalyticsExecutor.getJfxInstance().submit(() -> analyticsService.onInfo(tool));
    }

    private Optional<UpdateListener> createDialogClosedListener() {
        // Clears the flag set at the start of doAction.
        return Optional.of(() -> visualizationControl.setShouldBlockVisualizationUpdates(false));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return actionEvent -> this.doAction();
    }
}
