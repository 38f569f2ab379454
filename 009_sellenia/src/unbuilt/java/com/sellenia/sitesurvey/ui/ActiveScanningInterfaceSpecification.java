/*
 * Decides whether a given card scanner is one of the scanners that AvailableScanners reports as
 * active, by passing a comparing visitor to each active scanner in turn.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.scanner.AvailableScanners;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.Scanner;

public class ActiveScanningInterfaceSpecification implements Specification<CardScanner> {

    private final AvailableScanners availableScanners;
    
    public ActiveScanningInterfaceSpecification(AvailableScanners availableScanners) {
        this.availableScanners = availableScanners;
    }

    @Override
    public boolean matches(CardScanner iface) {
        boolean active = false;
        ActiveScanningInterfaceVisitor visitor = new ActiveScanningInterfaceVisitor(iface);
        for (Scanner listIface : availableScanners.getActiveScanners()) {
            // The visitor overwrites its flag on every visit, so the flag is read right after each
            // accept. The loop stops at the first match, and an empty active list gives false.
            listIface.accept(visitor);
            if (visitor.isActive()) {
                active = true;
                break;
            }
        }
        return active;
    }
}
