/*
 * Builds and drives the template report dialog. The constructor creates the FXML-backed
 * ContextDialog with OK and Cancel buttons and keeps its content controller. show opens the dialog
 * and then lets the controller fill the fields. On OK, the chosen paths are recorded, and an
 * existing output file is replaced only after the user says Yes. The report is then generated on
 * its own thread, timed and reported to analytics, and opened with the desktop's default
 * application, while generation errors are shown as a dedicated dialog or an alert.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.oneclick.DocumentType;
import com.sellenia.sitesurvey.report.template.DocxException;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportException;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.report.TemplateReportErrorDialog;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.awt.Desktop;
import java.io.File;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.log4j.Logger;

public class TemplateReportView {

    private static final Logger LOGGER = Logger.getLogger(TemplateReportView.class);

    private static final String DIALOG_TITLE =
            Messages.getString("TemplateReportAction.DialogTitle");

    private final ProjectService projectService;
    private final RecentlyUsedFilesManager recentlyUsedFilesManager;
    private final TemplateReportController templateReportController;
    private final TemplateReportService templateReportService;
    private final ProgressListener progressListener;

    private final WindowContext parent;
    /**
     * Analytics tool id shared by the start, track and end calls, so all three refer to the same
     * usage.
     */
    private final String tool = AnalyticsToolUsage.GENERATE_TEMPLATE_REPORT.getTypeAsString();
    /**
     * Reset before each start, because the commons-lang StopWatch.start throws unless the watch is
     * in its unstarted state.
     */
    private final StopWatch stopWatch = new StopWatch();

    /**
     * Not final, because the Cancel lambda below reads this field, and Java rejects reading a
     * blank final field inside a lambda before it is definitely assigned.
     */
    private ContextDialog<TemplateReportController> dialog;

    public TemplateReportView(final ProjectService projectService,
            final RecentlyUsedFilesManager recentlyUsedFilesManager,
            final TemplateReportService templateReportService,
            final ProgressListener progressListener,
            final WindowContext parent) {
        this.projectService = projectService;
        this.recentlyUsedFilesManager = recentlyUsedFilesManager;
        this.templateReportService = templateReportService;
        this.progressListener = progressListener;
        this.parent = parent;
        dialog = new ContextDialogBuilder(parent)
            .setDialogTitle(DIALOG_TITLE)
            .setFxmlName(getClass().getResource("TemplateReportView.fxml"))
            .setRightButtonText(Messages.getString("TemplateReportController.Ok"))
            .setRightButtonAction(() -> ok())
            .setLeftButtonAction(() -> dialog.dispose())
            .setLeftButtonText(Messages.getString("TemplateReportController.Cancel"))
            .build();
        // The controller instance comes from the FXML load done in build, so it exists only after
        // this point.
        templateReportController = dialog.getContentController();
    }

    public void show() {
        dialog.show();
        // initData runs after the dialog is shown. The fields are filled and the buttons wired
        // only at this point.
        templateReportController.initData(projectService, templateReportService,
                recentlyUsedFilesManager, dialog);
    }

    private void ok() {
        templateReportController.markSelectedFilesAsRecentlyUsed(recentlyUsedFilesManager);
        // The output file is computed here on the calling thread, before the background task
        // starts, and the task captures the result.
        File reportOutputFile = templateReportController.getReportOutputFile();
        final Runnable reportTask = () -> {
            try {
                stopWatch.reset();
                stopWatch.start();
                projectService.startAnalyticsUsageTask(tool);
                templateReportService.createTemplateReport(new File(templateReportController.getTemplateFilePath()),
                        reportOutputFile, DocumentType.DOCX, progressListener);
                try {
                    // The report is opened only after it has been created successfully. A failure
                    // to open it is logged and not shown to the user.
                    Desktop.getDesktop().open(reportOutputFile);
                } catch (Exception e) {
                    LOGGER.error("Failed to open report file: " + reportOutputFile, e);
                }
            } catch (DocxException e) {
                // Template document problems get their own error dialog. Other report errors
                // become an alert built from the exception's title and description.
                new TemplateReportErrorDialog(parent, e);
            } catch (TemplateReportException e) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    final Alert alert = UIUtil.createAlert(
                            AlertType.ERROR, Optional.of(e.getErrorTitle()),
                            e.getErrorDescription());
                    parent.showAlert(alert);
                });
            } finally {
                // The finally block runs on success and on both handled errors, so timing, usage
                // tracking and the end call always follow the start call.
                stopWatch.stop();
                projectService.trackUsageForAnalytics(tool, null, null, null, null, stopWatch.getTime());
                projectService.endAnalyticsUsageTask(tool);
            }
        };
        // Disposes the dialog first and then generates the report on a separate thread named
        // "TemplateReport", keeping the UI free during generation.
        Runnable confirmedTask = () -> {
            JavaFXUtil.runLaterInJfxThread(() -> {
                dialog.dispose();
                new Thread(reportTask, "TemplateReport").start();
            });
        };
        if (reportOutputFile.exists()) {
            // The prompt receives confirmedTask wrapped by SelleniaFilesUtil.fileIsNotLocked along
            // with the dialog window and title. A Yes therefore runs that wrapper rather than
            // confirmedTask directly.
            userApprovesReplacingFile(reportOutputFile,
                    SelleniaFilesUtil.fileIsNotLocked(dialog.getDialog(), DIALOG_TITLE,
                            reportOutputFile, confirmedTask));
        } else {
            // There is no file to replace, so the report starts without any prompt.
            confirmedTask.run();
        }
    }

    private void userApprovesReplacingFile(final File file, final Runnable runnable) {
        // Each backslash is doubled before formatting, so C:\r\a.docx becomes C:\\r\\a.docx in the
        // message.
        String escapedPath = file.getAbsolutePath().replace("\\", "\\\\");
        final String message = String.format(Messages.getString(
                "TemplateReportAction.OverwriteConfirmationMessage"), escapedPath);

        JavaFXUtil.runLaterInJfxThread(() -> {
            final Alert alert = UIUtil.createAlert(AlertType.WARNING, Optional.of(DIALOG_TITLE),
                    message, ButtonType.YES, ButtonType.NO);

            final Optional<ButtonType> optional = parent.showAlert(alert);
            // Only an explicit Yes runs the task. No, or closing the alert, leaves it unrun.
            if (optional.isPresent() && ButtonType.YES.equals(optional.get())) {
                runnable.run();
            }
        });
    }
}
