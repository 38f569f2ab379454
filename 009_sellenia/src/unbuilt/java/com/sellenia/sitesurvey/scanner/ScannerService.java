package com.sellenia.sitesurvey.scanner;

import com.sellenia.commons.event.UpdateListener;

import java.util.List;

public interface ScannerService extends QueryInterfaceAvailableForActiveSurvey {

    List<Scanner> listScanners();

    void addUpdateListener(UpdateListener updateListener);

    AvailableScanners getAvailableScanners();

    /**
     * Takes a CardScanner, while deactivate accepts any Scanner.
     */
    void activate(CardScanner cardScanner);

    void deactivate(Scanner scanner);

    /** @return The first scanner interface which is available for use in the active survey. */
    CardScanner getFirstInterfaceAvailableForActiveSurvey();

    /**
     * Tells whether this scanner can be used in the active survey.
     */
    boolean isInterfaceAvailableForActiveSurvey(CardScanner scanner);

}
