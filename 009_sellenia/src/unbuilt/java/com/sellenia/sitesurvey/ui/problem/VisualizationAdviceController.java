/*
 * Shows an alert icon with a tooltip message while a visualization problem is present and hides it
 * when there is none. The controller listens to the problem reporter. On each notification it
 * reads the current problem key: a non-empty key shows the icon with the matching localized
 * message, and a null or empty key clears it. Pane changes are queued to the JavaFX thread. The
 * controller's own listeners are notified at once, on the calling thread, so they may run before
 * the pane has changed.
 */
package com.sellenia.sitesurvey.ui.problem;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.heatmap.VisualizationProblemReporter;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class VisualizationAdviceController implements UpdateListener {

    private final VisualizationProblemReporter visualizationProblemReporter;
    /**
     * Holds listeners registered on this controller, kept separate from the listeners of the
     * reporter it observes.
     */
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final BorderPane advicePane;
    private final Label errorLabel;

    public VisualizationAdviceController(
        VisualizationProblemReporter visualizationProblemReporter) {
        this.visualizationProblemReporter = visualizationProblemReporter;

        advicePane = new BorderPane();
        errorLabel = createErrorLabel();

        // The pane starts empty; clearing it is queued before the reporter can deliver its first
        // notification.
        clearError();
        visualizationProblemReporter.addUpdateListener(this);
    }

    public Pane getAdvicePane() {
        return advicePane;
    }

    /**
     * Each call replaces the label's tooltip and places the same label again, rather than adding a
     * new one.
     */
    public void indicateError(String errorKey) {
        JavaFXUtil.runLaterInJfxThread(() -> createNewErrorPopupController(errorKey));

        // Fires synchronously, so listeners are notified while the queued pane change may still be
        // pending.
        update();
    }

    private Label createErrorLabel() {
        Label label = new Label();
        // Removing the default "label" style class keeps the standard Label rules from applying to
        // this icon-only label.
        label.getStyleClass().remove("label");
        label.setGraphic(ThemeIcon.ALERT.getImageView(12.0));
        return label;
    }

    private void createNewErrorPopupController(String errorKey) {
        updateErrorLabelTooltip(errorKey);
        advicePane.setCenter(errorLabel);
    }

    private void updateErrorLabelTooltip(String errorKey) {
        String message = messageForKey(errorKey);
        errorLabel.setTooltip(new Tooltip(message));
    }

    /**
     * Maps a known problem key to its localized text; for example, "missingTopology" gives the
     * VisualizationAdviceController.missingTopology message.
     */
    private String messageForKey(String errorKey) {
        if ("missingTestSurveys".equals(errorKey)) {
            return Messages.getString("VisualizationAdviceController.missingTestSurveys");
        } else if ("missingTopology".equals(errorKey)) {
            return Messages.getString("VisualizationAdviceController.missingTopology");
        } else if ("differenceMissingTestSurveys".equals(errorKey)) {
            return Messages.getString(
                "VisualizationAdviceController.ess.differenceMissingTestSurveys");
        } else if ("noSpectrumDataAvailable".equals(errorKey)) {
            return Messages.getString(
                "VisualizationAdviceController.ess.noSpectrumDataAvailable");
        } else if ("noInterfererDataAvailable".equals(errorKey)) {
            return Messages.getString(
                "VisualizationAdviceController.ess.noInterfererDataAvailable");
        } else if ("noCapacityRequirementsAvailable".equals(errorKey)) {
            return Messages.getString(
                "VisualizationAdviceController.ess.noCapacityRequirementsAvailable");
        } else if ("capacityVisualizationDoesNotSupportPointMode".equals(errorKey)) {
            return Messages.getString(
                    "VisualizationAdviceController.ess.capacityVisualizationDoesNotSupportPointMode");
        }
        // An unrecognized key still shows the icon, but with an empty tooltip text.
        return "";
    }

    private void update() {
        updateSupport.stateUpdated();
    }

    public void clearError() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Removing the tooltip as well as the label ensures no stale message remains if the
            // label is shown again later.
            errorLabel.setTooltip(null);
            advicePane.setCenter(null);
        });

        update();
    }

    @Override
    public void stateUpdated() {
        String currentVisibleError = visualizationProblemReporter.getCurrentProblemKey();
        // Both null and "" mean no current problem and take the clearing branch.
        if (currentVisibleError != null && !currentVisibleError.equals("")) {
            indicateError(currentVisibleError);
        } else {
            clearError();
        }
    }

    /**
     * Listeners added here are notified after every indicateError or clearError call, including
     * repeated ones with the same key.
     */
    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

}
