/*
 * Contract for starting and stopping a ping to one host, registering listeners and releasing the
 * worker threads.
 */
package com.sellenia.sitesurvey.ping;

public interface PingSystem {
	void startPing(String host) throws InitializationException, AddressLookupException, SocketException, ConnectException;
	void stop();
	void addPingListener(PingListener listener);
	boolean isRunning();
	void shutdown();
}
