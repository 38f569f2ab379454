/*
 * Exposes the connected scanning interfaces as an observable map keyed by MAC address.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.client.ScanningInterface;
import com.sellenia.wifi.MACAddress;

import javafx.collections.ObservableMap;

public interface ConnectedScanningInterfaces {

    ObservableMap<MACAddress, ScanningInterface> connectedScanningInterfacesProperty();

}
