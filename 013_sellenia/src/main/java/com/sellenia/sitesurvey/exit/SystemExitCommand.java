/*
 * Final exit step that ends the process. It stops the ODA services and ignores any failure, then
 * queues disposal of the window on the JavaFX thread. It removes project backups, logs the
 * shutdown and calls System.exit(0). The runnable is never called, because the JVM terminates.
 */
package com.sellenia.sitesurvey.exit;

import com.sellenia.sitesurvey.project.DefaultProjectService;
import com.sellenia.sitesurvey.ui.cad.oda.ODAServices;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import org.apache.log4j.Logger;

public class SystemExitCommand implements ApplicationExitCommand {
    private final WindowContext parent;

    public SystemExitCommand(WindowContext parent) {
        this.parent = parent;
    }
    
    @Override
    public void exit(Runnable runnable) {              
        try {
            ODAServices.INSTANCE.stop();
        } catch (Throwable throwable) {
            
        }            
        final Logger logger = Logger.getLogger("Application");        
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                parent.dispose();
            } catch (Throwable throwable) {
                
            }
        });
        DefaultProjectService.cleanupProjectBackups();
        logger.info("Shutting down..."); //$NON-NLS-1$
        System.exit(0);
    }
}
