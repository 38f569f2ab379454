/*
 * Runs a pre-save check and reports the outcome to a callback. If the save-projects feature is
 * flagged as disabled, the callback receives false at once. Otherwise any listed problems are
 * shown in a warning dialog, or the callback receives true immediately when there are none. The
 * dialog, built on the JavaFX thread, lets the user continue, which reports true, or cancel.
 */
package com.sellenia.sitesurvey.ui.problem;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.Problem;
import com.sellenia.support.ProblemLister;

import java.util.List;
import java.util.function.Consumer;

public class SavingProblemDetectorCheck implements Check {

    public static final String PROBLEM_DETECTOR_FXML = "ProblemDetectorView.fxml";
    private final WindowContext parent;
    private final ProblemLister problemDetector;
    private final ActiveMapSelection activeMapSelection;
    private final String warningTitle;
    /**
     * Assigned in showProblemDialog; the button actions read it later, after build has returned,
     * to close this same dialog.
     */
    private ContextDialog<ProblemDetectorController> contextDialog;

    public SavingProblemDetectorCheck(WindowContext parent, ProblemLister problemDetector,
        ActiveMapSelection activeMapSelection, String warningTitle) {
        this.parent = parent;
        this.problemDetector = problemDetector;
        this.activeMapSelection = activeMapSelection;
        this.warningTitle = warningTitle;
    }

    @Override
    public void allowsToProceed(Consumer<Boolean> action) {
        check(action);
    }

    public void check(Consumer<Boolean> action) {
        // True when FeatureManager reports SAVE_PROJECTS as disabled-with-warning; in that case
        // saving must not proceed.
        final boolean saveProjectIsEnabled = FeatureManager.getInstance().isDisabledWithWarning(FeatureManager.Feature.SAVE_PROJECTS);
        if (saveProjectIsEnabled) {
            action.accept(Boolean.FALSE);
            return;
        }
        // The problems are collected on the calling thread; only the dialog work is moved to the
        // JavaFX thread.
        final List<Problem> problems = problemDetector.listProblems();
        if (!problems.isEmpty()) {
            // The callback is then called later, from a button action, not before check returns.
            JavaFXUtil.runLaterInJfxThread(() -> showProblemDialog(problems, action));
        } else {
            action.accept(true);
        }
    }

    private void showProblemDialog(List<Problem> problems, Consumer<Boolean> action) {
        contextDialog = new ContextDialog.ContextDialogBuilder(parent)
            .setDialogTitle(String.format("%s - Warning", warningTitle))
            .setFxmlName(getClass().getResource(PROBLEM_DETECTOR_FXML))
            .setLeftButtonAction(() -> {
                // Cancel only closes the dialog; the action is not called on this path.
                contextDialog.dispose();
            })
            .setLeftButtonText(Messages.getString("ProblemDetectorUI.CancelButtonText"))
            .setRightButtonAction(() -> {
                // Closes the dialog before reporting true, so the caller's follow-up runs with the
                // dialog already gone.
                contextDialog.dispose();
                action.accept(true);
            })
            .setRightButtonText(Messages.getString("ProblemDetectorUI.ContinueButtonText"))
            .build();
        // The content controller exists only after build has loaded the FXML, so data and the
        // Escape handler are attached after build and before show.
        contextDialog.getContentController().initRestOfData(problems, activeMapSelection);
        contextDialog.getContentController().setEscapeAction(contextDialog);
        contextDialog.show();
    }

}
