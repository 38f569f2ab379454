/*
 * Runs an exit attempt. It ends the analytics session and saves its data, then evaluates the
 * checks, and only if all pass does it run the exit command. The caller's callback runs after the
 * exit command signals completion, or straight away when a check fails.
 */
package com.sellenia.sitesurvey.exit;

import com.sellenia.sitesurvey.cloud.event.AnalyticsLogger;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CheckExecutor;

public class ApplicationExitRequest {

    private final ApplicationExitCommand exitCommand;
    private Check[] checks;
    private AnalyticsLogger analyticsLogger;

    public ApplicationExitRequest(ApplicationExitCommand exitCommand, AnalyticsLogger analytics, Check... checks) {
        this.checks = checks;
        this.exitCommand = exitCommand;
        this.analyticsLogger = analytics;
    }

    public void perform(Runnable doneCallback) {
        // Analytics is ended before the checks, so it happens even when a check fails and the exit
        // is abandoned.
        endSessionAndPersistData();
        CheckExecutor.passesAllChecks(checks, passed -> {
            if (passed) {
                exitCommand.exit(() -> doneCallback.run());
            } else {
                doneCallback.run();
            }
        });
    }


    private void endSessionAndPersistData() {
        // Any exception from ending the session or saving the data is swallowed, so analytics
        // problems do not stop the checks and exit from running.
        try {
            analyticsLogger.getUserSessionMonitor().endSession();
            analyticsLogger.persistAnalyticsData();
        } catch (Exception ignored){
        }
    }


}
