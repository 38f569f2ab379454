/*
 * Stands in for a ClientGateway that becomes available later. Until gatewayInitialized is called,
 * listener registrations are queued and query or command calls block on a latch for up to one
 * minute. When the real gateway arrives, the queued listeners are handed to it, this proxy's
 * observable device lists and detection flag are bound to the gateway's, and the latch opens so
 * that blocked callers proceed. Callers may fetch the read-only lists and flag right away and keep
 * them, because the final fields never change identity.
 */
package com.sellenia.client;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.executors.SelleniaExecutors;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ClientGatewayProxy implements ClientGateway {

    /**
     * Has a count of one, which gatewayInitialized counts down. After that, every awaitLatch
     * returns at once, and a further countDown has no effect.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Also serves as the lock for assigning the gateway and for all three pending lists, so that
     * adds, removes and the flush in gatewayInitialized cannot interleave.
     */
    private final List<UpdateListener> pendingUpdateListeners = new ArrayList<UpdateListener>();
    private final List<SpectrumListener> pendingSpectrumListeners = new ArrayList<SpectrumListener>();
    private final List<GenericDeviceMeasurementSink<BleAdapter, BleScanning>> pendingBleScanningListeners = new ArrayList<>();
    /**
     * Content-bound to the gateway's list in gatewayInitialized. Callers only get the unmodifiable
     * wrapper, so within this class the binding is the only writer.
     */
    private final ObservableList<BleAdapter> connectedBleAdapters = FXCollections.observableArrayList();
    private final ObservableList<BleAdapter> connectedBleAdaptersReadOnly = FXCollections.unmodifiableObservableList(
        connectedBleAdapters);
    private final ObservableList<SpectrumAnalyzer> connectedSpectrumAnalyzers = FXCollections.observableArrayList();
    private final ObservableList<SpectrumAnalyzer> connectedSpectrumAnalyzersReadOnly = FXCollections.unmodifiableObservableList(
        connectedSpectrumAnalyzers);
    private final ObservableList<ScanDevice> connectedScanDevices = FXCollections.observableArrayList();
    private final ObservableList<ScanDevice> connectedScanDevicesReadOnly = FXCollections.unmodifiableObservableList(
        connectedScanDevices);
    /**
     * Starts false so that observers can wait for it to turn true. After initialization it is
     * bound to the gateway's flag and can no longer be set directly.
     */
    private final BooleanProperty initialScanDevicesDetected = new SimpleBooleanProperty(false);
    private final ReadOnlyBooleanProperty initialScanDevicesDetectedReadOnly =
        SimpleBooleanProperty.readOnlyBooleanProperty(initialScanDevicesDetected);

    /**
     * Volatile so that the delegating methods see the assignment made under the lock. Null means
     * not yet initialized, which the listener methods test.
     */
    private volatile ClientGateway gateway = null;


    /**
     * The gateway is assigned and the queues are flushed under the same lock that listener add and
     * remove use. A listener registered concurrently is therefore either queued and flushed here
     * or passed straight to the gateway, never lost or registered twice.
     */
    public void gatewayInitialized(ClientGateway gateway) {
        synchronized (pendingUpdateListeners) {
            this.gateway = gateway;

            for (UpdateListener event : pendingUpdateListeners) {
                gateway.addScannerEventListener(event);
            }
            pendingUpdateListeners.clear();

            for (SpectrumListener listener : pendingSpectrumListeners) {
                gateway.addSpectrumListener(listener);
            }
            pendingSpectrumListeners.clear();

            for (GenericDeviceMeasurementSink<BleAdapter, BleScanning> listener : pendingBleScanningListeners) {
                gateway.addBleAdapterListener(listener);
            }
            pendingBleScanningListeners.clear();
        }

        // Bound outside the lock. bindContent replaces the local list's content with the gateway's
        // current content and then mirrors later changes.
        Bindings.bindContent(connectedBleAdapters, gateway.connectedBleAdapters());
        Bindings.bindContent(connectedSpectrumAnalyzers, gateway.connectedSpectrumAnalyzers());
        //scan device bindings are set up on the scan device executor
        SelleniaExecutors.SCAN_DEVICE_EXECUTOR.execute(() -> {
            Bindings.bindContent(connectedScanDevices, gateway.connectedScanDevices());
            // Runs after the list binding in the same task, so by the time observers see the flag
            // bound, the device list content is already being mirrored.
            initialScanDevicesDetected.bind(gateway.initialScanDevicesDetectedProperty());
        });
        // Counted down right after the task is submitted, not after it runs, so delegating calls
        // can proceed while connectedScanDevices and the detection flag are still unbound.
        latch.countDown();
    }

    /**
     * Waits for up to one minute and throws an unchecked RuntimeException on timeout or interrupt,
     * and that exception escapes through every delegating method. For example, a call made 70
     * seconds before gatewayInitialized fails after 60 seconds with the timeout message.
     */
    private void awaitLatch() {
        try {
            if (!latch.await(1, TimeUnit.MINUTES)) {
                throw new RuntimeException("Client gateway instantiation timed out");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while awaiting client gateway instantiation");
        }
    }

    //----------------------------------------------------------------------------------------------------------------//
    //- ClientGateway                                                                                               --//
    //----------------------------------------------------------------------------------------------------------------//

    @Override
    public List<ScanningInterface> getScanningInterfaceList() {
        // Every query and command follows this pattern of blocking on the latch and then
        // delegating. The gateway is assigned before countDown, so it is non-null here.
        awaitLatch();
        return gateway.getScanningInterfaceList();
    }

    @Override
    public boolean isConnected(ScanningInterface si) {
        awaitLatch();
        return gateway.isConnected(si);
    }

    @Override
    public int getNumberOfScanningUnits() {
        awaitLatch();
        return gateway.getNumberOfScanningUnits();
    }

    @Override
    public Scanning scan(ScanningInterface si) throws ScanFailedException {
        awaitLatch();
        // ScanFailedException thrown by the gateway propagates unchanged to the caller.
        return gateway.scan(si);
    }

    @Override
    public boolean isAbleToChangeChannelWaitTime(ScanningInterface si) {
        awaitLatch();
        return gateway.isAbleToChangeChannelWaitTime(si);
    }

    @Override
    public boolean isAbleToChangeChannels(ScanningInterface si) {
        awaitLatch();
        return gateway.isAbleToChangeChannels(si);
    }

    @Override
    public boolean isAbleToChangeRegulatoryDomain(ScanningInterface si) {
        awaitLatch();
        return gateway.isAbleToChangeRegulatoryDomain(si);
    }

    @Override
    public boolean isAbleToChangeSurveyMode(ScanningInterface si) {
        awaitLatch();
        return gateway.isAbleToChangeSurveyMode(si);
    }

    @Override
    public boolean isAbleToChangeScanMode(ScanningInterface si) {
        awaitLatch();
        return gateway.isAbleToChangeScanMode(si);
    }

    @Override
    public void setScannerConfiguration(Map<ScanningInterface, ScannerConfiguration> map) throws Exception {
        awaitLatch();
        gateway.setScannerConfiguration(map);
    }

    @Override
    public Map<ScanningInterface, ScannerConfiguration> getScannerConfiguration(Set<ScanningInterface> set) {
        awaitLatch();
        return gateway.getScannerConfiguration(set);
    }

    @Override
    public void addScannerEventListener(UpdateListener listener) {
        // Never waits on the latch. Before initialization the listener is queued, and afterwards
        // it goes straight to the gateway.
        synchronized (pendingUpdateListeners) {
            if (gateway == null) {
                pendingUpdateListeners.add(listener);
            }
            else {
                gateway.addScannerEventListener(listener);
            }
        }
    }

    @Override
    public void removeScannerEventListener(UpdateListener listener) {
        synchronized (pendingUpdateListeners) {
            if (gateway == null) {
                // Before initialization this only drops the first matching queued entry. If the
                // listener was never queued, List.remove leaves the queue unchanged.
                pendingUpdateListeners.remove(listener);
            }
            else {
                gateway.removeScannerEventListener(listener);
            }
        }
    }

    @Override
    public ObservableList<SpectrumAnalyzer> connectedSpectrumAnalyzers() {
        // Returns at once without waiting. The list stays empty until gatewayInitialized binds it.
        return connectedSpectrumAnalyzersReadOnly;
    }

    @Override
    public void setSpectrumAnalyzerConfiguration(Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> configuration)
        throws Exception {
        awaitLatch();
        gateway.setSpectrumAnalyzerConfiguration(configuration);
    }


    @Override
    public Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> getSpectrumAnalyzerConfiguration(
        Set<SpectrumAnalyzer> spectrumAnalyzers) {
        awaitLatch();
        return gateway.getSpectrumAnalyzerConfiguration(spectrumAnalyzers);
    }


    @Override
    public void addSpectrumListener(SpectrumListener listener) {
        // The spectrum and BLE queues share the update-listener lock, so a single lock covers
        // every queue and the gateway flush.
        synchronized (pendingUpdateListeners) {
            if (gateway == null) {
                pendingSpectrumListeners.add(listener);
            }
            else {
                gateway.addSpectrumListener(listener);
            }
        }
    }

    @Override
    public void removeSpectrumListener(SpectrumListener listener) {
        synchronized (pendingUpdateListeners) {
            if (gateway == null) {
                pendingSpectrumListeners.remove(listener);
            }
            else {
                gateway.removeSpectrumListener(listener);
            }
        }
    }


    @Override
    public ObservableList<BleAdapter> connectedBleAdapters() {
        return connectedBleAdaptersReadOnly;
    }

    @Override
    public void setBleAdapterConfiguration(Map<BleAdapter, BleAdapterConfiguration> configuration)
        throws Exception {
        awaitLatch();
        gateway.setBleAdapterConfiguration(configuration);
    }

    @Override
    public Map<BleAdapter, BleAdapterConfiguration> getBleAdapterConfiguration(Set<BleAdapter> bleAdapters) {
        awaitLatch();
        return gateway.getBleAdapterConfiguration(bleAdapters);
    }

    @Override
    public void addBleAdapterListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> listener) {
        synchronized (pendingUpdateListeners) {
            if (gateway == null) {
                pendingBleScanningListeners.add(listener);
            }
            else {
                gateway.addBleAdapterListener(listener);
            }
        }
    }

    @Override
    public void removeBleAdapterListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> listener) {
        synchronized (pendingUpdateListeners) {
            if (gateway == null) {
                pendingBleScanningListeners.remove(listener);
            }
            else {
                gateway.removeBleAdapterListener(listener);
            }
        }
    }

    @Override
    public ObservableList<ScanDevice> connectedScanDevices() {
        // Available before initialization, but empty until the scan device executor task binds it.
        return connectedScanDevicesReadOnly;
    }

    @Override
    public ReadOnlyBooleanProperty initialScanDevicesDetectedProperty() {
        // Reports false until the executor task binds it to the gateway's flag.
        return initialScanDevicesDetectedReadOnly;
    }

    /**
     * Does not delegate to the gateway, so firmware updates through the proxy always report
     * failure.
     */
    @Override
    public boolean sendFirmwareUpdate(ScanDevice scanDevice, InputStream firmwareContent, int fileSize) {
        //not applicable
        return false;
    }

    @Override
    public boolean exportLog(ScanDevice scanDevice, Path logFile) {
        //not applicable
        return false;
    }

    @Override
    public Optional<IRemoteProjectStorage> getRemoteProjectStorage() {
        // Reports no remote storage without waiting for or consulting the gateway.
        return Optional.empty();
    }
}
