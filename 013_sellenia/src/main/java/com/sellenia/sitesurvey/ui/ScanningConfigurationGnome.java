/*
 * A scanner visitor that turns a card scanner's configuration into a ScanningConfiguration keyed
 * by its scanning unit. getScanningConfigurationFrom sends the scanner back to this object. Only
 * the card-scanner visit stores anything, in a map that persists across calls and keeps the latest
 * result per unit. The returned entry starts as the unknown unit with the null configuration and
 * is replaced only for scanners whose class is exactly CardScanner.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.ScanningInterface;
import com.sellenia.sitesurvey.model.survey.scanning.NullScanningConfiguration;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ElpScanner;
import com.sellenia.sitesurvey.scanner.NullScanner;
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
     * Filled by visit(CardScanner). A later visit for the same unit overwrites the earlier
     * configuration.
     */
    private final Map<ScanningUnit, ScanningConfiguration> scanningConfigurations = new HashMap<>();
    private final ScannerConfigurationController scannerConfigurationController;

    public ScanningConfigurationGnome(ScannerConfigurationController scannerConfigurationController) {
        this.scannerConfigurationController = scannerConfigurationController;
    }

    @Override
    public void visit(CardScanner cardScanner) {
        storeConfigurationFromScanningInterface(cardScanner.getScanningInterface());
    }

    private void storeConfigurationFromScanningInterface(ScanningInterface scanningInterface) {
        // The configuration controller's result is looked up for this interface. UNKNOWN maps to
        // the shared null configuration. Any other result becomes a new ScanningConfiguration from
        // its channel wait time, channel set and regulatory domain, with an empty set in the third
        // position.
        ScannerConfiguration scannerConfiguration = scannerConfigurationController.getScannerConfigurationForBlocking(scanningInterface);

        ScanningConfiguration scanningConfiguration = ScannerConfiguration.UNKNOWN.equals(scannerConfiguration)
                                                      ? NullScanningConfiguration.getInstance()
                                                      : new ScanningConfiguration(scannerConfiguration.getChannelWaitTime(),
                                                                                  scannerConfiguration.getChannelsSet(),
                                                                                  Collections.emptySet(),
                                                                                  scannerConfiguration.getRegulatoryDomain());
        scanningConfigurations.put(scanningInterface.getScanningUnit(), scanningConfiguration);
    }

    /**
     * Null scanners store nothing, so callers get the default entry for them.
     */
    @Override
    public void visit(NullScanner nullScanner) {
    }

    public Map.Entry<ScanningUnit, ScanningConfiguration> getScanningConfigurationFrom(Scanner scanner) {
        Map.Entry<ScanningUnit, ScanningConfiguration> scanningBodyEntry = new AbstractMap.SimpleEntry<>(UnknownScanningUnit.getInstance(),
                                                                                                         NullScanningConfiguration.getInstance());
        // accept has to run before the lookup below, because the visit is what puts the card
        // scanner's configuration into the map.
        scanner.accept(this);
        // This is an exact class comparison, so a subclass of CardScanner gets the default entry.
        if (scanner.getClass() == CardScanner.class) {
            CardScanner cardScanner = (CardScanner) scanner;
            ScanningUnit scanningUnit = cardScanner.getScanningInterface().getScanningUnit();
            scanningBodyEntry = new AbstractMap.SimpleEntry<>(scanningUnit,
                                                              scanningConfigurations.get(cardScanner.getScanningInterface().getScanningUnit()));
        }
        return scanningBodyEntry;
    }

    /**
     * ELP scanners store nothing either, leaving the default entry in place.
     */
    @Override
    public void visit(ElpScanner elpScanner) {

    }
}
