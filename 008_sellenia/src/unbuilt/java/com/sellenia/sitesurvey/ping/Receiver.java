/*
 * Loops on a connected raw socket until asked to stop, reading each datagram into a fresh buffer
 * and turning valid echo data into Reply events for every listener. The peer's address family,
 * read once at construction, decides whether a 20-byte IPv4 header comes before the 16 bytes of
 * ICMP data. Packets that are too short, fail to parse, have a bad checksum or carry another
 * identifier are dropped. Counters for each kind of drop are logged when the loop ends.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.sitesurvey.model.survey.recording.ping.AddressFamily;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;
import com.sellenia.sitesurvey.winsock.WinSock;
import com.sellenia.sitesurvey.winsock.sockaddr_storage;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class Receiver implements Runnable {

	/**
	 * Room for the ICMP data. IPv4 reads add the header size, giving 84 bytes.
	 */
	private static final int RECV_BUFFER_SIZE = 64;
	/**
	 * A fixed header length, so IPv4 ICMP data is always taken to start at offset 20.
	 */
	private static final int IPv4_HEADER_SIZE_IN_BYTES = 20;
	private static final Logger LOGGER = Logger.getLogger(Receiver.class);

	private final AddressFamily addressFamily;
	private final int socket;
	private final int id;
	private final WinSock winsock;
	private final List<PingListener> listeners;

	private long recvFailedCount;
	private long invalidChecksumCount;
	private long shortIpv4PacketCount;
	private long shortIpv6PacketCount;
	/**
	 * Volatile so a stop request made on another thread is seen by the loop.
	 */
	private volatile boolean stopped = false;
	
	public Receiver(int socket, WinSock winsock, List<PingListener> listeners, int id) {
		this.socket = socket;
		this.winsock = winsock;
		this.listeners = listeners;
		this.id = id;
		this.addressFamily = getAddressFamilyFromSocket(socket, winsock);
	}

	/**
	 * Asks Winsock for the socket's connected peer. The socket must already be connected, or the
	 * constructor throws IllegalArgumentException.
	 */
	private AddressFamily getAddressFamilyFromSocket(int socket,
			WinSock winsock) {
		sockaddr_storage name = new sockaddr_storage();
		IntByReference namelen = new IntByReference();
		namelen.setValue(name.size());
		if (winsock.getpeername(socket, name, namelen) == -1) {
			throw new IllegalArgumentException("Could not get peer name from socket");
		}
		return name.getAddressFamily();
	}

	@Override
	public void run() {
		LOGGER.debug("started running");
		while (!stopped) {
			LOGGER.debug("loop start");
			int length = RECV_BUFFER_SIZE;
			if (addressFamily.equals(AddressFamily.AF_INET)) {
				length += IPv4_HEADER_SIZE_IN_BYTES;
			}
			byte[] buffer = new byte[length];
			LOGGER.debug("receiving...");
			// Blocks until data arrives or the call fails. The stop flag is checked only after
			// this returns.
			int recvLength = winsock.recv(socket, buffer, length, 0);
			// Taken right after recv, before logging and parsing, so that work does not enter the
			// reception time.
			long receptionTime = System.nanoTime();
			LOGGER.debug("received: " + recvLength);
			if (recvLength == -1) {
				LOGGER.debug("recv failed");
				recvFailedCount++;
			} else {
				// an echo packet with its timestamp takes 16 bytes
				if (addressFamily.equals(AddressFamily.AF_INET)) {
					// Example: a 36-byte IPv4 read holds the 20-byte header plus a full 16-byte
					// echo and is parsed from offset 20. A 35-byte read counts as short.
					if (recvLength >= IPv4_HEADER_SIZE_IN_BYTES + 16) {
						parsePacket(buffer, IPv4_HEADER_SIZE_IN_BYTES, receptionTime);
					} else {
						LOGGER.debug("received too short packet for IPv4");
						shortIpv4PacketCount++;
					}					
				} else {
					if (recvLength >= 16) {
						parsePacket(buffer, 0, receptionTime);
					} else {
						LOGGER.debug("received too short packet for IPv6");
						shortIpv6PacketCount++;
					}					
				}
			}
		}
		LOGGER.debug(String.format("stopping, recvFailedCount: %s, shortIpv4PacketCount: %s, shortIpv6PacketCount: %s, invalidChecksumCount: %s", recvFailedCount, shortIpv4PacketCount, shortIpv6PacketCount, invalidChecksumCount));
	}

	/**
	 * Parses exactly 16 bytes starting at startIndex. A parse exception is logged and the packet
	 * is ignored without touching any counter.
	 */
	private void parsePacket(byte[] buffer, int startIndex,
			long receptionTime) {
		LOGGER.debug("parsing");
		IcmpV4Packet packet = null;
		try {
			packet = IcmpV4Packet.fromBytes(Arrays.copyOfRange(buffer, startIndex, startIndex + 16));
		} catch (Exception e) {
			LOGGER.debug("parsing failed", e);
			return;
		}
		LOGGER.debug("parsed: " + packet);
		if (packet.isChecksumValid()) {
			if (isMyPacket(packet)) {
				LOGGER.debug("got valid packet, notifying");
				Reply reply = new Reply(receptionTime, packet);
				for (PingListener each : listeners) {
					each.replyReceived(reply);
				}
			} else {
				LOGGER.debug("got packet with wrong id (" + packet.getId() + "), expected " + id);
			}
		} else {
			LOGGER.debug("packet had invalid checksum");
			invalidChecksumCount++;
		}
	}

	/**
	 * Example: 65535 and -1 both cast to short -1, so they match whichever sign the packet's id is
	 * read with.
	 */
	private boolean isMyPacket(IcmpV4Packet packet) {
		// ids are compared as 16-bit values
		return (short)packet.getId() == (short)id;
	}

	public void requestStop() {
		stopped = true;
	}

}
