/*
 * Drives one ping session on the ping system's single executor thread. The constructor queues run
 * at once. run resolves the host name once, tells listeners it started, then creates a task that
 * begins pinging. Any failure, or a restart request from the task, stops the current task and runs
 * run again two seconds later, keeping the host already resolved.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

class PingSession implements Runnable {
    private PingTaskInstance currTask;
    RemoteHost remoteHost;
    final DefaultPingSystem system;

    PingSession(final DefaultPingSystem system) {
        this.system = system;
        currTask = null;
        remoteHost = null;
        system.executor.schedule(this, 0, TimeUnit.SECONDS);
    }

    @Override
    public void run() {
        try {
            if (remoteHost == null) {
                // An unresolvable name yields a null address and a null host name is rejected;
                // both fall into the catch and are retried.
                byte[] address = new InetSocketAddress(system.host, 0).getAddress().getAddress();
                remoteHost = new RemoteHost(system.host,
                        address.length == 4
                                ? new Host.IPv4(address)
                                : new Host.IPv6(address));
                // notify listeners
                for (PingListener listener : system.pingListeners) {
                    listener.started(remoteHost);
                }
            }
            currTask = new PingTaskInstance(system, this);
        } catch (Throwable e) {
            DefaultPingSystem.LOGGER.debug("Exception when starting ping task.", e);
            // there was some kind of error, restart session
            scheduleRestart();
        }
    }

    void stop() {
        if (currTask != null) {
            currTask.stop();
            currTask = null;
        }
    }

    void scheduleRestart() {
        stop();
        // retry after two seconds
        system.executor.schedule(this, 2, TimeUnit.SECONDS);
    }
}
