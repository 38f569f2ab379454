/*
 * Implements ClientGateway on top of one ESP endpoint, shared by every instance, whose address is
 * read once from the esp.host system property. An EspEndpointManager created with this gateway
 * handles the endpoint traffic. Package-private callbacks such as scannersAdded, scannersRemoved,
 * scannerResult, scanDeviceAdded and scanDeviceRemoved keep the scanner list, the per-scanner
 * result slots and the device list current, and the public queries answer from that state.
 * Configuration changes go through the endpoint manager first and are only then copied into each
 * scanner, while scan results reach the scanning source on the JavaFX thread.
 */
package com.sellenia.client.esp;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.client.ScanFailedException;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.interference.InterferenceDetectionListener;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scandevice.SidekickDevice;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanning.DelegatingScanningSource;
import com.sellenia.sitesurvey.ui.project.SidekickImportExportManager;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EspClientGateway implements ClientGateway {

    private static final Logger LOGGER = LoggerFactory.getLogger(EspClientGateway.class);

    private static final String DEFAULT_HOST = "10.60.35.50";
    private static final int DEFAULT_PORT = 40003;
    private static final RequestResponseEspEndPoint espEndpoint;

    static {
        // Only the first comma-separated entry of esp.host is used, optionally with a ':port'
        // suffix, and a blank or absent value falls back to the defaults. For example,
        // 'hostA:5000,hostB' gives host hostA and port 5000. A non-numeric port makes parseInt
        // throw during class initialization.
        String host = DEFAULT_HOST;
        String unsafeIpString = System.getProperty("esp.host", "");
        String[] givenIpStrings = unsafeIpString.split(",");
        if (!givenIpStrings[0].trim().isEmpty()) {
            host = givenIpStrings[0].trim();
        }
        int port = DEFAULT_PORT;

        int colonIndex = host.indexOf(':');
        if (colonIndex != -1) {
            String portString = host.substring(colonIndex + 1).trim();
            port = Integer.parseInt(portString);
            host = host.substring(0, colonIndex);
        }

        espEndpoint = new RequestResponseEspEndPoint(host, port);
    }

    private final EspEndpointManager espEndpointManager;
    private DelegatingScanningSource scanningSource;
    private final List<EspCardScanner> scanners = new ArrayList<>();
    /**
     * One result slot per connected scanner, with access to the map guarded by the map's own
     * monitor.
     */
    private final Map<CardScanner, ScanResult> latestScanResults = new HashMap<>();
    private final UpdateSupport scannerEvent = new UpdateSupport();
    private final ObservableList<SidekickDevice> sidekickDevices = FXCollections.observableArrayList();
    /**
     * Read-only view over sidekickDevices that reflects later adds and removes.
     */
    private final ObservableList<SidekickDevice> sidekickDevicesReadOnly = FXCollections.unmodifiableObservableList(sidekickDevices);
    private final List<InterferenceDetectionListener> interferenceDetectionListeners = new ArrayList<>();
    private final IRemoteProjectStorage sidekickImportExportManager;

    EspClientGateway(TimeSource timeSource, DelegatingScanningSource scanResultSource) {
        this.espEndpointManager = new EspEndpointManager(this, espEndpoint, timeSource);
        this.scanningSource = scanResultSource;
        // The import/export manager gets the same mutable device list instance, so devices added
        // or removed later are visible to it.
        this.sidekickImportExportManager = new SidekickImportExportManager(sidekickDevices);
    }

    public IRemoteProjectStorage getRemoteProjectStorage() {
        return sidekickImportExportManager;
    }

    EspEndpointManager getEspEndpointManager() {
        return espEndpointManager;
    }

    /**
     * Result slots are created under the map lock before the scanners are listed, and only then
     * are listeners told the state changed.
     */
    void scannersAdded(Collection<EspCardScanner> cards) {
        synchronized (latestScanResults) {
            cards.forEach(card -> latestScanResults.put(card, new ScanResult()));
        }

        scanners.addAll(cards);
        scannerEvent.stateUpdated();
    }

    /**
     * Each removed card's slot is dropped from the map, cleared to empty and notified under its
     * own monitor, so any thread waiting on that slot wakes and sees no result. Only after that
     * are the cards delisted and listeners notified.
     */
    void scannersRemoved(Collection<EspCardScanner> cards) {
        synchronized (latestScanResults) {
            for (EspCardScanner card : cards) {
                ScanResult result = latestScanResults.remove(card);
                if (result != null) {
                    synchronized (result) {
                        result.latestScanning = Optional.empty();
                        result.notifyAll();
                    }
                }
            }
        }

        scanners.removeAll(cards);
        scannerEvent.stateUpdated();
    }

    /**
     * Defers the push to the JavaFX thread, so this returns before the source sees the scanning.
     */
    void scannerResult(CardScanner scanner, Scanning scanResultEvent) {
        JavaFXUtil.runLaterInJfxThread(() -> scanningSource.push(scanResultEvent));
    }

    @Override
    public List<CardScanner> getScanningInterfaceList() {
        return getScannerList();
    }

    /**
     * Returns a copy, so callers can hold or change it without affecting the connected scanners.
     */
    @Override
    public List<CardScanner> getScannerList() {
        return new ArrayList<CardScanner>(scanners);
    }

    @Override
    public boolean isConnected(CardScanner scanner) {
        return scanners.contains(scanner);
    }

    @Override
    public int getNumberOfScanningUnits() {
        return scanners.size();
    }

    /**
     * Direct scans are not supported: every call throws ScanFailedException.
     */
    @Override
    public Scanning scan(CardScanner scanner) throws ScanFailedException {
        throw new ScanFailedException("Scan failed");
    }

    @Override
    public boolean isAbleToDetectInterference() {
        return true;
    }

    /**
     * Only entries for currently connected scanners are kept, and entries for other scanners are
     * ignored. The filtered map goes to the endpoint manager first. Each scanner's own
     * configuration is updated from it only when that call reports success, so a failed apply
     * leaves every stored configuration unchanged.
     */
    @Override
    public void setScannerConfiguration(Map<CardScanner, ScannerConfiguration> config) {
        Map<EspCardScanner, ScannerConfiguration> usedWifiNicConfig = new HashMap<>();
        for (EspCardScanner nic : scanners) {
            ScannerConfiguration wifiNicConfig = config.get(nic);
            if (wifiNicConfig != null) {
                LOGGER.debug("Setting scanner configuration: " + wifiNicConfig);
                usedWifiNicConfig.putIfAbsent(nic, wifiNicConfig);
            }
        }

        if (espEndpointManager.applyWifiNicConfiguration(usedWifiNicConfig)) {
            for (EspCardScanner nic : usedWifiNicConfig.keySet()) {
                ScannerConfiguration configuration = usedWifiNicConfig.get(nic);

                nic.getConfiguration().applyFrom(configuration);
            }
        }
    }

    /**
     * ESP scanners return their live configuration object, so changes to it persist. Any other
     * scanner gets a new default object on each call.
     */
    @Override
    public ScannerConfiguration getScannerConfiguration(CardScanner scanner) {
        ScannerConfiguration scannerConfiguration;

        if (scanner instanceof EspCardScanner) {
            EspCardScanner espCardScanner = (EspCardScanner) scanner;
            scannerConfiguration = espCardScanner.getConfiguration();
        } else {
            scannerConfiguration = new ScannerConfiguration();
        }

        return scannerConfiguration;
    }

    @Override
    public void addScannerEventListener(UpdateListener scannerEventListener) {
        scannerEvent.addUpdateListener(scannerEventListener);
    }

    @Override
    public void removeScannerEventListener(UpdateListener scannerEventListener) {
        scannerEvent.removeUpdateListener(scannerEventListener);
    }

    /**
     * Each listener receives the event wrapped in a one-element list, together with the event's
     * band.
     */
    public void interferenceDetectionEvent(InterferenceDetectionEvent interferenceDetectionEvent) {
        for (InterferenceDetectionListener listener : interferenceDetectionListeners) {
            listener.interferersUpdated(Collections.singletonList(interferenceDetectionEvent), interferenceDetectionEvent.getBand());
        }
    }

    /**
     * Log export and firmware update reach the endpoint manager only when the device reports the
     * matching capability. Otherwise they return false without contacting it.
     */
    boolean exportLog(SidekickDevice device, Path path) {
        if (device.getCapabilities().supportsLogExport()) {
            return espEndpointManager.getDebugLogDump(path);
        }

        return false;
    }

    boolean sendFirmwareUpdate(SidekickDevice device, InputStream inputStream, int fileSize) {
        if (device.getCapabilities().supportsFirmwareUpdate()) {
            return espEndpointManager.sendFirmwareUpdate(fileSize, inputStream);
        }

        return false;
    }

    @Override
    public void addInterferenceDetectionListener(InterferenceDetectionListener listener) {
        interferenceDetectionListeners.add(listener);
    }

    @Override
    public void removeInterferenceDetectionListener(InterferenceDetectionListener listener) {
        interferenceDetectionListeners.remove(listener);
    }

    void scanDeviceAdded(SidekickDevice scanDevice) {
        sidekickDevices.add(scanDevice);
    }

    void scanDeviceRemoved(SidekickDevice scanDevice) {
        sidekickDevices.remove(scanDevice);
    }

    /**
     * Holds the latest scanning for one scanner, empty until set. scannersRemoved uses the
     * instance as a monitor to wake waiters.
     */
    class ScanResult {
        Optional<Scanning> latestScanning = Optional.empty();
    }
}
