/*
 * Adapts a client gateway's BLE adapters and scan results to the generic device-manager interface.
 * The constructor subscribes to the gateway's observable adapter list, queues the adapters already
 * present, and subscribes to the gateway's scan results, re-posting each callback to a worker
 * thread. There, connect and disconnect events update the connected set under this object's lock
 * and notify connection listeners only when the set really changes, while scan results go to the
 * measurement sinks. Configuration writes go straight to the gateway, and reads come from the
 * adapter object itself.
 */
package com.sellenia.client.esp;

import com.sellenia.client.ClientGateway;
import com.sellenia.device.generic.ConnectedGenericDeviceListener;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.device.generic.GenericMainDeviceManager;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;
import com.sellenia.sitesurvey.scanner.ble.MainBleAdapterManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.collections.ListChangeListener;

public class ClientGatewayBleAdapterManager implements 
        GenericDeviceManager<BleAdapter, BleScanning, BleAdapterConfiguration> {
    
    /**
     * Guarded by this object's lock. It filters events, so a repeated connect or disconnect for
     * the same adapter notifies nobody.
     */
    private final Set<BleAdapter> connectedBleAdapters = new HashSet<>();
    private final List<ConnectedGenericDeviceListener<BleAdapter>> listeners = new ArrayList<>();
    /**
     * Copy-on-write, so sinks can be added or removed from any thread while newScanning iterates
     * without a lock.
     */
    private final List<GenericDeviceMeasurementSink<BleAdapter, BleScanning>> bleScanningListeners = 
            new CopyOnWriteArrayList<>();
    private ClientGateway gateway;
    
    @Override
    public void addConnectedMeasurementDeviceListener(ConnectedGenericDeviceListener<BleAdapter> listener) {
        synchronized (this) {
            listeners.add(listener);
            // Done inside the lock with a copy, so the listener gets a snapshot and no connect or
            // disconnect event can fall between registration and this first call.
            listener.initialMeasurementDevices(new HashSet<>(connectedBleAdapters));
        }
    }
    
    public void removeConnectedMeasurementDeviceListener(ConnectedGenericDeviceListener<BleAdapter> listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }
    
    @Override
    public void addMeasurementDeviceListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> sink) {
        this.bleScanningListeners.add(sink);
    }
    
    @Override
    public void removeMeasurementDeviceListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> sink) {
        this.bleScanningListeners.remove(sink);
    }
    
    protected void newScanning(BleAdapter bleAdapter, BleScanning scanning) {
        for (GenericDeviceMeasurementSink<BleAdapter, BleScanning> sink : bleScanningListeners) {
            sink.newMeasurementSet(bleAdapter, scanning);
        }
    }
    
    protected void bleAdapterConnected(BleAdapter bleAdapter) {
        synchronized (this) {
            // add returns false for an adapter already in the set, for example one reported by
            // both the list listener and the constructor's initial loop, so listeners hear of it
            // once.
            if (connectedBleAdapters.add(bleAdapter)) {
                for (ConnectedGenericDeviceListener<BleAdapter> listener : listeners) {
                    listener.measurementDeviceConnected(bleAdapter);
                }
            }
        }
    }
    
    protected void bleAdapterDisconnected(BleAdapter bleAdapter) {
        synchronized (this) {
            if (connectedBleAdapters.remove(bleAdapter)) {
                for (ConnectedGenericDeviceListener<BleAdapter> listener : listeners) {
                    listener.measurementDeviceDisconnected(bleAdapter);
                }
            }
        }
    }

    public ClientGatewayBleAdapterManager(ClientGateway clientGateway) {
        this.gateway = clientGateway;
        clientGateway.connectedBleAdapters().addListener((ListChangeListener.Change<? extends BleAdapter> change) -> {
            // The change is only valid during this callback, so it is read here and the
            // resulting events are run on the worker thread.
            final List<Runnable> events = new ArrayList<>();
            // Within each change step, removals are queued before additions, so a replaced adapter
            // is disconnected before its successor connects.
            while (change.next()) {
                if (change.wasRemoved()) {
                    for (BleAdapter bleAdapter : change.getRemoved()) {
                        events.add(() -> bleAdapterDisconnected(bleAdapter));
                    }
                }
                if (change.wasAdded()) {
                    for (BleAdapter bleAdapter : change.getAddedSubList()) {
                        events.add(() -> bleAdapterConnected(bleAdapter));
                    }
                }
            }
            MainBleAdapterManager.runInWorkerThread(new Runnable() {
                @Override
                public void run() {
                    for (Runnable event : events) {
                        event.run();
                    }
                }
            });
        });
        // Runs after the list listener is registered, so an adapter added in between may be queued
        // twice; the set check in bleAdapterConnected absorbs the duplicate.
        for (BleAdapter bleAdapter : clientGateway.connectedBleAdapters()) {
            MainBleAdapterManager.runInWorkerThread(new Runnable() {
                @Override
                public void run() {
                    bleAdapterConnected(bleAdapter);
                }
            });
        }
        clientGateway.addBleAdapterListener(new GenericDeviceMeasurementSink<BleAdapter, BleScanning>() {
            @Override
            public void newMeasurementSet(BleAdapter bleAdapter, final BleScanning scanning) {
                // Scan results reach the sinks on the worker thread, not on the thread the gateway
                // called from.
                GenericMainDeviceManager.runInWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        newScanning(bleAdapter, scanning);
                    }
                });
            }
        });
    }

    public void applyConfiguration(Map<BleAdapter, BleAdapterConfiguration> map) throws Exception {
        gateway.setBleAdapterConfiguration(map);
    }

    @Override
    public BleAdapterConfiguration getConfiguration(BleAdapter adapter) {
        // Precondition: the adapter must be an EspBleAdapter, otherwise the cast throws
        // ClassCastException.
        return ((EspBleAdapter) adapter).getConfiguration();
    }

}
