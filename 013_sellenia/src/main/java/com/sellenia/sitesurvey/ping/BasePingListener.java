/*
 * Implements every PingListener callback as an empty method, so a subclass can override only the
 * notifications it needs and ignore the rest.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;

public class BasePingListener implements PingListener {

    @Override
    public void started(RemoteHost remoteHost) {
    }

    @Override
    public void stopped() {
    }

    @Override
    public void pingResult(Ping ping) {
    }

}
