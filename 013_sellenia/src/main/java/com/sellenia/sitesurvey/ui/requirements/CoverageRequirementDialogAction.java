/*
 * Opens the coverage requirement profile dialog when the action fires. The work hops threads in a
 * fixed order. On the Swing thread, visualization updates are blocked first. Then, on the JavaFX
 * thread, the model is built from the requirement service's active requirement and current list,
 * and the view is shown. When the dialog closes, its listener posts the unblocking back to the
 * Swing thread. Analytics gets a selection event before the dialog is built and a label event
 * after it is shown.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementView;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;

import javax.swing.SwingUtilities;

public class CoverageRequirementDialogAction extends DisableableAction {
    private final WindowContext parent;
    private final CapacityRelatedAreaService capacityAreaService;
    private final RequirementsService requirementService;
    private final VisualizationControl visualizationControl;
    private final AnalyticsHandler analyticsService;

    /**
     * One tool identifier, shared by both analytics calls so they refer to the same tool.
     */
    private final String tool = AnalyticsToolUsage.COVERAGE_REQUIREMENTS.getTypeAsString();

    public CoverageRequirementDialogAction(
            WindowContext parent,
            CapacityRelatedAreaService capacityAreaService,
            RequirementsService requirementService,
            VisualizationControl visualizationControl,
            AnalyticsHandler analyticsService,
            DisableableActionHelper disableableActionHelper) {
        // The application-locked property from the helper goes to the base class along with the
        // localized action name.
        super(Messages.getString("CoverageRequirementDialogAction.ActionName"),
              disableableActionHelper.applicationLockedProperty());
        this.parent = parent;
        this.capacityAreaService = capacityAreaService;
        this.requirementService = requirementService;
        this.visualizationControl = visualizationControl;
        this.analyticsService = analyticsService;
    }

    private void doAction() {
        // Blocking is set on the Swing thread before the JavaFX task is queued, so visualization
        // stops updating before the dialog exists.
        SwingUtilities.invokeLater(() -> {
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            Platform.runLater(() -> {
                analyticsService.onSelectionChanged(tool);
                // observableArrayList copies the listed requirements into a new list for the
                // model; the active requirement is passed separately.
                CoverageRequirementModel model = new CoverageRequirementModel(
                        capacityAreaService,
                        requirementService,
                        Optional.empty(), requirementService.getActiveRequirement(),
                        FXCollections.observableArrayList(requirementService.listRequirements())
                );
                CoverageRequirementView view = new CoverageRequirementView(
                        parent,
                        model,
                        createDialogClosedListener(),
                        Optional.empty(),
                        Optional.of(analyticsService)
                );
                // onLabelChanged is reported only after the view has been made visible.
                view.setVisible(true);
                analyticsService.onLabelChanged(tool);
            });
        });
    }

    private Optional<UpdateListener> createDialogClosedListener() {
        // The unblock runs on the Swing thread, the same thread that set the flag in doAction.
        return Optional.of((UpdateListener) () -> SwingUtilities.invokeLater(() -> visualizationControl.setShouldBlockVisualizationUpdates(false)));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each event runs doAction again and opens a new dialog.
        return event -> doAction();
    }
}
