/*
 * Builds the current scanning configuration for each active scanner. It is keyed by scanning unit
 * and rebuilt from the scanning system's live scanner list on every request, so nothing is cached
 * between calls.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanning.ScanningConfigurationSource;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.accesspoint.ApplicationStarter;

import java.util.HashMap;
import java.util.Map;

public class ScanningConfigurationProvider implements ScanningConfigurationSource {

    final ScanningSystem scanningSystem;
    final ApplicationStarter applicationStarter;

    public ScanningConfigurationProvider(ApplicationStarter applicationStarter,
                                         ScanningSystem scanningSystem) {
        this.applicationStarter = applicationStarter;
        this.scanningSystem = scanningSystem;
    }

    @Override
    public Map<ScanningUnit, ScanningConfiguration> getScanningConfigurations() {
        // A new configuration helper is created on each call from the current scanner
        // configuration controller, so any change to that controller applies to the next request.
        ScanningConfigurationGnome configurationGnome = new ScanningConfigurationGnome(
                scanningSystem.getScannerConfigurationController());

        // The map is new on each call, so a caller that changes it does not affect other callers.
        // With no active scanners the result is an empty map.
        Map<ScanningUnit, ScanningConfiguration> map = new HashMap<>();
        for (Scanner scanner : scanningSystem.getActiveScanners().getScanners()) {
            Map.Entry<ScanningUnit, ScanningConfiguration> entry = configurationGnome.getScanningConfigurationFrom(scanner);
            // HashMap.put replaces an existing entry. If two scanners report the same scanning
            // unit, the configuration from the later scanner in the list is the one kept.
            map.put(entry.getKey(), entry.getValue());
        }

        return map;
    }

}
