/*
 * Reports whether any active scanner is valid and relays ActiveScanners updates to its own
 * listeners. The constructor subscribes a listener that just re-fires stateUpdated, so observers
 * learn that something changed and can query isScanning again.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.scanner.ActiveScanners;
import com.sellenia.sitesurvey.scanner.Scanner;

public class DefaultScanningStatus implements ScanningStatus {

    UpdateSupport updateSupport = new UpdateSupport();
    private final ActiveScanners activeScanners;

    public DefaultScanningStatus(ActiveScanners activeScanners) {
        this.activeScanners = activeScanners;
        activeScanners.addUpdateListener(createListener());
    }

    private UpdateListener createListener() {
        return new UpdateListener() {

            @Override
            public void stateUpdated() {
                updateSupport.stateUpdated();
            }
        };
    }

    @Override
    public boolean isScanning() {
        boolean result = false;
        // The loop stops at the first valid scanner, and an empty scanner list yields false.
        for (Scanner scanner: activeScanners.getScanners()) {
            if (scanner.isValid()) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    @Override
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }
}
