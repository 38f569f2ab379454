/*
 * Exposes the scanning cards now connected, keyed by MAC address, as an observable map callers can
 * watch.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.wifi.MACAddress;

import javafx.collections.ObservableMap;

public interface ConnectedScanningInterfaces {
    ObservableMap<MACAddress, CardScanner> connectedScanningInterfacesProperty();
}
