// STAND-IN for a Sidekick (ESP) scanning device: answers greeting, info, scan mode, configuration, storage, time, log and firmware requests over TCP and measures a made-up room with one Wi-Fi NIC, one spectrum analyzer and one BLE adapter (the device is not rebuilt).
package com.sellenia.standin;

import com.sellenia.accesspoint.EspConnection;
import com.sellenia.esp2.packet.control.AbstractCtrlEspObject;
import com.sellenia.esp2.packet.control.CtrlConfigBluetoothConfigObject;
import com.sellenia.esp2.packet.control.CtrlConfigBluetoothConfigRespObject;
import com.sellenia.esp2.packet.control.CtrlConfigFrequencyRange;
import com.sellenia.esp2.packet.control.CtrlConfigSpecAnConfigObject;
import com.sellenia.esp2.packet.control.CtrlConfigSpecAnConfigRespObject;
import com.sellenia.esp2.packet.control.CtrlConfigWifiNicConfigObject;
import com.sellenia.esp2.packet.control.CtrlConfigWifiNicConfigRespObject;
import com.sellenia.esp2.packet.control.CtrlDebugLogDumpObject;
import com.sellenia.esp2.packet.control.CtrlErrorObject;
import com.sellenia.esp2.packet.control.CtrlFirmwareUpdateRespObject;
import com.sellenia.esp2.packet.control.CtrlHandshakeHelloObject;
import com.sellenia.esp2.packet.control.CtrlHandshakeHelloRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoBluetoothInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoBluetoothInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoSpecAnInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoSpecAnInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlInfoSupportedFrequencyRange;
import com.sellenia.esp2.packet.control.CtrlInfoWifiNicInfoObject;
import com.sellenia.esp2.packet.control.CtrlInfoWifiNicInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlModeSetScanModeObject;
import com.sellenia.esp2.packet.control.CtrlModeSetScanModeRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageDeleteObject;
import com.sellenia.esp2.packet.control.CtrlStorageDeleteRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageFileObject;
import com.sellenia.esp2.packet.control.CtrlStorageInfoObject;
import com.sellenia.esp2.packet.control.CtrlStorageInfoRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageListObject;
import com.sellenia.esp2.packet.control.CtrlStorageListRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageMoveObject;
import com.sellenia.esp2.packet.control.CtrlStorageMoveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageOpenObject;
import com.sellenia.esp2.packet.control.CtrlStorageOpenRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageReceiveObject;
import com.sellenia.esp2.packet.control.CtrlStorageReceiveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageSaveObject;
import com.sellenia.esp2.packet.control.CtrlStorageSaveRespObject;
import com.sellenia.esp2.packet.control.CtrlStorageTransmitRespObject;
import com.sellenia.esp2.packet.control.CtrlTimeTimeObject;
import com.sellenia.esp2.packet.control.CtrlTimeTimeRespObject;
import com.sellenia.esp2.packet.data.DataBtDiscoveringEndObject;
import com.sellenia.esp2.packet.data.DataBtDiscoveringStartObject;
import com.sellenia.esp2.packet.data.DataBtMeasurementObject;
import com.sellenia.esp2.packet.data.DataBtSessionEndObject;
import com.sellenia.esp2.packet.data.DataBtSessionStartObject;
import com.sellenia.esp2.packet.data.DataSpectrumObject;
import com.sellenia.esp2.packet.data.DataSpectrumSessionEndObject;
import com.sellenia.esp2.packet.data.DataSpectrumSessionStartObject;
import com.sellenia.esp2.packet.data.DataSpectrumSweepEndObject;
import com.sellenia.esp2.packet.data.DataSpectrumSweepStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanChEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanChStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanMeasurementObject;
import com.sellenia.esp2.packet.data.DataWifiScanSessionEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanSessionStartObject;
import com.sellenia.esp2.packet.data.DataWifiScanSweepEndObject;
import com.sellenia.esp2.packet.data.DataWifiScanSweepStartObject;
import com.sellenia.x.EspObject;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for a Sidekick (ESP) scanning device, which cannot be had here. It listens on this
 * machine and answers the control requests of the greeting, device info (one Wi-Fi NIC, one
 * spectrum analyzer, one BLE adapter; storage), their info and configuration, scan mode, its
 * storage (info, list, open and receive, save and transmit, delete, move; the files of one
 * directory, with their MD5 hashes) and time; a debug log dump sends the log of the requests it
 * handled on its debug channel, and a firmware update image is kept in the directory as
 * firmware-update.bin; any other request gets an error packet.
 * <p>
 * While scan mode is on it measures a made-up room on its data channel, each part once the
 * program has enabled it: the NIC sweeps the configured channels (the configured wait on each) and
 * hears three access points ("Office" on channels 1 and 36, "Guest" on channel 6) at signal levels
 * that vary by a few dB; the analyzer sweeps the configured frequency ranges five times a second,
 * one sample per configured resolution bandwidth: a noise floor near -95 dBm with small random
 * variation and, for 10 s of every 20 s from its enabling, a microwave oven's hump (a Gaussian of
 * about 7 MHz around 2450 MHz, -50 dBm at its top); the BLE adapter runs a discovery round each
 * second and hears three advertisers (a thermometer, a heart rate belt and a tag: address, name
 * and appearance in their advertising data, signal level varying by a few dB). Its state channel
 * accepts a connection and sends nothing.
 * Start it with {@code java com.sellenia.standin.SidekickStandIn PORT DIRECTORY} and run the program
 * with {@code -Desp.host=localhost:PORT}.
 */
