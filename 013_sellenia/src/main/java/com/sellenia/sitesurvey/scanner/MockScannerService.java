/*
 * ScannerService that answers availability questions through a
 * MockQueryInterfaceAvailableForPinging and otherwise does nothing: lookups return null or false,
 * while activation and listener registration are ignored.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateListener;

import java.util.List;

public class MockScannerService implements ScannerService {

    /**
     * Package-private so code in this package can reach the flag and change availability.
     */
    MockQueryInterfaceAvailableForPinging mockQueryInterface = new MockQueryInterfaceAvailableForPinging();

    public boolean hasInterfaceAvailableForActiveSurvey() {
        return mockQueryInterface.hasInterfaceAvailableForActiveSurvey();
    }

    public Observable getUpdatedEvent() {
        return mockQueryInterface.getUpdatedEvent();
    }

    public List<Scanner> listScanners() {
        return null;
    }

    /**
     * Listeners passed here are dropped; to hear flag changes, subscribe through getUpdatedEvent
     * instead.
     */
    public void addUpdateListener(UpdateListener listener) {
    }

    public ActiveScanners getActiveScanners() {
        return null;
    }

    public void activate(Scanner interf) {
    }

    public void deactivate(Scanner interf) {
    }

    public CardScanner getFirstInterfaceAvailableForActiveSurvey() {
        return null;
    }

    public boolean isInterfaceAvailableForActiveSurvey(CardScanner scanner) {
        return false;
    }

}
