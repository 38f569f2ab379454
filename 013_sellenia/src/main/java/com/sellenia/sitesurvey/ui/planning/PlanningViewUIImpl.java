/*
 * Builds and drives the auto-planner dialog, handing work between the JavaFX thread and the Swing
 * event thread. initialize creates contextDialog asynchronously on the JavaFX thread, so
 * setVisible, isVisible and the dialog's button actions depend on that task having run.
 * setProblemsVisible works on the problemDialog built by an earlier setPlanningProblems call that
 * had problems to show. Settings are read from the controller through saveSettings before the hop
 * to Swing, and are applied there. The update listener and the visualization-blocking flags are
 * also touched only on the Swing thread.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.planning.api.model.AreaPlanningRequirementFulfillmentInfo;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.capacity.network.NetworkCapacitySettingsFX;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Implements all view-related operations of main auto-planner frame.
 */
public class PlanningViewUIImpl implements PlanningView {

    private static final Logger LOGGER = Logger.getLogger(PlanningViewUIImpl.class);
    private static final String AUTO_PLANNER_FXML = "AutoPlanner.fxml";

    private static final String AUTO_PLANNER_TITLE = Messages.getString("AutoPlannerView.DialogTitle");
    private static final String CREATE_PLAN_BUTTON = Messages.getString("AutoPlannerView.CreatePlanButtonTitle");
    private static final String CLOSE_BUTTON = Messages.getString("AutoPlannerView.CloseButtonTitle");

    /**
     * Assigned only inside the task that initialize queues on the JavaFX thread, so it stays null
     * until that task has run.
     */
    private ContextDialog<AutoPlannerController> contextDialog;
    /**
     * Replaced by a new dialog on every setPlanningProblems call with a non-empty map.
     */
    private ContextDialog<ContextDialogController> problemDialog;
    private NoteImageHandler imageHandler;
    private final ProjectService projectService;
    private final WindowContext parent;
    private ViewOffsetManager viewOffsetManager;

    public PlanningViewUIImpl(WindowContext parent, NoteImageHandler imageHandler, ProjectService projectService,
            ViewOffsetManager viewOffsetManager) {
        this.parent = parent;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.viewOffsetManager = viewOffsetManager;
    }

