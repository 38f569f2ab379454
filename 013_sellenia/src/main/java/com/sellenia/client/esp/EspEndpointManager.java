/*
 * Keeps one ESP endpoint connected in a loop: a daemon thread connects, reads the device's
 * description over the control connection, and then serves queued tasks until a channel fails,
 * after which it tears everything down and retries five seconds later. Public configuration,
 * scan-mode, storage, log and firmware calls wrap their control exchanges in tasks through call,
 * so every control request runs on that one thread in queue order while the caller blocks for the
 * result. Packets from the data and state sockets, and unsolicited control packets, pass through
 * dispatch to four per-connection managers that share the task queue and the scan-mode flag. The
 * volatile connected flag links the reader threads, the worker loop and the callers.
 */
package com.sellenia.client.esp;

import com.domainlanguage.time.TimeSource;
import com.sellenia.accesspoint.AccessPointEndpoint;
import com.sellenia.accesspoint.EspConnection;
import com.sellenia.accesspoint.EspEndpoint;
import com.sellenia.accesspoint.EspException;
import com.sellenia.accesspoint.EspProtocolException;
import com.sellenia.client.ScanningInterface;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.esp2.packet.control.AbstractCtrlEspObject;
import com.sellenia.esp2.packet.control.CtrlConfigBluetoothConfigObject;
import com.sellenia.esp2.packet.control.CtrlConfigBluetoothConfigRespObject;
import com.sellenia.esp2.packet.control.CtrlConfigFrequencyRange;
import com.sellenia.esp2.packet.control.CtrlConfigSpecAnConfigObject;
import com.sellenia.esp2.packet.control.CtrlConfigSpecAnConfigRespObject;
import com.sellenia.esp2.packet.control.CtrlConfigWifiNicConfigObject;
import com.sellenia.esp2.packet.control.CtrlConfigWifiNicConfigRespObject;
import com.sellenia.esp2.packet.control.CtrlDebugLogDumpObject;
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
import com.sellenia.esp2.packet.status.StatusBatteryObject;
import com.sellenia.esp2.packet.status.StatusKeepAliveObject;
import com.sellenia.esp2.packet.status.StatusShutdownObject;
import com.sellenia.esp2.packet.status.StatusTemperatureObject;
import com.sellenia.executors.SelleniaExecutors;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerCapabilities;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerFrequencyInterval;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerFrequencyIntervalGroup;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.scandevice.SidekickCapabilities;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.wifi.DefaultScanningUnit;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.x.EspObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.apache.log4j.Logger;

/**
 * Manages one Sidekick (ESP) endpoint for the {@link EspClientGateway}: connects to its control
 * channel, greets it, sets its clock and reads what it holds (Wi-Fi NICs, spectrum analyzers, BLE
 * adapters, storage), reports them to the gateway as one {@link ScanDevice}, and reads the data and
 * state channels into the Wi-Fi, spectrum, BLE and status managers. Everything that uses the control
 * channel (the managers' packet handling, configuration, scan mode, storage, log and firmware calls)
 * runs as an {@link EspTask} on one worker thread, in the order it was queued. A lost connection
 * removes the device from the gateway, and the manager connects again.
 */
public class EspEndpointManager {

    private static final Logger LOGGER = Logger.getLogger(EspEndpointManager.class);

    /** The newest major version of the ESP protocol this program speaks. */
    private static final int ESP_PROTOCOL_MAJOR_VERSION = 2;
    /**
     * Protocol string offered in the hello; with major version 2 it reads "ESP/2".
     */
    private static final String ESP_PROTOCOL = "ESP/" + ESP_PROTOCOL_MAJOR_VERSION;
    /**
     * Mode byte sent to the endpoint at the end of every successful connect.
     */
    private static final byte SCAN_MODE_ON = 1;
    /**
     * Pause after every ended connection, whether it failed or was lost, before the next attempt;
     * an interrupt during this pause ends the worker thread.
     */
    private static final long RECONNECT_DELAY_MILLIS = 5000;
    /**
     * Bounds the TCP connect of the data, state and debug sockets; the control connection is
     * opened by the endpoint object itself.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    /** Resolution bandwidths of the spectrum analyzer in live view and in a survey. */
    private static final long SPECTRUM_RESOLUTION_LIVE = 78_125;
    /**
     * A survey uses twice the live resolution bandwidth: 156 250 Hz against 78 125 Hz.
     */
    private static final long SPECTRUM_RESOLUTION_SURVEY = 156_250;

    private final EspClientGateway gateway;
    private final EspEndpoint endpoint;
    private final TimeSource timeSource;
    /**
     * Shared with the four packet managers, which queue their own tasks here; the worker takes
     * them in FIFO order, and whatever is still queued at disconnect is discarded rather than run.
     */
    private final LinkedBlockingQueue<EspTask> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Replaced on every connect and handed to the new managers; setScanMode updates it only after
     * the endpoint accepts a mode.
     */
    private BooleanProperty scanModeActive;
    /**
     * Source of control packet ids; it starts at 1 and is never reset, so ids keep rising across
     * reconnects.
     */
    private final AtomicInteger messageIds = new AtomicInteger(1);

