/*
 * Drives a continuous ICMP ping to one host over Winsock. startPing starts Winsock on demand,
 * resolves the host to raw ICMP addresses, walks the address list until a send socket and a
 * receive socket both connect, and hands that pair to a PingTask that runs on a two-thread pool.
 * Listeners registered through addPingListener are shared with the task's sender and receiver, and
 * are told when pinging starts and stops. The initialized flag and the pingTask field tie the
 * calls together: stop tears down the task and Winsock, so the next startPing runs WSAStartup
 * again, while shutdown ends the pool for good.
 */
package com.sellenia.sitesurvey.ping;

import com.domainlanguage.time.Duration;
import com.sellenia.nativewifi.WifiSystem;
import com.sellenia.sitesurvey.model.survey.recording.ping.AddressFamily;
import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.wifi.AssociationState;
import com.sellenia.sitesurvey.winsock.Protocol;
import com.sellenia.sitesurvey.winsock.WSAData;
import com.sellenia.sitesurvey.winsock.WinSock;
import com.sellenia.sitesurvey.winsock.WinSockUtil;
import com.sellenia.sitesurvey.winsock.addrinfo;
import com.sellenia.sitesurvey.winsock.sockaddr_in;
import com.sellenia.sitesurvey.winsock.sockaddr_in6;
import com.sun.jna.ptr.PointerByReference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class DefaultPingSystem implements PingSystem {

	/**
	 * Bundles the connected socket pair with the address entry it was connected to, so startPing
	 * can describe the remote host and then free the address data.
	 */
	static class SocketResult {
		private final SocketPair socketPair;
		private final addrinfo.ByReference addrinfo;


		public SocketResult(SocketPair socketPair,
				addrinfo.ByReference addrinfo) {
			this.socketPair = socketPair;
			this.addrinfo = addrinfo;
		}
	}

	private static final Logger LOGGER = Logger.getLogger(DefaultPingSystem.class);
	
	/**
	 * Copy-on-write, so the sender and receiver threads iterate a snapshot while listeners are
	 * added and never hit ConcurrentModificationException.
	 */
	private final List<PingListener> pingListeners;
	private final ExecutorService executor;
	private final WinSock winsock;

	/**
	 * True between a successful WSAStartup and the next cleanup, so Winsock is started only once
	 * per start-stop cycle.
	 */
	private boolean initialized;
	private PingTask pingTask;
	private final AssociationState associationState;

	public DefaultPingSystem(WinSock winsock, WifiSystem wifiSystem) {
		pingListeners = new CopyOnWriteArrayList<PingListener>();
		// Two threads: one for the receiver loop and one for the sender loop of the running
		// PingTask.
		executor = Executors.newFixedThreadPool(2);
		this.winsock = winsock;
		associationState = new AssociationState(wifiSystem);
	}

	private void initialize() throws InitializationException  {
		// Requests Winsock version 2.2. A non-zero return is the startup error code and leaves the
		// system uninitialized.
		int startup = winsock.WSAStartup(WinSockUtil.makeWord(2, 2), new WSAData());
		if (startup != 0) {
			initialized = false;
			InitializationException ex = new InitializationException(startup);
			LOGGER.info(ex);
			throw ex;
		} else {
			initialized = true;
		}
	}

	@Override
	public void startPing(String host) throws InitializationException, AddressLookupException, SocketException, ConnectException {
		if (!initialized) {
			initialize();
		}

		// Initialization comes before this check, so a second startPing while pinging returns
		// without resolving or opening sockets.
		if (isRunning()) {
			return;
		}


		// Resolution failures and socket failures both run cleanup before throwing, so a failed
		// start leaves Winsock stopped and initialized false.
		PointerByReference addressResolutionPointer = resolve(host);
		SocketResult result = createSocketPair(addressResolutionPointer);
		pingTask = new PingTask(winsock, pingListeners, associationState, result.socketPair);
		// The task is already running before listeners hear started, so packetSent or
		// replyReceived may reach a listener ahead of started.
		pingTask.startWith(executor);

		try {
			RemoteHost remoteHost = createRemoteHost(host, result);
			for (PingListener each : pingListeners) {
				each.started(remoteHost);
			}
		} finally {
			// Freed only after createRemoteHost, which reads the sockaddr inside the address
			// entry. The finally block frees it even if a listener throws.
			winsock.freeaddrinfo(result.addrinfo);
		}
	}

	private RemoteHost createRemoteHost(String host, SocketResult result) {
		// Reads the IPv4 or IPv6 address out of the raw sockaddr according to the entry's family.
		// Any other family is rejected with IllegalArgumentException.
		if (AddressFamily.AF_INET.equals(result.addrinfo.getAddressFamily())) {
			return new RemoteHost(host, new Host.IPv4(new sockaddr_in(result.addrinfo.ai_addr.getPointer()).sin_addr));
		} else if (AddressFamily.AF_INET6.equals(result.addrinfo.getAddressFamily())) {
			return new RemoteHost(host, new Host.IPv6(new sockaddr_in6(result.addrinfo.ai_addr.getPointer()).in6_addr));
		} else {
			throw new IllegalArgumentException("Um, don't know how to handle address family " + result.addrinfo.getAddressFamily());
		}
	}

	/**
	 * Tries each resolved address in order. For each entry it creates a send socket and a receive
	 * socket with the entry's family, type and protocol, then connects both to the entry's
	 * address. The first entry where all four steps succeed breaks the loop and is returned. Any
	 * failure closes the sockets already opened for that entry and moves on to ai_next. A failure
	 * on the last entry frees the address data, runs cleanup and throws with the Winsock error.
	 * Example: with two entries where the first connect fails, entry one's sockets are closed and
	 * entry two is used.
	 */
	private SocketResult createSocketPair(
			PointerByReference addressResolutionPointer)
	throws SocketException, ConnectException {
		int sendSocket = -1;
		int recvSocket = -1;
		addrinfo.ByReference currentAddress = new addrinfo.ByReference(addressResolutionPointer.getValue());
		do {
			sendSocket = winsock.socket(currentAddress.ai_family, currentAddress.ai_socktype, currentAddress.ai_protocol);
			if (sendSocket == -1) {
				// The error code is read right after the failing call, before any other Winsock
				// call can replace it.
				SocketException ex = new SocketException(winsock.WSAGetLastError(), "Creation of send socket failed, no more addresses left");
				if (!currentAddress.hasNext()) {
					winsock.freeaddrinfo(currentAddress);
					cleanup();
					LOGGER.info(ex);
					throw ex;
				}
			} else {
				recvSocket = winsock.socket(currentAddress.ai_family, currentAddress.ai_socktype, currentAddress.ai_protocol);
				if (recvSocket == -1) {
					SocketException ex = new SocketException(winsock.WSAGetLastError(), "Creation of listen socket failed, no more addresses left");
					winsock.closesocket(sendSocket);
					if (!currentAddress.hasNext()) {
						winsock.freeaddrinfo(currentAddress);
						cleanup();
						LOGGER.info(ex);
						throw ex;
					}
				} else {
					// Connecting a raw socket fixes its peer, so send needs no address and the
					// receiver's getpeername can later report the address family.
					if (winsock.connect(sendSocket, currentAddress.ai_addr, currentAddress.ai_addrlen) == -1) {
						ConnectException ex = new ConnectException(winsock.WSAGetLastError(), "Could not connect sender socket");
						winsock.closesocket(sendSocket);
						winsock.closesocket(recvSocket);
						if (!currentAddress.hasNext()) {
							winsock.freeaddrinfo(currentAddress);
							cleanup();
							LOGGER.info(ex);
							throw ex;
						}
					} else {
						if (winsock.connect(recvSocket, currentAddress.ai_addr, currentAddress.ai_addrlen) == -1) {
							ConnectException ex = new ConnectException(winsock.WSAGetLastError(), "Could not connect receiver socket");
							winsock.closesocket(recvSocket);
							winsock.closesocket(sendSocket);
							if (!currentAddress.hasNext()) {
								winsock.freeaddrinfo(currentAddress);
								cleanup();
								LOGGER.info(ex);
								throw ex;
							}
						} else {
							break;
						}
					}
				}
			}
			// Advances only when another entry exists. On the last entry, every failure branch
			// above has already thrown, and success has already broken out of the loop.
			if (currentAddress.hasNext()) {
				currentAddress = new addrinfo.ByReference(currentAddress.ai_next);
			}
		} while (true);
		return new SocketResult(new SocketPair(sendSocket, recvSocket, winsock), currentAddress);
	}

	/**
	 * Asks getaddrinfo for raw ICMP addresses of any family, and the caller receives the list
	 * through the returned reference. On failure it logs the elapsed time, cleans up Winsock and
	 * throws with getaddrinfo's return code.
	 */
	private PointerByReference resolve(String host) throws AddressLookupException {
		addrinfo.ByReference addressResolutionHints = new addrinfo.ByReference();
		// AF_UNSPEC
		addressResolutionHints.ai_family = 0;
		// SOCK_RAW
		addressResolutionHints.ai_socktype = 3;
		addressResolutionHints.ai_protocol = Protocol.ICMP.code;
		PointerByReference result = new PointerByReference();
		long start = System.currentTimeMillis();
		int resolutionResult = winsock.getaddrinfo(host, null, addressResolutionHints, result);
		if (resolutionResult != 0) {
			long duration = System.currentTimeMillis() - start;
			AddressLookupException ex = new AddressLookupException(resolutionResult, host);
			cleanup();
			LOGGER.info("address resolution failed after " + Duration.milliseconds(duration));
			LOGGER.info(ex);
			throw ex;
		}
		return result;
	}

	/**
	 * Undoes WSAStartup and clears initialized, so the next startPing starts Winsock again.
	 */
	private void cleanup() {
		winsock.WSACleanup();
		initialized = false;
	}

	/**
	 * Does nothing when no task exists. Otherwise it stops the task, which closes its sockets,
	 * before WSACleanup, then drops the task and notifies listeners on the calling thread.
	 */
	@Override
	public void stop() {
		if (pingTask == null) {
			return;
		}
		pingTask.stop();
		cleanup();
		pingTask = null;
		for (PingListener each : pingListeners) {
			each.stopped();
		}
	}

	@Override
	public void addPingListener(PingListener listener) {
		pingListeners.add(listener);
	}

	/**
	 * Running means a task exists and at least one of its sender or receiver futures is not done.
	 */
	@Override
	public boolean isRunning() {
		return pingTask != null && pingTask.isRunning();
	}

	/**
	 * Stops the pool from accepting new tasks. A running task keeps its threads until stop ends
	 * its loops.
	 */
	@Override
	public void shutdown() {
		executor.shutdown();
	}
}
