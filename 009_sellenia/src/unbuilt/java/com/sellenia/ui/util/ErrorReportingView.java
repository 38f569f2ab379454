/*
 * Builds an error dialog for an error report on the JavaFX thread. With a project recovery
 * handler, the dialog gets Close, Recover project and Show log buttons, and closing by any route
 * disposes the dialog and then cleans up. Without a handler, only Show log has an action set here.
 * After either build, the FXML controller is filled from the report.
 */
package com.sellenia.ui.util;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorReportingView {

    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorReportingView.class);

    public static final String ERROR_REPORTING_VIEW_FXML = "ErrorReportingView.fxml";

    private ContextDialog<ErrorReportingController> contextDialog;

    public ErrorReportingView(WindowContext window, EssErrorReport essErrorReport, Optional<ProjectRecoveryHandler> projectRecoveryHandler) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (projectRecoveryHandler.isPresent()) {
                contextDialog = new ContextDialogBuilder(window)
                        .setFxmlName(getClass().getResource(ERROR_REPORTING_VIEW_FXML))
                        .setDialogTitle(Messages.getString("ErrorUtils.throwableDialogTitle"))
                        .setCloseDialogAction(() -> cleanUpOnClose(projectRecoveryHandler.get()))
                        .setRightButtonAction(() -> cleanUpOnClose(projectRecoveryHandler.get()))
                        .setRightButtonText(Messages.getString("ErrorUtils.Close"))
                        .setMiddleButtonAction(() -> recoverProject(projectRecoveryHandler.get()))
                        .setMiddleButtonText(Messages.getString("ErrorUtils.RecoverProject"))
                        .setLeftButtonAction(() -> contextDialog.getContentController().browseLogFile())
                        .setLeftButtonText(Messages.getString("ErrorUtils.ShowLog"))
                        .build();
            } else {
                // The Close button gets its text but no action here, and no close action is set.
                contextDialog = new ContextDialogBuilder(window)
                        .setFxmlName(getClass().getResource(ERROR_REPORTING_VIEW_FXML))
                        .setDialogTitle(Messages.getString("ErrorUtils.throwableDialogTitle"))
                        .setRightButtonText(Messages.getString("ErrorUtils.Close"))
                        .setLeftButtonAction(() -> contextDialog.getContentController().browseLogFile())
                        .setLeftButtonText(Messages.getString("ErrorUtils.ShowLog"))
                        .build();
            }
            // Runs after either build, so both variants show the same report content.
            contextDialog.getContentController().initComponentData(essErrorReport);
        });
    }

    public void recoverProject(ProjectRecoveryHandler projectRecoveryHandler) {
        projectRecoveryHandler.recover();
    }

    /**
     * The dialog is disposed before the handler cleans up.
     */
    public void cleanUpOnClose(ProjectRecoveryHandler projectRecoveryHandler) {
        contextDialog.dispose();
        projectRecoveryHandler.cleanUp();
    }

    /**
     * contextDialog is assigned only inside the task the constructor posts, so this relies on that
     * task having already run.
     */
    public void setVisible(boolean isVisible) {
        JavaFXUtil.runLaterInJfxThread(() -> contextDialog.setVisible(isVisible));
    }
}
