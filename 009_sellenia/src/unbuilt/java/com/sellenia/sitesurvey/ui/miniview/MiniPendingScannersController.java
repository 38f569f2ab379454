/*
 * Copies the scanner service's scanner list and the spectrum analyzers reported by the Sidekick
 * listener into the two pending sets of MiniPendingScannersModel. Every model change is queued on
 * modelExecutor instead of being applied on the thread that reports it. The constructor registers
 * both listeners and then pulls the current scanners once, so the model does not stay empty until
 * the first update.
 */
package com.sellenia.sitesurvey.ui.miniview;

import com.sellenia.client.esp.EspSpectrumAnalyzer;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.client.esp.SpectrumAnalyzerListener;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerService;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Keeps the pending scanners and spectrum analyzers of the model in sync with the connected devices.
 */
public class MiniPendingScannersController implements SpectrumAnalyzerListener {
    
    private final Executor modelExecutor;
    private final MiniPendingScannersModel model;
    private final ScannerService scannerService;
    
    public MiniPendingScannersController(MiniPendingScannersModel model, Executor modelExecutor, ScannerService scannerService, Sidekick sidekick) {
        this.model = model;
        this.modelExecutor = modelExecutor;
        this.scannerService = scannerService;
        scannerService.addUpdateListener(this::scannersUpdated);
        sidekick.addSpectrumAnalyzerListener(this);
        scannersUpdated();
    }
    
    // Update wifi adapter status.
    private void scannersUpdated() {
        // The list is read here, before queuing, so the executor applies it as it was when the
        // notification came in.
        List<Scanner> scanners = scannerService.listScanners();
        modelExecutor.execute(() -> {
            // retainAll drops scanners that are no longer listed and addAll adds new ones. Entries
            // present in both stay untouched, so the set ends up equal to the list without a clear
            // that would remove every scanner and add it back.
            model.getPendingScanners().retainAll(scanners);
            model.getPendingScanners().addAll(scanners);
        });
    }

    @Override
    public void initialSpectrumAnalyzer(EspSpectrumAnalyzer device) {
        if (device != null) {
            // Null devices are skipped. Because the model holds a set, a device reported here and
            // again on connect is stored only once.
            modelExecutor.execute(() -> model.getPendingSpectrumAnalyzers().add(device));
        }
    }

    @Override
    public void spectrumAnalyzerDisconnected(EspSpectrumAnalyzer device) {
        modelExecutor.execute(() -> model.getPendingSpectrumAnalyzers().remove(device));
    }

    @Override
    public void spectrumAnalyzerConnected(EspSpectrumAnalyzer device) {
        modelExecutor.execute(() -> model.getPendingSpectrumAnalyzers().add(device));
    }

}
