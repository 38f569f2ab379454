/*
 * Records whether a visited scanner works on a given scanning interface. Only card and T301
 * scanners are compared, by equals. Visits for null, EPE RSSI and ELP scanners leave the flag at
 * its initial false.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.client.ScanningInterface;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ElpScanner;
import com.sellenia.sitesurvey.scanner.EpeRssiScanner;
import com.sellenia.sitesurvey.scanner.NullScanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;
import com.sellenia.sitesurvey.scanner.T301Scanner;

public class ActiveScanningInterfaceVisitor implements ScannerVisitor {

    private final ScanningInterface iface;
    private       boolean active = false;

    public ActiveScanningInterfaceVisitor(ScanningInterface iface) {
        this.iface = iface;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void visit(CardScanner scanner) {
        // Each visit overwrites the flag rather than combining with it, so if several scanners are
        // visited, the last one compared decides.
        active = scanner.getScanningInterface().equals(iface);
    }

    @Override
    public void visit(NullScanner scanner) {
    }

    @Override
    public void visit(EpeRssiScanner scanner) {
    }

    @Override
    public void visit(T301Scanner scanner) {
        active = scanner.getScanningInterface().equals(iface);
    }

    @Override
    public void visit(ElpScanner scanner) {
    }

}
