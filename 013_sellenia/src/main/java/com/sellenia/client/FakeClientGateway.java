/*
 * Simulates a WLAN scanning client without hardware, producing synthetic access point scans and
 * keeping scanner settings in memory. The first scan builds a list of made-up access points with
 * randomly drawn vendor prefixes. Each later scan replays the previous scan's access points with
 * jittered signal strengths, so successive results drift as a bounded random walk. The configured
 * scan time is spread as sleeps between measurements, so a scan takes about that long in real
 * time. Scanner configuration is merged into a per-interface map and read back as fresh objects,
 * while spectrum, BLE and device features report nothing connected.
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
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.MimoData;
import com.sellenia.sitesurvey.model.survey.scanning.NullMimoData;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.wifi.DefaultScanningUnit;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.ie.AllSupportedRatesInformationElementBuilder;
import com.sellenia.wifi.ie.HtCapInformationElement;
import com.sellenia.wifi.ie.HtCapInformationElementBuilder;
import com.sellenia.wifi.ie.MeruInformationElement;
import com.sellenia.wifi.oui.OUIdentifier;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R1;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R11;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R12;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R18;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R24;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R36;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R48;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R54;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R6;
import static com.sellenia.wifi.phy.IEEE80211NonHTRate.R9;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Holds one fixed scanning unit and the last Scanning produced. Both the scan history and the
 * configuration map are shared by every ScanningInterface passed in, since scan() only uses the
 * interface's scanning unit.
 */
public class FakeClientGateway implements ClientGateway {

    private static final String VENDOR = "";
    private static final String FAKE_SSID = "A";
    private static final String DEVICE_CHIPSET_INFORMATION = "None";
    private static final String DEVICE_HARDWARE = "hardware";
    private static final String DEVICE_NAME = "Testing";
    private static final String DRIVER_VERSION = "v0.1";
    private static final String DRIVER_PROVIDER = "Provider";
    private static final String DRIVER_FILES = "Files";
    private static final String DRIVER_DATE = "Date";

    /**
     * Pool of prefixes that createOui picks from uniformly; the chosen value fills the bits above
     * the low 24 of a generated MAC. The static block adds seven entries, so each is drawn with
     * probability 1/7.
     */
    private static final List<Long> OUIS = new ArrayList<>();
    /**
     * Static and unseeded, so all instances share it and generated MACs differ between runs.
     */
    private static final Random RANDOM;
    static {
        OUIS.add(OUIdentifier.LINKSYS[0].getOuiValue());
        OUIS.add(OUIdentifier.BUFFALO[0].getOuiValue());
        OUIS.add(OUIdentifier.APPLE[0].getOuiValue());
        OUIS.add(OUIdentifier.NETGEAR[0].getOuiValue());
        OUIS.add(OUIdentifier.CISCO[0].getOuiValue());
        OUIS.add(MeruInformationElement.MERU_OUI[0].getOuiValue());
        OUIS.add(0xFFFFFFL);
        RANDOM = new Random();
    }
    
    /**
     * Total wall-clock time a scan is meant to take; it is divided into accessPoints + 1 equal
     * pauses.
     */
    private final long scanTimeInMillis;
    private final TimeSource timeSource;
    /**
     * Number of access points the first scan fabricates; later scans keep exactly the set created
     * then.
     */
    private final int accessPoints;
    private final ScanningUnit scanningUnit;

    /**
     * Last Scanning returned by scan(); null until the first call, after which each scan is
     * derived from it.
     */
    private Scanning previous;
    /**
     * Holds only the unit built in the constructor; getScanningInterfaceList wraps each entry in a
     * ScanningInterface.
     */
    private List<ScanningUnit> scanningUnits;
    
    private final UpdateSupport deviceUpdateSupport = new UpdateSupport();
    /**
     * Stored settings per interface, filled lazily by getOrInitializeConfiguration.
     */
    private final Map<ScanningInterface, ScannerConfiguration> configuration = new HashMap<>();
    /**
     * Starts true and is not changed anywhere in this class, so observers see initial device
     * detection as already finished.
     */
    private final BooleanProperty initialScanDevicesDetected = new SimpleBooleanProperty(true);
    private final ReadOnlyBooleanProperty initialScanDevicesDetectedReadOnly = BooleanProperty.readOnlyBooleanProperty(initialScanDevicesDetected);

