/*
 * Declares what a scanning subsystem offers: lifecycle calls to start scanning, stop scanning and
 * shut down, and accessors for the scanner service, client gateways, available scanners, the
 * ScannerConfigurationController, connected interfaces and the application scanning state. It also
 * maps a MAC address to a connected scanning unit. Listeners for card scanners being added or
 * removed are registered and removed through matching add and remove methods.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.client.ClientGateway;
import com.sellenia.sitesurvey.scanner.AvailableScanners;
import com.sellenia.sitesurvey.scanner.CardScannerUpdateListener;
import com.sellenia.sitesurvey.scanner.ScanMonitoringThreadController;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;

import java.util.List;

public interface ScanningSystem {

    ScannerService getScannerService();

    void stopScanning();

    void start();

    void shutdown();

    ScanningStatus getScanningStatus();

    List<ClientGateway> getClientGateways();

    AvailableScanners getAvailableScanners();

    ScanMonitoringThreadController getScanMonitoringThreadController();

    ScannerConfigurationController getScannerConfigurationController();

    ConnectedScanningInterfaces getConnectedScanningInterfaces();

    ApplicationScanningState getApplicationScanningState();

    ScanningUnit getConnectedScanningUnitFor(MACAddress mac);

    void addAnyCardScannersRemovedListener(CardScannerUpdateListener listener);

    void removeAnyCardScannersRemovedListener(CardScannerUpdateListener listener);

    void addAnyCardScannersAddedListener(CardScannerUpdateListener listener);

    void removeAnyCardScannersAddedListener(CardScannerUpdateListener listener);
}
