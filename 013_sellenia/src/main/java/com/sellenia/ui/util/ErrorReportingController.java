/*
 * FXML controller for the content of the error report dialog. It fills the heading with the
 * report's error code, shows a fixed two-line explanation, and reveals the full error details only
 * in development builds. It also opens the log directory for the dialog's show-log button.
 */
package com.sellenia.ui.util;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.version.Version;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;

import org.apache.log4j.Logger;

public class ErrorReportingController {
  private final Logger LOGGER = Logger.getLogger(ErrorReportingController.class);

  @FXML
  private Label errorMessageHeading;

  @FXML
  private Label errorMessage;

  @FXML
  private TextArea stackTrace;

  @FXML
  private BorderPane borderPane;

  /**
   * Package-private. Does nothing where the desktop API is unsupported, and a failure to open is
   * logged without the exception.
   */
  void browseLogFile() {
    if (Desktop.isDesktopSupported()) {
      try {
        Desktop.getDesktop().open(new File(FilePathsUtil.getLoggingPath().toString()));
      } catch (IOException e) {
        LOGGER.error("Cannot open log file directory");
      }
    }
  }

  public void initComponentData(EssErrorReport essErrorReport) {
    // Hidden first so release builds never show details, even if the FXML makes the area visible.
    stackTrace.setVisible(false);
    errorMessageHeading.setText(Messages.getString("ErrorUtils.ErrorMessageHeading") + essErrorReport.getErrorCode());
    StringBuilder errorString = new StringBuilder();
    errorString.append(Messages.getString("ErrorUtils.ErrorMessageLine1"));
    errorString.append(System.lineSeparator());
    errorString.append(Messages.getString("ErrorUtils.ErrorMessageLine2"));
    errorMessage.setText(errorString.toString());

    if (Version.getInstance().isDevelopmentVersion()) {
      stackTrace.setText(essErrorReport.getErrorDetails());
      stackTrace.setVisible(true);
    }

  }

}
