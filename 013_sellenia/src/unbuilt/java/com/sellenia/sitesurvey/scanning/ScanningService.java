/*
 * Keeps a GUI-side copy of scanning configurations per scanning unit. Once a source is set, a
 * background thread polls it every 5 seconds and the result is copied into recentScanningConfig on
 * the Swing event thread. getRecentScanningConfigurations returns that same live map.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.wifi.ScanningUnit;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Provides scanning configuration information for the GUI.
 */
public class ScanningService {

    static final Logger LOGGER = Logger.getLogger(ScanningService.class);

    /**
     * Static single thread shared by all instances, so polling from every service runs one poll at
     * a time.
     */
    private static final ScheduledExecutorService guiScanningConfUpdater = Executors
            .newSingleThreadScheduledExecutor(r -> new Thread(r, "GuiScanningConfUpdater"));

    private ScanningConfigurationSource source;

    final Map<ScanningUnit, ScanningConfiguration> recentScanningConfig = new HashMap<ScanningUnit, ScanningConfiguration>();

    public void setScanningConfigurationSource(final ScanningConfigurationSource source2) {
        source = source2;
        final int updateInterval = 5;
        final TimeUnit timeUnit = TimeUnit.SECONDS;
        // Each call schedules another periodic task, first run after 5 seconds; earlier tasks keep
        // running and read the newly set source through the field.
        guiScanningConfUpdater.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                try {
                    final Map<ScanningUnit, ScanningConfiguration> currentScanningConfigurations = getCurrentScanningConfigurations();
                    // Clear and putAll run on the event thread, so the map is only written there.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            recentScanningConfig.clear();
                            recentScanningConfig.putAll(currentScanningConfigurations);
                        }
                    });
                } catch (Throwable e) {
                    // Catching here keeps one failed poll from cancelling the schedule, since
                    // scheduleAtFixedRate stops a task after it throws.
                    LOGGER.warn("Failed to read scanning configuration", e);
                }
            }
        }, updateInterval, updateInterval, timeUnit);
    }

    public Map<ScanningUnit, ScanningConfiguration> getCurrentScanningConfigurations() {
        // Without a source, a fresh empty map is returned.
        if (source == null) {
            return new HashMap<ScanningUnit, ScanningConfiguration>();
        }
        return source.getScanningConfigurations();
    }

    public Map<ScanningUnit, ScanningConfiguration> getRecentScanningConfigurations() {
        return recentScanningConfig;
    }

}
