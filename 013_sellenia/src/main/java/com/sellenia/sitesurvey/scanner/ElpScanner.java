/*
 * Receives ELP datagrams on a UDP port, turns the RSSI records of allowed devices into Scanning
 * results and acknowledges packets that ask for it. activate binds the channel, then each scan
 * call reads one datagram into a shared buffer and hands it to parsePacketFrom, which checks the
 * header, notifies device listeners, drops devices the filter does not allow, skips repeated
 * sequence numbers and builds measurements. Acknowledgements are written into that same buffer, so
 * measurements must be parsed before sendAck runs. deactivate closes the channel and clears the
 * filter and sequence state, so devices must be allowed again after each restart.
 */
package com.sellenia.sitesurvey.scanner;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.accesspoint.BackgroundExecutor;
import com.sellenia.client.ScanFailedException;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.epelibs.elp.ElpParser;
import com.sellenia.epelibs.elp.ElpParser.Header;
import com.sellenia.epelibs.elp.ElpParser.RssiIrData;
import com.sellenia.rssinormalization.Device;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.RssiNormalizationData;
import com.sellenia.rssinormalization.RssiNormalizationException;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.wifi.DefaultScanningUnit;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.ScanningUnitClass;
import com.sellenia.wifi.Security;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

public class ElpScanner implements ElpDeviceFilter, Scanner {

    /**
     * Milliseconds slept before each acknowledgement resend.
     */
    private static final int RETRY_WAIT_TIME = 50;

    /**
     * Resends after the first attempt, so a packet gets at most four acknowledgement sends, with
     * up to about 150 ms of sleeping in between.
     */
    public static final int MAX_ACK_RETRIES = 3;

    private static final String WILDCARD_ADDRESS = "0.0.0.0";

    public static final int DEFAULT_PORT = 8552;

    /**
     * The records parsed here carry only access point MAC, channel, dBm and a time stamp, so these
     * shared constants fill the network, band and driver slots.
     */
    private static final Network UNKNOWN_NETWORK = new Network();

    private static final Set<WlanBand> EMPTY_BANDS = Collections.emptySet();

    private static final Driver EMPTY_DRIVER = new Driver("", "", "", "");

    private static final Logger LOGGER = Logger.getLogger(ElpScanner.class);

    /**
     * Sized to hold any UDP datagram; shared by receiving and by building acknowledgements.
     */
    private final ByteBuffer buffer;

    private final DatagramChannelFactory factory;

    private final TimeSource clock;

    private final RssiNormalizationData rssiNormalizationData;

    /**
     * Copy-on-write so that listener tasks on listenerExecutor can iterate while addListener runs
     * on another thread.
     */
    final List<ElpDeviceListener> listeners = new CopyOnWriteArrayList<ElpDeviceListener>();

    /**
     * Devices whose packets become measurements; it never holds more than maxNumberOfElpDevices
     * entries.
     */
    private final Set<ElpDevice> filter = new HashSet<ElpDevice>();

    private final Executor listenerExecutor;

    /**
     * Last sequence number seen per device, only for packets that request an acknowledgement.
     */
    private final Map<ElpDevice, Short> deviceSequenceNumbers = new HashMap<ElpDevice, Short>();

    /**
     * Null until the first activate; after a failed bind it is closed but not null, which setPort
     * reads as a failed bind.
     */
    private DatagramChannel channel;

    /**
     * Volatile so that scan, on another thread, sees a deactivate and can treat the resulting
     * receive failure as a shutdown.
     */
    private volatile boolean active;

    private final int maxNumberOfElpDevices;

    private int port = DEFAULT_PORT;

    private ErrorHandler errorHandler = NullErrorHandler.INSTANCE;

    private final UpdateSupport devicesUpdated = new UpdateSupport();




    /**
     * Result of one acknowledgement send, passed to the ErrorHandler before and after retries.
     */
    public enum AckSendStatus {
        /**
         * The channel sent fewer bytes than the acknowledgement holds.
         */
        SHORT_SEND,
        IO_FAILURE,
        OK
    }


