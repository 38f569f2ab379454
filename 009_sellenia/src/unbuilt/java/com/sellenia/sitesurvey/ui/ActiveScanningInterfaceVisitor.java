/*
 * Visitor that records whether the card scanner it last visited equals the one given when it was
 * constructed.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;

public class ActiveScanningInterfaceVisitor implements ScannerVisitor {

    private final CardScanner iface;
    private boolean active = false;
    
    public ActiveScanningInterfaceVisitor(CardScanner iface) {
        this.iface = iface;
    }

    public boolean isActive() {
        return this.active;
    }
    
    @Override
    public void visit(CardScanner iface) {
        // Overwritten on every visit, so only the latest visit counts.
        this.active = iface.equals(this.iface);
    }
}
