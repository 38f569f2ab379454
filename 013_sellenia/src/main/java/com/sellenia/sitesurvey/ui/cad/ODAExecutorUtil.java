/*
 * Runs a task on the shared addMapExecutor and blocks the caller until it finishes, waiting at
 * most one minute. Interruption, a timeout or an exception thrown by the task are each rethrown as
 * a RuntimeException, with the task's own exception attached as the cause.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.sitesurvey.SiteSurveyApplication;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ODAExecutorUtil {
    public static void runInAddMapExecutorAndWait(final Runnable r) {
        Future<?> future = SiteSurveyApplication.addMapExecutor.submit(r);
        try {
            future.get(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting to run ODA task");
        } catch (ExecutionException e) {
            throw new RuntimeException("ODA threw exception", e.getCause());
        } catch (TimeoutException e) {
            // On timeout the future is not cancelled, so the task may still be running on the
            // executor after this exception is thrown.
            throw new RuntimeException("Timed out while waiting to run ODA task");
        }
    }

}
