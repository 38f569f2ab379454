/*
 * Holds one process-wide planner debug directory, resolved once at first access from the system
 * property "autoplan-debug-dir". An absolute path is used as given. A relative one is placed under
 * the directory of the first file appender on the root log4j logger. The directory is created when
 * missing. getPlannerDebugDir returns null when the property is unset, no file appender exists for
 * a relative path, or creation fails.
 */
package com.sellenia.planning.ess.system.impl;

import java.io.File;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

public final class ESSPlannerDebugContext {
    public static final String PLANNER_DEBUG_DIR_ENV = "autoplan-debug-dir";
    private static ESSPlannerDebugContext plannerDebugContext = null;
    private File plannerDebugDir = null;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized ESSPlannerDebugContext getPlannerDebugContext() {
        if (plannerDebugContext == null) {
            plannerDebugContext = new ESSPlannerDebugContext();
        }

        return plannerDebugContext;
    }

    public File getPlannerDebugDir() {
        return this.plannerDebugDir;
    }

    private ESSPlannerDebugContext() {
        this.plannerDebugDir = getOrCreatePlannerDebugDir();
    }

    private File getOrCreatePlannerDebugDir() {
        String debugDirPath = System.getProperty("autoplan-debug-dir");
        if (debugDirPath == null) {
            return null;
        } else {
            File debugDir = new File(debugDirPath);
            if (debugDir.isAbsolute()) {
                return createDirectory(debugDir);
            } else {
                File firstLogDir = getFirstLogDir();
                return firstLogDir == null ? null : createDirectory(new File(firstLogDir, debugDirPath));
            }
        }
    }

    private static File createDirectory(File debugDir) {
        // An existing directory is reused; otherwise mkdirs is tried, and null is returned if it
        // fails, for example when the path is an existing file.
        return debugDir.isDirectory() ? debugDir : (debugDir.mkdirs() ? debugDir : null);
    }

    private static File getFirstLogDir() {
        File rootAppender = findRootAppender();
        return rootAppender == null ? null : rootAppender.getParentFile();
    }

    /**
     * Returns the absolute file of the first FileAppender found; the outer loop runs only once.
     */
    private static File findRootAppender() {
        Enumeration<Appender> rootAppenderEnum = Logger.getRootLogger().getAllAppenders();

        while(true) {
            while(rootAppenderEnum.hasMoreElements()) {
                Appender appender = rootAppenderEnum.nextElement();
                if (appender instanceof FileAppender) {
                    FileAppender rootAppender = (FileAppender)appender;
                    String filePath = rootAppender.getFile();
                    return (new File(filePath)).getAbsoluteFile();
                }
            }

            return null;
        }
    }
}
