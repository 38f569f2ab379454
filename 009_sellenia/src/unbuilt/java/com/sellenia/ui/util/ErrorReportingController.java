/*
 * Fills the FXML error dialog with an error report and opens the log folder on request.
 * initComponentData shows a heading with the report's error code and a two-line localized message.
 * It shows the stack trace area, filled with the report details, only in a development version.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorReportingController {

    private final Logger LOGGER = LoggerFactory.getLogger(ErrorReportingController.class);

    @FXML
    private Label errorMessageHeading;
    @FXML
    private Label errorMessage;
    @FXML
    private TextArea stackTrace;
    @FXML
    private BorderPane borderPane;

    /**
     * Does nothing where the desktop API is unsupported. An IOException is only logged.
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

        stackTrace.setVisible(false);
        errorMessageHeading.setText(Messages.getString("ErrorUtils.ErrorMessageHeading") + essErrorReport.getErrorCode());
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.getString("ErrorUtils.ErrorMessageLine1"));
        sb.append(System.lineSeparator());
        sb.append(Messages.getString("ErrorUtils.ErrorMessageLine2"));
        errorMessage.setText(sb.toString());
        if (Version.getInstance().isDevelopmentVersion()) {
            stackTrace.setText(essErrorReport.getErrorDetails());
            stackTrace.setVisible(true);
        }
    }

}