public class SidekickStandIn {

    private static final int ERROR_NOT_SUPPORTED = 1;
    private static final int ERROR_FAILED = 2;
    private static final int PROTOCOL_MAJOR_VERSION = 2;
    private static final int PROTOCOL_MINOR_VERSION = 0;
    private static final String FIRMWARE_FILE = "firmware-update.bin";
    private static final int NIC_ID = 1;
    private static final int ANALYZER_ID = 1;
    private static final int BT_ADAPTER_ID = 1;
    private static final long MHZ = 1_000_000L;
    /** Channels 1 to 13 and 36 to 48. */
    private static final long[] NIC_FREQUENCIES = {2412 * MHZ, 2417 * MHZ, 2422 * MHZ, 2427 * MHZ, 2432 * MHZ,
            2437 * MHZ, 2442 * MHZ, 2447 * MHZ, 2452 * MHZ, 2457 * MHZ, 2462 * MHZ, 2467 * MHZ, 2472 * MHZ,
            5180 * MHZ, 5200 * MHZ, 5220 * MHZ, 5240 * MHZ};
    private static final int DEFAULT_CHANNEL_WAIT_MILLIS = 100;
    /** SSID, BSSID, frequency and mean signal level of the access points the NIC hears. */
    private static final Object[][] ACCESS_POINTS = {
            {"Office", new byte[] {0x02, 0x53, 0x4b, 0x01, 0x00, 0x01}, 2412 * MHZ, -52},
            {"Office", new byte[] {0x02, 0x53, 0x4b, 0x01, 0x00, 0x02}, 5180 * MHZ, -61},
            {"Guest", new byte[] {0x02, 0x53, 0x4b, 0x01, 0x00, 0x03}, 2437 * MHZ, -68}};
    private static final long[][] ANALYZER_RANGES = {{2400 * MHZ, 2500 * MHZ}, {5150 * MHZ, 5895 * MHZ}};
    private static final long ANALYZER_RESOLUTION_MIN = 78_125;
    private static final long ANALYZER_RESOLUTION_MAX = 156_250;
    private static final int SPECTRUM_SWEEP_MILLIS = 200;
    private static final double NOISE_FLOOR_DBM = -95;
    private static final long OVEN_PERIOD_MILLIS = 20_000;
    private static final long OVEN_ON_MILLIS = 10_000;
    private static final double OVEN_CENTER_HZ = 2450 * MHZ;
    private static final double OVEN_WIDTH_HZ = 7 * MHZ;
    private static final double OVEN_PEAK_DBM = -50;
    private static final int DISCOVERY_ROUND_MILLIS = 1000;
    /** Name, appearance, address (random static) and mean signal level of the BLE advertisers. */
    private static final Object[][] ADVERTISERS = {
            {"Room sensor", 0x0300, new byte[] {(byte) 0xc2, 0x53, 0x4b, 0x02, 0x00, 0x01}, -63},
            {"HR belt", 0x0341, new byte[] {(byte) 0xc2, 0x53, 0x4b, 0x02, 0x00, 0x02}, -71},
            {"Asset tag", 0x0200, new byte[] {(byte) 0xc2, 0x53, 0x4b, 0x02, 0x00, 0x03}, -79}};
    private static final byte RANDOM_ADDRESS = 1;

