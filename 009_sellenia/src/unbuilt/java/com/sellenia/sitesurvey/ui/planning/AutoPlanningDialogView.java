/*
 * Creates and drives the auto-planner dialog, implementing the view interface that planning code
 * uses to show it, report errors and list planning problems. initialize builds, on the JavaFX
 * thread, a ContextDialog whose content is an AutoPlanningDialogController. It wires the create
 * button to a confirmation and then to the caller's update listener, and ties that button's
 * enabled state to the controller's flag. Show and hide listeners switch visualization-update
 * blocking on the Swing thread. contextDialog is assigned inside the scheduled JavaFX task, so
 * setVisible, isVisible and hiding need that task to have run first. A separate dialog displays
 * per-map planning problems.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.planning.api.model.AreaPlanningRequirementFulfillmentInfo;
import com.sellenia.planning.api.system.CapacityPlanningEstimate;
import com.sellenia.planning.api.system.CapacityPlanningEstimate.CapacityPlanningEstimateProvider;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.planning.autoplanner.capacity.CapacityPreviewView;
import com.sellenia.sitesurvey.ui.planning.autoplanner.capacity.CapacityPreviewViewUIImpl;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class AutoPlanningDialogView implements AutoPlanningDialogViewInterface {

    private static final String AI_PLANNER_FXML = "AutoPlanningDialog.fxml";
    private static final String AI_PLANNER_TITLE = Messages.getString("PlanningSummaryView.AiPlanner");
    private static final String CREATE_PLAN_BUTTON = Messages.getString("AIPlannerView.Create");
    private static final String CLOSE_BUTTON = Messages.getString("AutoPlannerView.CloseButtonTitle");

    private final WindowContext parent;
    private final NoteImageHandler imageHandler;
    private final ProjectService projectService;
    private final ViewOffsetManager viewOffsetManager;
    private final ReportingHooks analyticsService;
    private final UserSettings userSettings;
    private final CommandHistory commandExecutor;
    private final PlanningUiController planningUiController;

    /**
     * Assigned only inside the task scheduled by initialize; it stays null until that task runs.
     */
    private ContextDialog<AutoPlanningDialogController> contextDialog;
    /**
     * Replaced each time setPlanningProblems gets a non-empty map; setProblemsVisible acts on the
     * latest one.
     */
    private ContextDialog<ContextDialogController> problemDialog;

    public AutoPlanningDialogView(WindowContext parent, NoteImageHandler imageHandler,
                                  ProjectService projectService, ViewOffsetManager viewOffsetManager,
                                  ReportingHooks analyticsService, UserSettings userSettings,
                                  CommandHistory commandExecutor, PlanningUiController planningUiController) {
        this.parent = parent;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.viewOffsetManager = viewOffsetManager;
        this.analyticsService = analyticsService;
        this.userSettings = userSettings;
        this.commandExecutor = commandExecutor;
        this.planningUiController = planningUiController;
    }

    /**
     * The dialog is built inside runLaterInJfxThread because the builder creates JavaFX nodes, so
     * this method may return before contextDialog exists.
     */
    @Override
    public void initialize(AutoPlannerModel model, UpdateListener updateListener,
                           CapacityPlanningEstimateProvider capacityPlanningEstimateProvider) {
       JavaFXUtil.runLaterInJfxThread(() -> {
            ContextDialogBuilder dialogBuilder = new ContextDialog.ContextDialogBuilder(parent)
                    .setFxmlName(getClass().getResource(AI_PLANNER_FXML))
                    .setControllerFactory(clazz -> new AutoPlanningDialogController(model, parent, viewOffsetManager,
                            imageHandler, projectService, analyticsService, userSettings, commandExecutor))
                    .setDialogTitle(AI_PLANNER_TITLE)
                    .setRightButtonAction(() -> {})
                    .setRightButtonText(CREATE_PLAN_BUTTON)
                    .setLeftButtonAction(this::hideDialogAction)
                    .setLeftButtonText(CLOSE_BUTTON)
                    .setCloseDialogAction(this::hideDialogAction);
            // Adds the capacity-preview middle button only when live debug is enabled.
            dialogBuilder = checkLiveDebug(dialogBuilder, model, capacityPlanningEstimateProvider);
            contextDialog = dialogBuilder.build();
            Runnable executionListener = createExecutionListener(updateListener);
            ContextDialogController parentController = contextDialog.getParentController();
            // The click event is recorded before the confirmation; planning starts only if the
            // user picks OK in the not-undoable warning.
            parentController.getRightButton().setOnMouseClicked(event -> {
                model.getLastCreatePlanMouseEvent().set(event);
                if (showNotUndoableWarning()) {
                    executionListener.run();
                }
            });

            AutoPlanningDialogController contentController = contextDialog.getContentController();
            // Sets the initial disabled state once, and the listener below keeps it in step with
            // later flag changes; without this call the button would only follow changes.
            contextDialog.getParentController().disableRightButton(!contentController.getPlanButtonEnabled().get());
            contentController.getPlanButtonEnabled().addListener((observable, oldValue, newValue) ->
                    contextDialog.getParentController().disableRightButton(!newValue));
            // On each show, the content resets to its main page and refreshes the plan target.
            // Then, on the Swing thread, visualization updates are blocked and, when a planning UI
            // controller was supplied, the design workspace is ensured.
            contextDialog.addShowUpdateListener(() -> {
                contentController.prepareToShow();
                SwingUtilitiesSellenia.invokeLater(() -> {
                    model.getVisualizationControl().setShouldBlockVisualizationUpdates(true);
                    if (planningUiController != null) {
                        planningUiController.ensureDesignWorkSpace();
                    }
                });
            });
            // After hiding, the block is lifted on the Swing thread in one of two ways. If the
            // model reports changed data, setShouldBlockVisualizationUpdates(false) is called.
            // Otherwise the no-changes variant is called and the changed flag is set to true, so
            // the next hide takes the first branch unless the flag is cleared in between.
            contextDialog.addHideUpdateListener(() -> {
                // Reset the dialog so the height is dynamic again.
                contextDialog.getDialog().setHeight(Double.NaN);
                SwingUtilitiesSellenia.invokeLater(() -> {
                    if (model.getIsDataChanged()) {
                        model.getVisualizationControl().setShouldBlockVisualizationUpdates(false);
                    } else {
                        model.getVisualizationControl().setShouldBlockVisualizationUpdatesForNoChanges(false);
                        model.setIsDataChanged(true);
                    }
                });
            });
        });
    }

    /**
     * Joins the two warning lines with blank lines and shows them with Cancel and OK. It returns
     * true only when the result is present and equals OK; an empty result or Cancel gives false.
     */
    private boolean showNotUndoableWarning() {
        String message = Messages.getString("AIPlannerView.NotUndoableWarning.1") + "\n\n" +
                Messages.getString("AIPlannerView.NotUndoableWarning.2") + "\n\n";
        ContextAlert planningNotUndoableAlert = AlertUtil.createAlert(Alert.AlertType.INFORMATION, Optional.empty(),
                message, ButtonType.CANCEL, ButtonType.OK);
        Optional<ButtonType> selectedButton = parent.showAlert(planningNotUndoableAlert);
        return selectedButton.isPresent() && selectedButton.get().equals(ButtonType.OK);
    }

    /**
     * Returns the builder unchanged unless the live-debug flag is set, in which case a "Capacity
     * Preview" middle button is added.
     */
    private ContextDialogBuilder checkLiveDebug(ContextDialogBuilder dialogBuilder, AutoPlannerModel model,
                                                CapacityPlanningEstimateProvider capacityPlanningEstimateProvider) {
        if (AutoPlanningController.ENABLE_AUTOPLANNER_LIVE_DEBUG) {
            dialogBuilder = dialogBuilder.setMiddleButtonAction(() -> this.showCapacityPreviewAction(model, capacityPlanningEstimateProvider))
                    .setMiddleButtonText("Capacity Preview");
        }
        return dialogBuilder;
    }

    /**
     * Fetches a fresh estimate from the provider on each click and opens a preview window owned by
     * the auto-planner dialog.
     */
    private void showCapacityPreviewAction(AutoPlannerModel model, CapacityPlanningEstimateProvider capacityPlanningEstimateProvider) {
        CapacityPlanningEstimate capacityPlanningEstimate = capacityPlanningEstimateProvider.get();
        CapacityPreviewView view = new CapacityPreviewViewUIImpl(contextDialog.getDialog());
        view.initialize(model, capacityPlanningEstimate);
        view.setVisible(true);
    }

    private void hideDialogAction() {
        contextDialog.hide();
    }

    /**
     * Shows the exception message in an error alert under the localized "planning is not possible"
     * title.
     */
    @Override
    public void reportError(PlanningException e) {
        ContextAlert contextAlert = AlertUtil.createAlert(Alert.AlertType.ERROR, Optional.of(Messages.getString("AutoPlannerView.PlanningIsNotPossibleErrorDialogTitle")),
                e.getMessage());
        parent.showAlert(contextAlert);
    }

    /**
     * Does nothing for an empty map. Otherwise it builds a new problem dialog around a
     * PlanningProblemPane, fills it with the problems and per-map actions, and shows it.
     */
    @Override
    public void setPlanningProblems(Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> planningProblems,
                                    Map<com.sellenia.survey.model.map.Map, Runnable> problemActions) {
        if (!planningProblems.isEmpty()) {
            PlanningProblemPane problemPane = new PlanningProblemPane("autoplanner");
            problemDialog = new ContextDialogBuilder(parent)
                    .setContentNode(problemPane.getProblemPane())
                    .setDialogTitle(AI_PLANNER_TITLE).build();
            problemPane.setPlanningProblems(planningProblems, problemActions);
            problemDialog.setVisible(true);
        }
    }

    /**
     * true shows the latest problem dialog; false disposes of it instead of only hiding it.
     */
    @Override
    public void setProblemsVisible(boolean visible) {
        if (visible) {
            problemDialog.setVisible(visible);
        } else {
            problemDialog.dispose();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        contextDialog.setVisible(visible);
    }

    /**
     * Reads the auto-planner dialog's visible property directly.
     */
    @Override
    public boolean isVisible() {
        return contextDialog.getDialog().visible().get();
    }

    /**
     * Shows a fixed two-line warning notification titled with the AI planner name.
     */
    @Override
    public void showPlanningRequirementsFailedMessage(Map<DiverseObjectPair<UUID, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> fullfillment) {
        final String message = Messages.getString("PlanningViewUIImpl.PlanningRequirementsFailedMessageLine1") + "\n" +
                Messages.getString("PlanningViewUIImpl.PlanningRequirementsFailedMessageLine2");
        NotificationsUtil.createWarningNotification(Messages.getString("PlanningSummaryView.AiPlanner"), message);
    }

    /**
     * Looks up the content controller from the structured dialog when run, saves its settings on
     * the calling thread, then schedules the caller's stateUpdated on the Swing thread.
     */
    private Runnable createExecutionListener(UpdateListener updateListener) {
        return () -> {
            AutoPlanningDialogController controller = (AutoPlanningDialogController) contextDialog.getStructuredDialog().getContent().getController();
            controller.saveSettings();
            SwingUtilitiesSellenia.invokeLater(updateListener::stateUpdated);
        };
    }
}
