/*
 * Receives ELP datagrams on a UDP port and turns each one into at most one Scanning of
 * access-point signal measurements. activate binds a channel from the factory, and scan then reads
 * a single datagram into the shared buffer. parsePacketFrom checks the header and device chunk,
 * tells listeners about the device, applies the device filter and drops repeated sequence numbers.
 * It then parses the RSSI records and, if the device asked for one, sends an acknowledgement
 * through the same buffer and channel. deactivate closes the channel and forgets sequence numbers,
 * so activate must come before scan.
 */
package com.sellenia.sitesurvey.scanner;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.client.ScanFailedException;
import com.sellenia.epelibs.elp.ElpParser;
import com.sellenia.rssinormalization.Device;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.RssiNormalizationData;
import com.sellenia.rssinormalization.RssiNormalizationException;
import com.sellenia.rssinormalization.service.ConversionService;
import com.sellenia.sitesurvey.concurrency.SwingInvokeLaterExecutor;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.ui.scanner.ElpDeviceFilter;
import com.sellenia.survey.physics.Power;
import com.sellenia.survey.physics.UnknownPower;
import com.sellenia.wifi.Card;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.DefaultCard;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.WlanBand;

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
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

/**
 * <i>ElpScanner<i> implements {@link Scanner Scanner} and defines interface for high level ELP
 * network access.
 */
public class ElpScanner implements Scanner, ElpDeviceFilter {

    /**
     * Pause in milliseconds before each acknowledgement resend, as passed to Thread.sleep.
     */
    private static final int RETRY_WAIT_TIME = 50;

    /**
     * Number of resends after the first failed send, so an acknowledgement is sent at most four
     * times per packet.
     */
    public static final int MAX_ACK_RETRIES = 3;

    /**
     * Binding to this address listens on all local interfaces.
     */
    private static final String WILDCARD_ADDRESS = "0.0.0.0";

    public static final int DEFAULT_PORT = 8552;

    /**
     * Result of one acknowledgement send: SHORT_SEND when the channel reports fewer bytes sent
     * than the ack holds, IO_FAILURE when send threw, OK otherwise.
     */
    public static enum AckSendStatus {
        SHORT_SEND, IO_FAILURE, OK
    }

    /**
     * Measurements from ELP carry no network name, so every access point gets this empty network.
     */
    private static final Network UNKNOWN_NETWORK = new Network("");

    private static final Set<WlanBand> EMPTY_BANDS = Collections.emptySet();

    private static final Driver EMPTY_DRIVER = new Driver("", "", "", "");

    private static final Logger LOGGER = Logger.getLogger(ElpScanner.class);

    /**
     * Shared between receiving and acknowledging: sendAck clears it, so a packet must be fully
     * parsed before its ack is sent.
     */
    private final ByteBuffer buffer;

    private final DatagramChannelFactory factory;

    private final TimeSource clock;

    private final RssiNormalizationData rssiNormalizationData;

    /**
     * Copy-on-write so the listener executor can iterate while other code adds listeners.
     */
    private final List<ElpDeviceListener> listeners = new CopyOnWriteArrayList<ElpDeviceListener>();

    /**
     * Devices whose packets yield measurements; when empty, the first device seen becomes the only
     * allowed one.
     */
    private final Set<ElpDevice> filter = new HashSet<ElpDevice>();

    private final Executor listenerExecutor;

    /**
     * Last acknowledged-packet sequence number per device, used to spot resent packets; cleared on
     * deactivate.
     */
    private final Map<ElpDevice, Short> deviceSequenceNumbers = new HashMap<ElpDevice, Short>();

    private DatagramChannel channel;

    private volatile boolean active;

    private int port = DEFAULT_PORT;

    private ErrorHandler errorHandler = NullErrorHandler.INSTANCE;

    /**
     * Creates <code>ElpScanner</code> with default {@link DatagramChannelFactory DatagramChannelFactory},
     * {@link SystemClock SystemClock}, a Swing listener executor and the default RSSI normalization data.
     */
    public ElpScanner() {
        this(new JavaNioDatagramChannelfactory(), SystemClock.timeSource(), new SwingInvokeLaterExecutor(), createDefaultRssiNormalizationData());
    }

