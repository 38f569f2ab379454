/*
 * Builds and shows the error report dialog around an EssErrorReport, loading its content from
 * ErrorReportingView.fxml. With a recovery handler the dialog offers close, recover and show-log
 * buttons; without one it offers only a close label and show-log. Construction and visibility
 * changes are both posted to the JavaFX thread, and contextDialog is assigned only there.
 */
package com.sellenia.ui.util;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import org.apache.log4j.Logger;

public class ErrorReportingView {
  private final static Logger LOGGER = Logger.getLogger(ErrorReportingView.class);

  public static final String ERROR_REPORTING_VIEW_FXML = "ErrorReportingView.fxml";

  private ContextDialog<ErrorReportingController> contextDialog;

  public ErrorReportingView(WindowContext windowContext, EssErrorReport essErrorReport,
      Optional<ProjectRecoveryHandler> recoveryHandler) {

    JavaFXUtil.runLaterInJfxThread(() -> {
      if (recoveryHandler.isPresent()) {
        // Closing the window and pressing the right button both dispose the dialog and then let
        // the handler clean up. The middle button recovers without closing.
        contextDialog = new ContextDialogBuilder(windowContext).setFxmlName(getClass().getResource(ERROR_REPORTING_VIEW_FXML))
            .setDialogTitle(Messages.getString("ErrorUtils.throwableDialogTitle"))
            .setCloseDialogAction(() -> cleanUpOnClose(recoveryHandler.get())).setRightButtonAction(() -> cleanUpOnClose(recoveryHandler.get()))
            .setRightButtonText(Messages.getString("ErrorUtils.Close")).setMiddleButtonAction(() -> recoverProject(recoveryHandler.get()))
            .setMiddleButtonText(Messages.getString("ErrorUtils.RecoverProject"))
            .setLeftButtonAction(() -> contextDialog.getContentController().browseLogFile())
            .setLeftButtonText(Messages.getString("ErrorUtils.ShowLog")).build();
      } else {
        // Only the right button's text is set here, with no action.
        contextDialog = new ContextDialogBuilder(windowContext).setFxmlName(getClass().getResource(ERROR_REPORTING_VIEW_FXML))
            .setDialogTitle(Messages.getString("ErrorUtils.throwableDialogTitle")).setRightButtonText(Messages.getString("ErrorUtils.Close"))
            .setLeftButtonAction(() -> contextDialog.getContentController().browseLogFile())
            .setLeftButtonText(Messages.getString("ErrorUtils.ShowLog")).build();
      }
      // Needs the built dialog, whose FXML controller receives the report.
      contextDialog.getContentController().initComponentData(essErrorReport);
    });
  }

  public void recoverProject(ProjectRecoveryHandler recoveryHandler) {
    recoveryHandler.recover();
  }

  public void cleanUpOnClose(ProjectRecoveryHandler recoveryHandler) {
    contextDialog.dispose();
    recoveryHandler.cleanUp();
  }

  public void setVisible(boolean visible) {
    // Posted like the constructor's block, which must have assigned contextDialog by the time this
    // one runs.
    JavaFXUtil.runLaterInJfxThread(() -> {
      contextDialog.setVisible(visible);
    });
  }
}