    private final ServerSocket serverSocket;
    private final ServerSocket dataChannel;
    private final ServerSocket stateChannel;
    private final ServerSocket debugChannel;
    private final BlockingQueue<Socket> debugConnections = new LinkedBlockingQueue<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<Socket> channelConnections = new ArrayList<>();
    private final File directory;
    private final AtomicInteger messageIds = new AtomicInteger(1);
    private final Map<Integer, File> openFiles = new ConcurrentHashMap<>();
    private File savedFile;
    private int saveRequestId;
    private final List<EspConnection> dataConnections = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService measuring = Executors.newScheduledThreadPool(3, task -> {
        Thread thread = new Thread(task, "SidekickStandIn-measuring");
        thread.setDaemon(true);
        return thread;
    });
    private final Random random = new Random();
    private final AtomicInteger dataIds = new AtomicInteger(1);
    private volatile boolean scanMode;
    /** What the program configured (until then all channels, the whole ranges at the finest resolution). */
    private volatile boolean nicEnabled;
    private volatile long[] nicFrequencies = NIC_FREQUENCIES;
    private volatile int channelWaitMillis = DEFAULT_CHANNEL_WAIT_MILLIS;
    private volatile boolean analyzerEnabled;
    private volatile CtrlConfigFrequencyRange[] analyzerRanges = supportedRanges();
    private volatile long analyzerEnabledAt;
    private volatile boolean bleEnabled;
    /** The open measurement session of each part, 0 while none is open. */
    private int wifiSession;
    private int spectrumSession;
    private int bleSession;

    public SidekickStandIn(int port, File directory) throws IOException {
        this.serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.dataChannel = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        this.stateChannel = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        this.debugChannel = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        this.directory = directory;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        Thread thread = new Thread(this::accept, "SidekickStandIn");
        thread.setDaemon(true);
        thread.start();
        for (ServerSocket channel : new ServerSocket[] {dataChannel, stateChannel}) {
            Thread channelThread = new Thread(() -> acceptChannel(channel), "SidekickStandIn-channel");
            channelThread.setDaemon(true);
            channelThread.start();
        }
        measuring.scheduleWithFixedDelay(() -> measure(this::sweepChannels), 0, 100, TimeUnit.MILLISECONDS);
        measuring.scheduleAtFixedRate(() -> measure(this::sweepSpectrum), 0, SPECTRUM_SWEEP_MILLIS, TimeUnit.MILLISECONDS);
        measuring.scheduleAtFixedRate(() -> measure(this::discover), 0, DISCOVERY_ROUND_MILLIS, TimeUnit.MILLISECONDS);
        Thread debugThread = new Thread(() -> {
            while (!debugChannel.isClosed()) {
                try {
                    debugConnections.add(debugChannel.accept());
                } catch (IOException e) {
                    return;
                }
            }
        }, "SidekickStandIn-debug");
        debugThread.setDaemon(true);
        debugThread.start();
    }

    public void stop() throws IOException {
        measuring.shutdownNow();
        serverSocket.close();
        dataChannel.close();
        stateChannel.close();
        debugChannel.close();
        synchronized (channelConnections) {
            for (Socket each : channelConnections) {
                each.close();
            }
        }
    }

