/*
 * Bridges one Pinger thread to the system's listeners. The pinger reports each result here from
 * its own thread, and every forward to listeners is posted to the system's executor, so listeners
 * run on that one thread. The instanceActive flag closes the instance on the first send failure or
 * pinger error; later results are dropped, and only that first such event stops the pinger and
 * asks the session to restart.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

class PingTaskInstance implements PingListener {
    private final PingSession pingSession;
    private final Pinger pinger;
    private final AtomicBoolean instanceActive;

    final DefaultPingSystem system;

    PingTaskInstance(final DefaultPingSystem system, final PingSession pingSession) throws IOException {
        this.system = system;
        instanceActive = new AtomicBoolean(true);
        this.pingSession = pingSession;
        // Passes itself as the pinger's listener, and error as the callback the pinger runs when
        // its loop dies with an exception.
        pinger = new Pinger(pingSession.remoteHost, this, this::error);
        pinger.start();
    }

    void stop() {
        instanceActive.set(false);
        pinger.stop();
    }

    @Override
    public void started(RemoteHost host) {
        // not used in PingTaskInstance
    }

    @Override
    public void stopped() {
        // not used in PingTaskInstance
    }

    @Override
    public void pingResult(Ping ping) {
        system.executor.execute(() -> {
            if (ping.getStatus() == Ping.Status.SEND_FAILED) {
                /*
                 * If sending the ping fails, listeners are still notified about the failed
                 * ping once, and then this task is stopped and the session restarted.
                 */
                if (instanceActive.getAndSet(false)) {
                    try {
                        for (PingListener listener : system.pingListeners) {
                            listener.pingResult(ping);
                        }
                    } finally {
                        stop();
                        pingSession.scheduleRestart();
                    }
                }
            } else {
                if (instanceActive.get()) {
                    for (PingListener listener : system.pingListeners) {
                        listener.pingResult(ping);
                    }
                }
            }
        });
    }

    public void error() {
        system.executor.execute(() -> {
            // getAndSet lets just one of a send failure and an error trigger the restart, even if
            // both are queued.
            if (instanceActive.getAndSet(false)) {
                stop();
                pingSession.scheduleRestart();
            }
        });
    }
}
