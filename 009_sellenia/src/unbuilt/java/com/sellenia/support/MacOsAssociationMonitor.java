/*
 * Polls the platform's network profiler every three seconds on its own thread while association
 * listeners are registered, keeping the current WiFi association of the chosen scanning unit keyed
 * by adapter MAC. Each cycle first notifies adapter listeners, then runs system_profiler, lets
 * PlistAssociationParser fill parsedResults, runs the airport tool to build an Association per
 * result, and updates the map, notifying association listeners when it changes. The first
 * association listener starts the loop and removing the last one cancels it. parsedResults and
 * scanningUnit are shared with the parser, and the scanning unit comes from a scanner-service
 * update listener.
 */
package com.sellenia.support;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.nativewifi.NullWifiSystem;
import com.sellenia.nativewifi.WifiSystem;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownDataRate;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelParser;
import com.sellenia.wifi.channel.UnknownChannel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacOsAssociationMonitor implements AssociationSource, Runnable {

	static final Logger LOG = LoggerFactory.getLogger(MacOsAssociationMonitor.class);

	/**
	 * Both commands are static builders; each start() launches a fresh process with the same
	 * arguments.
	 */
	private static final ProcessBuilder SYSTEM_PROFILER_COMMAND = new ProcessBuilder(
			"system_profiler", "-xml", "SPNetworkDataType");

	private static final ProcessBuilder AIRPORT_COMMAND = new ProcessBuilder( 
			"/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport", 
			"-I");


	/**
	 * Target period between the starts of two queries: the next sleep is shortened by the query's
	 * duration, unless the query took at least this long, in which case the full period is slept.
	 */
	private static final int POLL_IN_MILLIS = 3000;

	/**
	 * Current association per adapter MAC; written by the poll loop and copied under its own lock
	 * when a listener registers.
	 */
	private final Map<MACAddress, Association> associations = new HashMap<>();
	/**
	 * Copy-on-write lists let the poll thread iterate while other threads add or remove listeners.
	 */
	private final List<AssociationListener> listeners = new CopyOnWriteArrayList<>();
	private final List<ActiveAdapterListener> adapterListeners = new CopyOnWriteArrayList<>();

	/**
	 * A single worker thread means poll loops never run at the same time; a second submitted loop
	 * waits until the first ends.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(
			r -> new Thread(r, "OSXWiFiAssociationMonitor"));
	/**
	 * Volatile because it is assigned in addListener and read in removeListener, which may run on
	 * different threads.
	 */
	private volatile Future<?> monitorTask;
	
	private final WifiSystem wifiSystem;

	private final PlistAssociationParser parser;

	/**
	 * Filled by the parser on each query and read by getDefaultRouter and getAddInterface; cleared
	 * when a query fails.
	 */
	final List<AssociationParseResult> parsedResults;

	private final SAXBuilder saxBuilder;

	/**
	 * Stays null until a card scanner with the expected chipset appears, and until then the parser
	 * accepts no entries.
	 */
	protected ScanningUnit scanningUnit;

	public MacOsAssociationMonitor(WifiSystem wifiSystem, ScannerService scannerService) {
		this.wifiSystem = wifiSystem;
		
		// The update listener stops searching once a unit is set, so the first match sticks.
		scannerService.addUpdateListener(() -> {
			if (scanningUnit != null) {
				return;
			}
			
			List<CardScanner> cards = scannerService.listScanners().stream()
					.filter(s -> s instanceof CardScanner)
					.map(s -> (CardScanner) s)
					.collect(Collectors.toList());
			// With no card scanners the unit is left unchanged; with cards but none of the
			// expected chipset it is set to null.
			if (cards.size() > 0) {
				Optional<CardScanner> optional = cards.stream()
						.filter(c -> c.getChipset() == ChipSet.APPLE)
						.findFirst();
				scanningUnit = optional.isPresent() ? optional.get().getScanningUnit() : null;
			}
		});
		
		this.saxBuilder = new SAXBuilder(false); // We don't support validation
		disableDtdDownloading();
		
		this.parsedResults = new ArrayList<>();
		this.parser = new PlistAssociationParser(this);
	}

	/**
	 * Installs, through reflection, an EntityResolver proxy that answers every entity lookup with
	 * an empty InputSource, so DOCTYPE references in the profiler output are not fetched; if any
	 * reflective step fails, the builder keeps its default resolver and a warning is logged.
	 */
	private void disableDtdDownloading() {
		try {
			Class<?> resolverClass = Class.forName("org.xml.sax.EntityResolver");
			Class<?> sourceClass = Class.forName("org.xml.sax.InputSource");
			Object resolver = Proxy.newProxyInstance(resolverClass.getClassLoader(), new Class[] { resolverClass },
					(proxy, method, args) -> {
				return sourceClass.getConstructor(Reader.class).newInstance(new StringReader(""));
			});
			Method setResolver = saxBuilder.getClass().getMethod("setEntityResolver", resolverClass);
			setResolver.invoke(saxBuilder, resolver);

		} catch (Exception e) {
			LOG.warn("Failed to disable DTD downloading", e);
		}
	}

	@Override
	public void run() {
		LOG.debug("Start monitoring WiFi associations of active survey adapter");
		try {
			// Example of the timing below: a query taking 1200 ms leads to an 1800 ms sleep, and
			// one taking 3500 ms to a full 3000 ms sleep.
			while (true) {
				notifyAdapterChanged();
				long thisRun = System.nanoTime();
				long sleepTimeInMillis = 0;
				try {
					queryAssociations();
					long runFinished = System.nanoTime();
					long runTime = (runFinished - thisRun) / 1000000;
					sleepTimeInMillis = POLL_IN_MILLIS;
					if (runTime < POLL_IN_MILLIS) {
						sleepTimeInMillis = POLL_IN_MILLIS - runTime;
					}
				} catch (Throwable e) {
					// Throwable is caught so that one bad cycle does not end the loop; the next
					// attempt comes after a full period.
					sleepTimeInMillis = POLL_IN_MILLIS;
					LOG.error("Unexpected exception when querying for active WiFi associations. Retrying shortly.", e);
				} finally {
					try {
						Thread.sleep((int) sleepTimeInMillis);
					} catch (InterruptedException e) {
						// Interruption during the sleep, from cancel(true) or a restored interrupt
						// flag, ends the loop.
						return;
					}
				}
			}
		} finally {
			LOG.debug("Stop monitoring WiFi associations of active survey adapter");
		}
	}

	private void notifyAdapterChanged() {
		for (ActiveAdapterListener adapterListener : adapterListeners) {
			adapterListener.activeSurveyAdapterChanged();
		}
	}

	@Override
	public void addListener(AssociationListener listener) {
		// When the static flag ClientGatewayFactory.clientGatewayDisabled is set, the listener is
		// neither stored nor given a snapshot.
		if (ClientGatewayFactory.clientGatewayDisabled) {
			return;
		}

		listeners.add(listener);
		// The new listener gets a copy taken under the map's lock, so changes to that copy do not
		// reach the monitor's map.
		synchronized (associations) {
			listener.currentActiveAssociations(new HashMap<>(associations));
		}
		// Polling starts only when the list reaches exactly one listener, and never for the null
		// wifi system.
		if (wifiSystem != NullWifiSystem.INSTANCE && listeners.size() == 1) {
			monitorTask = executor.submit(this);
		}
	}

	public void addAdapterChangeListener(ActiveAdapterListener adapterListener) {
		adapterListeners.add(adapterListener);
	}

	@Override
	public void removeListener(AssociationListener listener) {
		listeners.remove(listener);
		// Cancelling interrupts the poll loop, so it ends; a later first listener starts a new one.
		if (listeners.size() == 0) {
			// Read once into a local because the volatile field may be reassigned between the null
			// check and the cancel.
			final Future<?> task = monitorTask;
			if (task != null) {
				task.cancel(true);
			}
		}
	}

	@Override
	public Map<MACAddress, Association> getAssociations() {
		// Callers receive a copy; changes to it do not reach the monitor.
		return new HashMap<>(associations);
	}

	@Override
	public Association getPrimaryAssociation() {
		// Works on the copy; with several adapters the choice follows HashMap iteration order,
		// which is unspecified.
		final Map<MACAddress, Association> associations = getAssociations();
		if (associations.isEmpty()) {
			return NullAssociation.INSTANCE;
		} else {
			return associations.values().iterator().next();
		}
	}

	public String getDefaultRouter(MACAddress adapter) {
		String defaultRouter = null;
		// Linear scan that returns the first result for the adapter, or null when none matches or
		// no parse has produced results yet.
		for (final AssociationParseResult result : parsedResults) {
			if (result.adapterMac.equals(adapter)) {
				defaultRouter = result.defaultRouterIp;
				break;
			}
		}
		LOG.debug("default router for: " + adapter + " --> " + defaultRouter);
		return defaultRouter;
	}

	public String getAddInterface(MACAddress adapter) {
		String addInterface = null;
		// Same lookup as getDefaultRouter, returning the interface name instead.
		for (final AssociationParseResult result : parsedResults) {
			if (result.adapterMac.equals(adapter)) {
				addInterface = result.associationInterface;
				break;
			}
		}

		LOG.debug("add interface for: " + adapter + " --> " + addInterface);
		return addInterface;
	}

	/**
	 * Runs one query cycle on the poll thread. Parse errors are rethrown to run, I/O failures
	 * clear all state and notify listeners with the empty map, and interruption clears the parsed
	 * results.
	 */
	private void queryAssociations() throws Exception {
		LOG.debug("executing association info command");
		List<AssociationParseResult> results = null;
		int size = 0;
		try {
			final Process process = SYSTEM_PROFILER_COMMAND.start();
			// The output is read before waiting, so a large output cannot fill the pipe and block.
			final byte[] output;
			try (final InputStream out = process.getInputStream()) {
				output = out.readAllBytes();
			}
			final int exitCode = process.waitFor();
			// A non-zero exit leaves parsedResults and associations as they were.
			if (exitCode == 0) { // ensure the process executed correctly...
				boolean notifyListeners = false;
				try (final InputStream xml = new ByteArrayInputStream(output)) {
					final Document document = saxBuilder.build(xml);
					parser.parse(document.getRootElement());
				} catch (Exception e) {
					LOG.error("Error parsing WiFi association", e);
					// Stale results are dropped so the lookup methods do not report data from an
					// earlier cycle.
					parsedResults.clear();
					throw e;
				}

				// An empty parse clears the associations, but listeners hear of it only when there
				// was something to clear.
				if (parsedResults.isEmpty()) {
					if (!associations.isEmpty()) {
						associations.clear();
						notifyListeners = true;
					}
				} else {
					// Only the result for the scanning unit's MAC changes the map: an Association
					// equal to the stored one sets no flag, while a different one replaces it and
					// triggers notification. buildAssociation runs the airport command once for
					// every parsed result, before this MAC check.
					for (AssociationParseResult parseResult : parsedResults) {
						final Association association = buildAssociation(parseResult);
						if (parseResult.adapterMac.equals(scanningUnit.getMacAddress())) {
							if (association.equals(NullAssociation.INSTANCE)) {
								// Removal always sets the flag, even when the adapter had no
								// entry.
								associations.remove(parseResult.adapterMac);
								notifyListeners = true;
							} else if (associations.containsKey(parseResult.adapterMac)) {
								if (!associations.get(parseResult.adapterMac).equals(association)) {
									associations.put(parseResult.adapterMac, association);
									notifyListeners = true;
								}
							} else {
								associations.put(parseResult.adapterMac, association);
								notifyListeners = true;
							}
						}
					}
				}

				LOG.debug("associations: " + associations.size());
				if (notifyListeners) {
					LOG.debug("notifying listeners...");
					for (final AssociationListener listener : listeners) {
						LOG.debug("notifying listener: " + listener.getClass().getName());
						// Listeners get the live map here, unlike the copy they receive on
						// registration.
						listener.currentActiveAssociations(associations);
					}
				}
			} else {
				LOG.debug("process failed, error code: " + exitCode);
			}
		} catch (final IOException e) {
			// Any IOException, whether from starting the profiler or from building an association,
			// is handled as a lost association.
			LOG.debug("exception due to disassociation: " + e.getMessage());
			parsedResults.clear();
			LOG.debug("clearing association");
			associations.clear();
			LOG.debug("notifying listeners...");
			for (final AssociationListener listener : listeners) {
				listener.currentActiveAssociations(associations);
			}
		} catch (final InterruptedException e) {
			// The interrupt is restored, so the run loop's sleep ends the loop.
			LOG.error("Association monitor interrupted", e);
			parsedResults.clear();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Takes the BSSID, SSID, channel and rates from the airport tool's "label: value" output
	 * lines, and the interface from the parse result.
	 */
	private Association buildAssociation(AssociationParseResult parseResult) throws IOException, InterruptedException {
		String ssidName = null;
		MACAddress macAddress = null;
		String ipAddress = null;
		String lastTxRate = null;
		String maxRate = null;
		Channel channel = null;

		final Process process = AIRPORT_COMMAND.start();
		final int exitCode = process.waitFor();
		
		if (exitCode == 0) { // ensure the process executed correctly...
			String disconnected = "";
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = in.readLine()) != null) {
					// A line reporting the radio off ends parsing at once with NullAssociation.
					if (line.contains("AirPort: Off")) {
						return NullAssociation.INSTANCE;
					} else if (line.contains("lastTxRate:")) {
						// Each offset equals its label's length: "lastTxRate:" is 11 characters,
						// "maxRate:" 8, "BSSID:" 6, "SSID:" 5 and "channel:" 8, so each cut keeps
						// only the value.
						lastTxRate = line.trim().substring(11).trim();
					} else if (line.contains("maxRate:")) {
						maxRate = line.trim().substring(8).trim();
					} else if (line.contains("BSSID:")) {
						// BSSID is tested before SSID because a BSSID line also contains "SSID:".
						macAddress = parseMacAddress(line.trim().substring(6).trim());
					} else if (line.contains("SSID:")) {
						ssidName = line.trim().substring(5).trim();
					} else if (line.contains("channel:")) {
						// Can be either 1 or 1, 40 - look for the comma
						String temp = line.trim().substring(8).trim();
						// Example: "channel: 36,80" gives 36 and width 80; if 80 MHz is a known
						// bandwidth, a wide channel with primary and center both 36 is built,
						// otherwise a legacy channel 36.
						if (temp.contains(",")) {
							String channelSubString = temp.substring(0, temp.indexOf(','));
							int channelNumber = Integer.parseInt(channelSubString);
							String widthSubString = temp.substring(temp.indexOf(',') + 1,
									temp.length());
							int width = Integer.parseInt(widthSubString.trim());
							Optional<ChannelBandwidth> anyBandwidth = ChannelBandwidth.KNOWN_VALUES.stream()
									.filter(cb -> cb.getBandwidthMHz() == width)
									.findFirst();
							if (anyBandwidth.isPresent()) {
								ChannelBandwidth channelWidth = anyBandwidth.get();
								Channel legacyChannel = Channel.fromNumberLegacy(channelNumber);
								int primaryChannelNumber = channelNumber;
								int centerChannelNumber = channelNumber;
								channel = Channel.wide(legacyChannel.getFrequencyBand(), primaryChannelNumber, centerChannelNumber, channelWidth);
							} else {
								channel = Channel.fromNumberLegacy(channelNumber);
							}
						} else {
							channel = ChannelParser.narrow().parse(temp);
						}
					}
				}
			} catch (IOException e) {
				LOG.error("Failed to read SSID information", e);
			} 


		} else {
			LOG.error("Failed to read SSID information, error code: " + exitCode);
		}

		// The scanning unit is attached only when this result's adapter is that unit; other
		// adapters get the unknown unit.
		ScanningUnit associationInterface = null;
		if (parseResult.adapterMac.equals(scanningUnit.getMacAddress())) {
			associationInterface = scanningUnit;
		} else {
			associationInterface = UnknownScanningUnit.getInstance();
		}

		// Missing fields become empty Optionals, the unknown channel or unknown data rates; the
		// band is always unknown here.
		Association association = new DefaultAssociation(
				associationInterface, 
				Optional.ofNullable(macAddress), 
				Optional.ofNullable(ssidName), 
				channel != null ? channel : UnknownChannel.getInstance(),
				WlanBand.UNKNOWN, 
				lastTxRate != null ? new DataRate(Double.parseDouble(lastTxRate)) : UnknownDataRate.INSTANCE, 
				maxRate != null ? new DataRate(Double.parseDouble(maxRate)) : UnknownDataRate.INSTANCE);
		return association;
	}

	/**
	 * Accepts exactly six colon-separated hex parts, so "0:1b:2c:3d:4e:5f" becomes 0, 27, 44, 61,
	 * 78, 95; any other count returns null, which becomes an empty BSSID.
	 */
	private MACAddress parseMacAddress(String value) {
		String[] split = value.split(":");
		if (split.length == 6) {
			int[] data = new int[6];
			for (int i = 0; i < 6; i++) {
				data[i] = Integer.parseInt(split[i], 16);
			}
			return MACAddress.from(data);
		} else {
			return null;
		}
	}

}
