/*
 * Single-method callback that is handed a ScannerConfiguration for implementers to act on.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.client.ScannerConfiguration;

public interface ScannerConfigurationCallback
{
    public void scannerConfigurationReceived(ScannerConfiguration scannerConfiguration);
}
