/*
 * Tracks which spectrum analyzers are connected and passes connect, disconnect and spectrum events
 * to registered listeners, with subclasses reporting events through the protected methods.
 * Connection state and connection listeners share the object's monitor, while spectrum sinks live
 * in a copy-on-write list and are called without locking. Connect and disconnect notifications
 * fire only when the connected set actually changes.
 */
package com.sellenia.spectrum.analyzer;

import com.sellenia.device.generic.ConnectedGenericDeviceListener;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractSpectrumAnalyzerManager implements GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> {

    /**
     * Guarded by this; a set, so repeated connect reports for one analyzer collapse into one
     * entry.
     */
    private final Set<SpectrumAnalyzer> connectedSpectrumAnalyzers = new HashSet<>();
    private final List<ConnectedGenericDeviceListener<SpectrumAnalyzer>> listeners = new ArrayList<>();
    private final List<GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum>> spectrumListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addConnectedMeasurementDeviceListener(final ConnectedGenericDeviceListener<SpectrumAnalyzer> listener) {
        // Registering and sending the initial snapshot under the same lock as connect and
        // disconnect means a new listener sees each analyzer either in the snapshot or as a later
        // event, never both or neither.
        synchronized (this) {
            listeners.add(listener);
            // A copy is passed so the listener's set does not change as analyzers later connect or
            // disconnect.
            listener.initialMeasurementDevices(new HashSet<>(connectedSpectrumAnalyzers));
        }
    }

    @Override
    public void removeConnectedMeasurementDeviceListener(final ConnectedGenericDeviceListener<SpectrumAnalyzer> listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    @Override
    public void addMeasurementDeviceListener(final GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> listener) {
        spectrumListeners.add(listener);
    }

    @Override
    public void removeMeasurementDeviceListener(final GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> listener) {
        spectrumListeners.remove(listener);
    }

    protected void newSpectrum(final SpectrumAnalyzer analyzer, final Spectrum spectrum) {
        for (final GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> l : spectrumListeners) {
            l.newMeasurementSet(analyzer, spectrum);
        }
    }

    protected void spectrumAnalyzerConnected(final SpectrumAnalyzer analyzer) {
        synchronized (this) {
            // add returns false for an analyzer already present, so a duplicate connect notifies
            // nobody.
            if (connectedSpectrumAnalyzers.add(analyzer)) {
                for (final ConnectedGenericDeviceListener<SpectrumAnalyzer> l : listeners) {
                    l.measurementDeviceConnected(analyzer);
                }
            }
        }
    }

    protected void spectrumAnalyzerDisconnected(final SpectrumAnalyzer analyzer) {
        synchronized (this) {
            if (connectedSpectrumAnalyzers.remove(analyzer)) {
                for (final ConnectedGenericDeviceListener<SpectrumAnalyzer> l : listeners) {
                    l.measurementDeviceDisconnected(analyzer);
                }
            }
        }
    }

}