    /**
     * Written by the worker and by the channel reader threads and read by callers of call, hence
     * volatile; set only once connect has finished, and a reader clearing it makes the worker loop
     * end.
     */
    private volatile boolean connected;
    private EspConnection control;
    /**
     * Data and state sockets of the current connection; access is synchronized on the list, which
     * disconnect empties after closing each socket.
     */
    private final List<Socket> channels = new ArrayList<>();
    /**
     * Debug channel port from the last info response; an empty value makes getDebugLogDump return
     * false without touching the connection.
     */
    private Optional<Integer> debugChannelPort = Optional.empty();
    private ScanDevice scanDevice;
    /**
     * Keyed by the id the endpoint reports, and TreeMaps, so the lists handed to the scan device
     * and the gateway follow ascending id order; all three maps are filled in connect and emptied
     * in disconnect.
     */
    private final Map<Integer, EspCardScanner> wifiNics = new TreeMap<>();
    private final Map<Integer, EspSpectrumAnalyzer> spectrumAnalyzers = new TreeMap<>();
    private final Map<Integer, EspBleAdapter> bleAdapters = new TreeMap<>();
    private EspEndpointWifiManager wifiManager;
    private EspEndpointSpectrumManager spectrumManager;
    private EspEndpointBleManager bleManager;
    private EspEndpointStatusManager statusManager;

