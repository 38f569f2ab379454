/*
 * Loop run on the ping thread: it tells listeners once that pinging has started, then repeats the
 * preformatted command through executeCommand until its shutdown flag is set. It shares the latch,
 * initialized flag and listener list with OSXPingSystem, and counts the latch down when the loop
 * ends so a waiting stop() returns.
 */
package com.sellenia.sitesurvey.ping.osx;

import com.sellenia.sitesurvey.ping.PingListener;

import java.util.concurrent.CountDownLatch;

class PingRunnable implements Runnable {

	private volatile boolean shutdown;
	final OSXPingSystem pingSystem;
	private String cmd;

	PingRunnable(OSXPingSystem pingSystem, String cmd) {
		this.pingSystem = pingSystem;
		// Throws NullPointerException if remoteHost is unset; interface and requested host are
		// fixed into the command here.
		this.cmd = String.format(cmd, pingSystem.associationInterface, pingSystem.remoteHost.getRequestedHost());
	}

	@Override
	public void run() {
		pingSystem.latch = new CountDownLatch(1);

		while (!shutdown) {
			try {
				if (!pingSystem.initialized.get()) {
					try {
						for (final PingListener listener : pingSystem.pingListeners) {
							listener.started(pingSystem.remoteHost);
						}
					} catch (final RuntimeException e) {
						// Counting down first matters: stop() on this same thread would otherwise
						// wait forever on a latch only this thread can release.
						pingSystem.latch.countDown();
						pingSystem.stop();
						throw e;
					}
					pingSystem.initialized.set(true);
				}

				OSXPingSystem.LOGGER.debug("executing ping command: " + cmd);
				pingSystem.executeCommand(cmd);

			} catch (final Throwable e) {
				// stop() sets the shutdown flag, so the loop ends once the pause is over.
				pingSystem.latch.countDown();
				pingSystem.stop();
				OSXPingSystem.LOGGER.error("Failed to start ping. Retrying in 2 seconds", e);
				try {
					Thread.sleep(OSXPingSystem.PING_ERROR_SLEEP_TIME_SECONDS * 1000L);
				} catch (final InterruptedException ie) {
					// ignore
				}
			}
		}
		pingSystem.latch.countDown();
	}

	public void shutDown() {
		this.shutdown = true;
	}

	public boolean isShutDown() {
		return this.shutdown;
	}
}
