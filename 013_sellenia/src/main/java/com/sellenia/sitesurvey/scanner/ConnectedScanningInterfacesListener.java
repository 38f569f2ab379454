/*
 * Forwards every change to the MAC-keyed map of connected scanning interfaces as one state update
 * on the owning service's scanner event, whatever the change was.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanningInterface;
import com.sellenia.wifi.MACAddress;

import javafx.collections.MapChangeListener;

class ConnectedScanningInterfacesListener implements MapChangeListener<MACAddress, ScanningInterface> {

    final DefaultScannerService service;

    ConnectedScanningInterfacesListener(DefaultScannerService service) {
        this.service = service;
    }

    @Override
    public void onChanged(Change<? extends MACAddress, ? extends ScanningInterface> change) {
        service.scannerStateEvent.stateUpdated();
    }

}