    public FakeClientGateway(
            TimeSource ts
            ) {
        // Defaults to 10 ms and 10 access points; 10 / (10 + 1) is 0 in integer division, so scans
        // from this constructor do not pause.
        this(ts, 10, 10);
    }

    public FakeClientGateway(
            TimeSource ts,
            long timeUsed,
            int accessPoints
            ) {
        scanningUnits = new ArrayList<>();
        this.scanTimeInMillis = timeUsed;
        timeSource = ts;
        this.accessPoints = accessPoints;

        // Driver, name, MAC and identification are all constants, so every instance reports an
        // identical scanning unit.
        Driver driver = new Driver(DRIVER_DATE, DRIVER_FILES, DRIVER_PROVIDER, DRIVER_VERSION);
        scanningUnit = new DefaultScanningUnit(
                driver, 
                DEVICE_NAME, 
                new MACAddress(0x000336F7L), 
                WlanBand.setFrom(WlanBand.A, WlanBand.B, WlanBand.G),
                new DeviceIdentification(VENDOR, DEVICE_CHIPSET_INFORMATION, DEVICE_HARDWARE));
        scanningUnits.add(scanningUnit);
    }

    /**
     * Builds the first scan with one measurement per access point, pausing once before the loop
     * and once after each measurement. Example: 1000 ms and 9 access points give 1000 / 10 = 100
     * ms per pause, ten pauses, about 1000 ms in all.
     */
    private Scanning createInitialScanning(ScanningUnit scanningUnit) {
        ScanningBuilder builder = new ScanningBuilder();
        builder.begin(timeSource.now(), scanningUnit);

        // An accessPoints of -1 makes the divisor zero and throws ArithmeticException; a negative
        // quotient makes Thread.sleep throw IllegalArgumentException.
        long smt = scanTimeInMillis / (accessPoints + 1);

        sleepMeasurementTime(smt);

        AccessPointMeasurementBuilder apmb = new AccessPointMeasurementBuilder();
        for (int i = 0; i < accessPoints; i++) {
            apmb.reset();
            long oui = createOui();
            // Adding the index to a prefix already shifted left by 24 keeps the MACs distinct
            // within one scan while the index stays below 2^24.
            MACAddress mac = new MACAddress(i + oui);
            apmb.setMac(mac);
            // The network and security chosen depend on the prefix just drawn.
            applyNetworkAndSecurity(apmb, mac);

            StationMeasurement sm;
            // Every third access point (indices 0, 3, 6, 9, ...) gets 802.11n data: HT elements
            // and three-chain MIMO values. Its base channel is 2 + (i % 5), so indices 0, 3, 6 and
            // 9 get channels 2, 5, 3 and 6.
            if (i % 3 == 0) {
                Channel epsiId = Channel.fromNumber(2 + (i % 5));
                apmb.setWlanBand(WlanBand.N);
                apmb.setChannel(epsiId.extendAbove());

                // Advertises 20/40 MHz width, short guard interval at both widths, greenfield and
                // MCS 0 through 15.
                HtCapInformationElement ht = HtCapInformationElementBuilder.htcap()
                        .supportedChannelWidth(HtCapInformationElement.SupportedChannelWidthSet._20_and_40)
                        .sgi20(true)
                        .sgi40(true)
                        .greenField(true)
                        .supportedMcsSet(Numbers.inclusiveRange(0, 15))
                        .build();
                apmb.setInformationElementBytes(ht.toBytes());

                // Ten supported rates, four of them flagged as basic, plus the HT membership
                // selector.
                AllSupportedRatesInformationElementBuilder srieb = new AllSupportedRatesInformationElementBuilder()
                        .add(R1).add(R11).add(R6).add(R9).add(R12).add(R18).add(R24)
                        .add(R36).add(R48).add(R54)
                        .addBSSBasicRate(R1).addBSSBasicRate(R6).addBSSBasicRate(R11)
                        .addBSSBasicRate(R18)
                        .setBSSMembershipSelector_HT();
                apmb.setInformationElementBytes(srieb.build());

                // Three per-chain signal values in dBm, with UnknownPower for each chain in the
                // second list.
                MimoData mimoPower = new MimoData(
                        Arrays.asList(Power.dBm(-50), Power.dBm(-55), Power.dBm(-60)),
                        Arrays.asList(UnknownPower.getInstance(), UnknownPower.getInstance(), UnknownPower.getInstance())
                );
                // Signal -60 dBm and noise -80 dBm, with the MIMO data above and an empty byte
                // array.
                sm = new StationMeasurement(
                        timeSource.now(), 
                        Power.dBm(-60), 
                        Power.dBm(-80), 
                        epsiId, 
                        mimoPower,
                        new byte[]{}
                );
            } else {
                // In this branch i % 3 is 1 or 2, so these access points land only on channel 2 or
                // 3.
                Channel fixedChannel = Channel.fromNumber(1 + (i % 3));
                apmb.setChannel(fixedChannel);
                apmb.setWlanBand(WlanBand.G);
                // Built without MIMO data; create() later branches on whether a measurement's MIMO
                // data equals the NullMimoData instance.
                sm = new StationMeasurement(
                        timeSource.now(), 
                        Power.dBm(-60), 
                        Power.dBm(-80), 
                        fixedChannel);
            }
            AccessPointMeasurement bp = apmb.build();
            DefaultMeasurement pm = new DefaultMeasurement(bp, sm);
            builder.measure(pm);
            // Pause after each measurement, so the scan's duration grows with the number of access
            // points.
            sleepMeasurementTime(smt);
        }
        // The end time is read after the last pause, so the scan interval covers all sleeps.
        builder.end(timeSource.now());
        return builder.build();
    }
    
