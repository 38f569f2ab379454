/*
 * Native application event handler that routes quit requests to the exit request, unhide requests
 * to the reopen request, and open-file requests to the file event service on the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.ui.event.OpenEsxFileEvent;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sun.glass.ui.Application;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

class SiteSurveyUI$2 extends Application.EventHandler {

    final SiteSurveyUI this$0;

    SiteSurveyUI$2(SiteSurveyUI siteSurveyUI) {
        this$0 = siteSurveyUI;
    }

    public void handleQuitAction(Application application, long l) {
        // The completion callback passed to the exit request is empty.
        this$0.exitRequest.perform(() -> {

        });
    }

    public void handleWillUnhideAction(Application application, long l) {
        this$0.reOpenRequest.perform();
    }

    @Override
    public void handleOpenFilesAction(Application application, long l, String[] fileNames) {
        JavaFXUtil.runLaterInJfxThread(() -> {

            super.handleOpenFilesAction(application, l, fileNames);

            // Only the first file name is used, and a path that does not exist is dropped without
            // logging.
            Path path = Paths.get(fileNames[0]);
            if (Files.exists(path)) {
                SiteSurveyUI.LOGGER.info("Handling open file event triggered by file: " + Arrays.toString(fileNames));
                EssApplication.getEsxfileEventService().receive(new OpenEsxFileEvent(path));
            }
        });
    }
}
