/*
 * Defines the operations for controlling a pinging service: choosing a host, starting and
 * stopping, registering listeners, querying state and shutting down.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.accesspoint.ActiveSurveySettings;

public interface PingSystem {

    void setHost(String host);

    void start();

    void stop();

    void addPingListener(PingListener pingListener);

    void removePingListener(PingListener pingListener);

    void activeSurveyConfigurationChanged(ActiveSurveySettings settings);

    boolean isRunning();

    void shutdown();

}
