/*
 * Keeps a copy of the scanning configuration per scanning unit that the JavaFX thread can read,
 * refreshed from a pluggable ScanningConfigurationSource. Setting a source starts a repeating task
 * on a shared background thread. That task reads the source every five seconds and hands the
 * result to the JavaFX application thread, which stores it. Callers can read the source directly
 * with getCurrentScanningConfigurations, or read the last stored copy without blocking.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.wifi.ScanningUnit;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanningService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScanningService.class);
    /**
     * This thread is used by the GUI!!!
     */
    private static final ScheduledExecutorService guiScanningConfUpdater = Executors
        .newSingleThreadScheduledExecutor(runnable -> new Thread(runnable,
            "GuiScanningConfUpdater"));
    private ScanningConfigurationSource source;
    /**
     * Written only on the JavaFX application thread after creation, so read it there; it stays an
     * empty map until the first refresh, about five seconds after a source is set.
     */
    private Map<ScanningUnit, ScanningConfiguration> recentScanningConfig = new HashMap<>();

    public void setScanningConfigurationSource(ScanningConfigurationSource source) {
        this.source = source;

        // Runs first after 5 seconds and then every 5 seconds; the catch is needed because an
        // exception escaping a scheduleAtFixedRate task cancels all later runs.
        guiScanningConfUpdater.scheduleAtFixedRate(() -> {
            try {
                final Map<ScanningUnit, ScanningConfiguration> config =
                    this.getCurrentScanningConfigurations();
                Platform.runLater(() -> this.recentScanningConfig = config);
            } catch (Throwable e) {
                LOGGER.warn("Failed to read scanning configuration", e);
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    public Map<ScanningUnit, ScanningConfiguration> getCurrentScanningConfigurations() {
        if (this.source == null) {
            // No source yet gives a fresh empty map rather than null, so callers can iterate
            // without a check.
            return new HashMap<>();
        }
        return this.source.getScanningConfigurations();
    }

    public Map<ScanningUnit, ScanningConfiguration> getRecentScanningConfigurations() {
        return this.recentScanningConfig;
    }
}
