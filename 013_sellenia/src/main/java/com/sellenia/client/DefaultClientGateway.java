/*
 * Adapts a native WLAN scanner to the client gateway. It lists scanning-unit handles and wraps
 * each unit in a ScanningInterface with a fixed channel set. It turns each native scan into a
 * filtered Scanning, and it writes adapter configuration, reading it back to check it and retrying
 * if needed. The scanner's hardware callbacks go through handleHwChangeSafe, which posts listener
 * updates or one-time notifications onto the Swing event thread. Spectrum analyzer, BLE and
 * scan-device operations return empty lists, default configurations or false, or do nothing.
 */
package com.sellenia.client;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.client.callback.listener.HardwareChangeListener;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.client.jni.stucture.JniCardCapabilitiesV2;
import com.sellenia.client.jni.stucture.JniCardHandles;
import com.sellenia.client.jni.stucture.JniCardInformationV2;
import com.sellenia.client.jni.stucture.JniScanResult;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningBuilder;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;

import java.io.InputStream;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class DefaultClientGateway extends AbstractClientGateway {

    /**
     * Single-threaded scheduled executor. Its factory creates threads with plain Thread defaults,
     * setting no name or daemon flag.
     */
    static final ScheduledExecutorService hardwareChangeExecutor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {

                @Override
                public Thread newThread(final Runnable runnable) {
                    return new Thread(runnable);
                }
            });
    /**
     * Fill ratio above which a scan logs a buffer warning. With the capacity of 4096 used in scan,
     * the warning starts at 3482 results, because 0.85 × 4096 = 3481.6.
     */
    private static final double BUFFER_WARNING_LIMIT = 0.85;
    /**
     * Because the check uses retries++ >= 5, setConfiguration is called up to six times, with five
     * one-second sleeps between calls.
     */
    private static final int CONFIG_RETRY_COUNT = 5;
    private static final Logger LOGGER = Logger.getLogger(DefaultClientGateway.class);

    private final TimeSource timeSource;
    private final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Both flags make each notification post at most once per gateway instance. They are set on
     * the callback thread before the post is queued.
     */
    private boolean driverUpdateNotificationSent = false;
    private boolean restartNotificationSent = false;

    private final WlanScanner scanner;
    /**
     * One Runnable is reused for every device-added and device-removed callback; it fires all
     * registered UpdateListeners.
     */
    private final Runnable hardwareChangeCommand;
    /**
     * When empty, reason codes 5 and 6 only log and post no notification.
     */
    private final Optional<EssNotificationService> essNotificationService;

    public DefaultClientGateway(final TimeSource timeSource, final WlanScanner wlanScanner, final Optional<EssNotificationService> essNotificationService) {
        this.timeSource = timeSource;
        this.scanner = wlanScanner;
        this.essNotificationService = essNotificationService;
        hardwareChangeCommand = createDeviceStateUpdateCommand();

        // The listener is registered last, so a callback that arrives at once already finds
        // hardwareChangeCommand assigned.
        scanner.setListener(createHwChangeListener());
    }

    private HardwareChangeListener createHwChangeListener() {
        return new HardwareChangeListener() {

            @Override
            public void hardwareChanged(final int reasonCode) {
                handleHwChangeSafe(reasonCode);
            }

        };
    }

    /**
     * Runs on whatever thread the scanner calls back on, so all listener and notification work is
     * handed to the Swing event thread via invokeLater. Codes 3 and 4 queue the same state-update
     * command. Any code other than 3 to 6 is only logged.
     */
    void handleHwChangeSafe(final int reasonCode) {
        switch (reasonCode) {
            case 3:
                LOGGER.info("Callbackreason DEVICEADDED");
                SwingUtilities.invokeLater(hardwareChangeCommand);
                break;
            case 4:
                LOGGER.info("Callbackreason DEVICEREMOVED");
                SwingUtilities.invokeLater(hardwareChangeCommand);
                break;
            case 5:
                LOGGER.info("Callbackreason REALTEK_DRIVER_ROLLBACK: A realtek driver is being rolled back to a supported version.");
                // The flag is set before posting, so a second rollback callback that arrives
                // before the first post runs still queues nothing.
                if (essNotificationService.isPresent() && !driverUpdateNotificationSent) {
                    driverUpdateNotificationSent = true;
                    SwingUtilities.invokeLater(() -> {
                        essNotificationService.get().addNotification(
                                new EssNotificationBuilder(Messages.getString("EssNotifications.DriverUpdateTitle"),
                                Messages.getString("EssNotifications.DriverUpdateMessage"))
                                .setNotificationType(NotificationType.INFO)
                                .createEssNotification());
                    });
                }
                break;
            case 6:
                LOGGER.info("Callbackreason COMPUTER_RESTART");
                if (essNotificationService.isPresent() && !restartNotificationSent) {
                    restartNotificationSent = true;
                    SwingUtilities.invokeLater(() -> {
                        essNotificationService.get().addNotification(
                                new EssNotificationBuilder(Messages.getString("EssNotifications.RestartRequiredTitle"),
                                Messages.getString("EssNotifications.RestartRequiredMessage"))
                                .setNotificationType(NotificationType.WARNING)
                                .createEssNotification());
                    });
                }
                break;
            default:
                LOGGER.warn("Unknown reasonCode: " + reasonCode);
                break;
        }
    }

    @Override
    protected List<Long> getScanningUnitHandles() {
        // Copies only the first NumberOfHandles entries of the native array and drops zero
        // entries. The list can therefore be shorter than getNumberOfScanningUnits, which returns
        // the raw count.
        List<Long> handles = new ArrayList<>();
        JniCardHandles sScanningUnitHandles = scanner.getSScanningUnitHandles();
        for (int i = 0; i < sScanningUnitHandles.NumberOfHandles; i++) {
            long handle = sScanningUnitHandles.Handles[i];
            if (handle != 0) {
                handles.add(handle);
            }
        }
        return handles;
    }

    @Override
    protected ScanningInterface getScanningInterface(long handle) {

        // Both native structures are fetched before the channel override. The edited capabilities
        // object is passed to the mapper and also kept by the ScanningInterface.
        JniCardInformationV2 scanningUnitInformation = scanner.getScanningUnitInformation(handle);
        JniCardCapabilitiesV2 scanningUnitCapabilities = scanner.getScanningUnitCapabilities(handle);
        // The supported channels are set explicitly, replacing those reported by the driver.
        Set<Channel> channels = new HashSet<>();
        channels.addAll(ChannelSet.ISM.asCollection());
        channels.add(Channel.fromNumber(36));
        channels.add(Channel.fromNumber(40));
        channels.add(Channel.fromNumber(44));
        channels.add(Channel.fromNumber(48));
        channels.addAll(ChannelSet.UNII_2.asCollection());
        channels.addAll(ChannelSet.UNII_2E.asCollection());
        // UNII_2E_144 is added only when the native information reports the REALTEK chipset.
        if (ChipSet.REALTEK.equals(scanningUnitInformation.getChipSet())) {
            channels.addAll(ChannelSet.UNII_2E_144.asCollection());
        }
        channels.addAll(ChannelSet.UNII_3.asCollection());
        scanningUnitCapabilities.setSupportedChannels(new ChannelSet(channels));

        // getChipset queries the scanner's unit information again instead of reusing
        // scanningUnitInformation.
        ChipSet chipset = getChipset(handle);
        ScanningUnit unit = new ScanningUnitMapper(scanningUnitInformation, scanningUnitCapabilities, chipset).map();
        return new ScanningInterface(unit, handle, this, chipset, scanningUnitCapabilities);
    }

    @Override
    public boolean isConnected(ScanningInterface si) {
        // Probes the unit with an information query. Only EkaApiException counts as disconnected;
        // any other exception propagates to the caller.
        try {
            scanner.getScanningUnitInformation(si.getHandle());
            return true;
        } catch (EkaApiException e) {
            return false;
        }
    }

    @Override
    public int getNumberOfScanningUnits() {
        return scanner.getSScanningUnitHandles().NumberOfHandles;
    }

    @Override
    public Scanning scan(ScanningInterface si) throws ScanFailedException {

        // Timestamps taken around the native call bound the whole scan. A backwards clock makes
        // start later than end, and that case is rejected before the builder is started.
        ScanningBuilder builder = new ScanningBuilder();
        TimePoint startTime = timeSource.now();
        int scanResult = scanner.scan(si.getHandle());
        TimePoint endTime = timeSource.now();

        if (startTime.isAfter(endTime)) {
            debugLog("Start time ({0}) after end time ({1})", startTime, endTime);
            throw new ScanFailedException("Start time after end time.");
        }

        builder.begin(startTime, si.getScanningUnit());

        // A return value of 0 means success. Any other value throws ScanFailedException, and the
        // started builder is discarded.
        if (scanResult == 0) {
            debugLog("scanner.getNumberOfResults(): {0}", scanner.getNumberOfResults(si.getHandle()));

            // The capacity is passed as a double, so the fill ratio is computed in floating point
            // rather than by integer division.
            String bufferWarning = createBufferFullWarning(scanner.getNumberOfResults(si.getHandle()), 4096.0, BUFFER_WARNING_LIMIT);
            if (!bufferWarning.isEmpty()) {
                LOGGER.warn(bufferWarning);
            }

            // The result count is requested from the scanner again on every loop test.
            for (int i = 0; i < scanner.getNumberOfResults(si.getHandle()); i++) {
                JniScanResult scanResults = scanner.getScanResults(si.getHandle(), i);

                // TimeStamp is treated as a millisecond offset from startTime. For example, 250
                // gives startTime + 250 ms, and -5 is clamped to startTime itself.
                long timeStamp = scanResults.TimeStamp;
                if (timeStamp < 0) {
                    // Negative timestamps are clamped to zero.
                    timeStamp = 0;
                }
                TimePoint resultTime = startTime.plus(Duration.milliseconds(timeStamp));

                // The mapper receives startTime, while the builder records the per-result
                // resultTime.
                Measurement measurement = new ScanResultMapper(scanResults).createMeasurement(startTime);
                if (allow(measurement)) {
                    builder.measureAtTime(measurement, resultTime);
                }
            }

            builder.end(endTime);
            return builder.build();
        } else {
            debugLog("Scan failed at {0}, scanner.scan() returnvalue: {1}", timeSource.now(), scanResult);
            throw new ScanFailedException();
        }
    }

    /**
     * Returns an empty string when no warning applies. An int equal to the capacity gives the
     * "full" message. Otherwise a ratio above the limit gives the percentage message: 3500 of 4096
     * is 0.854, which prints "over 85% full (3500 items take 85% space)", while 3400 gives 0.83
     * and returns "". Counts above the capacity also warn, for example 5000 prints 122%.
     */
    public static String createBufferFullWarning(int itemCount, double capacity, double warningLimit) {
        if (itemCount == capacity) {
            return String.format("Scan result array is full (%s results)", itemCount);
        } else {
            double fillRatio = itemCount / capacity;
            if (fillRatio > warningLimit) {
                return String.format("Scan result array is over %.0f%% full (%s items take %.0f%% space)", warningLimit * 100, itemCount, fillRatio * 100);
            }
        }
        return "";
    }

    /**
     * The signal check runs first, and && skips the noise check once the signal check rejects a
     * measurement.
     */
    private boolean allow(Measurement measurement) {
        return allowBySignalValue(measurement) && allowByNoiseValue(measurement);
    }

    /**
     * An unknown noise value is accepted. A known value of 0 dBm or more is rejected and logged at
     * warn level.
     */
    private boolean allowByNoiseValue(Measurement measurement) {
        if (!measurement.getStationMeasurement().getNoise().isKnown()) {
            return true;
        }
        if (measurement.getStationMeasurement().getNoise().dBmValue() >= 0) {
            LOGGER.warn("skipping measurement with positive noise value: " + measurement);
            return false;
        }
        return true;
    }

    /**
     * Any signal of 0 dBm or more is rejected, 0 included. Unlike the noise check, this is logged
     * only at debug level.
     */
    private boolean allowBySignalValue(Measurement measurement) {
        if (measurement.getStationMeasurement().getSignalStrength().dBmValue() >= 0) {
            LOGGER.debug("skipping measurement with positive signal value: " + measurement);
            return false;
        }
        return true;
    }

    /**
     * The list is copy-on-write, so listeners can be added or removed while fireDeviceStateUpdated
     * iterates. The same listener added twice is notified twice.
     */
    @Override
    public void addScannerEventListener(UpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeScannerEventListener(UpdateListener listener) {
        // Removes one occurrence only, matching by equals.
        listeners.remove(listener);
    }

    /**
     * Reached through hardwareChangeCommand on the Swing event thread. Each listener's
     * stateUpdated runs in registration order on that thread.
     */
    void fireDeviceStateUpdated() {
        for (UpdateListener listener : listeners) {
            listener.stateUpdated();
        }
    }

    @Override
    public void setScannerConfiguration(Map<ScanningInterface, ScannerConfiguration> configurations) throws Exception {
        // Disconnected adapters are filtered out first. If none remain, the method returns without
        // any native call.
        Map<Long, ScannerConfiguration> handleConfigurations = mapConfigurationByHandle(configurations);
        if (!handleConfigurations.isEmpty()) {
            LOGGER.info("Setting configuration: " + handleConfigurations.toString());
        } else {
            LOGGER.info("No configuration to set");
            return;
        }

        int rc;
        int retries = 0;
        do {
            // validateConfiguration removes the entries that were applied, so each retry resends
            // only the handles whose read-back still differs.
            rc = scanner.setConfiguration(handleConfigurations);
            validateConfiguration(handleConfigurations);
            if (handleConfigurations.isEmpty()) {
                LOGGER.info("Completed setting configuration. Return value: " + rc);
                break;
            }
            if (retries++ >= CONFIG_RETRY_COUNT) {
                LOGGER.warn("New configuration refuses to save, giving up.");
                break;
            } else {
                LOGGER.warn("Retrying configuration change after a short delay.");
                // The sleep blocks the calling thread. An InterruptedException ends the loop and
                // propagates through the throws clause.
                Thread.sleep(1000);
            }
        } while (true);
    }

    /**
     * Calls unsetActive on the caller's ScannerConfiguration objects and puts those same instances
     * into the result. The caller's map values are therefore changed. If two interfaces share a
     * handle, only one of their configurations is kept.
     */
    private Map<Long, ScannerConfiguration> mapConfigurationByHandle(Map<ScanningInterface, ScannerConfiguration> configurations) {
        Set<Long> connectedHandles = new HashSet<>(getScanningUnitHandles());
        Map<Long, ScannerConfiguration> handleConfigurations = new HashMap<>();
        for (ScanningInterface si : configurations.keySet()) {
            if (connectedHandles.contains(si.getHandle())) {
                configurations.get(si).unsetActive();
                handleConfigurations.put(si.getHandle(), configurations.get(si));
            } else {
                LOGGER.warn("Preventing configuration change for disconnected adapter " + si.getHandle() + ": " + configurations.get(si).toString());
            }
        }
        return handleConfigurations;
    }

    /**
     * Reads each handle's actual configuration into a new ScannerConfiguration. Entries that show
     * no differing defined values are removed from the passed map, which the caller relies on to
     * decide whether to retry.
     */
    private void validateConfiguration(Map<Long, ScannerConfiguration> configurations) {
        Map<Long, ScannerConfiguration> actualConfigurations = new HashMap<>();
        for (Long handle : configurations.keySet()) {
            actualConfigurations.put(handle, new ScannerConfiguration());
        }

        scanner.getConfiguration(actualConfigurations);
        // An explicit Iterator is used so entries can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Long> it = configurations.keySet().iterator();
        while (it.hasNext()) {
            Long handle = it.next();
            ScannerConfiguration requested = configurations.get(handle);
            ScannerConfiguration actual = actualConfigurations.get(handle);
            if (actual.hasDefinedValuesThatDiffer(requested, true)) {
                LOGGER.warn("Failed to apply configuration for " + handle + ". Tried to apply " + requested.toString() + ", but config is: " + actual.toString());
            } else {
                it.remove();
            }
        }
    }

    @Override
    public Map<ScanningInterface, ScannerConfiguration> getScannerConfiguration(Set<ScanningInterface> set) {
        Map<ScanningInterface, ScannerConfiguration> configurations = new HashMap<>();
        Set<Long> connectedHandles = new HashSet<>(getScanningUnitHandles());
        Map<Long, ScannerConfiguration> handleConfigurations = new HashMap<>();
        for (ScanningInterface si : set) {
            ScannerConfiguration configuration = new ScannerConfiguration();
            if (connectedHandles.contains(si.getHandle())) {
                // The same object goes into both maps, so values the scanner writes into
                // handleConfigurations appear in the returned map.
                handleConfigurations.put(si.getHandle(), configuration);
            } else {
                LOGGER.debug("Preventing configuration fetch from disconnected adapter " + si.getHandle() + ".");
            }
            configurations.put(si, configuration);
        }
        // The native read is skipped when no requested interface is connected.
        if (!handleConfigurations.isEmpty()) {
            scanner.getConfiguration(handleConfigurations);
        }
        return configurations;
    }

    private Runnable createDeviceStateUpdateCommand() {
        return new Runnable() {

            @Override
            public void run() {
                fireDeviceStateUpdated();
            }
        };
    }

    @Override
    public boolean isAbleToChangeChannels(ScanningInterface si) {
        // These capability flags are read from the scanner on every call, not from the
        // capabilities object held by the ScanningInterface.
        return scanner.getScanningUnitCapabilities(si.getHandle()).canSelectChannels();
    }

    @Override
    public boolean isAbleToChangeChannelWaitTime(ScanningInterface si) {
        return scanner.getScanningUnitCapabilities(si.getHandle()).canChangeScanTime();
    }

    @Override
    public boolean isAbleToChangeRegulatoryDomain(ScanningInterface si) {
        return scanner.getScanningUnitCapabilities(si.getHandle()).canChangeRegulatoryDomain();
    }

    @Override
    public boolean isAbleToChangeSurveyMode(ScanningInterface si) {
        return scanner.getScanningUnitCapabilities(si.getHandle()).canChangeSurveyMode();
    }

    @Override
    public boolean isAbleToChangeScanMode(ScanningInterface si) {
        return scanner.getScanningUnitCapabilities(si.getHandle()).canChangeScanType();
    }

    /**
     * The MessageFormat placeholders such as {0} are filled in before the logger checks its level.
     */
    private void debugLog(String message, Object... args) {
        LOGGER.debug(format(message, args));
    }

    private String format(String pattern, Object... args) {
        return MessageFormat.format(pattern, args);
    }

    @Override
    protected ChipSet getChipset(long handle) {
        return scanner.getScanningUnitInformation(handle).getChipSet();
    }

    @Override
    public ObservableList<SpectrumAnalyzer> connectedSpectrumAnalyzers() {
        return FXCollections.emptyObservableList();
    }

    @Override
    public void setSpectrumAnalyzerConfiguration(Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> configurations) {
    }

    @Override
    public Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> getSpectrumAnalyzerConfiguration(Set<SpectrumAnalyzer> spectrumAnalyzers) {
        final Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> configurations = new HashMap<>();
        for (SpectrumAnalyzer spectrum : spectrumAnalyzers) {
            final SpectrumAnalyzerConfiguration configuration = new SpectrumAnalyzerConfiguration();
            configurations.put(spectrum, configuration);
        }
        return configurations;
    }

    @Override
    public void addSpectrumListener(SpectrumListener listener) {
    }

    @Override
    public void removeSpectrumListener(SpectrumListener listener) {
    }

    @Override
    public void setBleAdapterConfiguration(Map<BleAdapter, BleAdapterConfiguration> configurations) {

    }

    @Override
    public Map<BleAdapter, BleAdapterConfiguration> getBleAdapterConfiguration(Set<BleAdapter> bleAdapters) {
        final Map<BleAdapter, BleAdapterConfiguration> configurations = new HashMap<>();
        for (BleAdapter adapter : bleAdapters) {
            final BleAdapterConfiguration configuration = new BleAdapterConfiguration();
            configurations.put(adapter, configuration);
        }
        return configurations;
    }

    @Override
    public ObservableList<BleAdapter> connectedBleAdapters() {
        // No BLE adapters are reported, and the listener methods below do nothing.
        return FXCollections.emptyObservableList();
    }

    @Override
    public void addBleAdapterListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> toMultiFileExportConverter) {

    }

    @Override
    public void removeBleAdapterListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> toMultiFileExportConverter) {

    }

    @Override
    public ObservableList<ScanDevice> connectedScanDevices() {
        // No scan devices are reported, and both firmware update and log export return false.
        return FXCollections.emptyObservableList();
    }

    @Override
    public boolean sendFirmwareUpdate(final ScanDevice device, final InputStream inputStream, final int length) {
        return false;
    }

    @Override
    public boolean exportLog(final ScanDevice device, final Path pathName) {
        return false;
    }

    @Override
    public Optional<IRemoteProjectStorage> getRemoteProjectStorage() {
        return Optional.empty();
    }
}
