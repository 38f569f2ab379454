/*
 * Stands in for the ping service without any network or threads. start and stop flip a flag on the
 * caller's thread and notify listeners only when the state actually changes, so repeated calls are
 * ignored. start reports a fixed host name with an IPv4-family host, and setHost is ignored.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.AddressFamily;
import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.support.SurveyConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MockPingSystem implements PingSystem {
    private final List<PingListener> listeners = new ArrayList<>();
    private boolean running = false;

    @Override
    public void setHost(String host) {
        // do nothing
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            // A new RemoteHost object is built for each listener.
            listeners.forEach(l -> l.started(new RemoteHost("foo", new Host(AddressFamily.AF_INET))));
        }
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            listeners.forEach(l -> l.stopped());
        }
    }

    @Override
    public void addPingListener(PingListener l) {
        listeners.add(l);
    }

    @Override
    public void removePingListener(PingListener l) {
        listeners.remove(l);
    }

    @Override
    public void activeSurveyConfigurationChanged(SurveyConfiguration configuration) {
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void shutdown() {
        stop();
    }
}
