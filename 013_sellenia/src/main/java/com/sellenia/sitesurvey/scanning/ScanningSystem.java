/*
 * Declares access to a scanning setup: the lifecycle calls start, stopScanning and shutdown, plus
 * the scanner service and status, controllers and connected interfaces. It also covers the client
 * gateways, the application scanning state, and lookup of the scanning unit connected for a MAC
 * address. Paired add and remove methods register listeners for configuration changes and for card
 * scanners being added or removed. MockScanningSystem is one implementation, answering with fixed
 * values.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.client.ClientGateway;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.scanner.ActiveScanners;
import com.sellenia.sitesurvey.scanner.CardScannerUpdateListener;
import com.sellenia.sitesurvey.scanner.ScannerController;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;

import java.util.List;

/**
 * Means to access Scanning services e.g. scan unit enablement and configuration.
 */
public interface ScanningSystem {

    ScannerService getScannerService();
    
    void stopScanning();
    
    void start();
    
    void shutdown();

    ScanningStatus getScanningStatus();
    
    List<ClientGateway> getClientGateways();

    ActiveScanners getActiveScanners();

    ScannerController getScannerController();

    ScannerConfigurationController getScannerConfigurationController();

    ConnectedScanningInterfaces getConnectedScanningInterfaces();

    ApplicationScanningState getApplicationScanningState();

    ScanningUnit getConnectedScanningUnitFor(final MACAddress macAddress);

    void addScanningInterfaceConfigurationChangedListener(UpdateListener listener);

    void removeScanningInterfaceConfigurationChangedListener(UpdateListener listener);

    void addCardScannerRemovedListener(CardScannerUpdateListener listener);

    void removeCardScannerRemovedListener(CardScannerUpdateListener listener);

    void addCardScannerAddedListener(CardScannerUpdateListener listener);

    void removeCardScannerAddedListener(CardScannerUpdateListener listener);
}
