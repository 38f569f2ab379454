/*
 * Feeds a client gateway's spectrum analyzers and spectra into the shared spectrum-analyzer
 * manager base class. At construction it listens to the gateway's observable analyzer list, queues
 * the analyzers already connected, and subscribes to new spectra. Each callback is re-posted to
 * MainSpectrumAnalyzerManager's worker thread before the inherited connect, disconnect or
 * newSpectrum handler runs. Configuration writes go to the gateway, and reads come from the
 * analyzer object.
 */
package com.sellenia.client.esp;

import com.sellenia.client.ClientGateway;
import com.sellenia.client.SpectrumListener;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.spectrum.analyzer.AbstractSpectrumAnalyzerManager;
import com.sellenia.spectrum.analyzer.MainSpectrumAnalyzerManager;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.collections.ListChangeListener;

public class ClientGatewaySpectrumAnalyzerManager extends AbstractSpectrumAnalyzerManager {

    private final ClientGateway gateway;
    
    public ClientGatewaySpectrumAnalyzerManager(ClientGateway clientGateway) {
        this.gateway = clientGateway;
        clientGateway.connectedSpectrumAnalyzers().addListener((ListChangeListener.Change<? extends SpectrumAnalyzer> change) -> {
            // The change is only valid during this callback, so it is read here and the
            // resulting events are run on the worker thread.
            final List<Runnable> events = new ArrayList<>();
            // Within each change step, removals are queued before additions, so a replaced
            // analyzer is disconnected before the new one connects.
            while (change.next()) {
                if (change.wasRemoved()) {
                    for (SpectrumAnalyzer spectrumAnalyzer : change.getRemoved()) {
                        events.add(() -> spectrumAnalyzerDisconnected(spectrumAnalyzer));
                    }
                }
                if (change.wasAdded()) {
                    for (SpectrumAnalyzer spectrumAnalyzer : change.getAddedSubList()) {
                        events.add(() -> spectrumAnalyzerConnected(spectrumAnalyzer));
                    }
                }
            }
            MainSpectrumAnalyzerManager.runInWorkerThread(new Runnable() {
                @Override
                public void run() {
                    for (Runnable event : events) {
                        event.run();
                    }
                }
            });
        });
        // Runs after the list listener is registered, so an analyzer added in between can be
        // queued both here and by that listener.
        for (SpectrumAnalyzer spectrumAnalyzer : clientGateway.connectedSpectrumAnalyzers()) {
            MainSpectrumAnalyzerManager.runInWorkerThread(new Runnable() {
                @Override
                public void run() {
                    spectrumAnalyzerConnected(spectrumAnalyzer);
                }
            });
        }
        clientGateway.addSpectrumListener(new SpectrumListener() {
            @Override
            public void newSpectrum(SpectrumAnalyzer spectrumAnalyzer, final Spectrum spectrum) {
                MainSpectrumAnalyzerManager.runInWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        // Qualified with the outer instance because the anonymous listener has its
                        // own two-argument newSpectrum; an unqualified call would resolve to that
                        // method and recurse.
                        ClientGatewaySpectrumAnalyzerManager.this.newSpectrum(spectrumAnalyzer, spectrum);
                    }
                });
            }
        });
    }

    public void applyConfiguration(Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> map) throws Exception {
        gateway.setSpectrumAnalyzerConfiguration(map);
    }

    @Override
    public SpectrumAnalyzerConfiguration getConfiguration(SpectrumAnalyzer spectrumAnalyzer) {
        // Precondition: the analyzer must be an EspSpectrumAnalyzer, otherwise the cast throws
        // ClassCastException.
        return ((EspSpectrumAnalyzer) spectrumAnalyzer).getConfiguration();
    }
    
}
