/*
 * Contract for a ping service: choose a target, start or stop, subscribe listeners, query state
 * and shut down.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.support.SurveyConfiguration;

public interface PingSystem {
    void setHost(String host);

    void start();

    void stop();

    void addPingListener(PingListener l);

    void removePingListener(PingListener l);

    void activeSurveyConfigurationChanged(SurveyConfiguration configuration);

    boolean isRunning();

    void shutdown();
}
