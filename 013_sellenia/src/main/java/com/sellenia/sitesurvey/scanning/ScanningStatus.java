package com.sellenia.sitesurvey.scanning;

import com.sellenia.commons.event.UpdateListener;

/**
 * Tells whether any scanner is scanning; listeners hear every change of the active scanners.
 */
public interface ScanningStatus {

    boolean isScanning();

    void addUpdateListener(UpdateListener listener);
}
