/*
 * Adapts a WlanScanner to the client gateway API, addressing each interface by its index. It
 * enumerates cards, runs scans into Scanning objects, and reads or sets per-interface bands,
 * channels, wait time, mode and regulatory domain. Native hardware callbacks drive a volatile
 * access flag and a HardwareChangeTimer. When the timer fires, a command goes to the executor; it
 * checks that card information can be read and, only then, notifies the registered
 * UpdateListeners. Scans are refused while the flag is cleared, and most setters log a failed
 * native call instead of throwing.
 */
package com.sellenia.client;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.client.callback.listener.HardwareChangeListener;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.client.constants.EkaApiReturnValues;
import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.client.jna.ScannerEkaWlanCardApi;
import com.sellenia.client.jna.stucture.EkaApiScanResult;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.concurrency.SwingInvokeLaterExecutor;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningBuilder;
import com.sellenia.wifi.Card;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.ChannelSet;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class DefaultClientGateway extends AbstractClientGateway {
    private static final int DETECTION_TIMER_DELAY = 2000;

    private static final Logger LOGGER = Logger
            .getLogger(DefaultClientGateway.class);

    private final TimeSource timeSource;

    /**
     * Written from the scanner's hardware callback and read by scan(), hence volatile. It starts
     * true, so scans are allowed before any callback arrives.
     */
    private volatile boolean canAccess = true;

    /**
     * Plain ArrayList with no locking; fireDeviceStateUpdated walks it when the timer command runs
     * through the executor.
     */
    private final List<UpdateListener> listeners = new ArrayList<UpdateListener>();

    private WlanScanner scanner;

    /**
     * Uses the native scanner singleton; the remaining defaults come from the constructors below.
     */
    public DefaultClientGateway(TimeSource timeService) {
        this(timeService, ScannerEkaWlanCardApi.INSTANCE);

    }

    public DefaultClientGateway(TimeSource timeService, WlanScanner scanner) {
        this(timeService, scanner, new SwingInvokeLaterExecutor());
    }

    /**
     * The default timer is a DefaultHardwareChangeTimer built with DETECTION_TIMER_DELAY.
     */
    public DefaultClientGateway(TimeSource timeService, WlanScanner scanner,
            Executor executor) {
        this(timeService, scanner, executor, new DefaultHardwareChangeTimer(
                DETECTION_TIMER_DELAY));
    }

    /**
     * The timer receives its command before the listener that starts the timer is registered on
     * the scanner.
     */
    public DefaultClientGateway(TimeSource timeService, WlanScanner scanner,
            final Executor executor, HardwareChangeTimer timer) {
        this.timeSource = timeService;
        this.scanner = scanner;

        Runnable hardwareChangeCommand = createHardwareChangeCommandWith(
                executor, createDeviceStateUpdateCommand());
        timer.setHardwareChangeCommand(hardwareChangeCommand);
        this.scanner.addListener(createHwChangeReason(timer));
    }

    /**
     * Wraps the command so that the timer only submits it; the work itself runs on the executor, a
     * SwingInvokeLaterExecutor by default.
     */
    private Runnable createHardwareChangeCommandWith(final Executor executor,
            final Runnable command) {
        return new Runnable() {

            @Override
            public void run() {
                executor.execute(command);
            }

        };
    }

    private HardwareChangeListener createHwChangeReason(
            final HardwareChangeTimer hardwareChangeTimer) {
        return new HardwareChangeListener() {
            private HardwareChangeTimer timer = hardwareChangeTimer;

            // Codes as logged. 1 (DLL unlock) reopens access and stops the timer, and 2 (DLL lock)
            // blocks scans and stops it. 3 and 4 (device added or removed) reopen access and start
            // the timer, so a device-state check follows. Any other code is only logged.
            public void hardwareChanged(int code) {
                switch (code) {
                case 1:
                    LOGGER.info("Callbackreason DLLUNLOCK");
                    canAccess = true;
                    timer.stop();
                    break;
                case 2:
                    LOGGER.info("Callbackreason DLLLOCK");
                    canAccess = false;
                    timer.stop();
                    break;
                case 3:
                    LOGGER.info("Callbackreason DEVICEADDED");
                    canAccess = true;
                    timer.start();
                    break;
                case 4:
                    LOGGER.info("Callbackreason DEVICEREMOVED");
                    canAccess = true;
                    timer.start();
                    break;
                default:
                    LOGGER.info("Unknown reasonCode");
                    break;
                }
            }
        };
    }

    @Override
    protected int getNumberOfCards() {
        // The count comes from the NumberOfHandles field of the native handle structure.
        return scanner.getCardHandles().NumberOfHandles;
    }

    @Override
    protected Card getCardInformation(int handleIndex) {
        return new CardMapper(scanner.getCardInformation(handleIndex),
                scanner.getCardCapabilities(handleIndex)).map();
    }

    @Override
    public Scanning scan(ScanningInterface scanningInterface)
            throws ScanFailedException {
        // Fails at once while the native library has reported a lock.
        if (!canAccess)
            throw new ScanFailedException();
        ScanningBuilder builder = new ScanningBuilder();
        // The two timestamps bracket the native scan call. If the clock moved backwards between
        // them, the scan is rejected rather than producing a scanning that ends before it begins.
        TimePoint startTime = timeSource.now();
        int scanSuccess = scanner.scan(scanningInterface.getIndex());
        TimePoint endTime = timeSource.now();
        if (startTime.isAfter(endTime)) {
            debugLog("Start time ({0}) after end time ({1})", startTime,
                    endTime);
            throw new ScanFailedException("Start time after end time.");
        }
        builder.begin(startTime, scanningInterface.getCard());
        // Zero from scanner.scan means success. Any other value is logged with the scanner's last
        // error for that index and turned into ScanFailedException.
        if (scanSuccess == 0) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace(MessageFormat.format(
                        "scanner.getNumberOfResults(): {0}",
                        scanner.getNumberOfResults()));
            }
            // getNumberOfResults is read again on each iteration, and each result is fetched by
            // its position.
            for (int i = 0; i < scanner.getNumberOfResults(); i++) {
                EkaApiScanResult scanResultStruct = scanner.getScanResults(i);
                // Result timestamps are offsets in milliseconds from the scan start, and a
                // negative offset is clamped to zero. So -5 gives startTime itself and 120 gives
                // startTime plus 120 ms.
                int timeStampInMillis = scanResultStruct.TimeStamp.intValue();
                if (timeStampInMillis < 0) {
                    timeStampInMillis = 0;
                }
                TimePoint scanTime = startTime.plus(Duration
                        .milliseconds(timeStampInMillis));
                ScanResultMapper mapper = new ScanResultMapper(
                        scanResultStruct);
                // The measurement is built against startTime, while the builder files it under the
                // per-result scanTime.
                Measurement measurement = mapper.createMeasurement(startTime);
                // Measurements rejected by allow are left out of the scanning, with only a warning
                // logged.
                if (allow(measurement)) {
                    builder.measureAtTime(measurement, scanTime);
                }
            }
            builder.end(endTime);
            return builder.getScanning();
        } else {
            String pattern =
                    "Scan failed at {0}, scanner.scan() returnvalue: {1}, lasterror code: {2}";
            debugLog(pattern, timeSource.now(), scanSuccess,
                    scanner.getLastError(scanningInterface.getIndex()));
            throw new ScanFailedException();
        }
    }

    /**
     * Keeps a measurement only when its signal is below 0 dBm and its noise, if known, is below 0
     * dBm too.
     */
    private boolean allow(Measurement measurement) {
        return allowBySignalValue(measurement)
                && allowByNoiseValue(measurement);
    }

    private boolean allowByNoiseValue(Measurement measurement) {
        // An unknown noise value never disqualifies a measurement.
        if(!measurement.getStationMeasurement().getNoise().isKnown()){
            return true;
        }
        
        if (measurement.getStationMeasurement().getNoise().dBmValue() >= 0) {
            LOGGER.warn("skipping measurement with positive noise value: "
                    + measurement);
            return false;
        }
        return true;
    }

    /**
     * Signal is always checked: 0 dBm or above is rejected, so -40 passes and 0 does not.
     */
    private boolean allowBySignalValue(Measurement measurement) {
        if (measurement.getStationMeasurement().getSignalStrength()
                .dBmValue() >= 0) {
            LOGGER.warn("skipping measurement with positive signal value: "
                    + measurement);
            return false;
        }
        return true;
    }

    @Override
    public void addDeviceEventListener(UpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeDeviceEventListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Package-visible and runs on the calling thread, here the executor via the device-state
     * command.
     */
    void fireDeviceStateUpdated() {
        for (UpdateListener listener : listeners) {
            listener.stateUpdated();
        }
    }

    /**
     * Folds bands into the native bit mask, with A as 1, B as 4 and G as 8; {A, G} gives 1 | 8 =
     * 9. Other bands add no bit. extractBands reads the same layout back.
     */
    private int createBands(Collection<WlanBand> bands) {
        int bandsInUse = 0;
        for (WlanBand band : bands) {
            if (band.equals(WlanBand.A)) {
                bandsInUse |= 1;
            }
            if (band.equals(WlanBand.B)) {
                bandsInUse |= 4;
            }
            if (band.equals(WlanBand.G)) {
                bandsInUse |= 8;
            }
        }
        return bandsInUse;
    }

    @Override
    public Set<WlanBand> getScanBands(ScanningInterface scanningInterface) {
        // T201 chipsets are reported as B and G without asking the scanner.
        if (scanningInterface.hasChipSet(ChipSet.T201)) {
            return WlanBand.setFrom(new WlanBand[] { WlanBand.B, WlanBand.G });
        }
        return extractBands(scanner.getBandsInUse(scanningInterface.getIndex()));
    }

    /**
     * Reverses createBands: mask 12 has bits 4 and 8 set and yields {B, G}, while mask 0 yields an
     * empty set.
     */
    private Set<WlanBand> extractBands(int bandMask) {
        Set<WlanBand> bands = new HashSet<WlanBand>();
        if ((bandMask & 1) != 0)
            bands.add(WlanBand.A);
        if ((bandMask & 4) != 0)
            bands.add(WlanBand.B);
        if ((bandMask & 8) != 0)
            bands.add(WlanBand.G);
        return bands;
    }

    @Override
    public void setChannelWaitTime(ScanningInterface scanningInterface,
            int waitTime) {
        LOGGER.info(format("Setting channelWaitTime ({0}) for {1}", waitTime,
                scanningInterface));
        // A non-zero return is only logged; the caller gets no sign of failure.
        if (scanner.setChannelWaitTime(scanningInterface.getIndex(), waitTime) != 0) {
            LOGGER.info(format("Failed to set channelWaitTime {0} for {1}",
                    waitTime, scanningInterface));
        }
    }

    @Override
    public void setScanChannels(ScanningInterface scanningInterface,
            ChannelSet channels) {
        LOGGER.info(format("Setting scan channels ({0}) for {1}", channels,
                scanningInterface));
        // Channels are sent in their compressed form, and a non-zero result is just logged.
        if (scanner.setChannelList(scanningInterface.getIndex(), channels.asCompressedScanChannels()) != 0) {
            LOGGER.info(format("Failed to set scan channels ({0}) for {1}",
                    channels, scanningInterface));
        }
    }

    @Override
    public void setScanbands(ScanningInterface scanningInterface,
            Set<WlanBand> bands) {
        // An empty set is ignored entirely, so the native side never receives mask 0 from here.
        if (bands.isEmpty())
            return;
        int bandMask = createBands(bands);
        LOGGER.info(format("Setting scan bands ({0}) for {1}", bands,
                scanningInterface));
        if (scanner.setBandsToUse(scanningInterface.getIndex(), bandMask) != 0) {
            LOGGER.info(format("Failed to set bands ({0}) for {1}", bands,
                    scanningInterface));
        }
    }

    @Override
    public int getChannelWaitTime(ScanningInterface scanningInterface) {
        return scanner.getChannelWaitTime(scanningInterface.getIndex());
    }

    @Override
    public boolean isAbleToChangeChannelWaitTime(
            ScanningInterface scanningInterface) {
        // Capabilities are read fresh from the scanner on each call, as in the other isAbleTo
        // checks.
        return scanner
                .getCardCapabilities(scanningInterface.getIndex())
                .canChangeScanTime();
    }

    @Override
    public ChannelSet getScanChannels(ScanningInterface scanningInterface) {
        String channelList = scanner.getChannelList(scanningInterface
                .getIndex());
        // A null list from the scanner is reported as ChannelSet.EMPTY instead of being parsed.
        if (channelList == null) {
            return ChannelSet.EMPTY;
        }
        return ChannelSet.fromString(channelList);
    }

    @Override
    public void setRegulatoryDomain(ScanningInterface scanningInterface,
            RegulatoryDomain domain) {
        int result = scanner.setCountry(scanningInterface.getIndex(),
                domain.getCode());
        // On a non-zero result, logs the card name and the description EkaApiReturnValues gives
        // for the code, without throwing.
        if (result != 0) {
            LOGGER.info("Failed to set RegulatoryDomain " + domain + " for "
                    + scanningInterface.getCard().getDeviceName());
            LOGGER.info("Reason: " + EkaApiReturnValues.describe(result));
        }
    }

    @Override
    public RegulatoryDomain getRegulatoryDomain(
            ScanningInterface scanningInterface) {
        // Converts the scanner's country code back through RegulatoryDomain.findByCode.
        return RegulatoryDomain.findByCode(scanner.getCountry(scanningInterface
                .getIndex()));
    }

    /**
     * This command is handed to the executor each time the hardware timer fires. Listeners hear
     * about a change only after a trial read succeeds.
     */
    private Runnable createDeviceStateUpdateCommand() {
        return new Runnable() {

            @Override
            public void run() {
                if (isReadingSafe()) {
                    fireDeviceStateUpdated();
                }
            }
        };
    }

    /**
     * Checks the native side with a trial read. An EkaApiException means it cannot be read yet, so
     * the method returns false and logs the exception's description.
     */
    private boolean isReadingSafe() {
        try {
            scanner.tryToReadCardInformation();
            LOGGER.warn("Reading from native side is safe");
            return true;
        } catch (EkaApiException e) {
            LOGGER.warn("Reading from native side is not safe. Error code: "
                    + e.describe());
            return false;
        }
    }

    @Override
    public boolean isAbleToChangeChannels(ScanningInterface scanningInterface) {
        return scanner
                .getCardCapabilities(scanningInterface.getIndex())
                .canSelectChannels();
    }

    @Override
    public boolean isAbleToChangeBands(ScanningInterface scanningInterface) {
        return scanner
                .getCardCapabilities(scanningInterface.getIndex())
                .canChangeBands();
    }

    private void debugLog(String pattern, Object... arguments) {
        LOGGER.info(format(pattern, arguments));
    }

    private String format(String pattern, Object... arguments) {
        return MessageFormat.format(pattern, arguments);
    }

    @Override
    public void setMode(ScanningInterface scanningInterface,
            WlanScannerMode mode) {
        LOGGER.info(format("Setting mode ({0}) for {1}", mode,
                scanningInterface));
        // Same pattern as the other setters: a non-zero result means failure and is only logged.
        if (scanner.setMode(scanningInterface.getIndex(), mode) != 0) {
            LOGGER.info(format("Failed to set mode {0} for {1}", mode,
                    scanningInterface));
        }
    }

    @Override
    public WlanScannerMode getMode(ScanningInterface scanningInterface) {
        return scanner.getMode(scanningInterface.getIndex());
    }

    @Override
    protected ChipSet getChipset(int handleIndex) {
        // Reads the whole card information structure only to return its chipset.
        return scanner.getCardInformation(handleIndex).getChipSet();
    }

    @Override
    public Preferences getPreferences() {
        // Preferences live under the "preferences" node of the default brand's root.
        return Brand.getDefaultBrand().getPreferencesRoot().node("preferences");
    }

    @Override
    public void setT301CommunicationChannel(
            ScanningInterface scanningInterface, Channel channel) {
        // Only the channel number is passed to the scanner.
        scanner.setT301CommunicationChannel(scanningInterface.getIndex(),
                channel.getNumber());
    }
}
