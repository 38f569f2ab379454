/*
 * Reads the current scanning configuration out of a scanner by visiting it. Card and T301 scanners
 * give channel wait time, channels, bands and regulatory domain through their scanning interface.
 * Null, ELP and EPE RSSI scanners leave the stored value as it is. getScanningConfigurationFrom
 * dispatches through accept and returns whatever the visit left in the field.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.ScanningInterface;
import com.sellenia.sitesurvey.model.survey.scanning.NullScanningConfiguration;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ElpScanner;
import com.sellenia.sitesurvey.scanner.EpeRssiScanner;
import com.sellenia.sitesurvey.scanner.NullScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;
import com.sellenia.sitesurvey.scanner.T301Scanner;

public class ScanningConfigurationGnome implements ScannerVisitor {

    /**
     * Starts as the null configuration, so a scanner whose visit stores nothing yields
     * NullScanningConfiguration.INSTANCE; a reused instance would instead return the last
     * configuration it stored.
     */
    private ScanningConfiguration scanningConfiguration;
    
    public ScanningConfigurationGnome() {
        this.scanningConfiguration = NullScanningConfiguration.INSTANCE;
    }

    @Override
    public void visit(CardScanner scanner) {
        storeConfigurationFromScanningInterface(
                scanner.getScanningInterface());
    }

    @Override
    public void visit(T301Scanner scanner) {
        storeConfigurationFromScanningInterface(
                scanner.getScanningInterface());
    }

    private void storeConfigurationFromScanningInterface(
            ScanningInterface scanningInterface) {
        this.scanningConfiguration = new ScanningConfiguration(
            scanningInterface.getChannelWaitTime(),
            scanningInterface.getScanChannels(),
            scanningInterface.getScanBands(),
            scanningInterface.getRegulatoryDomain());
    }

    @Override
    public void visit(NullScanner scanner) {
        // Intentionally left empty.
    }

    public ScanningConfiguration getScanningConfigurationFrom(
            Scanner scanner) {
        // Accept must run first, because the visit is what fills the field returned on the next
        // line.
        scanner.accept(this);
        return scanningConfiguration;
    }

    @Override
    public void visit(ElpScanner visited) {
    }

    @Override
    public void visit(EpeRssiScanner visited) {
    }
    
}
