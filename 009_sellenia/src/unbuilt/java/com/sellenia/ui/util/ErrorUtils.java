/*
 * Shows error dialogs for throwables, reports errors to analytics and exports debug data for the
 * last save attempt. Handlers and the analytics logger live in static fields filled by the
 * initialize and register methods, which must run before the dialog methods can use them. A dialog
 * request first lets an out-of-memory handler take over. Otherwise it records the error to
 * analytics, builds a detail text from the message, application description and stack trace, wraps
 * it in an EssErrorReport and opens an ErrorReportingView, optionally with a recovery handler.
 */
package com.sellenia.ui.util;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.cloud.event.AnalyticsLogger;
import com.sellenia.sitesurvey.cloud.event.ProjectAction;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler.ApplicationDescription;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sellenia.support.ProjectAnalytics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Optional;

import javafx.scene.control.Alert.AlertType;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ErrorUtils.class);

    /**
     * Stays null until initializeOutOfMemoryHandler runs; until then showDialog skips the
     * out-of-memory check.
     */
    private static OutOfMemoryHandler OUT_OF_MEMORY_HANDLER;
    private static ProjectRecoveryHandler RECOVERY_HANDLER;

    public static AnalyticsLogger ANALYTICS_LOGGER;

    /**
     * When an out-of-memory handler is installed and accepts the throwable, it handles the error
     * alone: no analytics report is sent and no error view is opened.
     */
    public static void showDialog(Throwable e, WindowContext windowContext, ApplicationDescription applicationDescription) {
        if (OUT_OF_MEMORY_HANDLER != null && OUT_OF_MEMORY_HANDLER.shouldHandle(e)) {
            OUT_OF_MEMORY_HANDLER.handle(e, applicationDescription);
        } else {
            showThrowableDialog(e, windowContext, applicationDescription, Optional.empty());
        }
    }

    public static void showDialogWithRecoveryOption(Throwable e, WindowContext windowContext, ApplicationDescription applicationDescription) {
        // Optional.of throws NullPointerException when RECOVERY_HANDLER is still null, so
        // initializeRecoveryHandler must have run first. This path bypasses the out-of-memory
        // check.
        showThrowableDialog(e, windowContext, applicationDescription, Optional.of(RECOVERY_HANDLER));
    }

    private static void showThrowableDialog(Throwable e, WindowContext windowContext, ApplicationDescription applicationDescription, Optional<ProjectRecoveryHandler> projectRecoveryHandler) {
        // Analytics is reported before the view is built, so the error is recorded even if
        // creating or showing the view fails.
        reportErrorToAnalytics(e);
        String errorDetails = getMessageAndStackTrace(e, applicationDescription);
        EssErrorReport errorReport = new EssErrorReport(e, errorDetails);
        ErrorReportingView errorReportingView = new ErrorReportingView(windowContext, errorReport, projectRecoveryHandler);
        errorReportingView.setVisible(true);
    }

    /**
     * Does nothing until registerAnalyticsLogger has supplied a logger. The action is passed to
     * trackAction with a null second argument.
     */
    public static void reportErrorToAnalytics(Throwable exception) {
        if (ANALYTICS_LOGGER != null) {
            ProjectAction action = ProjectAnalytics.createErrorAction(exception);
            ANALYTICS_LOGGER.getAnalyticsService().trackAction(action, null);
        }
    }

    /**
     * The text is laid out as the message line, omitted when the message is null, then the
     * application description line, then the full stack trace written by printStackTrace,
     * including any causes.
     */
    public static String getMessageAndStackTrace(Throwable e, ApplicationDescription applicationDescription) {
        StringWriter writer = new StringWriter();
        if (e.getMessage() != null) {
            writer.append(e.getMessage() + "\n");
        }
        writer.append(applicationDescription.describe() + "\n");
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void initializeOutOfMemoryHandler(WindowContext mainFrameWindowContext, SiteSurveyApplication siteSurveyApplication, ScanningSystem scanningSystem) {
        OUT_OF_MEMORY_HANDLER = new OutOfMemoryHandler(mainFrameWindowContext, siteSurveyApplication, scanningSystem);
    }

    public static void initializeRecoveryHandler(WindowContext mainFrameWindowContext, SiteSurveyApplication siteSurveyApplication) {
        RECOVERY_HANDLER = new ProjectRecoveryHandler(mainFrameWindowContext, siteSurveyApplication);
    }

    public static void registerAnalyticsLogger(AnalyticsLogger analyticsLogger) {
        ANALYTICS_LOGGER = analyticsLogger;
    }

    /**
     * The save dialog opens in the default project saving folder with "recovery.zip" suggested,
     * offering both a zip filter and the accept-all filter. The callback acts only when exactly
     * one file is chosen; if the dialog is cancelled or several files are chosen, nothing is
     * written.
     */
    public static void exportDebugData(WindowContext windowContext, ProjectService projectService) {
        try {
            FileChooser fileChooser = FileChooserFactory.INSTANCE.createFileChooser(FilePathsUtil.getDefaultProjectSavingPath().toFile().getAbsolutePath());
            fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Recovery Archive", "zip"));
            fileChooser.setInitialFiles(new File(FilePathsUtil.getDefaultProjectSavingPath().toFile(), "recovery.zip"));
            fileChooser.setAcceptAllFileFilterUsed(true);
            fileChooser.showSaveDialog(windowContext, files -> {
                if (files.isPresent() && files.get().size() == 1) {
                    try {
                        // The dump is gathered only after a file is chosen. The chosen file goes
                        // through FileUtils.checkExtension with "zip" before it is opened, and
                        // try-with-resources closes the stream even when copying fails.
                        byte[] bytes = projectService.collectDebugDataForLastSavingAttempt();
                        File f = FileUtils.checkExtension(files.get().get(0), "zip");
                        try (OutputStream out = new FileOutputStream(f)) {
                            IOUtils.copy(new ByteArrayInputStream(bytes), out);
                        }
                    } catch (IOException e) {
                        // A failure while collecting or writing the data is logged and also
                        // reported to the user with an error alert, posted through
                        // JavaFXUtil.runLaterInJfxThread.
                        LOG.error("Exception when assembling or saving project debug dump", e);
                        JavaFXUtil.runLaterInJfxThread(() -> {
                            windowContext.showAlert(AlertUtil.createAlert(
                                    AlertType.ERROR,
                                    Optional.of(Messages.getString("AbstractFileSaveOperations.DebugDumpErrorTitle")),
                                    Messages.getString("AbstractFileSaveOperations.DebugDumpErrorDescription")));
                        });
                    }
                }
            });
        } catch (IOException e) {
            // Failures while setting up the chooser are only logged; no alert is shown.
            LOG.error("Exception when choosing location for debug dump", e);
        }
    }
}
