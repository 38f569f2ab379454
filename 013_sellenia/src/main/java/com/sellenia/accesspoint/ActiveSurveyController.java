/*
 * Contract for running an active survey: listener registration, settings access, and start, stop
 * and shutdown. The default addListener simply forwards to addListener2.
 */
package com.sellenia.accesspoint;

public interface ActiveSurveyController {
    void addListener2(ActiveSurveyListener activeSurveyListener);

    default void addListener(ActiveSurveyListener activeSurveyListener) {
        addListener2(activeSurveyListener);
    }

    void removeListener(ActiveSurveyListener activeSurveyListener);

    ActiveSurveySettings getConfiguration();

    void start();

    boolean isRunning();

    void stop();

    void shutdown();
}
