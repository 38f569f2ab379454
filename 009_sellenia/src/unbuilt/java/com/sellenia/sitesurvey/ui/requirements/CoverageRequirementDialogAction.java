/*
 * An action that opens the coverage requirement dialog, and is disabled through the
 * application-locked property passed to its superclass. When triggered, it blocks visualization
 * updates and reports the coverage-requirements tool to the reporting hooks. It then builds a
 * model from the capacity-area and requirements services and shows a view on it. The view's closed
 * listener is what lifts the visualization block again.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementView;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;

public class CoverageRequirementDialogAction extends DisableableAction {
    private final WindowContext parent;
    private final CapacityRelatedAreaService capacityAreaService;
    private final RequirementsService requirementService;
    private final VisualizationControl visualizationControl;
    private final ReportingHooks analyticsService;
    private final CommandHistory commandExecutor;
    private final String tool;

    public CoverageRequirementDialogAction(
        WindowContext parent,
        CapacityRelatedAreaService capacityAreaService,
        RequirementsService requirementService,
        VisualizationControl visualizationControl,
        ReportingHooks analyticsService,
        CommandHistory commandExecutor,
        DisableableActionHelper disableableActionHelper) {
        super(Messages.getString("CoverageRequirementDialogAction.ActionName"),
            disableableActionHelper.applicationLockedProperty());

        // The tool name is sent to the reporting hooks twice: before the dialog is built and after
        // it is shown.
        tool = AnalyticsToolUsage.COVERAGE_REQUIREMENTS.getTypeAsString();

        this.parent = parent;
        this.capacityAreaService = capacityAreaService;
        this.requirementService = requirementService;
        this.visualizationControl = visualizationControl;
        this.analyticsService = analyticsService;
        this.commandExecutor = commandExecutor;
    }

    private void doAction() {
        // The block is set before the dialog opens; in this class only the dialog-closed listener
        // clears it.
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        analyticsService.onWarning(tool);

        // The model gets no initial area, the active requirement, and a new observable list
        // holding the current requirements.
        CoverageRequirementModel model = new CoverageRequirementModel(
            capacityAreaService,
            requirementService,
            Optional.empty(),
            requirementService.getActiveRequirement(),
            FXCollections.observableArrayList(requirementService.listRequirements()));
        CoverageRequirementView view = new CoverageRequirementView(parent, model, createDialogClosedListener(),
            Optional.empty(), Optional.of(analyticsService), commandExecutor);

        view.setVisible(true);

        analyticsService.onInfo(tool);
    }

    /**
     * Wrapped in Optional because the view takes an optional closed listener; the listener lifts
     * the block set in doAction.
     */
    private Optional<UpdateListener> createDialogClosedListener() {
        return Optional.of(() -> {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        });
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // The event itself is ignored; every trigger opens a new dialog.
        return event -> doAction();
    }

}
