/*
 * Sends one ICMP echo request per interval on a connected socket until asked to stop. Each request
 * carries the task's identifier, a rising 16-bit sequence number and a System.nanoTime timestamp.
 * Every attempt is reported to all listeners as packetSent or sendingFailed, together with the
 * wall-clock time and the association read just before sending.
 */
package com.sellenia.sitesurvey.ping;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.wifi.AssociationState;
import com.sellenia.sitesurvey.winsock.WinSock;

import java.util.List;

import org.apache.log4j.Logger;

public class Sender implements Runnable {


	/**
	 * The pause after each attempt, read once from the ping_sleep_duration_in_millis system
	 * property. It is 500 ms when the property is unset or not an integer.
	 */
	private static final int SLEEP_DURATION_IN_MILLIS = Integer.getInteger("ping_sleep_duration_in_millis", 500);
	private static final Logger LOGGER = Logger.getLogger(Sender.class);
	
	private int sendFailedCount;
	private final int socket;
	private final WinSock winsock;
	private final int id;
	private long sequence = 0;
	private volatile boolean stopped = false;
	private final List<PingListener> listeners;
	private AssociationState associationState;

	
	
	public Sender(int socket, WinSock winsock, List<PingListener> listeners, int id, AssociationState associationState) {
		this.socket = socket;
		this.winsock = winsock;
		this.listeners = listeners;
		this.id = id;
		this.associationState = associationState;
	}

	@Override
	public void run() {
		LOGGER.debug("started running");
		while (!stopped) {
			LOGGER.debug("sending");
			IcmpV4Packet packet = new IcmpV4Packet(id, getSequence(), IcmpV4Packet.Type.ECHO_REQUEST);
			Association association = associationState.getAssociation();
			TimePoint systemTime = SystemClock.now();
			// The nanoTime stamp is set just before serializing, so it lies as close to the send
			// as possible. The receiver takes its reception time from the same clock.
			packet.setTimeStampAsLong(System.nanoTime());
			byte[] data = packet.toBytes();
			if (winsock.send(socket, data, data.length, 0) == -1) {
				sendFailedCount++;
				LOGGER.debug("sending failed");
				for (PingListener each : listeners) {
					each.sendingFailed(packet, systemTime, association);
				}
			} else {
				for (PingListener each : listeners) {
					each.packetSent(packet, systemTime, association);
				}
				LOGGER.debug("sending finished");
			}
			try {
				Thread.sleep(SLEEP_DURATION_IN_MILLIS);
			} catch (InterruptedException e) {
				LOGGER.debug(e);
			}
		}
		LOGGER.debug("stopping with failCount: " + sendFailedCount);
	}

	/**
	 * Increments first, so the first packet has sequence 1. The short cast and the mask wrap the
	 * value into 0..65535: 65535 stays 65535 and 65536 becomes 0.
	 */
	private int getSequence() {
		sequence++;
		return (int)(short)sequence & 0xFFFF;
	}

	public void requestStop() {
		stopped = true;
	}

}
