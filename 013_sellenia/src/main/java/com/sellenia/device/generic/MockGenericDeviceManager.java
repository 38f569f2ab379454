/*
 * Keeps an in-memory device list and a per-device configuration map, and lets callers drive device
 * events by hand. addSpectrumAnalyzer and removeSpectrumAnalyzer update the list and tell each
 * connection listener, while notifyNewSpectrum hands a measurement to each measurement sink.
 * Connection listeners receive the current device list as soon as they register, and subclasses
 * supply the default configuration through createConfiguration.
 */
package com.sellenia.device.generic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MockGenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION>
        implements GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION> {

    /**
     * Copy-on-write lists let a listener add or remove listeners during a notification loop
     * without disturbing that loop, which iterates a snapshot.
     */
    private final List<GenericDeviceMeasurementSink<DEVICE_TYPE, MEASUREMENT_TYPE>> spectrumListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectedGenericDeviceListener<DEVICE_TYPE>> connectedSpecAnListeners = new CopyOnWriteArrayList<>();
    private final List<DEVICE_TYPE> specAns = new ArrayList<>();
    private final Map<DEVICE_TYPE, DEVICE_CONFIGURATION> configs = new HashMap<>();

    @Override
    public void addConnectedMeasurementDeviceListener(final ConnectedGenericDeviceListener<DEVICE_TYPE> listener) {
        connectedSpecAnListeners.add(listener);
        listener.initialMeasurementDevices(specAns);
    }

    @Override
    public void removeConnectedMeasurementDeviceListener(final ConnectedGenericDeviceListener<DEVICE_TYPE> listener) {
        connectedSpecAnListeners.remove(listener);
    }

    @Override
    public void addMeasurementDeviceListener(final GenericDeviceMeasurementSink<DEVICE_TYPE, MEASUREMENT_TYPE> listener) {
        spectrumListeners.add(listener);
    }

    @Override
    public void removeMeasurementDeviceListener(final GenericDeviceMeasurementSink<DEVICE_TYPE, MEASUREMENT_TYPE> listener) {
        spectrumListeners.remove(listener);
    }

    public void addSpectrumAnalyzer(final DEVICE_TYPE analyzer) {
        // The list accepts duplicates, so adding the same device twice lists it twice and notifies
        // listeners twice.
        specAns.add(analyzer);
        for (final ConnectedGenericDeviceListener<DEVICE_TYPE> l : connectedSpecAnListeners) {
            l.measurementDeviceConnected(analyzer);
        }
    }

    public void removeSpectrumAnalyzer(final DEVICE_TYPE analyzer) {
        // Listeners are told of the disconnect even when the device was not in the list.
        specAns.remove(analyzer);
        for (final ConnectedGenericDeviceListener<DEVICE_TYPE> l : connectedSpecAnListeners) {
            l.measurementDeviceDisconnected(analyzer);
        }
    }

    public void notifyNewSpectrum(final DEVICE_TYPE analyzer, final MEASUREMENT_TYPE spectrum) {
        for (final GenericDeviceMeasurementSink<DEVICE_TYPE, MEASUREMENT_TYPE> l : spectrumListeners) {
            l.newMeasurementSet(analyzer, spectrum);
        }
    }

    @Override
    public void applyConfiguration(final Map<DEVICE_TYPE, DEVICE_CONFIGURATION> config) throws Exception {
        // Merges rather than replaces: devices absent from the given map keep their earlier
        // configuration.
        configs.putAll(config);
    }

    @Override
    public DEVICE_CONFIGURATION getConfiguration(final DEVICE_TYPE analyzer) {
        // The default is not stored, so each call for an unconfigured device calls
        // createConfiguration again.
        return configs.containsKey(analyzer) ? configs.get(analyzer) : createConfiguration();
    }

    protected abstract DEVICE_CONFIGURATION createConfiguration();

}
