/*
 * Reports whether any scan is running and relays each update from the available scanners to its
 * own listeners.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.scanner.AvailableScanners;
import com.sellenia.sitesurvey.scanner.Scanner;

public class DefaultScanningStatus implements ScanningStatus {

    private final UpdateSupport updateSupport = new UpdateSupport();
    private final AvailableScanners availableScanners;

    public DefaultScanningStatus(AvailableScanners availableScanners) {
        this.availableScanners = availableScanners;

        // Registered once here, so every update from availableScanners is rebroadcast to this
        // object's listeners.
        availableScanners.addUpdateListener(createListener());
    }

    private UpdateListener createListener() {
        return () -> updateSupport.stateUpdated();
    }

    /**
     * True as soon as one active scanner reports valid; an empty active list gives false.
     */
    public boolean isScanning() {
        boolean result = false;
        for (Scanner scanner : availableScanners.getActiveScanners()) {
            if (scanner.isValid()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }
}
