/*
 * Simulates a scanning gateway without hardware: it exposes one fixed scanning unit, and each scan
 * sleeps so that the configured scan time is spread over a set of generated access point
 * measurements. The first scan builds MAC addresses from a static table of vendor OUIs and makes
 * every third access point an N-band one with MIMO data. Every later scan reuses the previous
 * result and only jitters its signal strengths. Scanner settings are kept per scanner in a map:
 * defaults are filled in on first access, new settings are merged in on set, and a new object is
 * returned on get.
 */
package com.sellenia.client;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.client.constants.WlanScannerProbeMode;
import com.sellenia.client.jni.stucture.JniCardCapabilitiesV2;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.math.Numbers;
import com.sellenia.core.wifi.ie.generic.SupportedChannelWidthSet;
import com.sellenia.core.wifi.model.Security;
import com.sellenia.core.wifi.vendor.Vendor;
import com.sellenia.core.wifi.vendor.VendorResolver;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.MimoData;
import com.sellenia.sitesurvey.model.survey.scanning.NullMimoData;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.wifi.DefaultScanningUnit;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.ie.AllSupportedRatesInformationElementBuilder;
import com.sellenia.wifi.ie.HtCapInformationElementBuilder;
import com.sellenia.wifi.ie.InformationElementEncoder;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FakeClientGateway implements ClientGateway {

	private static final String VENDOR = "";
	private static final String FAKE_SSID = "A";

	/**
	 * Vendor OUIs used as the upper 24 bits of generated MAC addresses; the static block fills
	 * this list once, and afterwards it is only read.
	 */
	private static final List<Long> OUI_LONGS = new ArrayList<Long>();

	private static final String DEVICE_CHIPSET_INFORMATION = "None";
	private static final String DEVICE_HARDWARE = "hardware";
	private static final String DEVICE_NAME = "Testing";

	private static final String DRIVER_VERSION = "v0.1";
	private static final String DRIVER_PROVIDER = "Provider";
	private static final String DRIVER_FILES = "Files";
	private static final String DRIVER_DATE = "Date";

	private static final Random RANDOM;
	static {
		// Adds one entry per vendor for which the resolver knows any OUI, then one fixed value, so
		// the list is never empty and createOui always has an index to draw.
		addFirstToOuis(Vendor.LINKSYS);
		addFirstToOuis(Vendor.BUFFALO);
		addFirstToOuis(Vendor.APPLE);
		addFirstToOuis(Vendor.NETGEAR);
		addFirstToOuis(Vendor.CISCO);
		addFirstToOuis(Vendor.MERU);
		OUI_LONGS.add(0x00FFFFFFL);

		RANDOM = new Random();
	}

	/**
	 * A vendor with no known OUIs is skipped instead of failing on the empty list; otherwise the
	 * first OUI the resolver returns is taken.
	 */
	private static void addFirstToOuis(Vendor vendor) {
		List<Long> ouis = VendorResolver.INSTANCE.getAllOuiForVendor(vendor);
		if (!ouis.isEmpty()) {
			Long oui = ouis.getFirst();
			OUI_LONGS.add(oui);
		}
	}

	private final ScanningUnit scanningUnit;
	/**
	 * Result of the most recent scan; null until the first scan call, after which each scan is
	 * derived from it. This one field serves every scanner passed to scan.
	 */
	private Scanning previous;
	/**
	 * Target duration of one scan; it is split evenly into accessPoints + 1 sleeps.
	 */
	private final long scanTimeInMillis;
	private final TimeSource timeSource;
	/**
	 * Number of access points the first scan generates; later scans keep that count because they
	 * copy the previous measurements.
	 */
	private final int accessPoints;
	/**
	 * Holds only the unit built in the constructor; getScanningInterfaceList turns each entry into
	 * a CardScanner.
	 */
	private List<ScanningUnit> scanningUnits = new ArrayList<>();
	private final UpdateSupport deviceUpdateSupport = new UpdateSupport();

	/**
	 * Settings per scanner, created on first access by getOrInitializeConfiguration.
	 */
	private final Map<CardScanner, ScannerConfiguration> configuration = new HashMap<>();

	public FakeClientGateway(TimeSource timeSource, long scanTimeInMillis, int accessPoints) {
		this.scanTimeInMillis = scanTimeInMillis;
		this.timeSource = timeSource;
		this.accessPoints = accessPoints;
		Driver driver = new Driver(DRIVER_DATE, DRIVER_FILES, DRIVER_PROVIDER, DRIVER_VERSION);
		// The unit reports only bands A, B and G, although generated access points can be on band
		// N.
		this.scanningUnit = new DefaultScanningUnit(driver,
				DEVICE_NAME, new MACAddress(0x00336f7L),
				WlanBand.setFrom(WlanBand.A, WlanBand.B, WlanBand.G),
				new DeviceIdentification(VENDOR, DEVICE_CHIPSET_INFORMATION, DEVICE_HARDWARE));
		scanningUnits.add(scanningUnit);
	}

	/**
	 * Builds the first scan. Example: scanTimeInMillis 1000 with 4 access points gives 1000 / 5 =
	 * 200 ms per sleep; one sleep before the loop plus one after each access point makes 5 × 200 =
	 * 1000 ms. With 0 access points the whole time is slept once and the scan has no measurements.
	 */
	private Scanning createInitialScanning(ScanningUnit unit) {
		ScanningBuilder scanningBuilder = new ScanningBuilder();
		scanningBuilder.begin(timeSource.now(), unit);
		long measurementTime = this.scanTimeInMillis / (accessPoints + 1);
		this.sleepMeasurementTime(measurementTime);
		for (int i = 0; i < this.accessPoints; i++) {
			AccessPointMeasurementBuilder apmb = new AccessPointMeasurementBuilder();
			// A randomly drawn OUI fills the upper 24 bits and the loop index fills the low bits,
			// so MACs in one scan differ even when the same OUI is drawn twice.
			MACAddress macAddress = new MACAddress(i + createOui());
			apmb.setMac(macAddress);
			applyNetworkAndSecurity(apmb, macAddress);
			StationMeasurement sm;
			// Indices 0, 3, 6, … become N-band access points. For example, i = 3 uses channel 3 %
			// 5 + 2 = 5, extended above, and gets HT capabilities, a rate set and three MIMO
			// chains.
			if (i % 3 == 0) {
				Channel channel = Channel.fromNumberLegacy(i % 5 + 2);
				apmb.setWlanBand(WlanBand.N);
				apmb.setChannel(channel.extendAbove());
				byte[] encoded = InformationElementEncoder.toBytes(HtCapInformationElementBuilder.htcap()
						.supportedChannelWidth(SupportedChannelWidthSet._20_and_40)
						.sgi20(true)
						.sgi40(true)
						.greenField(true)
						.supportedMcsSet(Numbers.inclusiveRange(0,15))
						.build());
				apmb.setInformationElementBytes(encoded);
				byte[] allRatesBytes = new AllSupportedRatesInformationElementBuilder()
				.add(IEEE80211NonHTRate.R1)
				.add(IEEE80211NonHTRate.R11)
				.add(IEEE80211NonHTRate.R6)
				.add(IEEE80211NonHTRate.R9)
				.add(IEEE80211NonHTRate.R12)
				.add(IEEE80211NonHTRate.R18)
				.add(IEEE80211NonHTRate.R24)
				.add(IEEE80211NonHTRate.R36)
				.add(IEEE80211NonHTRate.R48)
				.add(IEEE80211NonHTRate.R54)
				.addBSSBasicRate(IEEE80211NonHTRate.R1)
				.addBSSBasicRate(IEEE80211NonHTRate.R6)
				.addBSSBasicRate(IEEE80211NonHTRate.R11)
				.addBSSBasicRate(IEEE80211NonHTRate.R18)
				.setBSSMembershipSelector_HT()
				.build();
				apmb.setInformationElementBytes(allRatesBytes);
				List<Power> mimoSignals = Arrays.asList(Power.dBm(-50), Power.dBm(-55), Power.dBm(-60));
				List<Power> mimoNoise = Arrays.asList(UnknownPower.getInstance(), UnknownPower.getInstance(), UnknownPower.getInstance());
				MimoData data = new MimoData(mimoSignals, mimoNoise);
				// The station measurement keeps the base channel, not the extended one set on the
				// builder, with -60 dBm signal and -80 dBm noise.
				sm = new StationMeasurement(timeSource.now(), Power.dBm(-60), Power.dBm(-80), channel, data, new byte[0]);
			} else {
				// All other indices go to band G on channels 1 to 3; for example, i = 4 gives 4 %
				// 3 + 1 = 2.
				Channel channel = Channel.fromNumberLegacy(i % 3 + 1);
				apmb.setChannel(channel);
				apmb.setWlanBand(WlanBand.G);
				sm = new StationMeasurement(timeSource.now(), Power.dBm(-60), Power.dBm(-80), channel);
			}
			Measurement measurement = new DefaultMeasurement(apmb.build(), sm);
			scanningBuilder.measure(measurement);
			sleepMeasurementTime(measurementTime);
		}
		scanningBuilder.end(timeSource.now());
		return scanningBuilder.build();
	}

	/**
	 * An access point whose MAC matches Vendor.CISCO gets the open network "tsunami"; every other
	 * access point shares FAKE_SSID with WEP.
	 */
	private void applyNetworkAndSecurity(AccessPointMeasurementBuilder apmb, MACAddress macAddress) {
		boolean open = macAddress.matches(Vendor.CISCO);
		if (open) {
			apmb.setNetwork(Network.parse("tsunami"));
			apmb.setSecurity(Security.NONE);
		} else {
			apmb.setNetwork(Network.parse(FAKE_SSID));
			apmb.setSecurity(Security.WEP);
		}
	}

	/**
	 * Draws one list entry uniformly and shifts it left by 24 bits, leaving the low 24 bits zero
	 * for the caller to fill.
	 */
	private long createOui() {
		int randomIndex = RANDOM.nextInt(OUI_LONGS.size());
		return OUI_LONGS.get(randomIndex) << 24;
	}

	/**
	 * Builds a follow-up scan from the previous one: the same access points in the same order,
	 * with new station measurements from create. It uses the same sleep pattern as the first scan,
	 * so both take about the same time.
	 */
	private Scanning createScanning(Scanning scanning, ScanningUnit unit) {
		TimePoint begin = this.timeSource.now();
		long measurementTime = this.scanTimeInMillis / (this.accessPoints + 1);
		this.sleepMeasurementTime(measurementTime);
		List<Measurement> measurements = new ArrayList<Measurement>();
		for (Measurement m : Elements.of(scanning.measurements())) {
			measurements.add(new DefaultMeasurement(m.getAccessPointMeasurement(), this.create(m.getStationMeasurement())));
			this.sleepMeasurementTime(measurementTime);
		}
		TimePoint end = this.timeSource.now();
		return new Scanning(TimeInterval.closed(begin, end), measurements.iterator(), unit);
	}

	/**
	 * Adds a uniform offset in [-2.5, 2.5) dB to the old signal and clamps the result to [-80,
	 * -20] dBm; for example, -79 with offset -2.5 gives -81.5, which is raised to -80. Noise and
	 * channel are copied unchanged. A measurement with MIMO data gets three chains at s - 5, s + 5
	 * and s - 5 dBm. Because each scan starts from the last, the signal drifts within those bounds
	 * over time.
	 */
	private StationMeasurement create(StationMeasurement other) {
		StationMeasurement res;
		if (!NullMimoData.getInstance().equals(other.getMimoData())) {
			double signalStrengthInDbm = other.getSignalStrength().dBmValue() + 5 * Math.random() - 2.5;
			signalStrengthInDbm = Math.min(-20.0, signalStrengthInDbm);
			signalStrengthInDbm = Math.max(-80.0, signalStrengthInDbm);
			List<Power> mimoSignals = Arrays.asList(Power.dBm(signalStrengthInDbm - 5), Power.dBm(signalStrengthInDbm + 5), Power.dBm(signalStrengthInDbm - 5));
			List<Power> mimoNoise = Arrays.asList(UnknownPower.getInstance(), UnknownPower.getInstance(), UnknownPower.getInstance());
			MimoData data = new MimoData(mimoSignals, mimoNoise);
			res = new StationMeasurement(timeSource.now(), Power.dBm(signalStrengthInDbm), other.getNoise(), other.getChannel(), data, new byte[0]);
		} else {
			double signalStrengthInDbm = other.getSignalStrength().dBmValue() + 5 * Math.random() - 2.5;
			signalStrengthInDbm = Math.min(-20.0, signalStrengthInDbm);
			signalStrengthInDbm = Math.max(-80.0, signalStrengthInDbm);
			res = new StationMeasurement(timeSource.now(), Power.dBm(signalStrengthInDbm), other.getNoise(), other.getChannel());
		}
		return res;
	}

	private void sleepMeasurementTime(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Ignore
		}
	}

	/**
	 * The first call builds the initial scan; each later call derives from the stored result. The
	 * scanner only supplies the unit that is recorded in the result.
	 */
	@Override
	public Scanning scan(CardScanner scanner) {
		if (this.previous == null) {
			this.previous = createInitialScanning(scanner.getScanningUnit());
		} else {
			this.previous = createScanning(this.previous, scanner.getScanningUnit());
		}
		return this.previous;
	}

	@Override
	public void addScannerEventListener(UpdateListener listener) {
		deviceUpdateSupport.addUpdateListener(listener);
	}

	@Override
	public void removeScannerEventListener(UpdateListener listener) {
		deviceUpdateSupport.removeUpdateListener(listener);
	}

	/**
	 * Creates new CardScanner objects on every call, indexed from 0 in list order, with
	 * ChipSet.UNKNOWN and default capabilities.
	 */
	@Override
	public List<CardScanner> getScanningInterfaceList() {
		List<CardScanner> result = new ArrayList<>();
		int idx = 0;
		for (ScanningUnit unit : scanningUnits) {
			result.add(new CardScanner(unit, idx++, this, ChipSet.UNKNOWN, new JniCardCapabilitiesV2()));
		}

		return result;
	}

	/**
	 * Fixed at 1, matching the single unit the constructor adds.
	 */
	@Override
	public int getNumberOfScanningUnits() {
		return 1;
	}

	@Override
	public boolean isConnected(CardScanner scanner) {
		return true;
	}

	/**
	 * The new entry is put in the map before it is filled; since it is the same object, the stored
	 * entry still ends up with the defaults: channels unset, a wait time of 105, the default
	 * regulatory domain, survey mode and active probing.
	 */
	private ScannerConfiguration getOrInitializeConfiguration(CardScanner cardScanner) {
		ScannerConfiguration config = this.configuration.get(cardScanner);
		if (config == null) {
			config = new ScannerConfiguration();
			configuration.put(cardScanner, config);
			config.unsetChannels();
			config.setChannelWaitTime(105);
			config.setRegulatoryDomain(RegulatoryDomain.defaultDomain());
			config.setSurveyMode(WlanScannerMode.SURVEY_MODE);
			config.setScanMode(WlanScannerProbeMode.ACTIVE);
		}
		return config;
	}

	/**
	 * Merges settings: only fields marked as set in the incoming configuration overwrite the
	 * stored ones, so an unset field keeps its earlier or default value. A scanner seen for the
	 * first time gets the defaults first.
	 */
	@Override
	public void setScannerConfiguration(Map<CardScanner, ScannerConfiguration> configurationMap) {
		for (CardScanner scanner : configurationMap.keySet()) {
			ScannerConfiguration scannerConfig = configurationMap.get(scanner);

			ScannerConfiguration configuration = getOrInitializeConfiguration(scanner);
			if (scannerConfig.isChannelsSet()) {
				configuration.setChannels(scannerConfig.getChannels());
			}
			if (scannerConfig.isChannelWaitTimeSet()) {
				configuration.setChannelWaitTime(scannerConfig.getChannelWaitTime());
			}

			if (scannerConfig.isRegulatoryDomainSet()) {
				configuration.setRegulatoryDomain(scannerConfig.getRegulatoryDomain());
			}

			if (scannerConfig.isScanModeSet()) {
				configuration.setScanMode(scannerConfig.getScanMode());
			}

			if (scannerConfig.isSurveyModeSet()) {
				configuration.setSurveyMode(scannerConfig.getSurveyMode());
			}
		}
	}

	/**
	 * Returns a new object filled field by field from the stored one, copying each set or unset
	 * flag, so setting fields on the result leaves the stored entry unchanged. Reading also
	 * creates the default entry if none exists.
	 */
	@Override
	public ScannerConfiguration getScannerConfiguration(CardScanner cardScanner) {
		ScannerConfiguration result = new ScannerConfiguration();
		ScannerConfiguration backingConfiguration = getOrInitializeConfiguration(cardScanner);

		if (backingConfiguration.isChannelsSet()) {
			result.setChannels(backingConfiguration.getChannels());
		} else {
			result.unsetChannels();
		}

		if (backingConfiguration.isChannelWaitTimeSet()) {
			result.setChannelWaitTime(backingConfiguration.getChannelWaitTime());
		} else {
			result.unsetChannelWaitTime();
		}

		if (backingConfiguration.isRegulatoryDomainSet()) {
			result.setRegulatoryDomain(backingConfiguration.getRegulatoryDomain());
		} else {
			result.unsetRegulatoryDomain();
		}

		if (backingConfiguration.isScanModeSet()) {
			result.setScanMode(backingConfiguration.getScanMode());
		} else {
			result.unsetScanMode();
		}

		if (backingConfiguration.isSurveyModeSet()) {
			result.setSurveyMode(backingConfiguration.getSurveyMode());
		} else {
			result.unsetSurveyMode();
		}
		return result;
	}

}
