/*
 * Deferred call created by ActiveSurveyListenerDispatcher. It captures the settings when the event
 * arrives and passes them to the wrapped listener's activeSurveyConfigurationChanged when the task
 * runs.
 */
package com.sellenia.accesspoint;

class ConfigurationChangedTask implements Runnable {
    final ActiveSurveySettings configuration;
    final ActiveSurveyListenerDispatcher owner;

    ConfigurationChangedTask(ActiveSurveyListenerDispatcher activeSurveyListenerDispatcher, ActiveSurveySettings activeSurveySettings) {
        this.owner = activeSurveyListenerDispatcher;
        this.configuration = activeSurveySettings;
    }

    public void run() {
        this.owner.delegate.activeSurveyConfigurationChanged(this.configuration);
    }
}