    /**
     * Uses NIO channels, the system clock, a BackgroundExecutor for listener calls and
     * normalization data from ConversionService; failure to load that data makes construction
     * throw RuntimeException.
     */
    public ElpScanner(int maxNumberOfElpDevices) {
        this(new JavaNioDatagramChannelfactory(), SystemClock.timeSource(), new BackgroundExecutor(),
                createDefaultRssiNormalizationData(), maxNumberOfElpDevices);
    }

    private static RssiNormalizationData createDefaultRssiNormalizationData() {
        try {
            return ConversionService.create().getRssiNormalizationData();
        } catch (RssiNormalizationException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The 64 KiB buffer is allocated once here and reused for every receive and acknowledgement.
     */
    public ElpScanner(DatagramChannelFactory factory, TimeSource clock, Executor listenerExecutor,
            RssiNormalizationData rssiNormalizationData, int maxNumberOfElpDevices) {
        this.clock = clock;
        this.listenerExecutor = listenerExecutor;
        this.rssiNormalizationData = rssiNormalizationData;
        buffer = ByteBuffer.allocate(65536);
        this.factory = factory;
        this.maxNumberOfElpDevices = maxNumberOfElpDevices;
    }

    /**
     * Double dispatch: the visitor's overload for ElpScanner is chosen.
     */
    public void accept(ScannerVisitor visitor) {
        visitor.visit(this);
    }

    public int getPort() {
        return port;
    }

    /**
     * A new port only takes effect on rebind, so an active scanner, or one whose bind failed, is
     * restarted. This also clears the filter and sequence numbers.
     */
    public void setPort(int port) {
        this.port = port;
        if (active || (channel != null && !channel.isOpen())) {
            deactivate();
            activate();
        }
    }

    /**
     * Does nothing while active. Binds to the wildcard address on the current port; on a
     * SocketException the new channel is closed, active stays false and the error handler is told,
     * so a later setPort can retry.
     */
    public void activate() {
        if (active) {
            return;
        }
        try {
            channel = factory.create();

            channel.socket().bind(new InetSocketAddress(WILDCARD_ADDRESS, port));
            active = true;

            errorHandler.handleBindingSuccesfull();
        } catch (SocketException ex) {
            LOGGER.info("Could not bind UDP socket, address: " + WILDCARD_ADDRESS + ", port: " + port, ex);
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    LOGGER.debug("IOException closing unbound channel", e);
                }
            }
            errorHandler.handleBindFailed(ex);
        }
    }

    /**
     * Does nothing if activate was never called. The finally block resets state even when closing
     * fails, and closing makes a receive blocked in scan throw.
     */
    public void deactivate() {
        if (channel == null) {
            return;
        }
        try {
            channel.close();
        } catch (IOException e) {
            LOGGER.debug("IOException during deactivate()", e);
        } finally {
            active = false;
            deviceSequenceNumbers.clear();
            filter.clear();
        }
    }

    public String getName() {
        return "Sellenia Location Protocol (ELP)";
    }

    public String getFormattedName() {
        return getName();
    }

    /**
     * True only when the channel exists, is open and is bound, which a failed bind leaves false.
     */
    public boolean isValid() {
        return channel != null && channel.isOpen() && channel.socket().isBound();
    }

    /**
     * Reads one datagram per call, so it returns at most one Scanning; with a blocking channel the
     * call waits for the next datagram.
     */
    public List<Scanning> scan() throws ScanFailedException {
        if (channel == null) {
            throw new ScanFailedException("channel == null");
        }
        if (!active) {
            throw  new ScanFailedException(getClass().getSimpleName() + " is not active");
        }
        buffer.clear();
        SocketAddress address;
        try {
            address = channel.receive(buffer);
            return parsePacketFrom(address, clock.now());
        } catch (IOException e) {
            // An IOException after deactivate is the channel being closed under a blocked receive,
            // so it yields an empty list instead of a failure.
            if (active) {
                throw new ScanFailedException(e);
            }
        }
        return Collections.emptyList();
    }

