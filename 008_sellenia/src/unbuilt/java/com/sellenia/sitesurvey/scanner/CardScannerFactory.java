/*
 * Picks the scanner class for a scanning interface by its chipset. T301 interfaces get a
 * T301Scanner that also holds the configuration gateway, and every other chipset gets a plain
 * CardScanner. All scanners the factory creates share its snapshot.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanningInterface;
import com.sellenia.client.ScanningInterfaceSnapshot;
import com.sellenia.client.T301ConfigurationGateway;

public class CardScannerFactory {

    private final T301ConfigurationGateway t30ConfigurationGateway;
    private final ScanningInterfaceSnapshot snapshot;

    public CardScannerFactory(T301ConfigurationGateway t30ConfigurationGateway, ScanningInterfaceSnapshot snapshot) {
        this.t30ConfigurationGateway = t30ConfigurationGateway;
        this.snapshot = snapshot;
    }

    public CardScanner createFrom(ScanningInterface scanningInterface) {
        // Every chipset value other than T301, including unknown ones, goes to the default branch.
        switch(scanningInterface.getChipset()) {
        case T301:
            return new T301Scanner(scanningInterface, snapshot, t30ConfigurationGateway);
        default:
            return new CardScanner(scanningInterface, snapshot);
        }
    }
    
}
