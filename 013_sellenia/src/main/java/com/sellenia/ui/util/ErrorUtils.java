/*
 * Static entry points for reporting failures. showDialog routes a throwable to the out-of-memory
 * handler when one is installed and claims it; otherwise it opens an ErrorReportingView without
 * recovery. showDialogWithRecoveryOption always offers the project recovery handler. Both handlers
 * live in static fields that the initialize methods must fill first. The error details are built
 * from the message, the application description and the stack trace. exportDebugData lets the user
 * save the project service's debug data for the last save attempt as a zip archive.
 */
package com.sellenia.ui.util;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler.ApplicationDescription;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Optional;

import javafx.scene.control.Alert;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class ErrorUtils {
  private static final Logger LOG = Logger.getLogger(ErrorUtils.class);

  /**
   * Null until initializeOutOfMemoryHandler runs; showDialog checks for that.
   */
  private static OutOfMemoryHandler OUT_OF_MEMORY_HANDLER;
  /**
   * Must be set by initializeRecoveryHandler before showDialogWithRecoveryOption is called, since
   * Optional.of throws NullPointerException on null.
   */
  private static ProjectRecoveryHandler RECOVERY_HANDLER;

  public static void showDialog(Throwable throwable, WindowContext parentFrame, ApplicationDescription description) {
    if (OUT_OF_MEMORY_HANDLER != null && OUT_OF_MEMORY_HANDLER.shouldHandle(throwable)) {
      OUT_OF_MEMORY_HANDLER.handle(throwable, description);
    } else {
      showThrowableDialog(throwable, parentFrame, description, Optional.empty());
    }
  }

  public static void showDialogWithRecoveryOption(Throwable throwable,
      WindowContext parentFrame, ApplicationDescription description) {
    showThrowableDialog(throwable, parentFrame, description, Optional.of(RECOVERY_HANDLER));
  }

  private static void showThrowableDialog(Throwable throwable, WindowContext parentFrame,
      ApplicationDescription description, Optional<ProjectRecoveryHandler> recoveryHandler) {
    // The report carries both the throwable and the text details that the controller shows in
    // development builds.
    EssErrorReport essErrorReport = new EssErrorReport(throwable, getMessageAndStackTrace(throwable, description));
    ErrorReportingView errorReportingView = new ErrorReportingView(parentFrame, essErrorReport, recoveryHandler);
    errorReportingView.setVisible(true);
  }

  /**
   * Example: an IOException with message "disk full" gives "disk full", then the description line,
   * then the printed stack trace starting with the exception's toString. A null message drops the
   * first line.
   */
  public static String getMessageAndStackTrace(Throwable throwable, ApplicationDescription description) {
    StringWriter s = new StringWriter();
    if (throwable.getMessage() != null) {
      s.append(throwable.getMessage()+"\n");
    }
    s.append(description.describe()+"\n");
    throwable.printStackTrace(new PrintWriter(s));
    return s.toString();
  }

  public static void initializeOutOfMemoryHandler(WindowContext parentFrame, SiteSurveyApplication siteSurveyApplication,
      ScanningSystem scanningSystem) {
    OUT_OF_MEMORY_HANDLER = new OutOfMemoryHandler(parentFrame, siteSurveyApplication, scanningSystem);
  }

  public static void initializeRecoveryHandler(WindowContext windowContext, SiteSurveyApplication siteSurveyApplication) {
    RECOVERY_HANDLER = new ProjectRecoveryHandler(windowContext, siteSurveyApplication);
  }

  public static void exportDebugData(WindowContext windowContext, ProjectService projectService) {
    try {
      FileChooser chooser = FileChooserFactory.INSTANCE.createFileChooser(
          FilePathsUtil.getDefaultProjectSavingPath().toFile().getAbsolutePath());
      chooser.addChoosableFileFilter(new FileNameExtensionFilter("Recovery Archive", "zip"));
      chooser.setInitialFiles(new File(FilePathsUtil.getDefaultProjectSavingPath().toFile(), "recovery.zip"));
      chooser.setAcceptAllFileFilterUsed(true);
      // The callback acts only when exactly one file was chosen; a cancel or several selections do
      // nothing.
      chooser.showSaveDialog(windowContext, selectedFiles -> {
        if (selectedFiles.isPresent() && selectedFiles.get().size() == 1) {
          try {
            byte[] data = projectService.collectDebugDataForLastSavingAttempt();
            File file = FileUtils.checkExtension(selectedFiles.get().get(0), "zip");

            // try-with-resources closes the stream even when copying fails.
            try (OutputStream stream = new FileOutputStream(file)) {
              IOUtils.copy(new ByteArrayInputStream(data), stream);
            }
          } catch (IOException e) {
            LOG.error("Exception when assembling or saving project debug dump", e);
            JavaFXUtil.runLaterInJfxThread(() -> windowContext.showAlert(
                UIUtil.createAlert(Alert.AlertType.ERROR, Optional.of(Messages.getString("AbstractFileSaveOperations.DebugDumpErrorTitle")),
                    Messages.getString("AbstractFileSaveOperations.DebugDumpErrorDescription"))));
          }
        }
      });
    } catch (IOException e) {
      // Reached only if setting up the chooser throws; the user sees nothing and only the log
      // records it.
      LOG.error("Exception when choosing location for debug dump", e);
    }
  }
}
