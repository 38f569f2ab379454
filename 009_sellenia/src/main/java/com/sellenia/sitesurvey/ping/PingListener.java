package com.sellenia.sitesurvey.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;

/**
 * DefaultPingSystem calls these only on its executor thread. started() can also reach a listener
 * added after recording began.
 */
public interface PingListener {

    /**
     * Notifies interested listeners that ping recording has started
     *
     * @param remoteHost the host to which ping requests were sent
     */
    void started(RemoteHost remoteHost);

    /**
     * Notifies interested listeners that ping recording has stopped
     */
    void stopped();

    /**
     * Notifies interested listeners about ping results
     *
     * @param ping the new ping results
     */
    void pingResult(Ping ping);
}
