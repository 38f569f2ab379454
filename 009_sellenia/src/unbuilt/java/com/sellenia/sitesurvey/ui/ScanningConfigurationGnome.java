/*
 * Resolves which scanning unit and scanning configuration belong to an active scanner by visiting
 * it. accept dispatches card scanners to visit, which fetches their scanner configuration from the
 * controller and caches a converted copy keyed by scanning unit. getScanningConfigurationFrom then
 * reads that cache for the same unit. Scanners whose class is not exactly CardScanner produce the
 * unknown unit paired with the null configuration.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.ScannerConfiguration;
import com.sellenia.sitesurvey.model.survey.scanning.NullScanningConfiguration;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ScanningConfigurationGnome implements ScannerVisitor {

    /**
     * Holds the last configuration stored per scanning unit; each visit overwrites the entry for
     * its unit and nothing removes entries.
     */
    private final Map<ScanningUnit,ScanningConfiguration> scanningConfigurations = new HashMap<>();
    private final ScannerConfigurationController scannerConfigurationController;

    public ScanningConfigurationGnome(ScannerConfigurationController scannerConfigurationController) {
        this.scannerConfigurationController = scannerConfigurationController;
    }

    @Override
    public void visit(CardScanner cardScanner) {
        storeConfigurationFromScanningInterface(cardScanner);
    }

    private void storeConfigurationFromScanningInterface(CardScanner cardScanner) {
        ScannerConfiguration scannerConfiguration = scannerConfigurationController.getScannerConfigurationForBlocking(cardScanner);
        ScanningConfiguration scanningConfiguration;
        // An unknown scanner configuration maps to the shared null configuration instead of being
        // converted field by field.
        if (ScannerConfiguration.UNKNOWN.equals(scannerConfiguration)) {
            scanningConfiguration = NullScanningConfiguration.getInstance();
        } else {
            // Keeps the wait time, channel set and regulatory domain; the third argument is always
            // an empty set.
            scanningConfiguration = new ScanningConfiguration(
                    scannerConfiguration.getChannelWaitTime(),
                    scannerConfiguration.getChannelsSet(),
                    Collections.emptySet(),
                    scannerConfiguration.getRegulatoryDomain());
        }
        scanningConfigurations.put(cardScanner.getScanningUnit(), scanningConfiguration);
    }

    public Map.Entry<ScanningUnit,ScanningConfiguration> getScanningConfigurationFrom(Scanner activeScanner) {
        Map.Entry<ScanningUnit, ScanningConfiguration> scanningUnitScanningConfiguration = new AbstractMap.SimpleEntry(
                UnknownScanningUnit.getInstance(),
                NullScanningConfiguration.getInstance()
        );
        activeScanner.accept(this);
        // The class check is exact, so an instance of a CardScanner subclass also gets the unknown
        // entry.
        if (activeScanner.getClass() == CardScanner.class) {
            CardScanner cardScanner = (CardScanner) activeScanner;
            ScanningUnit scanningUnit = cardScanner.getScanningUnit();
            scanningUnitScanningConfiguration = new AbstractMap.SimpleEntry<>(
                    scanningUnit,
                    scanningConfigurations.get(cardScanner.getScanningUnit())
            );
        }
        return scanningUnitScanningConfiguration;
    }
}