    /**
     * Access points whose prefix matches an OUIdentifier.CISCO entry get network "tsunami" with no
     * security. All others share FAKE_SSID with WEP.
     */
    private void applyNetworkAndSecurity(AccessPointMeasurementBuilder builder, MACAddress mac) {
        if (isCisco(mac)) {
            builder.setNetwork(Network.parse("tsunami"));
            builder.setSecurity(Security.none());
        } else {
            builder.setNetwork(Network.parse(FAKE_SSID));
            builder.setSecurity(Security.wep());
        }
    }
    
    /**
     * Recovers the prefix by shifting out the low 24 bits that carry the index, then compares it
     * with every entry of the table. It returns true when the drawn prefix matches any entry.
     */
    private static boolean isCisco(MACAddress mac) {
        for (OUIdentifier oui : OUIdentifier.CISCO) {
            if (mac.toLong() >> 24 == oui.getOuiValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a pool value already shifted into place: a prefix p becomes p << 24, leaving the low
     * 24 bits zero for the index the caller adds.
     */
    private long createOui() {
        long oui = OUIS.get(RANDOM.nextInt(OUIS.size()));
        return oui << 24;
    }

    /**
     * Reuses each previous AccessPointMeasurement unchanged and only regenerates the station side.
     * MACs, SSIDs, channels and elements therefore stay fixed between scans while the signal
     * drifts. Timing matches the first scan: one pause up front and one per measurement.
     */
    private Scanning createScanning(Scanning previous, ScanningUnit unit) {
        TimePoint start = timeSource.now();
        long smt = scanTimeInMillis / (accessPoints + 1);
        sleepMeasurementTime(smt);
        List<Measurement> list = new ArrayList<>();
        // Iterates the measurements of the scan returned last time, so the jitter compounds: a
        // value can wander step by step until it reaches the clamp bounds.
        for (Measurement pm : Elements.of(previous.measurements())) {
            AccessPointMeasurement bp = pm.getAccessPointMeasurement();
            StationMeasurement fromSM = pm.getStationMeasurement();
            Measurement other = new DefaultMeasurement(bp, create(fromSM));
            list.add(other);
            sleepMeasurementTime(smt);
        }
        TimePoint end = timeSource.now();
        // Closed interval from before the first pause to after the last.
        TimeInterval timeInterval = TimeInterval.closed(start, end);
        return new Scanning(timeInterval, list.iterator(), unit);
    }

    // Jitters the signal strength by up to +/-2.5 dB, kept within [-80, -20] dBm.
    private StationMeasurement create(StationMeasurement fromSM) {
        // Measurements with MIMO data get three new chain values at -5, +5 and -5 dB around the
        // jittered signal. Example: -60 plus a draw of +1.7 gives -58.3 dBm, with chains -63.3,
        // -53.3 and -63.3.
        if (!NullMimoData.getInstance().equals(fromSM.getMimoData())) {
            double min = -80;
            double max = -20;
            // Math.random() lies in [0, 1), so the offset lies in [-2.5, 2.5).
            double value = fromSM.getSignalStrength().dBmValue() + (Math.random() * 5) - 2.5;
            // Example: -79 with an offset of -2.0 gives -81, which is clamped to -80. The chain
            // values are offset after clamping, so they can fall outside the range (here -85).
            double clamped = Math.max(min, Math.min(max, value));
            MimoData mimoPower = new MimoData(
                    Arrays.asList(Power.dBm(clamped - 5), Power.dBm(clamped + 5), Power.dBm(clamped - 5)),
                    Arrays.asList(UnknownPower.getInstance(), UnknownPower.getInstance(), UnknownPower.getInstance())
            );
            // Only the timestamp and signal are new; noise and channel come from the previous
            // measurement.
            StationMeasurement sm = new StationMeasurement(
                    timeSource.now(), 
                    Power.dBm(clamped), 
                    fromSM.getNoise(), 
                    fromSM.getChannel(), 
                    mimoPower,
                    new byte[]{});
            return sm;
        } else {
            // Branch without MIMO data: same jitter and clamp, built with the four-argument
            // constructor.
            double min = -80;
            double max = -20;
            double value = fromSM.getSignalStrength().dBmValue() + (Math.random() * 5) - 2.5;
            double clamped = Math.max(min, Math.min(max, value));
            StationMeasurement sm = new StationMeasurement(
                    timeSource.now(), 
                    Power.dBm(clamped), 
                    fromSM.getNoise(), 
                    fromSM.getChannel());
            return sm; 
        }
    }

    private void sleepMeasurementTime(long smt) {
        try {
            // A zero argument returns at once. An interrupt is swallowed, which ends only this
            // pause early while the scan continues.
            Thread.sleep(smt);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public Scanning scan(ScanningInterface scannerId) {
        // Only the interface's scanning unit is used, and all interfaces share one history, so
        // alternating interfaces still continue the same random walk. The returned object is the
        // stored one, which the next call replaces.
        if (previous == null) {
            previous = createInitialScanning(scannerId.getScanningUnit());
        } else {
            previous = createScanning(previous, scannerId.getScanningUnit());
        }
        return previous;
    }

    @Override
    public void addScannerEventListener(UpdateListener listener) {
        // Listeners are kept in deviceUpdateSupport until removed.
        deviceUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeScannerEventListener(UpdateListener listener) {
        deviceUpdateSupport.removeUpdateListener(listener);
    }

    /**
     * Builds new ScanningInterface objects on each call, indexed by position in scanningUnits,
     * each with an UNKNOWN chipset, default capabilities and this gateway as owner.
     */
    @Override
    public List<ScanningInterface> getScanningInterfaceList() {
        List<ScanningInterface> interfaceList = new ArrayList<>();
        int index = 0;
        for (ScanningUnit su: scanningUnits) {
            interfaceList.add(new ScanningInterface(su, index, this, ChipSet.UNKNOWN, new JniCardCapabilitiesV2()));
            index ++;
        }
        return interfaceList;
    }

    /**
     * Every capability query answers true, so callers may change any setting through
     * setScannerConfiguration.
     */
    @Override
    public boolean isAbleToChangeChannelWaitTime(ScanningInterface si) {
        return true;
    }

    @Override
    public boolean isAbleToChangeChannels(ScanningInterface si) {
        return true;
    }

    @Override
    public boolean isAbleToChangeRegulatoryDomain(ScanningInterface si) {
        return true;
    }

    @Override
    public boolean isAbleToChangeSurveyMode(ScanningInterface si) {
        return true;
    }

    @Override
    public boolean isAbleToChangeScanMode(ScanningInterface si) {
        return true;
    }

    @Override
    public int getNumberOfScanningUnits() {
        // Hard-coded to 1, matching the single unit the constructor adds.
        return 1;
    }

    @Override
    public boolean isConnected(ScanningInterface si) {
        return true;
    }

    /**
     * On first access, creates and stores defaults: channels unset, wait time 105, default
     * regulatory domain, survey mode and active probing. The object is put into the map before its
     * fields are set, and the map holds that same reference.
     */
    private ScannerConfiguration getOrInitializeConfiguration(ScanningInterface scanningInterface) {
        ScannerConfiguration scannerConfiguration = configuration.get(scanningInterface);
        if (scannerConfiguration == null) {
            scannerConfiguration = new ScannerConfiguration();
            configuration.put(scanningInterface, scannerConfiguration);
            scannerConfiguration.unsetChannels();
            scannerConfiguration.setChannelWaitTime(105);
            scannerConfiguration.setRegulatoryDomain(RegulatoryDomain.defaultDomain());
            scannerConfiguration.setSurveyMode(WlanScannerMode.SURVEY_MODE);
            scannerConfiguration.setScanMode(WlanScannerProbeMode.ACTIVE);
        }
        return scannerConfiguration;
    }
    
    /**
     * Merges settings: only fields marked as set in the incoming configuration overwrite the
     * stored ones, and unset fields keep their previous or default value. Example: an input
     * carrying only a wait time of 200 leaves channels, domain and modes as they were. Interfaces
     * not seen before first receive defaults.
     */
    @Override
    public void setScannerConfiguration(Map<ScanningInterface, ScannerConfiguration> map) {
        for (ScanningInterface scanningInterface: map.keySet()) {
            ScannerConfiguration fromScannerConfiguration = map.get(scanningInterface);
            ScannerConfiguration toScannerConfiguration = getOrInitializeConfiguration(scanningInterface);
            if (fromScannerConfiguration.isChannelsSet()) {
                toScannerConfiguration.setChannels(fromScannerConfiguration.getChannels());
            }
            if (fromScannerConfiguration.isChannelWaitTimeSet()) {
                toScannerConfiguration.setChannelWaitTime(fromScannerConfiguration.getChannelWaitTime());
            }
            if (fromScannerConfiguration.isRegulatoryDomainSet()) {
                toScannerConfiguration.setRegulatoryDomain(fromScannerConfiguration.getRegulatoryDomain());
            }
            if (fromScannerConfiguration.isScanModeSet()) {
                toScannerConfiguration.setScanMode(fromScannerConfiguration.getScanMode());
            }
            if (fromScannerConfiguration.isSurveyModeSet()) {
                toScannerConfiguration.setSurveyMode(fromScannerConfiguration.getSurveyMode());
            }
        }
    }

    /**
     * Returns a fresh ScannerConfiguration per interface that mirrors each stored field's set or
     * unset state. Replacing fields on a returned object leaves the stored object untouched.
     * Asking about an interface not seen before stores defaults for it as a side effect.
     */
    @Override
    public Map<ScanningInterface, ScannerConfiguration> getScannerConfiguration(Set<ScanningInterface> scanningInterfaces) {
        Map<ScanningInterface, ScannerConfiguration> map = new HashMap<>();
        for (ScanningInterface scanningInterface: scanningInterfaces) {
            ScannerConfiguration toScannerConfiguration = new ScannerConfiguration();
            ScannerConfiguration fromScannerConfiguration = getOrInitializeConfiguration(scanningInterface);
            if (fromScannerConfiguration.isChannelsSet()) {
                toScannerConfiguration.setChannels(fromScannerConfiguration.getChannels());
            } else {
                toScannerConfiguration.unsetChannels();
            }
            if (fromScannerConfiguration.isChannelWaitTimeSet()) {
                toScannerConfiguration.setChannelWaitTime(fromScannerConfiguration.getChannelWaitTime());
            } else {
                toScannerConfiguration.unsetChannelWaitTime();
            }
            if (fromScannerConfiguration.isRegulatoryDomainSet()) {
                toScannerConfiguration.setRegulatoryDomain(fromScannerConfiguration.getRegulatoryDomain());
            } else {
                toScannerConfiguration.unsetRegulatoryDomain();
            }
            if (fromScannerConfiguration.isScanModeSet()) {
                toScannerConfiguration.setScanMode(fromScannerConfiguration.getScanMode());
            } else {
                toScannerConfiguration.unsetScanMode();
            }
            if (fromScannerConfiguration.isSurveyModeSet()) {
                toScannerConfiguration.setSurveyMode(fromScannerConfiguration.getSurveyMode());
            } else {
                toScannerConfiguration.unsetSurveyMode();
            }
            map.put(scanningInterface, toScannerConfiguration);
        }
        return map;
    }

    @Override
    public ObservableList<SpectrumAnalyzer> connectedSpectrumAnalyzers() {
        // Returns an empty list: no spectrum analyzers, BLE adapters or scan devices are
        // simulated.
        return FXCollections.emptyObservableList();
    }

    @Override
    public void setSpectrumAnalyzerConfiguration(
            Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> spectrumAnalyzerConfiguration) {
    }

    /**
     * One new default SpectrumAnalyzerConfiguration per requested analyzer; an empty set yields an
     * empty map.
     */
    @Override
    public Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> getSpectrumAnalyzerConfiguration(
            Set<SpectrumAnalyzer> spectrumAnalyzers) {
        Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> configuration = new HashMap<>();
        for (SpectrumAnalyzer sa : spectrumAnalyzers) {
            configuration.put(sa, new SpectrumAnalyzerConfiguration());
        }
        return configuration;
    }

    /**
     * Spectrum and BLE listeners are accepted and dropped.
     */
    @Override
    public void addSpectrumListener(SpectrumListener spectrumListener) {
    }

    @Override
    public void removeSpectrumListener(SpectrumListener spectrumListener) {
    }

    @Override
    public void setBleAdapterConfiguration(Map<BleAdapter, BleAdapterConfiguration> configuration) {
    }

    /**
     * One new default BleAdapterConfiguration per requested adapter, in the same way as for
     * spectrum analyzers.
     */
    @Override
    public Map<BleAdapter, BleAdapterConfiguration> getBleAdapterConfiguration(Set<BleAdapter> bleScanners) {
        Map<BleAdapter, BleAdapterConfiguration> configuration = new HashMap<>();
        for (BleAdapter ba : bleScanners) {
            configuration.put(ba, new BleAdapterConfiguration());
        }
        return configuration;
    }

    @Override
    public ObservableList<BleAdapter> connectedBleAdapters() {
        return FXCollections.emptyObservableList();
    }

    @Override
    public void addBleAdapterListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> bleSurveyListener) {
    }

    @Override
    public void removeBleAdapterListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> bleSurveyListener) {
    }

    @Override
    public ObservableList<ScanDevice> connectedScanDevices() {
        return FXCollections.emptyObservableList();
    }

    @Override
    public ReadOnlyBooleanProperty initialScanDevicesDetectedProperty() {
        // Hands out the same read-only view on every call, so bindings track the writable property
        // behind it.
        return initialScanDevicesDetectedReadOnly;
    }

    @Override
    public boolean sendFirmwareUpdate(ScanDevice scanDevice, InputStream inputStream, int contentLength) {
        // Firmware updates and log export report failure, and no remote project storage is
        // offered.
        return false;
    }

    @Override
    public boolean exportLog(ScanDevice scanDevice, Path targetFile) {
        return false;
    }

    @Override
    public Optional<com.sellenia.client.IRemoteProjectStorage> getRemoteProjectStorage() {
        return Optional.empty();
    }
}
