/*
 * Runs the template report dialog and generates the report once the user confirms. The constructor
 * builds a ContextDialog from FXML and takes its controller; show displays it and then lets the
 * controller fill in defaults. Confirming runs ok: an optional warning about generated surveys, an
 * overwrite prompt if the target exists, then the dialog is closed and the report is created on a
 * new "TemplateReport" thread. Elapsed time and the analytics task are closed in a finally block,
 * so they are reported whether generation succeeds or fails.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.oneclick.DocumentType;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportException;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.report.TemplateReportErrorDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.awt.Desktop;
import java.io.File;
import java.util.Optional;

import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateReportView {
    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateReportView.class);
    private static final String DIALOG_TITLE = Messages.getString("TemplateReportAction.DialogTitle");
    private final ProjectService projectService;
    private final RecentlyUsedFilesManager recentlyUsedFilesManager;
    private final TemplateReportController templateReportController;
    private final TemplateReportService templateReportService;
    private final ProgressListener progressListener;
    private final WindowContext parent;

    /**
     * Analytics key for this tool, used to start, track and end the usage task.
     */
    private final String tool = AnalyticsToolUsage.GENERATE_TEMPLATE_REPORT.getTypeAsString();
    /**
     * Held by the view and reset before each run, so the time reported covers only the latest
     * generation.
     */
    private final StopWatch stopWatch = new StopWatch();
    private ContextDialog<TemplateReportController> dialog;

    public TemplateReportView(ProjectService projectService,
                              RecentlyUsedFilesManager recentlyUsedFilesManager,
                              TemplateReportService templateReportService, ProgressListener progressListener,
                              WindowContext parent) {
        this.projectService = projectService;
        this.recentlyUsedFilesManager = recentlyUsedFilesManager;
        this.templateReportService = templateReportService;
        this.progressListener = progressListener;
        this.parent = parent;

        // The right button runs ok and the left button only disposes the dialog; the FXML is
        // loaded here, so the content controller is available straight afterward.
        dialog = new ContextDialog.ContextDialogBuilder(parent).setDialogTitle(DIALOG_TITLE).setFxmlName(getClass().getResource("TemplateReportView.fxml"))
                .setRightButtonText(Messages.getString("TemplateReportController.Ok")).setRightButtonAction(this::ok).setLeftButtonAction(() -> dialog.dispose())
                .setLeftButtonText(Messages.getString("TemplateReportController.Cancel")).build();

        templateReportController = dialog.getContentController();
    }

    /**
     * Shows the dialog first and then fills its fields; the choose buttons work only after
     * initData has wired them.
     */
    public void show() {
        dialog.show();

        templateReportController.initData(projectService, templateReportService, recentlyUsedFilesManager, dialog);
    }

    /**
     * Confirmation handler; it runs its checks in order and can stop at the generated-surveys
     * warning or at the overwrite prompt.
     */
    private void ok() {
        if (templateReportService.projectContainsGeneratedSurveys()) {
            Optional<ButtonType> warning = showGeneratedWarningForReporting(parent);
            // Only an explicit Cancel stops here; OK, or closing the alert with no result,
            // continues.
            if (warning.isPresent() && warning.get().equals(ButtonType.CANCEL)) {
                return;
            }
        }
        // Recorded before generation, so the choices are remembered even if the report later
        // fails.
        templateReportController.markSelectedFilesAsRecentlyUsed(recentlyUsedFilesManager);

        // Resolved on the JavaFX thread while the dialog fields are still readable, before the
        // dialog is disposed.
        final File reportOutputFile = templateReportController.getReportOutputFile();

        // Body of the background thread: times the run, writes the report and then opens it with
        // the desktop's default application.
        final Runnable createReport = () -> {
            try {
                stopWatch.reset();
                stopWatch.start();
                projectService.startAnalyticsUsageTask(tool);
                templateReportService.createTemplateReport(new File(templateReportController.getTemplateFilePath()), reportOutputFile, DocumentType.DOCX, progressListener, false);
                // A report that can't be opened is only logged, because the report file has
                // already been written.
                try {
                    Desktop.getDesktop().open(reportOutputFile);
                } catch (Exception e) {
                    LOGGER.error("Failed to open report file: " + reportOutputFile, e);
                }
            } catch (final DocxException e) {
                TemplateReportErrorDialog reportErrorDialog = new TemplateReportErrorDialog(parent, e);
            } catch (TemplateReportException e) {
                // This code runs on the worker thread, so the error alert is sent to the JavaFX
                // thread.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    ContextAlert alert = AlertUtil.createAlert(AlertType.ERROR, Optional.of(e.getErrorTitle()), e.getErrorDescription());
                    parent.showAlert(alert);
                });
            } finally {
                // Runs on every outcome, so each started usage task is tracked and ended.
                stopWatch.stop();
                projectService.trackUsageForAnalytics(tool, null, null, null, null, stopWatch.getTime());
                projectService.endAnalyticsUsageTask(tool);
            }
        };

        // Closes the dialog and then starts generation on a separate thread, so the JavaFX thread
        // isn't blocked during report creation.
        final Runnable afterConfirm = () -> {
            JavaFXUtil.runLaterInJfxThread(() -> {
                dialog.dispose();
                Thread thread = new Thread(createReport, "TemplateReport");
                thread.start();
            });
        };
        // Overwriting an existing file needs approval. The approval callback is afterConfirm
        // wrapped by SelleniaFilesUtil.fileIsNotLocked.
        if (reportOutputFile.exists()) {
            userApprovesReplacingFile(reportOutputFile, SelleniaFilesUtil.fileIsNotLocked(dialog.getDialog(), DIALOG_TITLE, reportOutputFile, afterConfirm));
        } else {
            afterConfirm.run();
        }
    }

    /**
     * Asks Yes/No on the JavaFX thread and runs onSuccess only on Yes; No or closing the alert
     * drops the request.
     */
    private void userApprovesReplacingFile(final File reportOutputFile, final Runnable onSuccess) {
        // Each backslash is doubled before formatting, so C:\r\a.docx is passed as C:\\r\\a.docx.
        final String reportOutputFileString = reportOutputFile.getAbsolutePath().replace("\\", "\\\\");
        final String text = String.format(Messages.getString("TemplateReportAction.OverwriteConfirmationMessage"), reportOutputFileString);
        JavaFXUtil.runLaterInJfxThread(() -> {
            ContextAlert alert = AlertUtil.createAlert(AlertType.WARNING, Optional.of(DIALOG_TITLE), text, ButtonType.YES, ButtonType.NO);
            Optional<ButtonType> result = parent.showAlert(alert);
            if (result.isPresent() && ButtonType.YES.equals(result.get())) {
                onSuccess.run();
            }
        });
    }

    /**
     * Builds the three-part warning, separated by blank lines, and returns the button chosen;
     * callers treat Cancel as a stop.
     */
    public static Optional<ButtonType> showGeneratedWarningForReporting(WindowContext parentDialog) {
        String message = Messages.getString("TemplateReportView.GeneratedWarning.1") + "\n\n" + Messages.getString("TemplateReportView.GeneratedWarning.2") + "\n\n"
                + Messages.getString("TemplateReportView.GeneratedWarning.3");
        ContextAlert alert = AlertUtil.createAlert(AlertType.WARNING, Optional.empty(), message, ButtonType.CANCEL, ButtonType.OK);
        return parentDialog.showAlert(alert);
    }
}