    @Override
    public void initialize(AutoPlannerModel model, UpdateListener updateListener) {
        // All construction is deferred, so initialize returns before contextDialog or its
        // controller exist.
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Set up MVC
            contextDialog = new ContextDialogBuilder(parent) //
                    .setFxmlName(getClass().getResource(AUTO_PLANNER_FXML)) //
                    .setDialogTitle(AUTO_PLANNER_TITLE) //
                    .setRightButtonAction(createExecutionListener(updateListener)) //
                    .setRightButtonText(CREATE_PLAN_BUTTON) //
                    .setLeftButtonAction(() -> hideDialogAction()) //
                    .setLeftButtonText(CLOSE_BUTTON) //
                    .setCssStyles(SearchableComboBox.getSearchableComboBoxStyle()) //
                    .setCloseDialogAction(() -> hideDialogAction()) //
                    .build();
            AutoPlannerController contentController = contextDialog.getContentController();
            contentController.initComponentsData(model, contextDialog.getDialog(), contextDialog.getParentController(),
                    viewOffsetManager);
            contentController.initShowListener(contextDialog);
            contentController.passImageHandlerAndProjectService(imageHandler, projectService);
            // Showing the dialog blocks visualization updates, and hiding it releases them; both
            // flag changes are posted to the Swing thread.
            contextDialog.addShowUpdateListener(
                    () -> SwingUtilities.invokeLater(() -> model.getVisualizationControl().setShouldBlockVisualizationUpdates(true)));
            contextDialog.addHideUpdateListener(() -> {
                contextDialog.getDialog().setHeight(Double.NaN);
                SwingUtilities.invokeLater(() -> {
                    // If data changed, the normal unblock runs. Otherwise the no-changes variant
                    // runs and the flag is set back to true, so the next hide takes the first
                    // branch unless something clears the flag again.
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
     * Shared by the Close button and the dialog's close action. With defaults in use the dialog
     * hides at once. Otherwise the dialog is hidden only after the saved settings have been
     * applied on the Swing thread.
     */
    private void hideDialogAction() {
        AutoPlannerController contentController = contextDialog.getContentController();
        if (contentController.getModel().isUseDefaults()) {
            contextDialog.hide();
        } else {
            // Captured on the calling thread, before the hop to Swing, and passed into the Swing
            // task as a value.
            Optional<Map<FrequencyBand, NetworkCapacitySettingsFX>> networkCapacitySettings = contentController.saveSettings();
            SwingUtilities.invokeLater(() -> {
                contentController.updateNetworkCapacitySettings(networkCapacitySettings);
                contextDialog.hide();
            });
        }
    }

    @Override
    public void reportError(PlanningException planningException) {
        // Uses a localized title and the exception's own message as the body.
        Alert alert = UIUtil
                .createAlert(AlertType.ERROR,
                             Optional.of(Messages.getString("AutoPlannerView.PlanningIsNotPossibleErrorDialogTitle")),
                             planningException.getMessage());
        parent.showAlert(alert);
    }

    @Override
    public void setPlanningProblems(Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> problemsByMap,
            Map<com.sellenia.survey.model.map.Map, Runnable> actionsByMap) {
        // An empty map shows nothing and leaves any earlier problemDialog as it was.
        if (problemsByMap.isEmpty()) {
            return;
        }
        PlanningProblemPane pane = new PlanningProblemPane("autoplanner");
        problemDialog = new ContextDialogBuilder(parent) //
                .setContentNode(pane.getProblemPane()) //
                .setDialogTitle(AUTO_PLANNER_TITLE) //
                .build();
        // The problems are filled in after the dialog has been built around the pane's node, then
        // the dialog is shown.
        pane.setPlanningProblems(problemsByMap, actionsByMap);
        problemDialog.setVisible(true);
    }

    @Override
    public void setProblemsVisible(boolean shouldBeVisible) {
        // True re-shows the existing dialog; false disposes it rather than just hiding it.
        if (shouldBeVisible) {
            problemDialog.setVisible(shouldBeVisible);
        } else {
            problemDialog.dispose();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // The height is adjusted against the parent before every visibility change, including a
        // hide.
        AutoPlannerController contentController = contextDialog.getContentController();
        contentController.adjustDialogHeight(parent);
        contextDialog.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return contextDialog.getDialog().visible().get();
    }

    @Override
    public void showPlanningRequirementsFailedMessage(
            Map<DiverseObjectPair<Long, FrequencyBand>, AreaPlanningRequirementFulfillmentInfo> requirementFulfillmentInfoMap) {

        // The body is two fixed localized lines joined by a newline.
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.getString("PlanningViewUIImpl.PlanningRequirementsFailedMessageLine1"));
        sb.append("\n");
        sb.append(Messages.getString("PlanningViewUIImpl.PlanningRequirementsFailedMessageLine2"));

        NotificationsUtil.createWarningNotification(
                                                    Messages.getString(
                                                                       "PlanningViewUIImpl.PlanningRequirementsFailedMessageTitle"),
                                                    sb.toString(), parent);
    }

    /**
     * Action for the Create Plan button. It reaches the controller through the structured dialog's
     * content. The settings are applied before stateUpdated runs in the same Swing task, so the
     * listener sees them.
     */
    private Runnable createExecutionListener(UpdateListener updateListener) {
        return () -> {
            AutoPlannerController controller = contextDialog.getStructuredDialog().getContent().getController();
            Optional<Map<FrequencyBand, NetworkCapacitySettingsFX>> networkCapacitySettings = controller.saveSettings();
            SwingUtilities.invokeLater(() -> {
                controller.updateNetworkCapacitySettings(networkCapacitySettings);
                updateListener.stateUpdated();
            });
        };
    }

}
