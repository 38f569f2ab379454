/*
 * Turns reporting-task callbacks into feedback for the user of a ReportAction. File-location
 * failures and template errors become error alerts shown over the action's parent window.
 * Unexpected exceptions go to the shared error reporter, and a completed report is opened with the
 * desktop's default application. Building and showing each alert is queued onto the JavaFX thread
 * through runLaterInJfxThread.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.ReportingTaskListener;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportException;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ErrorReporter;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Optional;

import javafx.scene.control.Alert.AlertType;

class ReportActionTaskListener implements ReportingTaskListener {

    /**
     * Supplies the window for alerts; the listener reads its package-private parent field.
     */
    final ReportAction reportAction;

    ReportActionTaskListener( ReportAction reportAction) {
        this.reportAction = reportAction;
    }

    @Override
    public void reportUnexpectedError( Exception e) {
        ErrorReporter.INSTANCE.report(e);
    }

    @Override
    public void reportFileNotFound( File file,  FileNotFoundException e) {
        reportProblem(file);
    }

    @Override
    public void reportCanNotCreateFolderForFile( File file) {
        reportProblem(file);
    }

    /**
     * Shared by the missing-file and cannot-create-folder callbacks, so both show the same
     * localized message. The message is wrapped in a Helvetica HTML body and rendered in a 600 by
     * 400 web-view alert.
     */
    private void reportProblem( File file) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            String description = String.format("<html><body style='font-family: helvetica'>%s</body></html>", Messages.getString("ReportAction.FileNotFoundErrorMessage"));
            ContextAlert message = AlertUtil.createAlertWithWebView(AlertType.ERROR, Optional.of(
                    Messages.getString("ReportAction.FileNotFoundErrorDialogTitle")), description,
                    600.0, 400.0);
            reportAction.parent.showAlert(message);
        });
    }

    @Override
    public void templateReportingException( TemplateReportException e) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Title and description come from the exception itself, so each template failure
            // carries its own wording.
            ContextAlert alert = AlertUtil.createAlert(AlertType.ERROR, Optional.of(e.getErrorTitle()), e.getErrorDescription());
            reportAction.parent.showAlert(alert);
        });
    }

    @Override
    public void reportCompleted( File outputFile) {
        // Any failure to launch the viewer, such as a platform without desktop support, is logged
        // rather than rethrown.
        try {
            Desktop.getDesktop().open(outputFile);
        } catch (Exception e) {
            ReportAction.LOGGER.error("Failed to open report file: " + outputFile, e);
        }
    }
}