    /**
     * Registers the endpoint with the gateway before the worker starts, so the gateway knows it
     * even while it cannot be reached.
     */
    public EspEndpointManager(EspClientGateway gateway, AccessPointEndpoint endpoint, TimeSource timeSource) {
        this.gateway = gateway;
        this.endpoint = (EspEndpoint) endpoint;
        this.timeSource = timeSource;
        gateway.addEspEndpoint(endpoint);

        // Daemon thread, so it keeps nothing alive at shutdown; run never returns unless
        // interrupted while sleeping.
        Thread thread = new Thread(this::run, "EspEndpointManager " + endpoint);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Always present and equal to 2, the major version this class offers.
     */
    public static OptionalInt latestSupportedEspProtocolMajorVersion() {
        return OptionalInt.of(ESP_PROTOCOL_MAJOR_VERSION);
    }

    /**
     * Connect, serve tasks, disconnect, sleep, and repeat without limit; any IOException or
     * RuntimeException from either phase is logged and leads to the same cleanup in finally.
     */
    private void run() {
        // Makes the gateway hear initialScanDevicesDetected exactly once for this endpoint: after
        // the first connect succeeds, or after the first attempt fails.
        boolean firstAttempt = true;
        while (true) {
            try {
                // Reaching the next line means the device is already registered with the gateway,
                // so the initial detection report includes it.
                connect();
                if (firstAttempt) {
                    gateway.initialScanDevicesDetected(endpoint);
                    firstAttempt = false;
                }
                // Returns only once the connection is lost or the thread is interrupted while
                // waiting for a task.
                handleTasks();
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Connection to ESP endpoint " + endpoint + " failed: " + e);
            } finally {
                // Runs after success and failure alike, so a half-finished connect leaves no
                // sockets open and no devices registered.
                disconnect();
            }
            if (firstAttempt) {
                // The device is not there at start; the program does not wait for it
                gateway.initialScanDevicesDetected(endpoint);
                firstAttempt = false;
            }
            try {
                Thread.sleep(RECONNECT_DELAY_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Runs on the worker thread before handleTasks starts, so it calls request and setScanMode on
     * the control connection directly rather than queueing tasks that this same thread would have
     * to run. Each step needs the one before it: the hello settles the protocol, the info response
     * gives the counts and ports, and the per-device requests build the scanners, analyzers and
     * adapters that the managers and the scan device are then made from.
     */
    private void connect() throws IOException {
        control = endpoint.connect();
        // Unsolicited packets on the control connection take the same dispatch route as those on
        // the data and state channels.
        control.setUnsolicitedPacketListener(this::dispatch);
        // One per connection: the packet managers of a lost connection listen to their own
        scanModeActive = new SimpleBooleanProperty(false);

        // The greeting is the hello only: the key-pair challenge of the handshake (init/challenge)
        // needs the maker's keys, which are not here
        CtrlHandshakeHelloObject hello = withId(new CtrlHandshakeHelloObject());
        // The hello is the first packet sent, and a response carrying an error code stops the
        // connect with an EspProtocolException before anything else is asked.
        hello.setProtocol(ESP_PROTOCOL);
        CtrlHandshakeHelloRespObject helloResponse = control.request(hello, CtrlHandshakeHelloRespObject.class);
        if (helloResponse.getErrorCode().isPresent()) {
            throw new EspProtocolException("Endpoint refused protocol " + ESP_PROTOCOL + ": " + helloResponse.getError().orElse(""));
        }
        // Shown version of the scan device, built from the answer's major and minor numbers; for
        // example 2 and 1 give "2.1".
        String protocolVersion = helloResponse.getVersionMajor().get() + "." + helloResponse.getVersionMinor().get();

        CtrlTimeTimeObject time = withId(new CtrlTimeTimeObject());
        // Sets the endpoint's clock and zone from this host, using the injected time source and
        // the JVM's default zone id; the response is read and dropped.
        time.setTime(timeSource.now().asJavaUtilDate());
        time.setTimeZone(TimeZone.getDefault().getID());
        control.request(time, CtrlTimeTimeRespObject.class);

        CtrlInfoInfoRespObject info = request(new CtrlInfoInfoObject(), CtrlInfoInfoRespObject.class);
        ScanDeviceInformation deviceInformation = new ScanDeviceInformation(info.getVendor().get(), info.getModel().get(),
                info.getFirmware().get(), info.getSerial().get());
        Optional<ScanDeviceInformation> deviceInformationOpt = Optional.of(deviceInformation);
        // Kept for the debug log dump, which connects to this port later.
        debugChannelPort = info.getDebugChPort();

        // Wi-Fi NICs and spectrum analyzers are asked for by index from 0 to the count in the info
        // response, one request each; the Bluetooth count may be missing, and then no adapter is
        // asked for.
        for (int number = 0; number < info.getWifiNicCount().get(); number++) {
            CtrlInfoWifiNicInfoObject nicInfo = new CtrlInfoWifiNicInfoObject();
            nicInfo.setNumber(number);
            EspCardScanner scanner = createScanner(request(nicInfo, CtrlInfoWifiNicInfoRespObject.class), deviceInformationOpt);
            wifiNics.put(scanner.getId(), scanner);
        }
        for (int number = 0; number < info.getSpecAnCount().get(); number++) {
            CtrlInfoSpecAnInfoObject specAnInfo = new CtrlInfoSpecAnInfoObject();
            specAnInfo.setNumber(number);
            EspSpectrumAnalyzer analyzer = createSpectrumAnalyzer(request(specAnInfo, CtrlInfoSpecAnInfoRespObject.class), deviceInformationOpt);
            spectrumAnalyzers.put(analyzer.getId(), analyzer);
        }
        for (int number = 0; number < info.getBtAdapterCount().orElse(0); number++) {
            CtrlInfoBluetoothInfoObject btInfo = new CtrlInfoBluetoothInfoObject();
            btInfo.setNumber(number);
            EspBleAdapter adapter = createBleAdapter(request(btInfo, CtrlInfoBluetoothInfoRespObject.class), deviceInformationOpt);
            bleAdapters.put(adapter.getId(), adapter);
        }

        // Storage support is passed as the raw number from the info response, 0 when the field is
        // missing.
        SidekickCapabilities capabilities = new SidekickCapabilities();
        capabilities.setSupportsStorage(info.getStorageAvailable().orElse(0));
        scanDevice = new ScanDevice(protocolVersion, info.getVendor().get() + " " + info.getModel().get(), deviceInformation,
                capabilities, new ArrayList<Scanner>(wifiNics.values()), new ArrayList<SpectrumAnalyzer>(spectrumAnalyzers.values()));

        // The managers are created before the data and state channels are opened, so every packet
        // read from those channels finds a manager to handle it.
        wifiManager = new EspEndpointWifiManager(gateway, timeSource, wifiNics, taskQueue, scanModeActive, false);
        spectrumManager = new EspEndpointSpectrumManager(gateway, timeSource, spectrumAnalyzers, taskQueue, scanModeActive);
        bleManager = new EspEndpointBleManager(gateway, timeSource, bleAdapters, taskQueue, scanModeActive);
        statusManager = new EspEndpointStatusManager(scanDevice, taskQueue);
        // Data channel first, then state; if either socket fails to connect, the IOException ends
        // the connect and run's finally closes what was opened.
        openChannel(info.getDataChPort().get());
        openChannel(info.getStateChPort().get());

        // Scan mode is switched on before connected is set and before the device is reported, so
        // measurements can flow as soon as the gateway knows the scanners; a refusal is only
        // logged and the connect still goes on.
        setScanMode(SCAN_MODE_ON, true);
        // From here on call accepts work, and handleTasks has a flag to loop on.
        connected = true;

        LOGGER.info("Connected to " + scanDevice.getDisplayName() + " at " + endpoint + ": " + wifiNics.size() + " Wi-Fi NICs, "
                + spectrumAnalyzers.size() + " spectrum analyzers, " + bleAdapters.size() + " BLE adapters");
        // The device is reported first and its scanners right after, both from this thread.
        gateway.scanDeviceAdded(scanDevice, this);
        gateway.scannersAdded(wifiNics.values());
        // The gateway's analyzer and adapter lists are changed on the scan device executor, like its device list
        List<EspSpectrumAnalyzer> analyzers = new ArrayList<>(spectrumAnalyzers.values());
        List<EspBleAdapter> adapters = new ArrayList<>(bleAdapters.values());
        SelleniaExecutors.SCAN_DEVICE_EXECUTOR.execute(() -> {
            analyzers.forEach(gateway::spectrumAnalyzerAdded);
            adapters.forEach(gateway::bleAdapterAdded);
        });
    }

    /**
     * One socket per channel, each read by its own daemon thread for as long as the socket gives
     * packets.
     */
    private void openChannel(int port) throws IOException {
        Socket socket = new Socket();
        // The socket is listed before it connects, so disconnect closes it even when the connect
        // throws.
        synchronized (channels) {
            channels.add(socket);
        }
        socket.connect(new InetSocketAddress(endpoint.getHost(), port), CONNECT_TIMEOUT_MILLIS);
        EspConnection channel = new EspConnection(socket);
        // The thread name carries host and port, so the data and state readers can be told apart.
        Thread reader = new Thread(() -> readChannel(channel), "EspEndpointManager channel " + endpoint.getHost() + ":" + port);
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Reads until receive throws, which includes the socket being closed by disconnect; only the
     * first reader to fail while connected logs and clears the flag, so a single loss is reported
     * once.
     */
    private void readChannel(EspConnection channel) {
        try {
            while (true) {
                dispatch(channel.receive());
            }
        } catch (IOException | RuntimeException e) {
            if (connected) {
                LOGGER.warn("ESP channel of " + endpoint + " closed: " + e);
                connected = false;
            }
        }
    }

    /**
     * Hands a data or status packet to its manager.
     */
    private void dispatch(EspObject packet) {
        // Tests the types one by one: Wi-Fi scan packets go to the Wi-Fi manager, spectrum packets
        // to the spectrum manager, Bluetooth packets to the BLE manager, and keep-alive, battery,
        // temperature and shutdown packets to the status manager; anything else is logged and
        // dropped. It runs on whichever thread read the packet.
        if (packet instanceof DataWifiScanSessionStartObject) wifiManager.receivedSessionStart((DataWifiScanSessionStartObject) packet);
        else if (packet instanceof DataWifiScanSweepStartObject) wifiManager.receivedSweepStart((DataWifiScanSweepStartObject) packet);
        else if (packet instanceof DataWifiScanChStartObject) wifiManager.receivedChStart((DataWifiScanChStartObject) packet);
        else if (packet instanceof DataWifiScanMeasurementObject) wifiManager.receivedMeasurement((DataWifiScanMeasurementObject) packet);
        else if (packet instanceof DataWifiScanChEndObject) wifiManager.receivedChEnd((DataWifiScanChEndObject) packet);
        else if (packet instanceof DataWifiScanSweepEndObject) wifiManager.receivedSweepEnd((DataWifiScanSweepEndObject) packet);
        else if (packet instanceof DataWifiScanSessionEndObject) wifiManager.receivedSessionEnd((DataWifiScanSessionEndObject) packet);
        else if (packet instanceof DataSpectrumSessionStartObject) spectrumManager.receivedSessionStart((DataSpectrumSessionStartObject) packet);
        else if (packet instanceof DataSpectrumSweepStartObject) spectrumManager.receivedSweepStart((DataSpectrumSweepStartObject) packet);
        else if (packet instanceof DataSpectrumObject) spectrumManager.receivedSpectrum((DataSpectrumObject) packet);
        else if (packet instanceof DataSpectrumSweepEndObject) spectrumManager.receivedSweepEnd((DataSpectrumSweepEndObject) packet);
        else if (packet instanceof DataSpectrumSessionEndObject) spectrumManager.receivedSessionEnd((DataSpectrumSessionEndObject) packet);
        else if (packet instanceof DataBtSessionStartObject) bleManager.receivedSessionStart((DataBtSessionStartObject) packet);
        else if (packet instanceof DataBtDiscoveringStartObject) bleManager.receivedDiscoveringStart((DataBtDiscoveringStartObject) packet);
        else if (packet instanceof DataBtMeasurementObject) bleManager.receivedMeasurement((DataBtMeasurementObject) packet);
        else if (packet instanceof DataBtDiscoveringEndObject) bleManager.receivedDiscoveringEnd((DataBtDiscoveringEndObject) packet);
        else if (packet instanceof DataBtSessionEndObject) bleManager.receivedSessionEnd((DataBtSessionEndObject) packet);
        else if (packet instanceof StatusKeepAliveObject) statusManager.receivedKeepAlive((StatusKeepAliveObject) packet);
        else if (packet instanceof StatusBatteryObject) statusManager.receivedBattery((StatusBatteryObject) packet);
        else if (packet instanceof StatusTemperatureObject) statusManager.receivedTemperature((StatusTemperatureObject) packet);
        else if (packet instanceof StatusShutdownObject) statusManager.receivedShutdown((StatusShutdownObject) packet);
        else LOGGER.warn("Unexpected packet from " + endpoint + ": " + packet);
    }

    /**
     * Runs the queued tasks until the connection is lost.
     */
    private void handleTasks() throws IOException {
        // connected is checked again after each task or empty poll, so a lost channel ends this
        // loop within about one second even when no work arrives.
        while (connected) {
            EspTask task;
            try {
                // The one-second timeout is what lets the loop see connected turn false; an
                // interrupt ends the loop instead.
                task = taskQueue.poll(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (task == null) {
                continue;
            }
            try {
                // A task gets the current control connection; an EspException is only logged and
                // the loop goes on, while an IOException or RuntimeException ends the connection
                // through run.
                task.handle(control);
            } catch (EspException e) {
                LOGGER.warn("ESP task failed: " + e.getMessage());
            }
        }
    }

    /**
     * Undoes connect in reverse: it marks the connection lost, closes the control connection and
     * every channel socket, discards pending tasks, then removes the device's parts from the
     * gateway. It also runs after a connect that failed halfway.
     */
    private void disconnect() {
        // Cleared first, so call rejects new work at once and the readers, failing on their closed
        // sockets, do not log the loss again.
        connected = false;
        try {
            if (control != null) {
                control.close();
            }
        } catch (IOException ignored) {
        }
        synchronized (channels) {
            for (Socket socket : channels) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            channels.clear();
        }
        // Each task still queued at this point gets discarded() called on it instead of running.
        for (EspTask task = taskQueue.poll(); task != null; task = taskQueue.poll()) {
            task.discarded();
        }
        // scanDevice is set only near the end of connect, so a connect that failed earlier makes
        // no removals here.
        if (scanDevice != null) {
            gateway.scannersRemoved(new ArrayList<>(wifiNics.values()));
            List<EspSpectrumAnalyzer> analyzers = new ArrayList<>(spectrumAnalyzers.values());
            List<EspBleAdapter> adapters = new ArrayList<>(bleAdapters.values());
            SelleniaExecutors.SCAN_DEVICE_EXECUTOR.execute(() -> {
                analyzers.forEach(gateway::spectrumAnalyzerRemoved);
                adapters.forEach(gateway::bleAdapterRemoved);
            });
            // Scanners are removed straight away, analyzers and adapters on the scan device
            // executor, like their addition, and the device itself last.
            gateway.scanDeviceRemoved(scanDevice);
            scanDevice = null;
        }
        // Emptied even when no scan device was built, so partial results from a failed connect do
        // not carry into the next attempt.
        wifiNics.clear();
        spectrumAnalyzers.clear();
        bleAdapters.clear();
    }

    // ------------------------------------------------------------------ devices

    private EspCardScanner createScanner(CtrlInfoWifiNicInfoRespObject nic, Optional<ScanDeviceInformation> deviceInformation) {
        // A non-zero 2.4 GHz flag adds bands B and G and a non-zero 5 GHz flag adds A; flags 1 and
        // 0 give {B, G}, and missing flags count as 0.
        Set<WlanBand> bands = EnumSet.noneOf(WlanBand.class);
        if (nic.getSup24GhzBand().orElse((byte) 0) != 0) {
            bands.addAll(WlanBand.setFrom(WlanBand.B, WlanBand.G));
        }
        if (nic.getSup5GhzBand().orElse((byte) 0) != 0) {
            bands.add(WlanBand.A);
        }
        // Each listed frequency in hertz becomes a channel; with no list the channel set is empty.
        List<Channel> channels = new ArrayList<>();
        for (long hertz : nic.getSupFrequencyList().orElse(new long[0])) {
            channels.add(Channel.forFrequency(Frequency.hertz(hertz)));
        }
        // The boolean capabilities are true when the matching response byte is non-zero, the fifth
        // is always false, and a missing maximum scan result counts as 0.
        EspCardCapabilities capabilities = new EspCardCapabilities(
                nic.getSupChannels().get() != 0,
                nic.getSupChWaitTime().get() != 0,
                nic.getSupProbeMode().get() != 0,
                nic.getSupRegDomain().get() != 0,
                false,
                nic.getMaxScanResult().orElse(0),
                new ChannelSet(channels));
        // The driver's first two fields are empty strings, and vendor and model also make the
        // display name and the device identification.
        DefaultScanningUnit unit = new DefaultScanningUnit(
                new Driver("", "", nic.getVendor().get(), nic.getFirmware().get()),
                nic.getVendor().get() + " " + nic.getModel().get(),
                MACAddress.parse(nic.getMac().get()),
                bands,
                new DeviceIdentification(nic.getVendor().get(), nic.getModel().get(), ""),
                com.sellenia.wifi.ScanningUnitClass.UNKNOWN,
                deviceInformation,
                0,
                0);
        // The endpoint's NIC id, not the loop index used for the request, keys the scanner and its
        // scanning interface.
        int id = nic.getWifiNicId().get();
        return new EspCardScanner(endpoint, id, new ScanningInterface(unit, id, gateway, ChipSet.UNKNOWN, capabilities));
    }

    /**
     * Builds capabilities and identity for one analyzer from its info response; the frequency
     * ranges are required, while vendor and delay support have defaults.
     */
    private EspSpectrumAnalyzer createSpectrumAnalyzer(CtrlInfoSpecAnInfoRespObject specAn, Optional<ScanDeviceInformation> deviceInformation) {
        // Ranges are grouped by their range group number; a range without one uses its array index
        // as group, so ranges [g0, g0, none] at indexes 0 to 2 give group 0 with two intervals and
        // group 2 with one.
        Map<Integer, Set<SpectrumAnalyzerFrequencyInterval>> intervalsByGroup = new TreeMap<>();
        OptionalInt minResolution = OptionalInt.empty();
        OptionalInt maxResolution = OptionalInt.empty();
        CtrlInfoSupportedFrequencyRange[] ranges = specAn.getSupFreqRanges().get();
        for (int i = 0; i < ranges.length; i++) {
            CtrlInfoSupportedFrequencyRange range = ranges[i];
            FrequencyInterval interval = new FrequencyInterval(Frequency.hertz(range.getFreqLow().get()), Frequency.hertz(range.getFreqHi().get()));
            // A range with no group whose index equals another range's group number joins that
            // group's set.
            intervalsByGroup.computeIfAbsent(range.getRangeGroup().orElse(i), g -> new HashSet<>())
                    .add(new SpectrumAnalyzerFrequencyInterval(interval, Optional.empty()));
            // The analyzer's resolution bounds are the smallest minimum and the largest maximum
            // over all ranges; mins of 10 000 and 5 000 Hz give 5 000. Either stays empty if no
            // range reports it.
            if (range.getResolutionBwMin().isPresent()) {
                int min = range.getResolutionBwMin().get().intValue();
                minResolution = OptionalInt.of(minResolution.isPresent() ? Math.min(minResolution.getAsInt(), min) : min);
            }
            if (range.getResolutionBwMax().isPresent()) {
                int max = range.getResolutionBwMax().get().intValue();
                maxResolution = OptionalInt.of(maxResolution.isPresent() ? Math.max(maxResolution.getAsInt(), max) : max);
            }
        }
        Set<SpectrumAnalyzerFrequencyIntervalGroup> groups = new HashSet<>();
        intervalsByGroup.forEach((group, intervals) -> groups.add(new SpectrumAnalyzerFrequencyIntervalGroup(group, intervals, Optional.empty())));
        // Delay time counts as supported when its byte is non-zero; missing counts as 0.
        SpectrumAnalyzerCapabilities capabilities = new SpectrumAnalyzerCapabilities(groups, minResolution, maxResolution,
                specAn.getSupDelayTime().orElse((byte) 0) != 0);
        SpectrumAnalyzerInformation information = new SpectrumAnalyzerInformation(specAn.getModel().get(),
                specAn.getVendor().orElse(""), specAn.getFirmware().get(), specAn.getSerial().get(), deviceInformation);
        // Keyed by the endpoint's analyzer id, like the Wi-Fi NICs.
        return new EspSpectrumAnalyzer(endpoint, specAn.getSpecAnId().get(), capabilities, information, deviceInformation);
    }

    private EspBleAdapter createBleAdapter(CtrlInfoBluetoothInfoRespObject bt, Optional<ScanDeviceInformation> deviceInformation) {
        // Every descriptive field falls back to an empty string, so the information object never
        // holds null strings; only the adapter id is required.
        BleAdapterInformation information = new EspBleAdapterInformation(bt.getModel().orElse(""), bt.getVendor().orElse(""),
                bt.getFirmware().orElse(""), bt.getSerial().orElse(""), deviceInformation);
        return new EspBleAdapter(endpoint, bt.getAdapterId().get(), information, deviceInformation);
    }

    // ------------------------------------------------------------------ configuration

    /**
     * Sends each scanner's configuration; throws an EspException when the endpoint refuses one or
     * cannot be reached.
     */
    public void applyWifiNicConfiguration(Map<EspCardScanner, ScannerConfiguration> configurations) {
        // Entries are sent one at a time, each as its own queued task; the first refusal throws,
        // so the remaining entries are not sent while earlier ones stay applied.
        for (Map.Entry<EspCardScanner, ScannerConfiguration> entry : configurations.entrySet()) {
            ScannerConfiguration configuration = entry.getValue();
            CtrlConfigWifiNicConfigObject packet = new CtrlConfigWifiNicConfigObject();
            packet.setWifiNicId(entry.getKey().getId());
            // When the new configuration leaves activity unset, the scanner's current setting is
            // sent, since the enabled flag goes into every packet.
            boolean active = configuration.isActiveSet() ? configuration.isActive() : entry.getKey().getConfiguration().isActive();
            packet.setEnabled((byte) (active ? 1 : 0));
            // Channels, wait time, regulatory domain and probe mode are set in the packet only
            // when the configuration sets them; each channel is sent as its primary frequency in
            // hertz.
            if (configuration.isChannelsSet()) {
                packet.setFrequenciesList(configuration.getChannelsSet().channels().stream()
                        .mapToLong(c -> c.getPrimaryFrequency().longValue()).toArray());
            }
            if (configuration.isChannelWaitTimeSet()) {
                packet.setChWaitTime((short) configuration.getChannelWaitTime());
            }
            if (configuration.isRegulatoryDomainSet()) {
                packet.setRegDomain(configuration.getRegulatoryDomainCode());
            }
            if (configuration.isScanModeSet()) {
                packet.setProbeMode((byte) configuration.getScanModeCode());
            }
            // configure turns a lost connection into an EspException, and checkResponse turns an
            // error code into one.
            CtrlConfigWifiNicConfigRespObject response = configure(packet, CtrlConfigWifiNicConfigRespObject.class);
            checkResponse(response.getErrorCode(), response.getError());
        }
    }

    /**
     * Follows the same order and the same stop on the first refusal as the Wi-Fi configuration.
     */
    public void applySpectrumAnalyzerConfiguration(Map<EspSpectrumAnalyzer, SpectrumAnalyzerConfiguration> configurations) {
        for (Map.Entry<EspSpectrumAnalyzer, SpectrumAnalyzerConfiguration> entry : configurations.entrySet()) {
            SpectrumAnalyzerConfiguration configuration = entry.getValue();
            CtrlConfigSpecAnConfigObject packet = new CtrlConfigSpecAnConfigObject();
            packet.setSpecAnId(entry.getKey().getId());
            packet.setEnabled((byte) (configuration.isActive() ? 1 : 0));
            if (configuration.isFrequencyIntervalsSet()) {
                // One resolution bandwidth applies to every range of the packet, chosen by whether
                // the configuration is for a survey.
                long resolution = configuration.isSurvey() ? SPECTRUM_RESOLUTION_SURVEY : SPECTRUM_RESOLUTION_LIVE;
                List<CtrlConfigFrequencyRange> ranges = new ArrayList<>();
                for (FrequencyInterval interval : configuration.getFrequencyIntervals()) {
                    CtrlConfigFrequencyRange range = new CtrlConfigFrequencyRange();
                    range.setFreqLow(interval.low().longValue());
                    range.setFreqHi(interval.high().longValue());
                    // Sampling bandwidth is the whole interval width; 2 400 000 000 to 2 500 000
                    // 000 Hz gives 100 000 000 Hz.
                    range.setSamplingBw(interval.length().longValue());
                    range.setResolutionBw(resolution);
                    range.setListenTime(0);
                    range.setDelayTime(0);
                    ranges.add(range);
                }
                // Without intervals in the configuration the packet carries only the id and the
                // enabled flag.
                packet.setFreqRanges(ranges.toArray(new CtrlConfigFrequencyRange[0]));
            }
            CtrlConfigSpecAnConfigRespObject response = configure(packet, CtrlConfigSpecAnConfigRespObject.class);
            checkResponse(response.getErrorCode(), response.getError());
        }
    }

    /**
     * Only the enabled flag is sent for each adapter; the first refusal stops the loop as it does
     * for the other device kinds.
     */
    public void applyBleAdapterConfiguration(Map<EspBleAdapter, BleAdapterConfiguration> configurations) {
        for (Map.Entry<EspBleAdapter, BleAdapterConfiguration> entry : configurations.entrySet()) {
            CtrlConfigBluetoothConfigObject packet = new CtrlConfigBluetoothConfigObject();
            packet.setAdapterId(entry.getKey().getId());
            packet.setEnabled((byte) (entry.getValue().isActive() ? 1 : 0));
            CtrlConfigBluetoothConfigRespObject response = configure(packet, CtrlConfigBluetoothConfigRespObject.class);
            checkResponse(response.getErrorCode(), response.getError());
        }
    }

    /**
     * Switches the endpoint's scan mode (1 on, 0 off). Measurements are taken in only while it is
     * active; storage commands run with it off.
     */
    public boolean changeScanMode(byte mode, boolean active) throws IOException {
        // Queued behind earlier tasks; a refused mode gives false, and a lost connection gives an
        // IOException from call.
        return call(c -> setScanMode(mode, active));
    }

    /**
     * scanModeActive is set only after the endpoint accepts, so it tracks the endpoint's state as
     * far as these calls know it.
     */
    private boolean setScanMode(byte mode, boolean active) throws IOException {
        CtrlModeSetScanModeObject packet = new CtrlModeSetScanModeObject();
        packet.setMode(mode);
        CtrlModeSetScanModeRespObject response = request(packet, CtrlModeSetScanModeRespObject.class);
        if (response.getErrorCode().isPresent()) {
            LOGGER.warn("Scan mode " + mode + " refused: " + response.getError().orElse(""));
            return false;
        }
        scanModeActive.set(active);
        return true;
    }

    // ------------------------------------------------------------------ storage

    public CtrlStorageListRespObject sendStorageList(ScanDevice scanDevice, String path) throws IOException {
        // Each storage request is built on the calling thread, gets its id on the worker inside
        // request, and returns the endpoint's response as it came, leaving any error code for the
        // caller to read.
        CtrlStorageListObject packet = new CtrlStorageListObject();
        packet.setPath(path);
        return call(c -> request(c, packet, CtrlStorageListRespObject.class));
    }

    public CtrlStorageInfoRespObject sendStorageInfo(ScanDevice scanDevice) throws IOException {
        return call(c -> request(c, new CtrlStorageInfoObject(), CtrlStorageInfoRespObject.class));
    }

    public CtrlStorageSaveRespObject sendStorageSave(String path, ScanDevice scanDevice) throws IOException {
        CtrlStorageSaveObject packet = new CtrlStorageSaveObject();
        packet.setPath(path);
        return call(c -> request(c, packet, CtrlStorageSaveRespObject.class));
    }

    /**
     * Sends length bytes of data into the file opened by the last storage save.
     */
    public CtrlStorageTransmitRespObject sendStorageTransmit(int length, InputStream data) throws IOException {
        // PayloadPacket.read builds the payload from the stream on the calling thread, before call
        // checks the connection, so the worker only sends it.
        EspConnection.PayloadPacket packet = EspConnection.PayloadPacket.read(EspConnection.STORAGE_TRANSMIT_TYPE,
                EspConnection.STORAGE_TRANSMIT_SUBTYPE, data, length);
        // Sent through the connection directly, since request only takes control objects and
        // stamps an id on them.
        return call(c -> c.request(packet, CtrlStorageTransmitRespObject.class));
    }

    public CtrlStorageOpenRespObject sendStorageOpen(ScanDevice scanDevice, String path) throws IOException {
        CtrlStorageOpenObject packet = new CtrlStorageOpenObject();
        packet.setPath(path);
        return call(c -> request(c, packet, CtrlStorageOpenRespObject.class));
    }

    /**
     * Receives the data of the file opened by the storage open request with the given id.
     */
    public CtrlStorageReceiveRespObject sendStorageReceive(ScanDevice scanDevice, int requestId) throws IOException {
        // The request id ties this receive to an earlier storage open, so the caller must pass the
        // id of that open request.
        CtrlStorageReceiveObject packet = new CtrlStorageReceiveObject();
        packet.setRequestId(requestId);
        return call(c -> request(c, packet, CtrlStorageReceiveRespObject.class));
    }

    public CtrlStorageDeleteRespObject sendStorageDelete(ScanDevice scanDevice, String path) throws IOException {
        CtrlStorageDeleteObject packet = new CtrlStorageDeleteObject();
        packet.setPath(path);
        return call(c -> request(c, packet, CtrlStorageDeleteRespObject.class));
    }

    /**
     * Source and destination go in one packet, so the move is a single exchange with the endpoint.
     */
    public CtrlStorageMoveRespObject sendStorageMove(ScanDevice scanDevice, String source, String destination) throws IOException {
        CtrlStorageMoveObject packet = new CtrlStorageMoveObject();
        packet.setSource(source);
        packet.setDestination(destination);
        return call(c -> request(c, packet, CtrlStorageMoveRespObject.class));
    }

    // ------------------------------------------------------------------ log and firmware

    /**
     * Asks for the debug log and writes what the endpoint sends on its debug channel, until it
     * closes it, to logOutPath.
     */
    public boolean getDebugLogDump(Path logOutPath) {
        // The port comes from the last info response, so a device that announced no debug channel
        // gives false at once.
        if (!debugChannelPort.isPresent()) {
            return false;
        }
        try {
            // The whole dump runs inside one task, so no other control request goes out until the
            // log has been written or the copy fails.
            return call(c -> {
                try (Socket socket = new Socket()) {
                    // The debug socket is connected before the dump request goes out on the
                    // control connection.
                    socket.connect(new InetSocketAddress(endpoint.getHost(), debugChannelPort.get()), CONNECT_TIMEOUT_MILLIS);
                    // Sent with send, not request, so no response is awaited on the control
                    // connection.
                    c.send(withId(new CtrlDebugLogDumpObject()));
                    // transferTo copies until the endpoint closes the debug socket; the output
                    // file is created or overwritten by Files.newOutputStream.
                    try (InputStream in = socket.getInputStream(); OutputStream out = Files.newOutputStream(logOutPath)) {
                        in.transferTo(out);
                    }
                }
                return true;
            });
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Debug log of " + endpoint + " could not be read: " + e);
            return false;
        }
    }

    /**
     * Returns true only when the endpoint answers without an error code; a refusal, a read error
     * in the payload or a lost connection gives false and is logged.
     */
    public boolean sendFirmwareUpdate(int length, InputStream firmware) {
        try {
            EspConnection.PayloadPacket packet = EspConnection.PayloadPacket.read(EspConnection.FIRMWARE_UPDATE_TYPE,
                    EspConnection.FIRMWARE_UPDATE_SUBTYPE, firmware, length);
            // Like a storage transmit, the payload packet is sent without an id from withId.
            CtrlFirmwareUpdateRespObject response = call(c -> c.request(packet, CtrlFirmwareUpdateRespObject.class));
            if (response.getErrorCode().isPresent()) {
                LOGGER.error("Firmware update refused by " + endpoint + ": " + response.getError().orElse(""));
                return false;
            }
            return true;
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Firmware update of " + endpoint + " failed: " + e);
            return false;
        }
    }

    // ------------------------------------------------------------------ requests

    private interface ControlCall<T> {
        /**
         * A unit of work given the live control connection on the worker thread; its result
         * travels back through call.
         */
        T call(EspConnection connection) throws IOException;
    }

    /**
     * Runs the call on the worker thread, after the tasks queued before it, and waits for its
     * result.
     */
    private <T> T call(ControlCall<T> call) throws IOException {
        // Refused up front while disconnected, so no task is queued that disconnect would only
        // discard.
        if (!connected) {
            throw new IOException("ESP endpoint " + endpoint + " is not connected");
        }
        // Single-slot holders filled on the worker thread and read by the caller once
        // waitUntilDone returns.
        List<Object> result = new ArrayList<>(1);
        List<Exception> failure = new ArrayList<>(1);
        // The failure is kept for the caller and also thrown again, so the task itself sees the
        // exchange as failed.
        AbstractEspTask task = new AbstractEspTask() {
            @Override
            protected boolean handleFinal(EspConnection connection) throws IOException {
                try {
                    result.add(call.call(connection));
                } catch (IOException | RuntimeException e) {
                    failure.add(e);
                    throw e;
                }
                return true;
            }
        };
        // Added behind anything already queued, including tasks queued by the managers, which is
        // what keeps the order promised above.
        taskQueue.add(task);
        boolean done = task.waitUntilDone();
        // A recorded failure is thrown before done is looked at, so the caller gets the endpoint's
        // own exception type, IOException or RuntimeException.
        if (!failure.isEmpty()) {
            Exception e = failure.get(0);
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw (RuntimeException) e;
        }
        // Without a recorded failure, a false result from waitUntilDone is reported as no answer
        // from the endpoint.
        if (!done) {
            throw new IOException("No answer from ESP endpoint " + endpoint);
        }
        // Safe only because this call's lambda put the slot's value there; it may be null if the
        // lambda returned null.
        @SuppressWarnings("unchecked")
        T value = (T) result.get(0);
        return value;
    }

    /**
     * Sends a configuration; a lost connection is an EspException like a refusal.
     */
    private <T extends EspObject> T configure(AbstractCtrlEspObject packet, Class<T> responseType) {
        try {
            return call(c -> request(c, packet, responseType));
        } catch (IOException e) {
            throw new EspException("Configuration not sent to " + endpoint + ": " + e.getMessage());
        }
    }

    /**
     * Uses the field control, so it fits code already running on the worker thread, such as
     * connect and setScanMode.
     */
    private <T extends EspObject> T request(AbstractCtrlEspObject packet, Class<T> responseType) throws IOException {
        return request(control, packet, responseType);
    }

    /**
     * Every control request goes through here or through withId directly, so each packet sent gets
     * a fresh id.
     */
    private <T extends EspObject> T request(EspConnection connection, AbstractCtrlEspObject packet, Class<T> responseType) throws IOException {
        return connection.request(withId(packet), responseType);
    }

    private <T extends AbstractCtrlEspObject> T withId(T packet) {
        // getAndIncrement hands out 1, 2, 3 and so on, so no two packets of this manager share an
        // id.
        packet.setId(messageIds.getAndIncrement());
        return packet;
    }

    /**
     * Error code 5 with text "busy" gives "Endpoint error 5: busy"; a missing code means success
     * and returns quietly.
     */
    private static void checkResponse(Optional<Integer> errorCode, Optional<String> error) {
        if (errorCode.isPresent()) {
            throw new EspException("Endpoint error " + errorCode.get() + ": " + error.orElse(""));
        }
    }

    /**
     * A BLE adapter of the device as it describes itself.
     */
    private static final class EspBleAdapterInformation implements BleAdapterInformation {

        /**
         * All five fields are final and set once; createBleAdapter passes empty strings for
         * missing values, so none of them is null.
         */
        private final String modelName;
        private final String vendorName;
        private final String firmware;
        private final String serial;
        private final Optional<ScanDeviceInformation> scanDeviceInformation;

        EspBleAdapterInformation(String modelName, String vendorName, String firmware, String serial,
                                 Optional<ScanDeviceInformation> scanDeviceInformation) {
            this.modelName = modelName;
            this.vendorName = vendorName;
            this.firmware = firmware;
            this.serial = serial;
            this.scanDeviceInformation = scanDeviceInformation;
        }

        @Override
        public String getModelName() {
            return modelName;
        }

        @Override
        public String getVendorName() {
            return vendorName;
        }

        @Override
        public String getFirmware() {
            return firmware;
        }

        @Override
        public String getSerial() {
            return serial;
        }

        @Override
        public Optional<ScanDeviceInformation> getScanDeviceInformation() {
            return scanDeviceInformation;
        }

        @Override
        public String getFormattedDeviceName() {
            // Vendor, a space, then model; with both empty the name is a single space.
            return vendorName + " " + modelName;
        }

        @Override
        public boolean isKnown() {
            // Always true, since this information comes from the adapter's own description.
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Compares exact classes, so it never equals another BleAdapterInformation
            // implementation.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            EspBleAdapterInformation that = (EspBleAdapterInformation) o;
            // Compares all five fields, including the device information, so the same adapter
            // model on two devices gives unequal objects.
            return modelName.equals(that.modelName) && vendorName.equals(that.vendorName) && firmware.equals(that.firmware)
                    && serial.equals(that.serial) && scanDeviceInformation.equals(that.scanDeviceInformation);
        }

        @Override
        public int hashCode() {
            // Hashes the same five fields that equals compares, keeping the two consistent.
            return Objects.hash(modelName, vendorName, firmware, serial, scanDeviceInformation);
        }

        @Override
        public String toString() {
            return getFormattedDeviceName();
        }
    }
}
