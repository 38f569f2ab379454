/*
 * One-method query; MockScannerService implements it alongside ScannerService.
 */
package com.sellenia.sitesurvey.scanner;

public interface QueryInterfaceAvailableForActiveSurvey {

    boolean hasInterfaceAvailableForActiveSurvey();
}
