/*
 * Adapts a native WlanScanner to ClientGateway: driver handles become CardScanner objects, a
 * blocking scan becomes a Scanning, and per-handle configuration is written and read back until it
 * sticks. Hardware-change callbacks pass through one shared executor thread; device add/remove
 * events reach UpdateListeners on the JavaFX thread, and rollback and restart events raise one
 * notification each. Handles are re-read from the driver on each listing, configuration call or
 * connectivity check rather than cached.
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
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningBuilder;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultClientGateway extends AbstractClientGateway {

    /**
     * Static, so every gateway instance shares this one thread and hardware-change callbacks are
     * handled one at a time in arrival order.
     */
    static final ScheduledExecutorService hardwareChangeExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            return new Thread(r, "HardwareChangeExecutor");
        }
    });

    /**
     * Fraction of the 64 x 64 result array above which scan logs a fill-level warning; see
     * createBufferFullWarning.
     */
    private static final double BUFFER_WARNING_LIMIT = 0.85;

    private static final int CONFIG_RETRY_COUNT = 5;
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultClientGateway.class);

    private final TimeSource timeSource;
    /**
     * CopyOnWriteArrayList lets add and remove run on any thread while fireDeviceStateUpdated
     * iterates a snapshot; a listener added twice is notified twice.
     */
    private final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Each flag limits its notification to once per gateway instance; via the listener they are
     * read and set only on the executor thread, before the UI work is scheduled, so a repeat
     * callback is suppressed at once.
     */
    private boolean driverUpdateNotificationSent = false;
    private boolean restartNotificationSent = false;
    private final WlanScanner scanner;
    private final Optional<EssNotificationService> essNotificationService;

    public DefaultClientGateway(TimeSource timeSource, WlanScanner scanner, Optional<EssNotificationService> essNotificationService) {
        this.timeSource = timeSource;
        this.scanner = scanner;
        this.essNotificationService = essNotificationService;

        // Registering here lets callbacks arrive as soon as construction ends, after the fields
        // above are already assigned.
        this.scanner.setListener(createHwChangeListener());
    }

    private HardwareChangeListener createHwChangeListener() {
        return new HardwareChangeListener() {
            @Override
            public void hardwareChanged(final int reasonCode) {
                // The caller's thread waits on the latch until the executor thread has finished
                // handling this reason code, so the callback does not return before the event is
                // processed.
                CountDownLatch latch = new CountDownLatch(1);
                hardwareChangeExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleHwChangeSafe(reasonCode);
                        } finally {
                            latch.countDown();
                        }
                    }});
                try {
                    latch.await();
                } catch (InterruptedException e) {
                }
            }
        };
    }

    /**
     * Codes 3 and 4 only schedule a listener refresh on the JavaFX thread; 5 and 6 post one
     * notification if a service was supplied, and later repeats are only logged. Other codes are
     * logged and ignored.
     */
    void handleHwChangeSafe(int reasonCode) {
        switch (reasonCode) {
        case 3:
            LOGGER.info("Callbackreason DEVICEADDED");
            JavaFXUtil.runLaterInJfxThread(this::fireDeviceStateUpdated);
            break;
        case 4:
            LOGGER.info("Callbackreason DEVICEREMOVED");
            JavaFXUtil.runLaterInJfxThread(this::fireDeviceStateUpdated);
            break;
        case 5:
            LOGGER.info("Callbackreason REALTEK_DRIVER_ROLLBACK: A realtek driver is being rolled back to a supported version.");
            if (essNotificationService.isPresent() && !driverUpdateNotificationSent) {
                driverUpdateNotificationSent = true;
                JavaFXUtil.runLaterInJfxThread(() -> {
                    EssNotificationService ns = essNotificationService.get();
                    ns.addNotification(new EssNotificationBuilder(Messages.getString("EssNotifications.DriverUpdateTitle"), Messages.getString("EssNotifications.DriverUpdateMessage")).setNotificationType(NotificationType.INFO).createEssNotification());
                });
            }
            break;
        case 6:
            LOGGER.info("Callbackreason COMPUTER_RESTART");
            if (essNotificationService.isPresent() && !restartNotificationSent) {
                restartNotificationSent = true;
                JavaFXUtil.runLaterInJfxThread(() -> {
                    EssNotificationService ns = essNotificationService.get();
                    ns.addNotification(new EssNotificationBuilder(Messages.getString("EssNotifications.RestartRequiredTitle"), Messages.getString("EssNotifications.RestartRequiredMessage")).setNotificationType(NotificationType.WARNING).createEssNotification());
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

        List<Long> result = new ArrayList<Long>();

        JniCardHandles driverCardHandles = scanner.getSScanningUnitHandles();

        // Only the first NumberOfHandles slots are read; a zero handle marks an empty slot and is
        // skipped, so the list can be shorter than NumberOfHandles.
        for (int i = 0; i < driverCardHandles.NumberOfHandles; i++) {
            long cardHandle = driverCardHandles.Handles[i];
            if (cardHandle != 0) {
                result.add(cardHandle);
            }
        }

        return result;
    }

    @Override
    protected CardScanner getScanner(long handle) {

        // The channel list is assembled here instead of taken from the driver, and the HashSet
        // removes any channel appearing in more than one set.
        JniCardInformationV2 scanningUnitInformation = scanner.getScanningUnitInformation(handle);
        JniCardCapabilitiesV2 scanningUnitCapabilities = scanner.getScanningUnitCapabilities(handle);
        Set<Channel> channels = new HashSet<>();
        channels.addAll(ChannelSet.ISM.asCollection());
        channels.add(Channel.fromNumber(FrequencyBand.FIVE, 36));
        channels.add(Channel.fromNumber(FrequencyBand.FIVE, 40));
        channels.add(Channel.fromNumber(FrequencyBand.FIVE, 44));
        channels.add(Channel.fromNumber(FrequencyBand.FIVE, 48));
        channels.addAll(ChannelSet.UNII_2.asCollection());
        channels.addAll(ChannelSet.UNII_2E.asCollection());
        // Only a Realtek chipset gets UNII_2E_144; other chipsets keep the same list without it.
        if (ChipSet.REALTEK.equals(scanningUnitInformation.getChipSet())) {
            channels.addAll(ChannelSet.UNII_2E_144.asCollection());
        }
        channels.addAll(ChannelSet.UNII_3.asCollection());

        // replace the supported channels reported by the driver with a fixed set
        scanningUnitCapabilities.setSupportedChannels(new ChannelSet(channels));

        ChipSet chipSet = getChipset(handle);
        ScanningUnit scanningUnit = new ScanningUnitMapper(scanningUnitInformation, scanningUnitCapabilities, chipSet).map();
        return new CardScanner(scanningUnit, handle, this, chipSet, scanningUnitCapabilities);

    }

    @Override
    protected ChipSet getChipset(long handle) {
        return scanner.getScanningUnitInformation(handle).getChipSet();
    }

    @Override
    public boolean isConnected(CardScanner cardScanner) {
        // Connectivity is probed by asking the driver for the handle's information: an
        // EkaApiException means disconnected, any other exception propagates.
        try {
            scanner.getScanningUnitInformation(cardScanner.getHandle());
        } catch (EkaApiException e) {
            return false;
        }
        return true;
    }

    @Override
    public int getNumberOfScanningUnits() {
        // Returns the raw count, including zero handles that getScanningUnitHandles drops, so it
        // can exceed the size of getScanningInterfaceList.
        return scanner.getSScanningUnitHandles().NumberOfHandles;
    }

    @Override
    public Scanning scan(CardScanner cardScanner) throws ScanFailedException {
        ScanningBuilder scanningBuilder = new ScanningBuilder();

        // Time points bracket the blocking native scan; if the clock moved backwards the scan is
        // rejected, since measurement times are computed relative to start.
        TimePoint start = timeSource.now();
        int scanResult = scanner.scan(cardScanner.getHandle());
        TimePoint end = timeSource.now();

        if (start.isAfter(end)) {
            debugLog("Start time ({0}) after end time ({1})", start, end);
            throw new ScanFailedException("Start time after end time.");
        }

        scanningBuilder.begin(start, cardScanner.getScanningUnit());
        // Zero means success; any other value is logged with the current time and becomes a
        // ScanFailedException without building a Scanning.
        if (scanResult == 0) {
            debugLog("scanner.getNumberOfResults(): {0}", scanner.getNumberOfResults(cardScanner.getHandle()));
            // The scan result array holds 64 x 64 results.
            String bufferWarning = createBufferFullWarning(scanner.getNumberOfResults(cardScanner.getHandle()), 64 * 64, BUFFER_WARNING_LIMIT);
            if (!bufferWarning.isEmpty()) {
                LOGGER.warn(bufferWarning);
            }
            for (int currentResult = 0; currentResult < scanner.getNumberOfResults(cardScanner.getHandle()); currentResult++) {
                JniScanResult scanResult2 = scanner.getScanResults(cardScanner.getHandle(), currentResult);
                long timeStampUnixMilliseconds = scanResult2.TimeStamp;

                // Negative timestamps are replaced with zero.
                if (timeStampUnixMilliseconds < 0) {
                    timeStampUnixMilliseconds = 0;
                }

                // The native timestamp is applied as a millisecond offset from start: 250 gives
                // start + 250 ms, and a negative value, clamped above, places the measurement at
                // start itself.
                TimePoint measurementTime = start.plus(Duration.milliseconds(timeStampUnixMilliseconds));

                Measurement measurement = new ScanResultMapper(scanResult2).createMeasurement(start);

                // Rejected measurements are dropped silently, yet the Scanning is still ended and
                // built even if every result was filtered out.
                if (allow(measurement)) {
                    scanningBuilder.measureAtTime(measurement, measurementTime);
                }
            }

            scanningBuilder.end(end);
            return scanningBuilder.build();
        } else {
            debugLog("Scan failed at {0}, scanner.scan() returnvalue: {1}", timeSource.now(), scanResult);
            throw new ScanFailedException();
        }

    }

    /**
     * Returns an empty string when no warning is needed. With bufferSize 4096 and warningLimit
     * 0.85: 4096 results gives the full message; 3482 gives 3482 / 4096 = 0.8501 > 0.85 and
     * reports over 85% full; 3481 gives 0.8499 and no warning.
     */
    public static String createBufferFullWarning(int numberOfResults, double bufferSize, double warningLimit) {
        String warning = "";
        if (numberOfResults == bufferSize) {
            warning = String.format("Scan result array is full (%s results)", numberOfResults);
        } else {
            double spaceUsed = numberOfResults / bufferSize;
            if (spaceUsed > warningLimit) {
                warning = String.format("Scan result array is over %.0f%% full (%s items take %.0f%% space)", 100 * warningLimit, numberOfResults, 100 * spaceUsed);
            }
        }
        return warning;
    }

    private boolean allow(Measurement measurement) {
        return allowBySignalValue(measurement) && allowByNoiseValue(measurement);
    }

    /**
     * Unknown noise is accepted; known noise of 0 dBm or higher is rejected with a warning, e.g.
     * -95 dBm passes and 0 dBm does not.
     */
    private boolean allowByNoiseValue(Measurement measurement) {
        boolean allow;
        // if noise level is unknown
        if (!measurement.getStationMeasurement().getNoise().isKnown()) {
            allow = true;
        } else if (measurement.getStationMeasurement().getNoise().dBmValue() >= 0) {
            allow = false;
            LOGGER.warn("skipping measurement with positive noise value: " + measurement);
        } else {
            allow = true;
        }

        return allow;
    }

    private boolean allowBySignalValue(Measurement measurement) {
        boolean allow;
        // Unlike the noise check there is no isKnown test here; 0 dBm or higher is rejected and
        // only logged at debug level, e.g. -67 dBm is kept.
        if (measurement.getStationMeasurement().getSignalStrength().dBmValue() >= 0) {
            allow = false;
            LOGGER.debug("skipping measurement with positive signal value: " + measurement);
        } else {
            allow = true;
        }
        return allow;
    }

    @Override
    public void addScannerEventListener(UpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeScannerEventListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener's stateUpdated runs in registration order; an exception from one stops the
     * rest.
     */
    void fireDeviceStateUpdated() {
        for (UpdateListener listener : listeners) {
            listener.stateUpdated();
        }
    }

    @Override
    public void setScannerConfiguration(Map<CardScanner, ScannerConfiguration> configurationMap) throws Exception {
        // Configurations for handles the driver no longer reports are dropped first, so an empty
        // map here means nothing to do.
        Map<Long, ScannerConfiguration> configMap = mapConfigurationByHandle(configurationMap);
        if (!configMap.isEmpty()) {
            LOGGER.info("Setting configuration: " + configMap.toString());
            int retryAttempts = 0;
            // Each pass writes the remaining entries, then validateConfiguration removes those
            // read back as applied, so retries resend only failing handles. Up to six writes with
            // 1 s pauses are made; giving up returns normally without throwing.
            while (true) {
                int result = scanner.setConfiguration(configMap);
                validateConfiguration(configMap);
                if (configMap.isEmpty()) {
                    LOGGER.info("Completed setting configuration. Return value: " + result);
                    return;
                } else if (retryAttempts++ < CONFIG_RETRY_COUNT) {
                    LOGGER.warn("Retrying configuration change after a short delay.");
                    Thread.sleep(1000);
                } else {
                    LOGGER.warn("New configuration refuses to save, giving up.");
                    return;
                }
            }
        } else {
            LOGGER.info("No configuration to set");
        }
    }

    private Map<Long, ScannerConfiguration> mapConfigurationByHandle(Map<CardScanner, ScannerConfiguration> configMap) {
        // The caller's ScannerConfiguration instances are stored as they are after unsetActive, so
        // whatever unsetActive changes is visible through the caller's map.
        Set<Long> currentHandles = new HashSet<>(getScanningUnitHandles());
        Map<Long, ScannerConfiguration> configuration = new HashMap<>();
        for (CardScanner cardScanner : configMap.keySet()) {
            if (currentHandles.contains(cardScanner.getHandle())) {
                configMap.get(cardScanner).unsetActive();
                configuration.put(cardScanner.getHandle(), configMap.get(cardScanner));
            } else {
                LOGGER.warn("Preventing configuration change for disconnected adapter " + cardScanner.getHandle() +
                        ": " + configMap.get(cardScanner).toString());
            }
        }
        return configuration;
    }

    /**
     * Reads the live configuration into fresh objects, one per handle, and removes from configMap,
     * in place, each handle whose read-back has no defined value differing from the expected one.
     */
    private void validateConfiguration(Map<Long, ScannerConfiguration> configMap) {
        Map<Long, ScannerConfiguration> configuration = new HashMap<>();
        for (Long handle : configMap.keySet()) {
            configuration.put(handle, new ScannerConfiguration());
        }
        scanner.getConfiguration(configuration);
        for (Iterator<Long> iterator = configMap.keySet().iterator(); iterator.hasNext();) {
            Long handle = iterator.next();
            ScannerConfiguration expected = configMap.get(handle);
            ScannerConfiguration actual = configuration.get(handle);
            // A handle stays for retry only when this returns true; otherwise the iterator removes
            // it, which allows deletion while iterating keySet.
            if (actual.hasDefinedValuesThatDiffer(expected, true)) {
                LOGGER.warn("Failed to apply configuration for " + handle + ". Tried to apply "
                        + expected.toString() + ", but config is: " + actual.toString());
            } else {
                iterator.remove();
            }
        }
    }

    @Override
    public ScannerConfiguration getScannerConfiguration(CardScanner adapter) {
        // For a disconnected adapter the driver is not queried and an unfilled default
        // ScannerConfiguration is returned rather than null.
        Set<Long> currentHandles = new HashSet<>(getScanningUnitHandles());
        Map<Long, ScannerConfiguration> configuration = new HashMap<>();
        ScannerConfiguration config = new ScannerConfiguration();
        if (currentHandles.contains(adapter.getHandle())) {
            configuration.put(adapter.getHandle(), config);
        } else {
            LOGGER.debug("Preventing configuration fetch from disconnected adapter " + adapter.getHandle() + ".");
        }
        if (!configuration.isEmpty()) {
            scanner.getConfiguration(configuration);
        }
        return config;
    }

    /**
     * MessageFormat uses {0}-style placeholders, and the string is built before the logger checks
     * whether debug is enabled.
     */
    private void debugLog(String message, Object... args) {
        LOGGER.debug(format(message, args));
    }

    private String format(String message, Object... args) {
        return MessageFormat.format(message, args);
    }

}