    private void acceptChannel(ServerSocket channel) {
        while (!channel.isClosed()) {
            try {
                Socket socket = channel.accept();
                synchronized (channelConnections) {
                    channelConnections.add(socket);
                }
                if (channel == dataChannel) {
                    dataConnections.add(new EspConnection(socket));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> serve(socket), "SidekickStandIn-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            EspConnection connection = new EspConnection(socket);
            while (true) {
                EspObject request = connection.receive();
                log.add(new Date() + " " + request.getClass().getSimpleName());
                EspObject response = answer(request);
                if (response != null) {
                    connection.send(response);
                }
            }
        } catch (EOFException e) {
            // the host closed the connection
        } catch (IOException | RuntimeException e) {
            // a broken connection ends this client only
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private EspObject answer(EspObject request) {
        int requestId = request instanceof AbstractCtrlEspObject ? ((AbstractCtrlEspObject) request).getId().orElse(0) : 0;
        try {
            if (request instanceof CtrlHandshakeHelloObject) {
                CtrlHandshakeHelloRespObject response = new CtrlHandshakeHelloRespObject();
                response.setRequestId(requestId);
                response.setVersionMajor((byte) PROTOCOL_MAJOR_VERSION);
                response.setVersionMinor((byte) PROTOCOL_MINOR_VERSION);
                return withId(response);
            }
            if (request instanceof CtrlInfoInfoObject) {
                CtrlInfoInfoRespObject response = new CtrlInfoInfoRespObject();
                response.setRequestId(requestId);
                response.setVendor("Stand-in");
                response.setModel("Sidekick stand-in");
                response.setFirmware("2.0.0");
                response.setSerial("STANDIN-1");
                response.setDataChPort(dataChannel.getLocalPort());
                response.setStateChPort(stateChannel.getLocalPort());
                response.setDebugChPort(debugChannel.getLocalPort());
                response.setWifiNicCount(1);
                response.setSpecAnCount(1);
                response.setBtAdapterCount(1);
                response.setStorageAvailable(1);
                return withId(response);
            }
            if (request instanceof CtrlInfoWifiNicInfoObject) {
                only(((CtrlInfoWifiNicInfoObject) request).getNumber().get(), 0, "Wi-Fi NIC number");
                CtrlInfoWifiNicInfoRespObject response = new CtrlInfoWifiNicInfoRespObject();
                response.setRequestId(requestId);
                response.setVendor("Stand-in");
                response.setModel("Wi-Fi NIC");
                response.setFirmware("1.0");
                response.setWifiNicId(NIC_ID);
                response.setMac("02:53:4B:00:00:01");
                response.setSup24GhzBand((byte) 1);
                response.setSup5GhzBand((byte) 1);
                response.setSupFrequencyList(NIC_FREQUENCIES);
                response.setSupChannels((byte) 1);
                response.setSupRegDomain((byte) 0);
                response.setSupChWaitTime((byte) 1);
                response.setSupNoise((byte) 1);
                response.setSupProbeMode((byte) 0);
                response.setSupPing((byte) 0);
                return withId(response);
            }
            if (request instanceof CtrlInfoSpecAnInfoObject) {
                only(((CtrlInfoSpecAnInfoObject) request).getNumber().get(), 0, "spectrum analyzer number");
                CtrlInfoSpecAnInfoRespObject response = new CtrlInfoSpecAnInfoRespObject();
                response.setRequestId(requestId);
                response.setVendor("Stand-in");
                response.setModel("Spectrum analyzer");
                response.setFirmware("1.0");
                response.setSerial("STANDIN-SA-1");
                response.setSpecAnId(ANALYZER_ID);
                response.setIsSweeping((byte) (analyzerEnabled ? 1 : 0));
                List<CtrlInfoSupportedFrequencyRange> ranges = new ArrayList<>();
                for (long[] each : ANALYZER_RANGES) {
                    CtrlInfoSupportedFrequencyRange range = new CtrlInfoSupportedFrequencyRange();
                    range.setFreqLow(each[0]);
                    range.setFreqHi(each[1]);
                    range.setRangeGroup(0);
                    range.setResolutionBwMin(ANALYZER_RESOLUTION_MIN);
                    range.setResolutionBwMax(ANALYZER_RESOLUTION_MAX);
                    ranges.add(range);
                }
                response.setSupFreqRanges(ranges.toArray(new CtrlInfoSupportedFrequencyRange[0]));
                return withId(response);
            }
            if (request instanceof CtrlInfoBluetoothInfoObject) {
                only(((CtrlInfoBluetoothInfoObject) request).getNumber().get(), 0, "BLE adapter number");
                CtrlInfoBluetoothInfoRespObject response = new CtrlInfoBluetoothInfoRespObject();
                response.setRequestId(requestId);
                response.setVendor("Stand-in");
                response.setModel("BLE adapter");
                response.setFirmware("1.0");
                response.setSerial("STANDIN-BT-1");
                response.setAdapterId(BT_ADAPTER_ID);
                response.setHwAddress("02:53:4B:00:00:02");
                return withId(response);
            }
            if (request instanceof CtrlConfigWifiNicConfigObject) {
                CtrlConfigWifiNicConfigObject configuration = (CtrlConfigWifiNicConfigObject) request;
                only(configuration.getWifiNicId().get(), NIC_ID, "Wi-Fi NIC");
                channelWaitMillis = configuration.getChWaitTime().map(Short::intValue).orElse(channelWaitMillis);
                // channels the NIC does not support are not scanned
                nicFrequencies = configuration.getFrequenciesList()
                        .map(list -> Arrays.stream(list).filter(f -> Arrays.stream(NIC_FREQUENCIES).anyMatch(s -> s == f)).toArray())
                        .orElse(nicFrequencies);
                nicEnabled = configuration.getEnabled().get() != 0;
                CtrlConfigWifiNicConfigRespObject response = new CtrlConfigWifiNicConfigRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof CtrlConfigSpecAnConfigObject) {
                CtrlConfigSpecAnConfigObject configuration = (CtrlConfigSpecAnConfigObject) request;
                only(configuration.getSpecAnId().get(), ANALYZER_ID, "spectrum analyzer");
                analyzerRanges = configuration.getFreqRanges().orElse(analyzerRanges);
                boolean enabled = configuration.getEnabled().get() != 0;
                if (enabled && !analyzerEnabled) {
                    analyzerEnabledAt = System.currentTimeMillis();
                }
                analyzerEnabled = enabled;
                CtrlConfigSpecAnConfigRespObject response = new CtrlConfigSpecAnConfigRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof CtrlConfigBluetoothConfigObject) {
                CtrlConfigBluetoothConfigObject configuration = (CtrlConfigBluetoothConfigObject) request;
                only(configuration.getAdapterId().get(), BT_ADAPTER_ID, "BLE adapter");
                bleEnabled = configuration.getEnabled().get() != 0;
                CtrlConfigBluetoothConfigRespObject response = new CtrlConfigBluetoothConfigRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof CtrlModeSetScanModeObject) {
                scanMode = ((CtrlModeSetScanModeObject) request).getMode().get() != 0;
                CtrlModeSetScanModeRespObject response = new CtrlModeSetScanModeRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof CtrlTimeTimeObject) {
                CtrlTimeTimeRespObject response = new CtrlTimeTimeRespObject();
                response.setRequestId(requestId);
                response.setTime(new Date());
                return withId(response);
            }
            if (request instanceof CtrlStorageInfoObject) {
                CtrlStorageInfoRespObject response = new CtrlStorageInfoRespObject();
                response.setRequestId(requestId);
                response.setTotal(directory.getTotalSpace());
                response.setUsed(directory.getTotalSpace() - directory.getUsableSpace());
                return withId(response);
            }
            if (request instanceof CtrlStorageListObject) {
                CtrlStorageListRespObject response = new CtrlStorageListRespObject();
                response.setRequestId(requestId);
                response.setFiles(list(resolve(((CtrlStorageListObject) request).getPath().orElse(""))));
                return withId(response);
            }
            if (request instanceof CtrlStorageOpenObject) {
                File file = resolve(((CtrlStorageOpenObject) request).getPath().get());
                if (!file.isFile()) {
                    throw new IOException("No such file: " + file.getName());
                }
                openFiles.put(requestId, file);
                CtrlStorageOpenRespObject response = new CtrlStorageOpenRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof CtrlStorageReceiveObject) {
                File file = openFiles.remove(((CtrlStorageReceiveObject) request).getRequestId().get());
                if (file == null) {
                    throw new IOException("No open file for this session");
                }
                CtrlStorageReceiveRespObject response = new CtrlStorageReceiveRespObject();
                response.setPayload(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
                return withId(response);
            }
            if (request instanceof CtrlDebugLogDumpObject) {
                // The log goes out on the debug channel, which the host opened before asking
                Socket debug = debugConnections.poll(5, TimeUnit.SECONDS);
                if (debug != null) {
                    try (Socket closing = debug) {
                        closing.getOutputStream().write((String.join("\n", log) + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                }
                return null;
            }
            if (request instanceof EspConnection.PayloadPacket && request.getType() == EspConnection.FIRMWARE_UPDATE_TYPE) {
                // The image is kept, not run: the stand-in has no firmware
                File firmware = new File(directory, FIRMWARE_FILE);
                Files.write(firmware.toPath(), ((EspConnection.PayloadPacket) request).getPayload());
                return withId(new CtrlFirmwareUpdateRespObject());
            }
            if (request instanceof CtrlStorageSaveObject) {
                savedFile = resolve(((CtrlStorageSaveObject) request).getPath().get());
                saveRequestId = requestId;
                CtrlStorageSaveRespObject response = new CtrlStorageSaveRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof EspConnection.PayloadPacket && request.getType() == EspConnection.STORAGE_TRANSMIT_TYPE) {
                if (savedFile == null) {
                    throw new IOException("No file saved for this data");
                }
                savedFile.getParentFile().mkdirs();
                Files.write(savedFile.toPath(), ((EspConnection.PayloadPacket) request).getPayload());
                CtrlStorageTransmitRespObject response = new CtrlStorageTransmitRespObject();
                response.setRequestId(saveRequestId);
                response.setHash(md5(savedFile));
                savedFile = null;
                return withId(response);
            }
            if (request instanceof CtrlStorageDeleteObject) {
                Files.delete(resolve(((CtrlStorageDeleteObject) request).getPath().get()).toPath());
                CtrlStorageDeleteRespObject response = new CtrlStorageDeleteRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            if (request instanceof CtrlStorageMoveObject) {
                CtrlStorageMoveObject move = (CtrlStorageMoveObject) request;
                Files.move(resolve(move.getSource().get()).toPath(), resolve(move.getDestination().get()).toPath());
                CtrlStorageMoveRespObject response = new CtrlStorageMoveRespObject();
                response.setRequestId(requestId);
                return withId(response);
            }
            return error(requestId, ERROR_NOT_SUPPORTED, "Not supported by the stand-in: " + request.getClass().getSimpleName());
        } catch (IOException e) {
            return failed(request, requestId, e.toString());
        } catch (InterruptedException e) {
            return error(requestId, ERROR_FAILED, e.toString());
        }
    }

    /**
     * A storage request that fails is answered with its own response carrying the error code, as
     * the program reads it; any other request with an error packet.
     */
    private EspObject failed(EspObject request, int requestId, String text) {
        String responseName = request instanceof EspConnection.PayloadPacket ? CtrlStorageTransmitRespObject.class.getName()
                : request.getClass().getName().replace("Object", "RespObject");
        try {
            AbstractCtrlEspObject response = (AbstractCtrlEspObject) Class.forName(responseName).getDeclaredConstructor().newInstance();
            response.getClass().getMethod("setRequestId", int.class).invoke(response, requestId);
            response.getClass().getMethod("setErrorCode", int.class).invoke(response, ERROR_FAILED);
            response.getClass().getMethod("setError", String.class).invoke(response, text);
            return withId(response);
        } catch (ReflectiveOperationException noErrorFields) {
            return error(requestId, ERROR_FAILED, text);
        }
    }

    private static void only(int value, int known, String what) throws IOException {
        if (value != known) {
            throw new IOException("No " + what + " " + value);
        }
    }

    /** The whole supported ranges at the finest resolution: what the analyzer sweeps when enabled without ranges. */
    private static CtrlConfigFrequencyRange[] supportedRanges() {
        CtrlConfigFrequencyRange[] ranges = new CtrlConfigFrequencyRange[ANALYZER_RANGES.length];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = new CtrlConfigFrequencyRange();
            ranges[i].setFreqLow(ANALYZER_RANGES[i][0]);
            ranges[i].setFreqHi(ANALYZER_RANGES[i][1]);
            ranges[i].setSamplingBw(ANALYZER_RANGES[i][1] - ANALYZER_RANGES[i][0]);
            ranges[i].setResolutionBw(ANALYZER_RESOLUTION_MIN);
            ranges[i].setListenTime(0);
            ranges[i].setDelayTime(0);
        }
        return ranges;
    }

    // ------------------------------------------------------------------ measuring

    private interface Measurement {
        void run() throws IOException, InterruptedException;
    }

    private void measure(Measurement measurement) {
        try {
            measurement.run();
        } catch (IOException | RuntimeException e) {
            log.add(new Date() + " measuring failed: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends the packet on every data channel the program holds open; a closed one is dropped. */
    private void send(EspObject packet) {
        for (EspConnection each : dataConnections) {
            try {
                each.send(packet);
            } catch (IOException e) {
                dataConnections.remove(each);
            }
        }
    }

    private boolean measuring(boolean enabled) {
        return enabled && scanMode && !dataConnections.isEmpty();
    }

    private int millisSince(long start) {
        return (int) (System.currentTimeMillis() - start);
    }

    private int varied(int level, int spread) {
        return level - spread + random.nextInt(2 * spread + 1);
    }

    /** One sweep of the NIC over its configured channels, waiting the configured time on each. */
    private void sweepChannels() throws InterruptedException {
        long[] frequencies = nicFrequencies;
        if (!measuring(nicEnabled)) {
            if (wifiSession != 0) {
                DataWifiScanSessionEndObject end = new DataWifiScanSessionEndObject();
                end.setId(wifiSession);
                end.setTime(new Date());
                send(end);
                wifiSession = 0;
            }
            return;
        }
        if (wifiSession == 0) {
            wifiSession = dataIds.getAndIncrement();
            DataWifiScanSessionStartObject session = new DataWifiScanSessionStartObject();
            session.setId(wifiSession);
            session.setTime(new Date());
            send(session);
        }
        int sweep = dataIds.getAndIncrement();
        long start = System.currentTimeMillis();
        DataWifiScanSweepStartObject sweepStart = new DataWifiScanSweepStartObject();
        sweepStart.setId(sweep);
        sweepStart.setSessionId(wifiSession);
        sweepStart.setAdapterId(NIC_ID);
        sweepStart.setTime(new Date(start));
        sweepStart.setFrequencies(frequencies);
        sweepStart.setWaitTime(channelWaitMillis);
        send(sweepStart);
        for (long frequency : frequencies) {
            DataWifiScanChStartObject channelStart = new DataWifiScanChStartObject();
            channelStart.setSweepId(sweep);
            channelStart.setTimeRel(millisSince(start));
            channelStart.setFrequency(frequency);
            send(channelStart);
            Thread.sleep(channelWaitMillis);
            for (Object[] accessPoint : ACCESS_POINTS) {
                if ((Long) accessPoint[2] == frequency) {
                    DataWifiScanMeasurementObject measurement = new DataWifiScanMeasurementObject();
                    measurement.setSweepId(sweep);
                    measurement.setTimeRel(millisSince(start));
                    measurement.setFrequency(frequency);
                    measurement.setRssi((byte) varied((Integer) accessPoint[3], 3));
                    measurement.setSsid((String) accessPoint[0]);
                    measurement.setBssid((byte[]) accessPoint[1]);
                    measurement.setAuth((byte) 10);
                    send(measurement);
                }
            }
            DataWifiScanChEndObject channelEnd = new DataWifiScanChEndObject();
            channelEnd.setSweepId(sweep);
            channelEnd.setTimeRel(millisSince(start));
            channelEnd.setNoise((byte) varied((int) NOISE_FLOOR_DBM, 1));
            send(channelEnd);
        }
        DataWifiScanSweepEndObject sweepEnd = new DataWifiScanSweepEndObject();
        sweepEnd.setId(sweep);
        sweepEnd.setTimeRel(millisSince(start));
        send(sweepEnd);
    }

    /**
     * One sweep of the analyzer over its configured ranges, lowest first, with a sample each
     * resolution bandwidth from the range's low end.
     */
    private void sweepSpectrum() {
        CtrlConfigFrequencyRange[] ranges = analyzerRanges;
        if (!measuring(analyzerEnabled)) {
            if (spectrumSession != 0) {
                DataSpectrumSessionEndObject end = new DataSpectrumSessionEndObject();
                end.setId(spectrumSession);
                end.setTime(new Date());
                send(end);
                spectrumSession = 0;
            }
            return;
        }
        if (spectrumSession == 0) {
            spectrumSession = dataIds.getAndIncrement();
            DataSpectrumSessionStartObject session = new DataSpectrumSessionStartObject();
            session.setId(spectrumSession);
            session.setTime(new Date());
            send(session);
        }
        int sweep = dataIds.getAndIncrement();
        long start = System.currentTimeMillis();
        boolean ovenOn = (start - analyzerEnabledAt) % OVEN_PERIOD_MILLIS < OVEN_ON_MILLIS;
        DataSpectrumSweepStartObject sweepStart = new DataSpectrumSweepStartObject();
        sweepStart.setId(sweep);
        sweepStart.setSessionId(spectrumSession);
        sweepStart.setSpecAnId(ANALYZER_ID);
        sweepStart.setTime(new Date(start));
        send(sweepStart);
        CtrlConfigFrequencyRange[] sorted = ranges.clone();
        Arrays.sort(sorted, Comparator.comparing(range -> range.getFreqLow().get()));
        for (CtrlConfigFrequencyRange range : sorted) {
            long low = range.getFreqLow().get();
            long step = range.getResolutionBw().get();
            byte[] values = new byte[(int) ((range.getFreqHi().get() - low) / step) + 1];
            for (int i = 0; i < values.length; i++) {
                values[i] = (byte) Math.round(powerDbm(low + i * step, ovenOn));
            }
            DataSpectrumObject piece = new DataSpectrumObject();
            piece.setSweepId(sweep);
            piece.setTimeRel(millisSince(start));
            piece.setFreqFrom(low);
            piece.setFreqTo(low + (values.length - 1) * step);
            piece.setListenTime(range.getListenTime().get());
            piece.setIsSweep((byte) 1);
            piece.setValues(values);
            send(piece);
        }
        DataSpectrumSweepEndObject sweepEnd = new DataSpectrumSweepEndObject();
        sweepEnd.setId(sweep);
        sweepEnd.setTimeRel(millisSince(start));
        send(sweepEnd);
    }

    /** The noise floor, varying a little, plus the oven's hump while it runs (powers add in milliwatts). */
    private double powerDbm(double hertz, boolean ovenOn) {
        double milliwatts = Math.pow(10, (NOISE_FLOOR_DBM + random.nextGaussian()) / 10);
        if (ovenOn) {
            double offset = (hertz - OVEN_CENTER_HZ) / OVEN_WIDTH_HZ;
            milliwatts += Math.pow(10, OVEN_PEAK_DBM / 10) * Math.exp(-offset * offset / 2);
        }
        return 10 * Math.log10(milliwatts);
    }

    /** One discovery round of the BLE adapter: each advertiser heard once, with its advertising data. */
    private void discover() {
        if (!measuring(bleEnabled)) {
            if (bleSession != 0) {
                DataBtSessionEndObject end = new DataBtSessionEndObject();
                end.setId(bleSession);
                end.setTime(new Date());
                send(end);
                bleSession = 0;
            }
            return;
        }
        if (bleSession == 0) {
            bleSession = dataIds.getAndIncrement();
            DataBtSessionStartObject session = new DataBtSessionStartObject();
            session.setId(bleSession);
            session.setTime(new Date());
            send(session);
        }
        int discovering = dataIds.getAndIncrement();
        long start = System.currentTimeMillis();
        DataBtDiscoveringStartObject discoveringStart = new DataBtDiscoveringStartObject();
        discoveringStart.setId(discovering);
        discoveringStart.setSessionId(bleSession);
        discoveringStart.setAdapterId(BT_ADAPTER_ID);
        discoveringStart.setTime(new Date(start));
        send(discoveringStart);
        for (Object[] advertiser : ADVERTISERS) {
            String name = (String) advertiser[0];
            int appearance = (Integer) advertiser[1];
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            // advertising data: flags (LE general discoverable, no BR/EDR), complete local name, appearance
            byte[] eir = new byte[3 + 2 + nameBytes.length + 4];
            eir[0] = 2;
            eir[1] = 0x01;
            eir[2] = 0x06;
            eir[3] = (byte) (nameBytes.length + 1);
            eir[4] = 0x09;
            System.arraycopy(nameBytes, 0, eir, 5, nameBytes.length);
            int at = 5 + nameBytes.length;
            eir[at] = 3;
            eir[at + 1] = 0x19;
            eir[at + 2] = (byte) appearance;
            eir[at + 3] = (byte) (appearance >> 8);
            DataBtMeasurementObject measurement = new DataBtMeasurementObject();
            measurement.setDiscoveringId(discovering);
            measurement.setTimeRel(millisSince(start));
            measurement.setRssi((byte) varied((Integer) advertiser[3], 3));
            measurement.setAddrType(RANDOM_ADDRESS);
            measurement.setAddress((byte[]) advertiser[2]);
            measurement.setEirData(eir);
            measurement.setDeviceName(name);
            send(measurement);
        }
        DataBtDiscoveringEndObject discoveringEnd = new DataBtDiscoveringEndObject();
        discoveringEnd.setId(discovering);
        discoveringEnd.setTime(new Date());
        send(discoveringEnd);
    }

    private File resolve(String path) throws IOException {
        File file = new File(directory, path).getCanonicalFile();
        if (!file.toPath().startsWith(directory.getCanonicalFile().toPath())) {
            throw new IOException("Outside the storage: " + path);
        }
        return file;
    }

    private static CtrlStorageFileObject[] list(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("No such folder: " + folder.getName());
        }
        List<CtrlStorageFileObject> result = new ArrayList<>();
        for (File each : files) {
            CtrlStorageFileObject file = new CtrlStorageFileObject();
            file.setName(each.getName());
            file.setType(each.isDirectory() ? CtrlStorageFileObject.TYPE_DIRECTORY : CtrlStorageFileObject.TYPE_FILE);
            file.setSize(each.length());
            file.setLastModified(new Date(each.lastModified()));
            if (each.isFile()) {
                file.setHash(md5(each));
            }
            result.add(file);
        }
        return result.toArray(new CtrlStorageFileObject[0]);
    }

    private static String md5(File file) throws IOException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private CtrlErrorObject error(int requestId, int code, String text) {
        CtrlErrorObject error = new CtrlErrorObject();
        error.setRequestId(requestId);
        error.setErrorCode(code);
        error.setError(text);
        return withId(error);
    }

    private <T extends AbstractCtrlEspObject> T withId(T packet) {
        packet.setId(messageIds.getAndIncrement());
        return packet;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        SidekickStandIn standIn = new SidekickStandIn(Integer.parseInt(args[0]), new File(args[1]));
        standIn.start();
        Thread.currentThread().join();
    }
}
