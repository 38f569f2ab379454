/*
 * Runs whenever the survey settings publish an update. Each registered listener and then the ping
 * system are told about the same settings object, and an immediate state evaluation is queued so
 * that the running ping or throughput test follows the new values.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.ping.PingSystem;

class ConfigurationUpdateHandler implements UpdateListener {
    final PingSystem system;
    final DefaultActiveSurveyManager owner;

    ConfigurationUpdateHandler(DefaultActiveSurveyManager defaultActiveSurveyManager, PingSystem pingSystem) {
        this.owner = defaultActiveSurveyManager;
        this.system = pingSystem;
    }

    public void stateUpdated() {
        for (ActiveSurveyListener listener : this.owner.listeners) {
            listener.activeSurveyConfigurationChanged(this.owner.configuration);
        }
        this.system.activeSurveyConfigurationChanged(this.owner.configuration);
        this.owner.refreshNow();
    }
}
