/*
 * Discovers Metageek USB spectrum analyzers through HID connect and disconnect events, drives
 * their sweeps with feature-report commands, and reassembles the streamed sample reports into
 * Spectrum objects. Device events, read callbacks and retries are run on the shared worker thread,
 * which touches the three per-analyzer maps. A sweep starts in applyConfiguration: the merged
 * configuration is stored, a sweep-configuration report is sent, a read callback is registered and
 * armed, then a start command is sent. Each read callback keeps re-arming the next 64-byte read.
 * Errors lead to waitAndRestart, which reconnects and reapplies the stored configuration every
 * five seconds until it succeeds or the analyzer is deactivated or removed.
 */
package com.sellenia.spectrum.analyzer.metageek;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.spectrum.DefaultSpectrumPart;
import com.sellenia.sitesurvey.model.spectrum.DefaultSpectrumPowerMeasurements;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerCapabilities;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerFrequencyInterval;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerFrequencyIntervalGroup;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.spectrum.analyzer.AbstractSpectrumAnalyzerManager;
import com.sellenia.spectrum.analyzer.MainSpectrumAnalyzerManager;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerException;
import com.sellenia.spectrum.hid.HidConnectedDevicesListener;
import com.sellenia.spectrum.hid.HidDevice;
import com.sellenia.spectrum.hid.HidError;
import com.sellenia.spectrum.hid.HidException;
import com.sellenia.spectrum.hid.HidManager;
import com.sellenia.spectrum.hid.HidReadCallback;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MetageekSpectrumAnalyzerManager extends AbstractSpectrumAnalyzerManager {
	
	public static final String VENDOR_NAME = "Metageek";

	private static final byte IN_ENDPOINT = (byte)0x82;
	/**
	 * A completed sweep whose span since the last scan start exceeds this is logged and dropped
	 * instead of published.
	 */
	private static final long MAX_SPECTRUM_DURATION_MILLIS = 5000;
	// total bandwidth limits for picking the sweep resolution
	private static final double USE_HIGH_RESOLUTION_THRESHOLD_MHZ = 34;
	private static final double USE_MEDIUM_RESOLUTION_THRESHOLD_MHZ = 200;
	/**
	 * Sweep step sizes chosen by getFrequencyResolution from the total configured bandwidth; finer
	 * steps are used only for narrow spans.
	 */
	private static final Frequency HIGH_RESOLUTION = Frequency.hertz(99976);
	private static final Frequency MEDIUM_RESOLUTION = Frequency.hertz(333000);
	private static final Frequency LOW_RESOLUTION = Frequency.hertz(1497070);
	/**
	 * Reported as the dwell time of every published spectrum part.
	 */
	private static final long DEFAULT_DWELL_TIME_NS = 1000000;

	private static final Logger LOGGER = Logger.getLogger(MetageekSpectrumAnalyzerManager.class);
	/**
	 * Advertised in every analyzer's capabilities: group 0 spans 2400–2495 MHz and group 1 spans
	 * 5160–5837 MHz, each with one interval.
	 */
	private static final Set<SpectrumAnalyzerFrequencyIntervalGroup> supportedFrequencyGroups = new HashSet<>();
	/**
	 * Only clones of this are stored or returned, so callers never mutate the shared default.
	 */
	private static final SpectrumAnalyzerConfiguration defaultConfiguration = new SpectrumAnalyzerConfiguration();	

	static {
		supportedFrequencyGroups.add(new SpectrumAnalyzerFrequencyIntervalGroup(
				0,
				Collections.singleton(
						new SpectrumAnalyzerFrequencyInterval(
								new FrequencyInterval(Frequency.megaHertz(2400), Frequency.megaHertz(2495)),
								Optional.of(1))),
				Optional.of(1)));
		supportedFrequencyGroups.add(new SpectrumAnalyzerFrequencyIntervalGroup(
				1,
				Collections.singleton(
						new SpectrumAnalyzerFrequencyInterval(
								new FrequencyInterval(Frequency.megaHertz(5160), Frequency.megaHertz(5837)),
								Optional.of(1))),
				Optional.of(1)));
	}
	
	/**
	 * Keyed by HID device so reconnect events for an already known device are ignored and
	 * disconnects find their analyzer.
	 */
	private final Map<HidDevice, MetageekSpectrumAnalyzer> connectedMetageekSpectrumAnalyzers = new HashMap<>();
	private final Map<MetageekSpectrumAnalyzer, SpectrumAnalyzerConfiguration> configurationMap = new HashMap<>();
	/**
	 * The callback registered here is the only one whose reads are processed; replacing or
	 * removing it silently retires any earlier read chain.
	 */
	private final Map<MetageekSpectrumAnalyzer, MetageekHidReadCallback> hidCallbackMap = new HashMap<>();

	private final HidManager hidManager;

	public MetageekSpectrumAnalyzerManager(HidManager hidManager) {
		super();
		this.hidManager = hidManager;
		hidManager.addConnectedDeviceListener(new HidConnectedDevicesListener() {

			@Override
			public void initialDevices(Collection<HidDevice> devices) {
				MainSpectrumAnalyzerManager.getWorkerThread().execute(() -> {
					for(HidDevice dev : devices) {
						MetageekSpectrumAnalyzerManager.this.deviceConnected(dev);
					}
				});
			}

			@Override
			public void deviceConnected(HidDevice device) {
				MainSpectrumAnalyzerManager.getWorkerThread().execute(() -> {
					MetageekSpectrumAnalyzerManager.this.deviceConnected(device);
				});
			}

			@Override
			public void deviceDisconnected(HidDevice device) {
				MainSpectrumAnalyzerManager.getWorkerThread().execute(() -> {
					MetageekSpectrumAnalyzerManager.this.deviceDisconnected(device);
				});
			}
			
		});
	}

	/**
	 * Ignores unknown hardware, non-VERSION2 devices and devices already tracked; otherwise builds
	 * the analyzer, records it and announces it to the base class. A HidException from
	 * construction is only logged, leaving the device untracked.
	 */
	private void deviceConnected(HidDevice dev) {
		MetageekHardwareType hwType = MetageekHardwareType.KNOWN_HARDWARE.get(dev.getHardwareId());
		if(hwType == null) {
			// not Metageek device
			return;
		}
		if(hwType.getApiVersion() != MetageekApiVersion.VERSION2) {
			LOGGER.warn("Newly connected Metageek device " + hwType.getHardwareId().toString() + " uses unsupported API version.");
			return;
		}
		if(connectedMetageekSpectrumAnalyzers.containsKey(dev)) {
			return;
		}
		try {
			MetageekSpectrumAnalyzer analyzer = new MetageekSpectrumAnalyzer(dev, hwType,
					new SpectrumAnalyzerCapabilities(supportedFrequencyGroups, OptionalInt.empty(), OptionalInt.empty(), true),
					new SpectrumAnalyzerInformation(
							hwType.getModelName(),
							VENDOR_NAME,
							"Unknown",
							dev.getInfo().getSerial_number(),
							Optional.empty()
					));
			connectedMetageekSpectrumAnalyzers.put(dev, analyzer);
			super.spectrumAnalyzerConnected(analyzer);
		}
		catch(HidException ex) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.warn("Failed to open instantiate metageek spectrum analyzer " + dev.toString(), ex);
			}
			else {
				LOGGER.warn("Failed to open instantiate metageek spectrum analyzer " + dev.toString() + ": " + ex.getError().toString());
			}
		}
	}

	/**
	 * Entries are removed from all maps before dispose, so a pending read or scheduled restart for
	 * this analyzer finds nothing and stops.
	 */
	private void deviceDisconnected(HidDevice dev) {
		MetageekHardwareType hwType = MetageekHardwareType.KNOWN_HARDWARE.get(dev.getHardwareId());
		if(hwType == null) {
			// not Metageek device
			return;
		}
		MetageekSpectrumAnalyzer analyzer = connectedMetageekSpectrumAnalyzers.remove(dev);
		if(analyzer != null) {
			hidCallbackMap.remove(analyzer);
			configurationMap.remove(analyzer);
			super.spectrumAnalyzerDisconnected(analyzer);
			analyzer.dispose();
		}
	}

	@Override
	public void applyConfiguration(Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> config) {
		// Each analyzer is handled independently; a failure on one schedules its restart and the
		// loop continues with the rest.
		for(SpectrumAnalyzer specAn : config.keySet()) {
			MetageekSpectrumAnalyzer mgSpecAn = (MetageekSpectrumAnalyzer)specAn;
			try {
				SpectrumAnalyzerConfiguration conf = config.get(specAn);
				SpectrumAnalyzerConfiguration currConf = configurationMap.get(mgSpecAn);
				if(currConf == null) currConf = defaultConfiguration.clone();
				// Merges the request with the stored configuration, or with a default clone for a
				// first call, and the merged object replaces the stored one.
				conf.complementWith(currConf);
				// Stored before any device access so a restart triggered by a failure below can
				// still find it.
				configurationMap.put(mgSpecAn, conf);
				mgSpecAn.ensureConnected(hidManager);
				applyConfigurationFor(mgSpecAn, conf);
	
				if(conf.isActive()) {
					MetageekHidReadCallback callback = new MetageekHidReadCallback(mgSpecAn, conf);
					// Registered before the read is armed and the sweep started, so the first
					// incoming report is not mistaken for a stale callback.
					hidCallbackMap.put(mgSpecAn, callback);
					readMoreData(mgSpecAn, callback);
					sendCommand(mgSpecAn, createStartSweep(mgSpecAn));
				}
				else {
					// Removing the callback makes any read still in flight be ignored, and stops
					// waitAndRestart from reviving the analyzer.
					mgSpecAn.disconnect();
					hidCallbackMap.remove(mgSpecAn);
				}
			}
			catch(HidException ex) {
				LOGGER.error("Failed to apply spectrum anayzer configuration for " + specAn.toString(), ex);
				waitAndRestart(mgSpecAn);
			}
			catch(Throwable t) {
				LOGGER.error("Unextepcted error when applying spectrum anayzer configuration for " + specAn.toString(), t);
				waitAndRestart(mgSpecAn);
			}
		}
	}

	@Override
	public SpectrumAnalyzerConfiguration getConfiguration(SpectrumAnalyzer analyzer) {
		SpectrumAnalyzerConfiguration conf = configurationMap.get(analyzer);
		if(conf == null) conf = defaultConfiguration.clone();
		return conf;
	}

	private void applyConfigurationFor(MetageekSpectrumAnalyzer mgSpecAn, SpectrumAnalyzerConfiguration conf) {
		sendCommand(mgSpecAn, createSetSweepConfigV2(mgSpecAn, conf));
	}
	
	private void readMoreData(MetageekSpectrumAnalyzer mgSpecAn, MetageekHidReadCallback callback) {
		mgSpecAn.getConnection().readAsync(64, callback, 10000);
	}

	private void sendCommand(MetageekSpectrumAnalyzer mgSpecAn, byte[] command) {
		mgSpecAn.getConnection().sendFeatureReport(command);
	}

	/**
	 * Runs five seconds later on the worker thread. A HidException from reconnect schedules
	 * another attempt, and failures inside applyConfiguration also schedule one, so retries repeat
	 * every five seconds until success or deactivation.
	 */
	private void waitAndRestart(MetageekSpectrumAnalyzer mgSpecAn) {
		MainSpectrumAnalyzerManager.getWorkerThread().schedule(() -> {
			SpectrumAnalyzerConfiguration storedConf = configurationMap.get(mgSpecAn);
			if(!hidCallbackMap.containsKey(mgSpecAn) && (storedConf == null || !storedConf.isActive())) return; // analyzer was deactivated or disconnected meanwhile
			Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> config = new HashMap<>();
			// The stored configuration is reapplied, so complementWith merges it with itself.
			config.put(mgSpecAn, configurationMap.get(mgSpecAn));
			try {
				mgSpecAn.reconnect(hidManager);
				applyConfiguration(config);
			}
			catch(HidException ex) {
				if(LOGGER.isDebugEnabled()) {
					LOGGER.warn("Failed to reconnect to spectrum analyzer " + mgSpecAn.toString() + " after error", ex);
				}
				else {
					LOGGER.warn("Failed to reconnect to spectrum analyzer " + mgSpecAn.toString() + " after error: " + ex.toString());
				}
				waitAndRestart(mgSpecAn);
			}
		}, 5, TimeUnit.SECONDS);
	}

	/**
	 * Sums the lengths of all configured intervals, treating unset intervals as zero bandwidth.
	 * For example a 95 MHz span exceeds 34 but not 200 MHz, so 333000 Hz is chosen; a 20 MHz span
	 * gets 99976 Hz.
	 */
	private static int getFrequencyResolution(SpectrumAnalyzerConfiguration config) {
		Frequency totalbandwidth = Frequency.hertz(0);
		if(config.isFrequencyIntervalsSet()) {
			for(FrequencyInterval fi : config.getFrequencyIntervals()) {
				totalbandwidth = totalbandwidth.plus(fi.length());
			}
		}
		if(totalbandwidth.toMegaHertz() <= USE_HIGH_RESOLUTION_THRESHOLD_MHZ) {
			return (int)HIGH_RESOLUTION.getValue();
		}
		else if(totalbandwidth.toMegaHertz() <= USE_MEDIUM_RESOLUTION_THRESHOLD_MHZ) {
			return (int)MEDIUM_RESOLUTION.getValue();
		}
		else {
			return (int)LOW_RESOLUTION.getValue();
		}
	}

	/**
	 * Uses only the first interval; a 95 MHz interval at 333000 Hz steps gives ceil(285.3) = 286
	 * points, which also sets the receive buffer size.
	 */
	private static int getNumberOfSamplePoints(SpectrumAnalyzerConfiguration config) {
		FrequencyInterval interval = config.getFrequencyIntervals().iterator().next();
		return (int)Math.ceil(
				(interval.high().getValue() - interval.low().getValue()) / getFrequencyResolution(config)
		);
	}

	/**
	 * Builds a 32-byte report whose first 20 bytes are filled and the rest left zero; multi-byte
	 * fields are little-endian.
	 */
	private static byte[] createSetSweepConfigV2(MetageekSpectrumAnalyzer mgSpecAn, SpectrumAnalyzerConfiguration config) {
		if(config.getFrequencyIntervals().size() > 1) {
			throw new SpectrumAnalyzerException("Metageek spectrum analyzer supports only one frequency interval at a time.");
		}
		
		FrequencyInterval interval = config.getFrequencyIntervals().iterator().next();
		// Sent in kilohertz, so 2400 MHz becomes 2400000.
		int startFreq = interval.low().toKiloHertz();
		int freqRes = getFrequencyResolution(config);
		// At or below 5 GHz the filter is two thirds of the step, e.g. 333000 Hz gives 219780.
		int filterBw = interval.low().isAbove(Frequency.gigaHertz(5)) ? 428571 : (int)(freqRes * 0.66);
		int numberOfPoints = getNumberOfSamplePoints(config);
		int dwellTime = 100;
		int ditherSteps = 1;
		// The tag is echoed by the device in each data report and compared in the read callback
		// against currConfigTag.
		int configTag = mgSpecAn.nextConfigTag();

		byte[] data = new byte[32];
		int ctr = 0;
		data[ctr++] = (byte)'S';
		data[ctr++] = (byte)0x10;
		data[ctr++] = (byte)(0x11 | (mgSpecAn.getNextCommandSeq() << 5)); // magic constant plus command sequence counter
		data[ctr++] = (byte)(startFreq & 0xFF);
		data[ctr++] = (byte)((startFreq >> 8) & 0xFF);
		data[ctr++] = (byte)((startFreq >> 16) & 0xFF);
		data[ctr++] = (byte)((startFreq >> 24) & 0xFF);
		data[ctr++] = (byte)(freqRes & 0xFF);
		data[ctr++] = (byte)((freqRes >> 8) & 0xFF);
		data[ctr++] = (byte)((freqRes >> 16) & 0xFF);
		data[ctr++] = (byte)((freqRes >> 24) & 0xFF);
		data[ctr++] = (byte)(filterBw & 0xFF);
		data[ctr++] = (byte)((filterBw >> 8) & 0xFF);
		data[ctr++] = (byte)((filterBw >> 16) & 0xFF);
		data[ctr++] = (byte)((filterBw >> 24) & 0xFF);
		// Only the low 16 bits of the point count are sent.
		data[ctr++] = (byte)(numberOfPoints & 0xFF);
		data[ctr++] = (byte)((numberOfPoints >> 8) & 0xFF);
		data[ctr++] = (byte)(dwellTime & 0xFF);
		data[ctr++] = (byte)(ditherSteps & 0xFF);
		data[ctr++] = (byte)(configTag & 0xFF);
		
		return data;
	}

	/**
	 * Three-byte command sent after the sweep configuration to begin streaming.
	 */
	private static byte[] createStartSweep(MetageekSpectrumAnalyzer mgSpecAn) {
		byte[] data = new byte[32];
		int ctr = 0;
		data[ctr++] = (byte)'S';
		data[ctr++] = (byte)0x89;
		data[ctr++] = (byte)(0x00 | (mgSpecAn.getNextCommandSeq() << 5)); // magic constant plus command sequence counter
		return data;
	}

	/**
	 * Accumulates sample bytes across reports until the configured number of points is collected,
	 * then publishes one Spectrum and starts over.
	 */
	private class MetageekHidReadCallback implements HidReadCallback {
		
		private final MetageekSpectrumAnalyzer mgSpecAn;
		private final SpectrumAnalyzerConfiguration config;

		private final byte[] spectrumData;
		private int spectrumDataCtr = 0;
		/**
		 * Counts reports whose config tag differs from the current one; the tenth triggers a
		 * reapply.
		 */
		private int wrongConfigCtr = 0;
		
		public MetageekHidReadCallback(MetageekSpectrumAnalyzer mgSpecAn, SpectrumAnalyzerConfiguration config) {
			this.mgSpecAn = mgSpecAn;
			this.config = config;
			// The scan start is stamped at creation so the first sweep's duration is measured from
			// configuration time.
			this.spectrumData = new byte[getNumberOfSamplePoints(config)];
			mgSpecAn.setLastScanStart(System.currentTimeMillis());
		}

		@Override
		public void dataRead(final byte[] data) {
			Runnable r = new Runnable() {

				@Override
				public void run() {
					// This return and the bad-header return happen before the try, so no new read
					// is armed and that read chain ends.
					if(hidCallbackMap.get(mgSpecAn) != MetageekHidReadCallback.this) return; // ignore callback from old configuration
					if((data[0]&0xFF) != 'J') {
						LOGGER.warn("Spectrum data header is not 0x4A for " + mgSpecAn);
						waitAndRestart(mgSpecAn);
						return;
					}
					try {
						// Bytes 1–2 hold the little-endian offset of the report's first sample,
						// compared against the bytes collected so far.
						int index = data[1]&0xFF;
						index += (data[2]&0xFF) << 8;
						// On a gap the partial sweep is thrown away; an offset-0 report starts a
						// fresh sweep, any other offset is skipped.
						if(index != spectrumDataCtr) {
							spectrumDataCtr = 0;
							if(index != 0) return;
						}
						if((data[4]&0xFF) != mgSpecAn.currConfigTag()) {
							wrongConfigCtr++;
							// Reapplies the stored configuration and restarts the sweep, then
							// resets the sample counter so the next sweep starts clean.
							if(wrongConfigCtr >= 10) {
								wrongConfigCtr = 0;
								try {
									LOGGER.warn("Configuration was changed from another application.");
									// start with configuration change
									sendCommand(mgSpecAn, createSetSweepConfigV2(mgSpecAn, configurationMap.get(mgSpecAn)));
									sendCommand(mgSpecAn, createStartSweep(mgSpecAn));
								}
								catch(HidException ex) {
									if(LOGGER.isDebugEnabled()) {
										LOGGER.warn("Failed to re-apply settings after configuration was changed from another application.", ex);
									}
									else {
										LOGGER.warn("Failed to re-apply settings after configuration was changed from another application: " + ex);
									}
									waitAndRestart(mgSpecAn);
								}
								spectrumDataCtr = 0;
							}
							return;
						}
						// Samples start at byte 5, so a 64-byte report carries 59; bytes beyond
						// the buffer's end are dropped.
						for(int i = 5; i < data.length; i++) {
							if(spectrumDataCtr < spectrumData.length) spectrumData[spectrumDataCtr++] = data[i];
						}
						if(spectrumDataCtr >= spectrumData.length) {
							// Copied so the next sweep can reuse the accumulation buffer without
							// altering the published data.
							byte[] spectrum = new byte[spectrumData.length];
							System.arraycopy(spectrumData, 0, spectrum, 0, spectrum.length);
							long now = System.currentTimeMillis();
							if((now - mgSpecAn.getLastScanStart()) <= MAX_SPECTRUM_DURATION_MILLIS) {
								FrequencyInterval fi = config.getFrequencyIntervals().iterator().next();
								DefaultSpectrumPart part = new DefaultSpectrumPart(
										fi,
										new Frequency(getFrequencyResolution(config)),
										DEFAULT_DWELL_TIME_NS,
										new DefaultSpectrumPowerMeasurements(spectrum)
								);
								newSpectrum(mgSpecAn, new Spectrum(
										TimeInterval.over(TimePoint.from(mgSpecAn.getLastScanStart()), TimePoint.from(now)),
										fi,
										Collections.singletonList(part))
								);
							}
							else {
								LOGGER.debug("Discarding spectrum sweep since it's duration is " + (now - mgSpecAn.getLastScanStart()) + " ms");
							}
							// Set on every completed sweep, kept or discarded, so each duration
							// covers exactly one sweep.
							mgSpecAn.setLastScanStart(now);
							spectrumDataCtr = 0;
						}
					}
					catch(Throwable t) {
						LOGGER.error("Unexpected error when applying settings for spectrum analyzer " + mgSpecAn, t);
						waitAndRestart(mgSpecAn);
					}
					finally {
						// Re-arms the read even after an error, keeping the chain alive until the
						// callback is replaced or removed.
						readMoreData(mgSpecAn, MetageekHidReadCallback.this);
					}
				}
				
			};
			// Processing is forced onto the worker thread, where the maps are also changed by
			// device events and restarts.
			if(MainSpectrumAnalyzerManager.isWorkerThread()) {
				r.run();
			}
			else {
				MainSpectrumAnalyzerManager.getWorkerThread().execute(r);
			}
		}

		@Override
		public void error(HidError error) {
			LOGGER.warn("Error reading data from Metageek spectrum analyzer: " + error.toString());
			// The read chain is not re-armed here; waitAndRestart reapplies the configuration,
			// creating a new callback.
			waitAndRestart(mgSpecAn);
		}

	}

}
