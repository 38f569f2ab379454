/*
 * No-op implementation of every PingListener callback, so a listener can extend it and override
 * only the events it needs. The callbacks arrive from the thread that starts and stops pinging and
 * from the sender and receiver threads, so overrides may run on any of them.
 */
package com.sellenia.sitesurvey.ping;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;

public class BasePingListener implements PingListener {

    @Override
    public void started(RemoteHost remoteHost) {

    }

    @Override
    public void stopped() {

    }

    @Override
    public void replyReceived(Reply reply) {

    }

	@Override
	public void packetSent(IcmpV4Packet packet, TimePoint systemTime, Association association) {
	}

	@Override
	public void sendingFailed(IcmpV4Packet packet, TimePoint sendStartTime,
			Association association) {
	}

    
}
