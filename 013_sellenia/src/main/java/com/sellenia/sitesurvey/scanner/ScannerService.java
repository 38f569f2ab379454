/*
 * Declares operations to list scanners, activate or deactivate them, expose the active set,
 * register update listeners and query card scanners usable by the active survey.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.commons.event.UpdateListener;

import java.util.List;

public interface ScannerService extends QueryInterfaceAvailableForActiveSurvey {
    List<Scanner> listScanners();

    void addUpdateListener(UpdateListener listener);

    ActiveScanners getActiveScanners();

    void activate(Scanner scanner);

    void deactivate(Scanner scanner);

    CardScanner getFirstInterfaceAvailableForActiveSurvey();

    boolean isInterfaceAvailableForActiveSurvey(CardScanner cardScanner);
}
