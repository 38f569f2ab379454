/*
 * Bridges the native WLAN scanner to the client gateway contract. It turns per-index card structs
 * into Card objects, runs scans and builds timed Scanning results, and forwards band, channel,
 * mode, wait-time and country settings to the scanner by interface index. A hardware-change
 * listener registered on the scanner toggles the shared canAccess flag and starts or stops a
 * one-shot timer. When the timer fires, its command goes to the executor, which probes the native
 * side and, if that read succeeds, notifies the registered UpdateListeners.
 */
package com.sellenia.client;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.client.callback.listener.HardwareChangeListener;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.client.constants.EkaApiReturnValues;
import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.client.structure.EkaApiCardCapabilitiesStruct;
import com.sellenia.client.structure.EkaApiCardInformationStruct;
import com.sellenia.client.structure.EkaApiScanResultStruct;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.concurrency.SwingInvokeLaterExecutor;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningBuilder;
import com.sellenia.wifi.Card;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.ChannelSet;
import com.sellenia.wifi.DefaultCard;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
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

    /**
     * Delay in milliseconds given to the default hardware-change timer, so a device add or remove
     * is acted on only after this pause.
     */
    private static final int DETECTION_TIMER_DELAY = 2000;
    private static final Logger LOGGER = Logger.getLogger(DefaultClientGateway.class);

    /**
     * Supplies the start and end instants that bracket each scan; measurement times are offsets
     * from the start instant.
     */
    private final TimeSource timeSource;

    /**
     * Cleared by a DLL lock callback and set again by unlock, add or remove callbacks; volatile so
     * writes from the callback are visible to callers of scan().
     */
    private volatile boolean canAccess = true;
    /**
     * Receivers of device-state updates, notified in registration order.
     */
    private final List<UpdateListener> listeners = new ArrayList<>();
    /**
     * Native scanner wrapper; every card query and setting is addressed to it by the interface's
     * index.
     */
    private WlanScanner scanner;

    /**
     * Defaults to the shared SelleniaClientScanner, a Swing invokeLater executor and a 2000 ms
     * timer.
     */
    public DefaultClientGateway(TimeSource timeService) {
        this(timeService, SelleniaClientScanner.getInstance());
    }

    public DefaultClientGateway(TimeSource timeService, WlanScanner scanner) {
        this(timeService, scanner, new SwingInvokeLaterExecutor());
    }

    public DefaultClientGateway(TimeSource timeService, WlanScanner scanner, Executor executor) {
        this(timeService, scanner, executor, new DefaultHardwareChangeTimer(DETECTION_TIMER_DELAY));
    }

    public DefaultClientGateway(TimeSource timeService, WlanScanner scanner, Executor executor,
            HardwareChangeTimer timer) {
        this.timeSource = timeService;
        this.scanner = scanner;
        // Chain on each firing: timer, then executor, then native probe, then listener
        // notification. The executor chooses the thread, which is a Swing invokeLater one by
        // default.
        Runnable hardwareChangeCommand = createHardwareChangeCommandWith(executor, createDeviceStateUpdateCommand());
        // The command is attached before the scanner listener that starts the timer is registered,
        // so the first add or remove callback already has a command to run.
        timer.setHardwareChangeCommand(hardwareChangeCommand);
        this.scanner.addListener(createHwChangeReason(timer));
    }

    /**
     * Wraps a command so that running it hands the command to the executor instead of running it
     * directly.
     */
    private Runnable createHardwareChangeCommandWith(final Executor executor, final Runnable command) {
        return new Runnable() {

            @Override
            public void run() {
                executor.execute(command);
            }

        };
    }

    /**
     * Builds the scanner callback that maps reason codes to access state and timer control. A lock
     * blocks scanning and cancels a pending update, a device add or remove re-enables scanning and
     * arms the timer, and unknown codes are only logged.
     */
    private HardwareChangeListener createHwChangeReason(final HardwareChangeTimer hardwareChangeTimer) {
        return new HardwareChangeListener() {

            private HardwareChangeTimer timer = hardwareChangeTimer;

            @Override
            public void hardwareChanged(int code) {
                // reason codes: 1 = DLL unlock, 2 = DLL lock, 3 = device added, 4 = device removed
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
                    // Arming the timer instead of notifying at once defers the device probe until
                    // the delay has elapsed.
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
        // The card count comes from the native handle list; createScanningInterfaceList iterates
        // indexes 0 to this value minus one.
        return scanner.getCardHandles().numberOfHandles.intValue();
    }

    @Override
    protected Card getCardInformation(final int i) {
        // Combines the information and capabilities structs read for the same index into one Card.
        return createCard(scanner.getCardInformation(i), scanner.getCardCapabilities(i));
    }

    private Card createCard(EkaApiCardInformationStruct cardInformationStruct, EkaApiCardCapabilitiesStruct cardCapabilities) {
        Driver driver = createDriver(cardInformationStruct);
        DeviceIdentification deviceIdentification = createDeviceIdentification(cardInformationStruct);

        String name = cardInformationStruct.deviceName.getValue();
        String vendorName = cardInformationStruct.vendorName.getValue();
        String firmwareVersion = cardInformationStruct.firmwareVersion.getValue();

        // The native MAC field is converted to an int array before MACAddress.from builds the
        // value.
        int[] macAddress = SelleniaClientInterface.macAddressToIntArray(cardInformationStruct.macAddress);

        // The supported-band mask is decoded by extractBands into a set of WlanBand values.
        return new DefaultCard(driver, name, vendorName, firmwareVersion, MACAddress.from(macAddress),
                extractBands(cardCapabilities.SupportedBands.intValue()), deviceIdentification);
    }

    /**
     * Combines the vendor field's toString text with the derived chipset and revision strings,
     * which supply fallback names when the native fields are empty.
     */
    private DeviceIdentification createDeviceIdentification(EkaApiCardInformationStruct cardInformationStruct) {
        String revision = getRevision(cardInformationStruct);
        String chipset = getChipset(cardInformationStruct);
        String vendor = cardInformationStruct.vendor.toString();

        DeviceIdentification deviceIdentification = new DeviceIdentification(vendor, chipset, revision);

        return deviceIdentification;
    }

    private String getRevision(EkaApiCardInformationStruct cardInformationStruct) {
        // An empty hardware field on a T301 chip yields revision "D"; every other case returns the
        // field unchanged, even when it is empty.
        if (cardInformationStruct.hardware.getValue().equals("") && cardInformationStruct.chipType.intValue() == ChipSet.T301.getId()) {
            return "D";
        }
        return cardInformationStruct.hardware.getValue();
    }

    private String getChipset(EkaApiCardInformationStruct cardInformationStruct) {
        String chipset;
        // Falls back to "T201" or "T301" when the native text is empty for those chip types;
        // otherwise the native text is returned, even when it is empty for another chip type.
        if (cardInformationStruct.chipType.intValue() == ChipSet.T201.getId() && cardInformationStruct.chipSetInformation.getValue().equals("")) {
            chipset = "T201";
        } else if (cardInformationStruct.chipType.intValue() == ChipSet.T301.getId() && cardInformationStruct.chipSetInformation.getValue().equals("")) {
            chipset = "T301";
        } else {
            chipset = cardInformationStruct.chipSetInformation.getValue();
        }
        return chipset;
    }

    /**
     * Copies the four driver text fields into a Driver unchanged.
     */
    private Driver createDriver(EkaApiCardInformationStruct cardInformationStruct) {
        String driverDate = cardInformationStruct.driverDate.getValue();
        String driverFiles = cardInformationStruct.driverFiles.getValue();
        String driverProvider = cardInformationStruct.driverProvider.getValue();
        String driverVersion = cardInformationStruct.driverVersion.getValue();
        return new Driver(driverDate, driverFiles, driverProvider, driverVersion);
    }

    @Override
    public Scanning scan(ScanningInterface scanningInterface) throws ScanFailedException {
        // Fails at once while the DLL is locked, without calling the native scanner.
        if (!canAccess) {
            throw new ScanFailedException();
        }
        ScanningBuilder builder = new ScanningBuilder();
        TimePoint startTime = this.timeSource.now();
        final int scanSuccess = scanner.scan(scanningInterface.getIndex());
        TimePoint endTime = this.timeSource.now();

        // A start after the end means the clock moved backwards during the scan, so the run is
        // rejected before any measurement is built.
        if (startTime.isAfter(endTime)) {
            debugLog("Start time ({0}) after end time ({1})", startTime, endTime);
            throw new ScanFailedException("Start time after end time.");
        }

        // The builder is begun only after the timing check passes; on the failure path below it is
        // simply dropped.
        builder.begin(startTime, scanningInterface.getCard());

        if (scanSuccess == 0) {
            if(LOGGER.isTraceEnabled()) {
                LOGGER.trace(MessageFormat.format("scanner.getNumberOfResults(): {0}", Integer.valueOf(scanner.getNumberOfResults())));
            }
            // The result count is read from the scanner again on each pass of the loop.
            for (int i = 0; i < scanner.getNumberOfResults(); i++) {
                final EkaApiScanResultStruct scanResultStruct = scanner.getScanResults(i);

                int timeStampInMillis = scanResultStruct.timeStamp.intValue();

                // Negative offsets are clamped: a timestamp of -5 becomes 0, so the measurement
                // time equals startTime, while 150 gives startTime plus 150 ms.
                if (timeStampInMillis < 0) {
                    timeStampInMillis = 0;
                }
                TimePoint scanTime = startTime.plus(Duration.milliseconds(timeStampInMillis));

                ScanResultMapper mapper = new ScanResultMapper(scanResultStruct);
                // The mapper receives startTime, while the builder records the measurement at the
                // offset scanTime.
                Measurement m = mapper.createMeasurement(startTime);
                builder.measureAtTime(m, scanTime);
            }
            builder.end(endTime);
            return builder.getScanning();
        } else {
            String pattern = "Scan failed at {0}, scanner.scan() returnvalue: {1}, lasterror code: {2}";
            // The failure log reads the clock again, so the logged time is later than endTime; the
            // native last error for this index is included.
            debugLog(pattern, this.timeSource.now(), Integer.valueOf(scanSuccess), scanner.getLastError(scanningInterface.getIndex()));
            throw new ScanFailedException();
        }
    }

    @Override
    public void addDeviceEventListener(UpdateListener deviceEventListener) {
        // There is no duplicate check: a listener added twice is notified twice, and one remove
        // drops only the first copy.
        listeners.add(deviceEventListener);
    }

    @Override
    public void removeDeviceEventListener(UpdateListener deviceEventListener) {
        listeners.remove(deviceEventListener);
    }

    /**
     * Called by the device-state update command once the native probe has succeeded.
     */
    void fireDeviceStateUpdated() {
        for (UpdateListener listener : listeners) {
            listener.stateUpdated();
        }
    }

    // band bit flags: A = 1, B = 4, G = 8
    private int createBands(Collection<WlanBand> bands) {
        // ORs one flag per band. For example, {A, G} gives 1 | 8 = 9, and bands other than A, B
        // and G add nothing.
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
        // T201 chipsets report B and G without querying the scanner; other chips return the mask
        // the scanner currently uses.
        if(scanningInterface.hasChipSet(ChipSet.T201)){
            return WlanBand.setFrom(WlanBand.B,WlanBand.G);
        }
        return extractBands(scanner.getBandsInUse(scanningInterface.getIndex()));
    }

    /**
     * Inverse of createBands: a mask of 12 (4 | 8) yields {B, G}, and other bits are ignored.
     */
    private Set<WlanBand> extractBands(int bandMask) {
        final Set<WlanBand> bands = new HashSet<>();
        if ((bandMask & 1) != 0) {
            bands.add(WlanBand.A);
        }
        if ((bandMask & 4) != 0) {
            bands.add(WlanBand.B);
        }
        if ((bandMask & 8) != 0) {
            bands.add(WlanBand.G);
        }
        return bands;
    }

    @Override
    public void setChannelWaitTime(ScanningInterface scanningInterface, int waitTime) {
        LOGGER.info(MessageFormat.format("Setting channelWaitTime ({0}) for {1}", Integer.valueOf(waitTime), scanningInterface));
        // A nonzero native return is only logged, and the caller receives no error;
        // setScanChannels, setScanbands and setMode handle failure the same way.
        if (scanner.setChannelWaitTime(scanningInterface.getIndex(), waitTime) != 0) {
            LOGGER.info(MessageFormat.format("Failed to set channelWaitTime {0} for {1}", Integer.valueOf(waitTime), scanningInterface));
        }
    }

    @Override
    public void setScanChannels(ScanningInterface scanningInterface, ChannelSet channels) {
        LOGGER.info(MessageFormat.format("Setting scan channels ({0}) for {1}", channels, scanningInterface));
        // The channel set is sent to the scanner in its compressed form.
        if (scanner.setChannelList(scanningInterface.getIndex(), channels.asCompressedScanChannels()) != 0) {
            LOGGER.info(MessageFormat.format("Failed to set scan channels ({0}) for {1}", channels, scanningInterface));
        }
    }

    @Override
    public void setScanbands(ScanningInterface scanningInterface, Set<WlanBand> bands) {
        // An empty set returns before any logging or scanner call, so the scanner is not asked to
        // change bands.
        if (bands.isEmpty()) {
            return;
        }
        int bandMask = createBands(bands);
        LOGGER.info(MessageFormat.format("Setting scan bands ({0}) for {1}", bands, scanningInterface));
        if (scanner.setBandsToUse(scanningInterface.getIndex(), bandMask) != 0) {
            LOGGER.info(MessageFormat.format("Failed to set bands ({0}) for {1}", bands, scanningInterface));
        }
    }

    @Override
    public int getChannelWaitTime(final ScanningInterface scanningInterface) {
        return scanner.getChannelWaitTime(scanningInterface.getIndex());
    }

    @Override
    public boolean isAbleToChangeChannelWaitTime(final ScanningInterface scanningInterface) {
        EkaApiCardCapabilitiesStruct cardCapabilities = scanner.getCardCapabilities(scanningInterface.getIndex());
        return cardCapabilities.AbilityToChangeScanTimes.booleanValue();
    }

    @Override
    public ChannelSet getScanChannels(ScanningInterface scanningInterface) {
        // A null list from the scanner maps to ChannelSet.EMPTY instead of being parsed.
        final String channelList = scanner.getChannelList(scanningInterface.getIndex());
        if (channelList == null) {
            return ChannelSet.EMPTY;
        }
        return ChannelSet.fromString(channelList);
    }

    @Override
    public void setRegulatoryDomain(final ScanningInterface scanningInterface, final RegulatoryDomain domain) {
        // Unlike the other setters, a failure here also logs a description of the native return
        // code.
        int result = scanner.setCountry(scanningInterface.getIndex(), domain.getCode());
        if (result != 0) {
            LOGGER.info("Failed to set RegulatoryDomain " + domain + " for " + scanningInterface.getCard().getDeviceName());
            LOGGER.info("Reason: " + EkaApiReturnValues.describe(result));
        }
    }

    @Override
    public RegulatoryDomain getRegulatoryDomain(ScanningInterface scanningInterface) {
        // Converts the native country code back into a RegulatoryDomain through findByCode.
        return RegulatoryDomain.findByCode(scanner.getCountry(scanningInterface.getIndex()));
    }

    /**
     * The command the timer hands to the executor: listeners are notified only if a trial read of
     * card information succeeds.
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
     * Probes the native side by reading card information; an EkaApiException is reported as false
     * instead of being rethrown.
     */
    private boolean isReadingSafe() {
        try {
            scanner.tryToReadCardInformation();
            LOGGER.warn("Reading from native side is safe");
            return true;
        } catch (EkaApiException e) {
            LOGGER.warn("Reading from native side is not safe. Error code: " + e.describe());
            return false;
        }
    }

    @Override
    public boolean isAbleToChangeChannels(ScanningInterface scanningInterface) {
        return scanner.getCardCapabilities(scanningInterface.getIndex()).AbilityToSelectChannels.booleanValue();
    }

    @Override
    public boolean isAbleToChangeBands(ScanningInterface scanningInterface) {
        return scanner.getCardCapabilities(scanningInterface.getIndex()).AbilityToChangeBands.booleanValue();
    }

    private void debugLog(String pattern, Object ... arguments) {
        LOGGER.info(format(pattern, arguments));
    }
    
    private String format(String pattern, Object ... arguments) {
        return MessageFormat.format(pattern, arguments);
    }

    @Override
    public void setMode(ScanningInterface scanningInterface, WlanScannerMode mode) {
        LOGGER.info(MessageFormat.format("Setting mode ({0}) for {1}", mode, scanningInterface));
        if (scanner.setMode(scanningInterface.getIndex(), mode) != 0) {
            LOGGER.info(MessageFormat.format("Failed to set mode {0} for {1}", mode, scanningInterface));
        }
    }

    @Override
    public WlanScannerMode getMode(ScanningInterface scanningInterface) {
        return scanner.getMode(scanningInterface.getIndex());
    }

    @Override
    protected ChipSet getChipset(int handleIndex) {
        // Reads the chip type from a fresh card-information query for this index and maps it
        // through ChipSet.fromId.
        return ChipSet.fromId(scanner.getCardInformation(handleIndex).chipType.intValue());
    }

    @Override
    public Preferences getPreferences() {
        // Preferences are stored under a "preferences" node of the default brand's root.
        return Brand.getDefaultBrand().getPreferencesRoot().node("preferences");
    }

    @Override
    public void setT301CommunicationChannel(ScanningInterface scanningInterface, Channel channel) {
        // Only the channel's number is passed to the scanner.
        this.scanner.setT301CommunicationChannel(scanningInterface.getIndex(), channel.getNumber());
    }

}
