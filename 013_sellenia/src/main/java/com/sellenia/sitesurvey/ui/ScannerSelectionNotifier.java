/*
 * Listens for state updates and, on each one, tells a scanner state listener that the scanner
 * fixed at construction has been selected.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerStateListener;
import com.sellenia.accesspoint.ApplicationStarter;

public class ScannerSelectionNotifier implements UpdateListener {

    final ScannerStateListener to;
    final Scanner scanner;
    final ApplicationStarter applicationStarter;

    public ScannerSelectionNotifier(ApplicationStarter applicationStarter,
                                    ScannerStateListener to,
                                    Scanner scanner) {
        this.applicationStarter = applicationStarter;
        this.to = to;
        this.scanner = scanner;
    }

    @Override
    public void stateUpdated() {
        // Every update re-announces the same scanner. The listener has to tolerate repeated
        // notices for a scanner it already knows about.
        to.scannerSelected(scanner);
    }
}
