/*
 * Keeps the mini view's model in step with attached adapters: Wi-Fi scanners come from the scanner
 * service and spectrum analyzers from the device manager. Every change to the model's observable
 * sets is handed to the supplied executor, so those sets and the status recalculation they trigger
 * run on that executor. The scanner list itself is read on the calling thread. The constructor
 * registers both listeners and then seeds the scanner set. Spectrum analyzers are added only as
 * the manager reports them through the listener callbacks.
 */
package com.sellenia.sitesurvey.ui.miniview;

import com.sellenia.device.generic.ConnectedGenericDeviceListener;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Controller class for handling adapter (Wi-Fi and spectrum adapter) updates in {@link MiniPendingScannersModel}.
 */
public class MiniPendingScannersController implements ConnectedGenericDeviceListener<SpectrumAnalyzer> {

    private final MiniPendingScannersModel model;
    private final ScannerService scannerService;
    private final Executor modelExecutor;

    /**
     * Listeners are registered before the first scannersUpdated call, so an update that arrives in
     * between is applied as well.
     */
    public MiniPendingScannersController(
        MiniPendingScannersModel model,
        Executor modelExecutor,
        ScannerService scannerService,
        GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> spectrumAnalyzerManager) {
        this.model = model;
        this.modelExecutor = modelExecutor;
        this.scannerService = scannerService;

        // Listen for the pending Wi-Fi adapters
        scannerService.addUpdateListener(this::scannersUpdated);
        // Listen for the pending spectrum adapters
        spectrumAnalyzerManager.addConnectedMeasurementDeviceListener(this);

        // Initialize model with pending adapters
        scannersUpdated();
    }

    /**
     * Takes a snapshot of the scanner list now, then on the model executor makes the pending set
     * equal to it. retainAll drops scanners that are no longer listed, and addAll adds new ones.
     * Scanners that are still present stay untouched and fire no change. For example, with the set
     * {A,B} and the list [B,C], retainAll leaves {B} and addAll gives {B,C}, firing one removal
     * and one addition.
     */
    private void scannersUpdated() {
        List<Scanner> scanners = scannerService.listScanners();
        modelExecutor.execute(() -> {
            Set<Scanner> pendingScanners = model.getPendingScanners();
            pendingScanners.retainAll(scanners);
            pendingScanners.addAll(scanners);
        });
    }

    @Override
    public void initialMeasurementDevices(Collection<SpectrumAnalyzer> devices) {
        // Adds the whole batch in one task. Devices already in the set cause no change and no
        // listener call.
        modelExecutor.execute(() -> model.getPendingSpectrumAnalyzers().addAll(devices));
    }

    @Override
    public void measurementDeviceDisconnected(SpectrumAnalyzer device) {
        // Removing a device that is not in the set changes nothing.
        modelExecutor.execute(() -> model.getPendingSpectrumAnalyzers().remove(device));
    }

    @Override
    public void measurementDeviceConnected(SpectrumAnalyzer device) {
        modelExecutor.execute(() -> model.getPendingSpectrumAnalyzers().add(device));
    }

}
