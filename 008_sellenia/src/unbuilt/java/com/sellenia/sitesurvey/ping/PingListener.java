/*
 * Callbacks for one ping session. started and stopped come from the controlling thread. packetSent
 * and sendingFailed come from the sender loop, with the wall-clock send time and the current
 * association. replyReceived comes from the receiver loop.
 */
package com.sellenia.sitesurvey.ping;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;

public interface PingListener {
	void started(RemoteHost remoteHost);
	void stopped();
	void replyReceived(Reply reply);
	void packetSent(IcmpV4Packet packet, TimePoint systemTime, Association association);
	void sendingFailed(IcmpV4Packet packet, TimePoint sendStartTime,
			Association association);
}
