/*
 * Callback that receives the scanner that has just been selected.
 */
package com.sellenia.sitesurvey.scanner;

public interface ScannerStateListener {
	
	void scannerSelected(Scanner selectedScanner);

}
