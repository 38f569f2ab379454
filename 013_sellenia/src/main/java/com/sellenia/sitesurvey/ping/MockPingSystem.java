/*
 * Stands in for a real ping system by tracking only a running flag and calling listeners directly
 * on the caller's thread, with no network traffic; setHost and configuration changes are ignored.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.AddressFamily;
import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.accesspoint.ActiveSurveySettings;

import java.util.ArrayList;
import java.util.List;

public class MockPingSystem implements PingSystem {

    private final List<PingListener> listeners = new ArrayList<>();
    private boolean running = false;

    @Override
    public void setHost(String host) {
    }

    @Override
    public void start() {
        // Repeated starts are ignored, so listeners hear started only once per run; each listener
        // gets a new fixed RemoteHost.
        if (!running) {
            running = true;
            listeners.forEach(listener -> listener.started(new RemoteHost("foo", new Host(AddressFamily.AF_INET))));
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            listeners.forEach(listener -> listener.stopped());
        }
    }

    @Override
    public void addPingListener(PingListener pingListener) {
        this.listeners.add(pingListener);
    }

    @Override
    public void removePingListener(PingListener pingListener) {
        this.listeners.remove(pingListener);
    }

    @Override
    public void activeSurveyConfigurationChanged(ActiveSurveySettings settings) {
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Shutting down just stops, so a later start works again here.
     */
    @Override
    public void shutdown() {
        stop();
    }
}
