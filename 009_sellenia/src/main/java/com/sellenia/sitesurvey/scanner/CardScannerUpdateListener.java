package com.sellenia.sitesurvey.scanner;

/**
 * Notified with the card scanner whose settings have just changed.
 */
public interface CardScannerUpdateListener {
    /**
     * state is updated, meaning settings of scanner is now changed etc.
     */
    void stateUpdated(CardScanner scanner);
}
