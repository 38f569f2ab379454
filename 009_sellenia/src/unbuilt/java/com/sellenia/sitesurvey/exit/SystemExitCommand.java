package com.sellenia.sitesurvey.exit;

import com.sellenia.sitesurvey.project.DefaultProjectService;
import com.sellenia.sitesurvey.ui.cad.oda.ODAServices;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Final exit step. It stops the ODA services while ignoring any throwable, queues disposal of the
 * parent window on the JavaFX thread, clears project backups, logs, and ends the JVM with status
 * 0. Because System.exit does not return normally, done is never run, so this command belongs last
 * in a chain.
 */
public class SystemExitCommand implements ApplicationExitCommand {

    private final WindowContext parent;

    public SystemExitCommand(WindowContext parent) {
        this.parent = parent;
    }

    @Override
    public void exit(Runnable done) {
        try {
            // Throwable is caught here, so even an Error from stopping these services cannot
            // prevent the shutdown below.
            ODAServices.INSTANCE.stop();
        } catch (Throwable ignored) { // NOP
        }

        Logger logger = LoggerFactory.getLogger("Application");
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                parent.dispose();
            } catch (Throwable ignored) { // NOP
            }
        });
        DefaultProjectService.cleanupProjectBackups();
        logger.info("Shutting down...");
        System.exit(0);
    }
}
