/*
 * Wraps a PingListener so that each callback reaches it on the Swing event dispatch thread. A call
 * already on that thread goes straight through. A call from any other thread, such as the sender
 * or receiver loop, is queued with invokeLater. Queued callbacks run in the order they were
 * posted, but only after the forwarding method has returned. The wrapped listener therefore must
 * not assume it runs before the caller continues.
 */
package com.sellenia.sitesurvey.ping;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;

import javax.swing.SwingUtilities;

public class SwingPingListenerProxy implements PingListener {

	private final PingListener listener;

	public SwingPingListenerProxy(PingListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The parameters are final so the queued Runnable can capture them. The packet is handed over
	 * as the same object, so changes made to it before the queued call runs are visible to the
	 * listener.
	 */
	@Override
	public void packetSent(final IcmpV4Packet packet, final TimePoint systemTime, final Association association) {
		if (SwingUtilities.isEventDispatchThread()) {
			listener.packetSent(packet, systemTime, association);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					listener.packetSent(packet, systemTime, association);
				}
			});
		}
	}

	@Override
	public void replyReceived(final Reply reply) {
		if (SwingUtilities.isEventDispatchThread()) {
			listener.replyReceived(reply);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					listener.replyReceived(reply);
				}
			});
		}
	}

	@Override
	public void started(final RemoteHost remoteHost) {
		if (SwingUtilities.isEventDispatchThread()) {
			listener.started(remoteHost);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					listener.started(remoteHost);
				}
			});
		}
	}

	/**
	 * When called off the event thread, stopped is queued behind any reply or send events already
	 * posted, so the listener sees those first.
	 */
	@Override
	public void stopped() {
		if (SwingUtilities.isEventDispatchThread()) {
			listener.stopped();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					listener.stopped();
				}
			});
		}
	}

	@Override
	public void sendingFailed(final IcmpV4Packet packet, final TimePoint sendStartTime, final Association association) {
		if (SwingUtilities.isEventDispatchThread()) {
			listener.sendingFailed(packet, sendStartTime, association);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					listener.sendingFailed(packet, sendStartTime, association);
				}
			});
		}
	}

}
