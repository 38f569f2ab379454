/*
 * Stub service with fixed answers. It reports that an interface is available, yet returns null for
 * the first interface and for the scanner list, and false for any specific candidate. It ignores
 * listeners, activation and deactivation.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.commons.event.UpdateListener;

import java.util.List;

public class MockScannerService implements QueryInterfaceAvailableForActiveSurvey, ScannerService {

    @Override
    public boolean hasInterfaceAvailableForActiveSurvey() {
        return true;
    }

    @Override
    public List<Scanner> listScanners() {
        return null;
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
    }

    @Override
    public AvailableScanners getAvailableScanners() {
        return null;
    }

    @Override
    public void activate(CardScanner scanner) {
    }

    @Override
    public void deactivate(Scanner scanner) {
    }

    @Override
    public CardScanner getFirstInterfaceAvailableForActiveSurvey() {
        return null;
    }

    @Override
    public boolean isInterfaceAvailableForActiveSurvey(CardScanner scannerCandidate) {
        return false;
    }
}