    /**
     * Failure to load the normalization data is rethrown unchecked, so the no-argument constructor
     * fails outright.
     */
    private static RssiNormalizationData createDefaultRssiNormalizationData() {
        try {
            return ConversionService.create().getRssiNormalizationData();
        } catch (RssiNormalizationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates ElpScanner that uses <code>factory</code> for creation of <code>DatagramChannels</code>, <code>clock</code>
     * for checking time, <code>listenerExecutor</code> for invoking callbacks and <code>rssiNormalizationData</code> to identify
     * devices.
     * 
     * @param factory DatagramChannelFactory used to create DatagramChannels
     * @param clock TimeSource used to get current time
     * @param listenerExecutor Executor used for invoking callbacks for incoming ELP packets
     * @param rssiNormalizationData RssiNormalizationData
     */
    public ElpScanner(DatagramChannelFactory factory, TimeSource clock, Executor listenerExecutor, RssiNormalizationData rssiNormalizationData) {
        this.clock = clock;
        this.listenerExecutor = listenerExecutor;
        this.rssiNormalizationData = rssiNormalizationData;
        // 65536 bytes is enough for any UDP datagram, so a whole packet fits in one receive.
        buffer = ByteBuffer.allocate(0x10000);
        this.factory = factory;
    }

    public void accept(ScannerVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns UDP port ElpScanner is (will be) listening
     * @return UDP port
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets UDP port ElpScanner listens
     * @param port the port
     */
    public void setPort(int port) {
        this.port = port;

        // Changing the port while listening, or after a failed bind, rebinds immediately by closing
        // and reopening the channel.
        if (active || (channel != null && !channel.isOpen())) {
            deactivate();
            activate();
        }
    }

    /**
     * Starts listening for ELP packets.
     */
    public void activate() {
        // Calling activate twice would otherwise open a second channel and lose the first.
        if (active) {
            return;
        }

        try {
            channel = factory.create();
            // A bind failure throws SocketException; active then stays false and the error handler
            // is told instead.
            channel.socket().bind(new InetSocketAddress(WILDCARD_ADDRESS, port));
            active = true;
            errorHandler.handleBindingSuccesfull();
        } catch (SocketException e) {
            LOGGER.info("Could not bind UDP socket, address: " + WILDCARD_ADDRESS + ", port: " + port, e);
            // Closes the channel that could not be bound so isValid reports false and setPort can
            // retry.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ex) {
                    LOGGER.debug("IOException closing unbound channel", ex);
                }
            }
            errorHandler.handleBindFailed(e);
        }
    }

    /**
     * Stops listening for ELP packets.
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
        }
    }

    /**
     * Returns name ("ELP") of this scanner type.
     * @return "ELP"
     */
    public String getName() {
        return "ELP";
    }

    /**
     * Checks does channel exists, is scanner open and socket is bound.
     * @return <code>true</code> if <code>ElpScanner</code> socket is bound, <code>false</code> otherwise
     */
    public boolean isValid() {
        return channel != null && channel.isOpen() && channel.socket().isBound();
    }

    /**
     * Reads one datagram from socket and parses it to scanning data. All measurements of the packet
     * are returned in a single Scanning object.
     * @return list of Scannings (or <code>Collections.emptyList()</code>)
     * @throws ScanFailedException if there is no channel, the scanner is not active or receiving fails while active
     */
    public List<Scanning> scan() throws ScanFailedException {
        if (channel == null) {
            throw new ScanFailedException("channel == null");
        }
        if (!active) {
            throw new ScanFailedException(getClass().getSimpleName() + " is not active");
        }

        // Resets position and limit so the datagram is written from the start of the shared
        // buffer.
        buffer.clear();
        try {
            SocketAddress peer = channel.receive(buffer);
            TimePoint receptionTime = clock.now();
            return parsePacketFrom(peer, receptionTime);
        } catch (IOException e) {
            // Closing the channel in deactivate makes a pending receive fail; because active is
            // already false, that failure yields an empty list instead of an error.
            if (active) {
                throw new ScanFailedException(e);
            } else {
                return Collections.emptyList();
            }
        }
    }

    private List<Scanning> parsePacketFrom(SocketAddress peer, TimePoint receptionTime) {
        // Switches the buffer from writing to reading, limiting it to the received bytes.
        buffer.flip();

        if (LOGGER.isDebugEnabled()) {
            print(buffer);
        }

        // Anything under 16 bytes cannot hold the header, so it is dropped before the parser reads
        // it.
        if (buffer.limit() < 16) {
            LOGGER.warn(String.format("Received datagram length (%d) is shorter than ELP header %d, ignoring packet from peer: %s",
                buffer.limit(), 16, peer));
            return Collections.emptyList();
        }

        ElpParser.Header header = ElpParser.parseHeader(buffer);
        if (header == null) {
            LOGGER.warn("Could not parse header");
            return Collections.emptyList();
        }

        // Keeps the low 16 bits as an unsigned value, so a length read as a negative 16-bit number
        // counts as up to 65535.
        int payloadLength = header.payloadLength & 0xffff;
        if (payloadLength < 16) {
            LOGGER.warn(String.format("Received ELP header has too short packet length (%d), expected at least %d, ignoring rest from %s",
                payloadLength, 16, peer));
            return Collections.emptyList();
        }

        // Checks the bytes left after the header, which must hold the device chunk.
        if (buffer.remaining() < 16) {
            LOGGER.warn(String.format("Received ELP packet has too short (%d) payload, expected at least %d", buffer.remaining(),
                16));
            return Collections.emptyList();
        }

        final ElpParser.Device device = ElpParser.parseDevice(buffer);
        final ElpDevice elpDevice = new ElpDevice(MACAddress.from(device.mac), device.deviceType, nameFor(device.deviceType),
            descriptionFor(device.deviceType));
        // Listeners hear of every device with a valid header, even ones the filter rejects below;
        // with the default constructor they run on the Swing event thread.
        listenerExecutor.execute(new Runnable() {
            public void run() {
                for (ElpDeviceListener each : listeners) {
                    each.deviceSeen(elpDevice);
                }
            }
        });

        // Example: with nothing allowed yet, a first packet from device A allows A, and later
        // packets from device B return empty lists until allow(B) is called.
        if (filter.isEmpty()) {
            filter.add(elpDevice);
        }

        if (!filter.contains(elpDevice)) {
            return Collections.emptyList();
        }

        
        Card card = parseCard(device);
        List<Measurement> measurements = new ArrayList<Measurement>();
        TimeInterval scanningInterval = null;

        // Duplicates yield no measurements but still fall through to the acknowledgement step.
        if (!isDuplicate(header, device, elpDevice)) {
            scanningInterval = parseMeasurementsIntoList(receptionTime, header, measurements);
        } else {
            LOGGER.info(String.format("duplicate measurements from %s ignored", elpDevice));
            errorHandler.handleDuplicateRejected();
        }


        // The ack is sent after parsing because sendAck overwrites the buffer, and it is sent for
        // duplicates too.
        if (device.wantAck) {
            AckSendStatus status = sendAck(peer, header, elpDevice);

            if (status.equals(AckSendStatus.OK)) {
                errorHandler.handleAckSuccess();
            } else {
                errorHandler.handleAckFailureBeforeRetry(status);
                retrySendingAck(peer, header, elpDevice, status);
            }
        }

        // Empty also covers packets with no RSSI records, whose interval stays null and so never
        // reaches Scanning.
        if (measurements.isEmpty()) {
            return Collections.emptyList();
        }
        
        return Collections.singletonList(Scanning.createFromUnsortedMeasurements(scanningInterval, measurements.iterator(), card));
    }

    private boolean isDuplicate(ElpParser.Header header, ElpParser.Device device, ElpDevice elpDevice) {
        // Only packets that ask for an ack are tracked; others never count as duplicates.
        if (!device.wantAck) {
            return false;
        }
        
        Short lastSequence = deviceSequenceNumbers.get(elpDevice);
        if (lastSequence == null) {
            deviceSequenceNumbers.put(elpDevice, header.sequence);
            return false;
        }
        
        // Compares only with the previous sequence: 5 then 5 is a duplicate, but 5, 6, 5 is not.
        // The latest value is stored either way.
        boolean duplicate = header.sequence == lastSequence.shortValue();
        deviceSequenceNumbers.put(elpDevice, header.sequence);
        return duplicate;
    }

    private TimeInterval parseMeasurementsIntoList(TimePoint receptionTime, ElpParser.Header header, List<Measurement> measurements) {
        TimePoint start = null;
        TimePoint end = null;
        
        // Each record takes at least 16 bytes; a shorter tail is ignored.
        while (buffer.remaining() >= 16) {
            ElpParser.RssiIrData result = new ElpParser.RssiIrData();
            ElpParser.parseRssiData(result, buffer);

            // Records the parser fills without RSSI data are skipped.
            if (result.rssiData != null) {
                Channel channel = Channel.fromNumber(result.rssiData.channel);
                // Both stamps are in device milliseconds. Example: header 1000 and record 940 give
                // 60, so the measurement is placed 60 ms before reception.
                int durationFromHeaderTime = header.timeStamp - result.rssiData.timeStamp;
                if (durationFromHeaderTime < 0) {
                    LOGGER.debug("Measurement time stamp is not less than or equal to header time stamp");
                }

                // A negative gap is made positive: header 1000 and record 1020 give -20, which
                // places the measurement 20 ms before reception.
                TimePoint measurementTime = receptionTime.minus(Duration.milliseconds(Math.abs(durationFromHeaderTime)));
                // Widens the closed interval from the first measurement time to cover every later
                // one.
                if (start == null && end == null) {
                    start = measurementTime;
                    end = measurementTime;
                } else if (measurementTime.isBefore(start)) {
                    start = measurementTime;
                } else if (measurementTime.isAfter(end)) {
                    end = measurementTime;
                }

                measurements.add(
                    new DefaultMeasurement(
                        new AccessPointMeasurementBuilder(MACAddress.from(result.rssiData.apMac), UNKNOWN_NETWORK, channel).build(), 
                        new StationMeasurement(
                            measurementTime, 
                            Power.dBm(result.rssiData.dBm), 
                            UnknownPower.INSTANCE, 
                            channel)));
            }
        }
        
        // No RSSI records were found, so there is no interval.
        if (start == null && end == null) {
            return null;
        }
        
        return TimeInterval.closed(start, end);
    }

    private void retrySendingAck(SocketAddress peer, ElpParser.Header header, ElpDevice elpDevice, AckSendStatus initialStatus) {
        AckSendStatus status = initialStatus;
        
        int retryCount = 0;
        // Stops at the first OK or after three resends; retryCount is the number of resends made.
        for (; !status.equals(AckSendStatus.OK) && retryCount < MAX_ACK_RETRIES; retryCount++) {
            try {
                Thread.sleep(RETRY_WAIT_TIME);
            } catch (InterruptedException e) {
                // An interruption only skips the pause; the resend still happens.
                LOGGER.warn("Interrupted while re-sending acknowledgement", e);
            }
            status = sendAck(peer, header, elpDevice);
        }
        
        LOGGER.info("Ack send status " + status + " after " + retryCount + " retries");
        errorHandler.handleAckStatusAfterRetry(status, retryCount);
    }
    
    private AckSendStatus sendAck(SocketAddress peer, ElpParser.Header header, ElpDevice elpDevice) {
        // Writes the ack over the received packet in the shared buffer, then flips it so send
        // reads from its start.
        buffer.clear();
        ElpParser.generateAck(buffer, header, false);
        buffer.flip();
        int remainingBytes = buffer.remaining();
        
        try {
            int sentBytes = channel.send(buffer, peer);

            if (sentBytes != remainingBytes) {
                return AckSendStatus.SHORT_SEND;
            }
        } catch (IOException e) {
            LOGGER.warn("Could not send ack to " + elpDevice + " at " + peer, e);
            return AckSendStatus.IO_FAILURE;
        }
        
        return AckSendStatus.OK;
    }

    /**
     * Known device types get their name, vendor and identification from the normalization data.
     * Unknown ones are named from the number, for example "type 7", with an empty vendor and the
     * null device identification.
     */
    private Card parseCard(ElpParser.Device deviceChunk) {
        MACAddress mac = MACAddress.from(deviceChunk.mac);
        Device normalizationDevice = rssiNormalizationData.getDeviceByType(deviceChunk.deviceType);
        if (normalizationDevice != null) {
            DeviceIdentification deviceId = normalizationDevice.getDeviceId();
            return new DefaultCard(EMPTY_DRIVER, getName(normalizationDevice), getVendorDisplayName(deviceId), "", mac, EMPTY_BANDS, deviceId);
        } 
        
        return new DefaultCard(EMPTY_DRIVER, String.format("type %d", deviceChunk.deviceType), "", "", mac, EMPTY_BANDS, DeviceIdentification.NULL_DEVICE);
    }

    private String getVendorDisplayName(DeviceIdentification deviceId) {
        return deviceId.getVendor() != null ? deviceId.getVendor() : "";
    }

    private String getName(Device normalizationDevice) {
        return normalizationDevice.getName() != null ? normalizationDevice.getName() : "";
    }

    /**
     * Logs the packet in rows of 16 bytes, as hex pairs split by colons with zero bytes shown as
     * "..". Example: bytes 0A 00 1F print as 0A:..:1F.
     */
    private void print(ByteBuffer byteBuffer) {
        if (byteBuffer.limit() == 0) {
            return;
        }

        Formatter formatter = new Formatter();
        // Absolute get reads without moving the position, so printing leaves the buffer ready for
        // parsing.
        formatter.format("%02X", byteBuffer.get(0) & 0xFF);
        int limit = byteBuffer.limit();
        for (int index = 1; index < limit; ++index) {
            // Each row starts a new line and has no leading colon.
            if (index % 16 == 0) {
                formatter.format("\n");
            }

            int b = byteBuffer.get(index) & 0xFF;

            if (index % 16 != 0) {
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

    /**
     * Adds new {@link ElpDeviceListener ElpDeviceListener} that gets notified when a packet
     * from a device is received.
     * @param listener the listener
     */
    public void addListener(ElpDeviceListener listener) {
        listeners.add(listener);
    }

    /**
     * Name for the device type from the normalization data, or empty when the type or its name is
     * unknown.
     */
    private String nameFor(int type) {
        Device device = rssiNormalizationData.getDeviceByType(type);
        if (device == null || device.getName() == null) {
            return "";
        }

        return device.getName();
    }

    /**
     * Description for the device type, or empty when the type or its description is unknown.
     */
    private String descriptionFor(int type) {
        Device device = rssiNormalizationData.getDeviceByType(type);
        if (device == null || device.getDescription() == null) {
            return "";
        }

        return device.getDescription();
    }

    /**
     * Replaces the filter, so only this device's packets yield measurements from now on.
     */
    public void allow(ElpDevice device) {
        filter.clear();
        filter.add(device);
    }

    /**
     * Before any packet or allow call the filter is empty, so every device reports as not allowed.
     */
    public boolean isAllowed(ElpDevice device) {
        return filter.contains(device);
    }

    /**
     * Binds the default port, then prints the first access-point MAC of each of two scans,
     * checking the socket state before and after.
     */
    public static void main(String[] args) {
        ElpScanner scanner = new ElpScanner();
        scanner.activate();

        try {
            System.out.println("scanner.isValid(): " + scanner.isValid());

            for (int i = 0; i < 2; ++i) {
                System.out.println((scanner.scan().get(0).getMeasurements().asList().get(0)).getAccessPointMeasurement().getMac());
            }
            System.out.println("scanner.isValid(): " + scanner.isValid());
        } catch (ScanFailedException e) {
            e.printStackTrace();
        }

        scanner.deactivate();
        System.out.println("scanner.isValid(): " + scanner.isValid());
    }

    /**
     * Replaces the default handler that ignores bind, ack and duplicate events; later packets
     * report to the new handler.
     */
    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }
}
