/*
 * Lists the available scanners, reports and changes the active one, and notifies update listeners.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.commons.event.UpdateListener;

import java.util.List;

public interface ScannerService {
    List<Scanner> listScanners();
    
    void addUpdateListener(UpdateListener updateListener);
    
    Scanner getActiveScanner();

    void activate(final Scanner scanner);
}
