/*
 * Runs a task on the application's shared task executor and blocks the caller until it ends,
 * turning each way the wait can fail into an unchecked ODAExecutorException.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.sitesurvey.SiteSurveyApplication;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ODAExecutorUtil {

    private ODAExecutorUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static void runInTaskExecutorAndWait(Runnable runnable) {
        try {
            // Waits at most one minute for the task to finish.
            SiteSurveyApplication.taskExecutor.submit(runnable).get(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            throw new ODAExecutorException("Interrupted while waiting to run ODA task");
        } catch (ExecutionException e) {
            // Passes on the task's own exception as the cause, not the ExecutionException that
            // wraps it.
            throw new ODAExecutorException("ODA threw exception", e.getCause());
        } catch (TimeoutException e) {
            throw new ODAExecutorException("Timed out while waiting to run ODA task");
        }
    }

}
