/*
 * Runs a proceed check against a problem source. With no problems the caller is told to proceed at
 * once. Otherwise a dialog on the JavaFX thread lists the problems, and only its Continue button
 * reports true. The controller built from the FXML gets the problem list and the active map
 * selection, so picking a map warning selects that map.
 */
package com.sellenia.sitesurvey.ui.problem;

import com.sellenia.locale.Messages;
import com.sellenia.accesspoint.Problem;
import com.sellenia.accesspoint.ProblemSource;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.List;
import java.util.function.Consumer;

public class ProblemDetectorUI implements Check {

  public ProblemDetectorUI(
      WindowContext parent,
      ProblemSource problemDetector,
      ActiveMapSelection activeMapSelection,
      String warningTitle) {

    this.parent = parent;
    this.problemDetector = problemDetector;
    this.activeMapSelection = activeMapSelection;
    this.warningTitle = warningTitle;
  }

  private final WindowContext parent;
  private final ProblemSource problemDetector;
  private final ActiveMapSelection activeMapSelection;
  private final String warningTitle;

  private ContextDialog<ProblemDetectorController> contextDialog;

  public static final String PROBLEM_DETECTOR_FXML = "ProblemDetectorView.fxml";

  @Override
  public void allowsToProceed(Consumer<Boolean> callback) {
    check(callback);
  }

  public void check(Consumer<Boolean> callback) {

    // The problem list is fetched on the calling thread and only the dialog is built on the JavaFX
    // thread, so the callback may run on either thread.
    List<Problem> problems = problemDetector.listProblems();
    if (problems.isEmpty()) {
      callback.accept(true);
    } else {
      JavaFXUtil.runLaterInJfxThread(() -> showProblemDialog(problems, callback));
    }
  }

  private void showProblemDialog(List<Problem> problems, Consumer<Boolean> callback) {

    // For a warningTitle of "Floor plan" this yields "Floor plan - Warning".
    String dialogTitle = String.format("%s - Warning", warningTitle);

    // The button lambdas read the contextDialog field when clicked, after the assignment below has
    // completed.
    contextDialog =
        new ContextDialog.ContextDialogBuilder<ProblemDetectorController>(parent)
            .setDialogTitle(dialogTitle)
            .setFxmlName(getClass().getResource(PROBLEM_DETECTOR_FXML))
            .setLeftButtonAction(() -> contextDialog.dispose())
            .setLeftButtonText(Messages.getString("ProblemDetectorUI.CancelButtonText"))
            .setRightButtonAction(
                () -> {
                  contextDialog.dispose();
                  callback.accept(true);
                })
            .setRightButtonText(Messages.getString("ProblemDetectorUI.ContinueButtonText"))
            .build();
    // The content controller exists only after build() has loaded the FXML, so the data and the
    // Escape handler are wired here, before show().
    contextDialog.getContentController().initRestOfData(problems, activeMapSelection);
    contextDialog.getContentController()
        .setEscapeAction(contextDialog);
    contextDialog.show();
  }
}