    private List<Scanning> parsePacketFrom(SocketAddress address, final TimePoint receivedTime) {
        // Switches the buffer from receive mode to reading the received bytes from position 0 to
        // the limit.
        buffer.flip();
        if (LOGGER.isDebugEnabled()) {
            print(buffer);
        }
        if (buffer.limit() < 16) {
            LOGGER.warn(String.format("Received datagram length (%d) is shorter than ELP header %d, " +
                    "ignoring packet from peer: %s", buffer.limit(), 16, address));
            return Collections.emptyList();
        }
        Header elpHeader = ElpParser.parseHeader(buffer);
        if (elpHeader == null) {
            LOGGER.warn("Could not parse header");
            return Collections.emptyList();
        }
        // Masks the header length as unsigned 16 bits, so a short of -1 reads as 65535 rather than
        // failing the check below.
        int len = elpHeader.payloadLength & 0xFFFF;
        if (len < 16) {
            LOGGER.warn(String.format("Received ELP header has too short packet length (%d), " +
                    "expected at least %d, ignoring rest from %s", len, 16, address));
            return Collections.emptyList();
        }
        // The device header needs at least 16 more bytes after the ELP header.
        if (buffer.remaining() < 16) {
            LOGGER.warn(String.format("Received ELP packet has too short (%d) payload, " +
                    "expected at least %d", buffer.remaining(), 16));
            return Collections.emptyList();
        }

        ElpParser.Device deviceHeader = ElpParser.parseDevice(buffer);
        final ElpDevice elpDevice = new ElpDevice(MACAddress.from(deviceHeader.mac), "", deviceHeader.deviceType,
                nameFor(deviceHeader.deviceType), descriptionFor(deviceHeader.deviceType));
        // Listeners hear of every parsed device, allowed or not, on the executor and not on the
        // receiving thread.
        listenerExecutor.execute(new Runnable() {
            public void run() {
                for (ElpDeviceListener listener : listeners) {
                    listener.deviceSeen(elpDevice);
                }
            }
        });
        // Packets from devices not in the filter are dropped here, before duplicate tracking and
        // before any acknowledgement.
        if (!filter.contains(elpDevice)) {
            return Collections.emptyList();
        }

        List<Measurement> measurements = new ArrayList<Measurement>();
        TimeInterval totalScanningInterval = null;
        // totalScanningInterval stays null for duplicates, which is harmless because measurements
        // then stay empty and no Scanning is built.
        if (!isDuplicate(elpHeader, deviceHeader, elpDevice)) {
            totalScanningInterval = parseMeasurementsIntoList(receivedTime, elpHeader, measurements);
        } else {
            LOGGER.info(String.format("duplicate measurements from %s ignored", elpDevice));
            errorHandler.handleDuplicateRejected();
        }

        // Duplicates are still acknowledged. This must run after parsing, since sendAck overwrites
        // the shared buffer.
        if (deviceHeader.wantAck) {
            AckSendStatus ackSendStatus = sendAck(address, elpHeader, elpDevice);
            if (ackSendStatus.equals(AckSendStatus.OK)) {
                errorHandler.handleAckSuccess();
            } else {
                errorHandler.handleAckFailureBeforeRetry(ackSendStatus);
                retrySendingAck(address, elpHeader, elpDevice, ackSendStatus);
            }
        }

        if (measurements.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.singletonList(Scanning.createFromUnsortedMeasurements(
                totalScanningInterval, measurements.iterator(), parseScanningUnit(deviceHeader)));
    }

    /**
     * Compares only with the immediately preceding sequence number and always stores the new one:
     * 7 then 7 is a duplicate, 7, 8, 7 is not. Packets not asking for an acknowledgement are never
     * tracked.
     */
    private boolean isDuplicate(Header elpHeader, ElpParser.Device deviceHeader, ElpDevice elpDevice) {
        if (!deviceHeader.wantAck) {
            return false;
        }
        Short lastSequenceNum = deviceSequenceNumbers.get(elpDevice);
        if (lastSequenceNum == null) {
            deviceSequenceNumbers.put(elpDevice, elpHeader.sequence);
            return false;
        }
        deviceSequenceNumbers.put(elpDevice, elpHeader.sequence);
        // Unboxes the stored Short so the comparison is by value.
        return elpHeader.sequence == lastSequenceNum.shortValue();
    }

    /**
     * Reads 16-byte RSSI records until fewer than 16 bytes remain, adds one measurement per record
     * with data, and returns the closed interval from the earliest to the latest measurement time,
     * or null when no record had data.
     */
    private TimeInterval parseMeasurementsIntoList(final TimePoint receivedTimePoint, Header header, List<Measurement> list) {
        TimePoint earliestTimePoint = null;
        TimePoint latestTimePoint = null;
        while (buffer.remaining() >= 16) {
            RssiIrData rssiData = new RssiIrData();
            ElpParser.parseRssiData(rssiData, buffer);
            if (rssiData.rssiData != null) {
                // Measurement time is the receive time minus the gap between header and record
                // time stamps: header 10000 and record 9750 give 250 ms before receipt. A record
                // later than the header, say 10100, uses the absolute gap, 100 ms before receipt.
                int timeDiffMillis = header.timeStamp - rssiData.rssiData.timeStamp;
                if (timeDiffMillis < 0) {
                    LOGGER.debug("Measurement time stamp is not less than or equal to header time stamp");
                }
                Duration timeDiff = Duration.milliseconds(Math.abs(timeDiffMillis));
                TimePoint measurementTimePoint = receivedTimePoint.minus(timeDiff);
                if (earliestTimePoint == null && latestTimePoint == null) {
                    earliestTimePoint = measurementTimePoint;
                    latestTimePoint = measurementTimePoint;
                } else {
                    // else-if is enough because earliest never exceeds latest, so one point cannot
                    // be both.
                    if (measurementTimePoint.isBefore(earliestTimePoint)) {
                        earliestTimePoint = measurementTimePoint;
                    } else if (measurementTimePoint.isAfter(latestTimePoint)) {
                        latestTimePoint = measurementTimePoint;
                    }
                }
                Channel channel = Channel.fromNumber(rssiData.rssiData.channel);
                list.add(new DefaultMeasurement(
                        new AccessPointMeasurementBuilder(MACAddress.from(rssiData.rssiData.apMac), UNKNOWN_NETWORK, channel)
                               .setSecurity(Security.unknown()).build(),
                        new StationMeasurement(measurementTimePoint, Power.dBm(rssiData.rssiData.dBm), UnknownPower.getInstance(), channel)));
            }
        }
        if (earliestTimePoint == null && latestTimePoint == null) {
            return null;
        }
        return TimeInterval.closed(earliestTimePoint, latestTimePoint);
    }

    /**
     * Sleeps, resends and counts until a send succeeds or MAX_ACK_RETRIES resends are used, then
     * reports the final status and count; an interrupt is logged and the loop carries on.
     */
    private void retrySendingAck(SocketAddress address, Header header, ElpDevice elpDevice, AckSendStatus ackSendStatus) {
    	AckSendStatus status = ackSendStatus;
    	int numRetries = 0;
    	while (!status.equals(AckSendStatus.OK) && numRetries < MAX_ACK_RETRIES) {
    			try {
    					Thread.sleep(RETRY_WAIT_TIME);
                } catch (InterruptedException e) {
                    LOGGER.warn("Interrupted while re-sending acknowledgement", e);
                }
    			status = sendAck(address, header, elpDevice);
    			numRetries++;
    	}
    	LOGGER.info("Ack send status " + status + " after " + numRetries + " retries");
    	errorHandler.handleAckStatusAfterRetry(status, numRetries);
    }

    /**
     * Overwrites the shared buffer with the acknowledgement for this header, then reports OK only
     * when the whole buffer was sent in one call.
     */
    private AckSendStatus sendAck(SocketAddress address, Header header, ElpDevice elpDevice) {
        buffer.clear();
        ElpParser.generateAck(buffer, header, false);
        buffer.flip();
        int bytesToSend = buffer.remaining();
        try {
            int sentBytes = channel.send(buffer, address);
            if (sentBytes != bytesToSend) {
                return AckSendStatus.SHORT_SEND;
            }
        } catch (IOException ex) {
            LOGGER.warn("Could not send ack to " + elpDevice + " at " + address, ex);
            return AckSendStatus.IO_FAILURE;
        }
        return AckSendStatus.OK;
    }

    /**
     * Known device types give a unit named from normalization data with its device id and ELP
     * class; unknown types, such as 5, give a unit named "type 5" with NULL_DEVICE.
     */
    private ScanningUnit parseScanningUnit(ElpParser.Device deviceHeader) {
        MACAddress mac = MACAddress.from(deviceHeader.mac);
        com.sellenia.rssinormalization.Device device =
            rssiNormalizationData.getDeviceByType((int) deviceHeader.deviceType);
        if (device != null) {
            DeviceIdentification deviceId = device.getDeviceId();
            return new DefaultScanningUnit(EMPTY_DRIVER, getName(device), mac, EMPTY_BANDS, deviceId,
                ScanningUnitClass.ELP, Optional.empty(), 0, 0);
        }
        return new DefaultScanningUnit(EMPTY_DRIVER, String.format("type %d", deviceHeader.deviceType), mac, EMPTY_BANDS,
                DeviceIdentification.NULL_DEVICE);
    }

    private String getName(com.sellenia.rssinormalization.Device device) {
        return (device.getName() != null) ? device.getName() : "Mobile Device";
    }

    /**
     * Hex dump of the whole datagram, 16 bytes per line, colon-separated, with zero bytes shown as
     * "..": bytes 01 00 AB print as 01:..:AB. Reads by absolute index, so the buffer position is
     * untouched.
     */
    private void print(ByteBuffer buffer) {
        if (buffer.limit() == 0) {
            return;
        }
        Formatter formatter = new Formatter();
        formatter.format("%02X", buffer.get(0) & 0xFF);
        int limit = buffer.limit();
        for (int i = 1; i < limit; i++) {
            if ((i % 16) == 0) {
                formatter.format("\n");
            }
            int b = buffer.get(i) & 0xFF;
            if ((i % 16) != 0) {
                formatter.format("%s", ":");
            }
            if (b != 0) {
                formatter.format("%02X", b);
            } else {
                formatter.format("..");
            }
        }
        LOGGER.debug("**packet**\n" + formatter.toString() + "\n**packet**");
    }



    public void addListener(ElpDeviceListener listener) {
        listeners.add(listener);
    }

    /**
     * Empty string when the type is unknown or has no name; descriptionFor follows the same rule.
     */
    private String nameFor(int type) {
        com.sellenia.rssinormalization.Device device = rssiNormalizationData.getDeviceByType(type);
        if (device != null) {
            if (device.getName() != null) {
                return device.getName();
            }
        }
        return "";
    }

    private String descriptionFor(int type) {
        com.sellenia.rssinormalization.Device device = rssiNormalizationData.getDeviceByType(type);
        if (device != null) {
            if (device.getDescription() != null) {
                return device.getDescription();
            }
        }
        return "";
    }


    /**
     * Once the filter is full, further devices are ignored and no update event fires. Allowing a
     * device already present still fires it.
     */
    public void allow(ElpDevice device) {
        if (filter.size() < maxNumberOfElpDevices) {
            filter.add(device);
            devicesUpdated.stateUpdated();
        }
    }

    /**
     * Fires the update event even if the device was not allowed.
     */
    public void decline(ElpDevice device) {
        filter.remove(device);
        devicesUpdated.stateUpdated();
    }

    public boolean isAllowed(ElpDevice device) {
        return filter.contains(device);
    }


    public void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }


    public void addDevicesChangedListener(UpdateListener listener) {
        devicesUpdated.addUpdateListener(listener);
    }

    public void removeDevicesChangedListener(UpdateListener listener) {
        devicesUpdated.removeUpdateListener(listener);
    }



}
