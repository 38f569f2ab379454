/*
 * Runs the OS ping command once per cycle on a dedicated thread and passes each round-trip time,
 * or a missing reply, to registered listeners. A settings change sets the interface and then
 * queues host resolution on a single resolver thread. That thread stops any running PingRunnable,
 * resolves the name from the first output line of one ping, and restarts pinging if it had been
 * running. start() creates the PingRunnable that loops on executeCommand(); stop() flags it, tells
 * listeners, and waits on the shared latch until the loop has ended.
 */
package com.sellenia.sitesurvey.ping.osx;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.ping.PingListener;
import com.sellenia.sitesurvey.ping.PingSystem;
import com.sellenia.accesspoint.ActiveSurveySettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class OSXPingSystem implements PingSystem {

	static final Logger LOGGER = Logger.getLogger(OSXPingSystem.class);

	// b: send through the given interface
	// c: count: the number of packets before ping quits
	// t: timeout
	private static final String CMD = "ping -b %s -c 1 -t 1 %s";

	/**
	 * Pause after each handled ping, so the one-packet command repeats about once per second plus
	 * the command's own run time.
	 */
	private static final int PING_SLEEP_MS = 1000;

	/**
	 * Wait after a failure in the ping thread's loop; PingRunnable multiplies it by 1000 to get
	 * milliseconds.
	 */
	static final int PING_ERROR_SLEEP_TIME_SECONDS = 2;

	// accessed from different threads
	final List<PingListener> pingListeners = new CopyOnWriteArrayList<PingListener>();

	/**
	 * Written by other threads and read by the ping thread, hence volatile; remoteHost must be
	 * non-null before start(), because PingRunnable reads its requested host in its constructor.
	 */
	volatile RemoteHost remoteHost = null;
	volatile String associationInterface = null;

	/**
	 * Becomes true only after the ping thread has sent started() to every listener; start()
	 * creates no thread while it is true, and stop() resets it whether or not anything was
	 * running.
	 */
	AtomicBoolean initialized = new AtomicBoolean();
	/**
	 * One worker runs host changes in submission order, so two quick setHost calls never resolve
	 * and restart at the same time.
	 */
	private final ExecutorService hostResolverexecutor = Executors.newSingleThreadExecutor(
	// names the single resolver thread
	r -> new Thread(r, "HostResolver"));

	private PingRunnable pingRunnable;
	/**
	 * Created by the ping thread when run() begins and counted down when its loop ends, so stop()
	 * can block until then; while it is still null, stop() does not wait.
	 */
	CountDownLatch latch;

	@Override
	public void setHost(String host) {
		// Returns at once; resolution and any restart happen later on the resolver thread.
		hostResolverexecutor.submit(() -> resolveAndSetHost(host));
	}

	private void resolveAndSetHost(String pinghost) {
		// Without an interface nothing can be pinged or resolved, so the request is dropped, not
		// kept for later.
		if (associationInterface != null) {
			boolean restartPing = isRunning();
			if (restartPing) {
				// The running loop must end first, because its command string was built with the
				// old host.
				stop();
			}
			// A null or empty host leaves remoteHost unchanged, so a running system restarts with
			// its previous host.
			if (pinghost != null && !pinghost.isEmpty()) {
				String resolvedHost = resolveRequestedHostIP(pinghost);
				if (resolvedHost != null) {
					Host.IPv4 resolvedHostIpAddr = Host.IPv4.fromString(resolvedHost);
					LOGGER.debug("setting ping host: " + pinghost + ", resolved host: " + resolvedHostIpAddr);
					this.remoteHost = new RemoteHost(pinghost, resolvedHostIpAddr);
				} else {
					LOGGER.error("host can't be resolved (interface maybe not associated): " + pinghost);
					// After a failed lookup pinging stays stopped until a later host change or
					// start() call.
					restartPing = false;
				}
			}
			if (restartPing) {
				start();
			}
		} else {
			LOGGER.debug("not associated");
		}
	}

	private void setAssociationInterface(String associationInterface) {
		LOGGER.debug("setting association interface: " + associationInterface);
		// Clearing the interface also stops pinging, since every command is built with it.
		if (associationInterface == null) {
			stop();
		}
		this.associationInterface = associationInterface;
	}

	@Override
	public void start() {
		if (!initialized.get()) {
			// The new runnable formats the command once from the current interface and requested
			// host, so later changes apply only after stop() and start().
			this.pingRunnable = new PingRunnable(this, CMD);
			Thread t = new Thread(pingRunnable, "OSXPingSystem");
			t.start();
		}
	}

	@Override
	public void stop() {
		if (this.isRunning()) {
			pingRunnable.shutDown();
			// Listeners hear stopped() before the wait, while the loop may still report one last
			// result from the command it is running.
			for (final PingListener listener : pingListeners) {
				listener.stopped();
			}
			try {
				if (latch != null) {
					latch.await();
				}
				this.pingRunnable = null;
				LOGGER.debug("ping system shut down");
			} catch (InterruptedException e) {
				LOGGER.error(e.getMessage());
			}
		}
		initialized.set(false);
	}

	@Override
	public void addPingListener(PingListener listener) {
		pingListeners.add(listener);
	}

	@Override
	public void removePingListener(PingListener listener) {
		pingListeners.remove(listener);
	}

	@Override
	public boolean isRunning() {
		// A runnable whose shutdown flag is set counts as stopped even before its thread has
		// exited.
		boolean r = pingRunnable != null && !(pingRunnable.isShutDown());
		LOGGER.debug("isRunning " + r);
		return r;
	}

	@Override
	public void shutdown() {
		// do nothing
	}

	void executeCommand(String command) {

		Process p = null;
		long sendTime = 0;
		try {
			p = Runtime.getRuntime().exec(command);
			// Send time is taken just after the process starts, in System.nanoTime units, not
			// wall-clock time.
			sendTime = System.nanoTime();
			// now this is a blocking function!
			p.waitFor();

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {

				String line;
				line = reader.readLine(); // dump output

				if (line != null) {
					line = reader.readLine(); // ping output

					if (line != null && !line.isEmpty()) {
						// The seventh whitespace-separated token is taken and the text after its
						// '=' is parsed as milliseconds; a token time=1.5 gives 1.5 ms and a delay
						// of 1,500,000 ns. Fewer tokens or an unparsable number throw a runtime
						// exception that this method does not catch, so it reaches PingRunnable's
						// loop.
						String[] parts = line.split("\\s+");
						String time = parts[6];
						String fixedTime = time.substring(time.indexOf('=') + 1, time.length());
						Double timeInMs = new Double(fixedTime);
						long delayInNanoSeconds = (new Double(timeInMs * 1000.00 * 1000.00)).longValue();

						for (final PingListener listener : pingListeners) {
							listener.pingResult(
									new Ping(sendTime, 0, TimePoint.from(new Date()), delayInNanoSeconds));
						}
					} else {
						// An empty or missing second line is reported as a ping without reply,
						// while no output at all reports nothing.
						LOGGER.debug("no ping result (1), check adapter and host config");
						for (final PingListener listener : pingListeners) {
							listener.pingResult(Ping.createWithoutReply(sendTime, 0, TimePoint.from(new Date())));
						}
					}
				} else {
					LOGGER.debug("no ping result (2), check adapter");
				}
				// The pause runs after both branches but is skipped when waiting or reading
				// throws.
				Thread.sleep(PING_SLEEP_MS);

			} catch (IOException e) {
				LOGGER.error(e.getMessage());
			}

		} catch (IOException | InterruptedException e) {
			LOGGER.error(e.getMessage());
		}
	}

	private String resolveRequestedHostIP(String host) {
		Process p = null;
		String resolvedHost = null;
		if (associationInterface != null) {
			try {
				// Resolution runs the same one-packet command but reads only its first output
				// line, so a reply to the ping is not needed.
				p = Runtime.getRuntime().exec(String.format(CMD, associationInterface, host));
				// now this is a blocking function!
				p.waitFor();
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
					String line;
					line = reader.readLine(); // dump output
					// The address is the text between the first '(' and the first ')' of that
					// line; a null return tells the caller the lookup failed.
					if (line != null) {
						// e.g. "PING 192.168.178.224 (192.168.178.224):
						// 56 data bytes"
						resolvedHost = line.substring(line.indexOf('(') + 1, line.indexOf(')'));
					} else {
						LOGGER.debug("no ping result, check adapter");
					}
				} catch (IOException e) {
					LOGGER.error(e.getMessage());
				}
			} catch (IOException | InterruptedException e) {
				LOGGER.error(e.getMessage());
			}
		} else {
			LOGGER.error("association interface is NULL");
		}
		return resolvedHost;
	}

	@Override
	public void activeSurveyConfigurationChanged(final ActiveSurveySettings activeSurveySettings) {
		LOGGER.debug("activeSurveyConfigurationChanged, association interface: " + activeSurveySettings.getSurveyName());
		LOGGER.debug("activeSurveyConfigurationChanged, host: " + activeSurveySettings.getPingHost());
		// The interface must be set before setHost queues resolution, because the resolver task
		// reads it; getSurveyName() supplies that interface value.
		setAssociationInterface(activeSurveySettings.getSurveyName());
		setHost(activeSurveySettings.getPingHost());
	}

}
