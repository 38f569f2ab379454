/*
 * Stands in for a scanning system without hardware. It returns the status and service given to its
 * constructor and otherwise answers with fixed values. Lifecycle calls and listener registration
 * do nothing, so no registered listener is ever notified.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.client.ClientGateway;
import com.sellenia.client.NullClientGateway;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.scanner.ActiveScanners;
import com.sellenia.sitesurvey.scanner.CardScannerUpdateListener;
import com.sellenia.sitesurvey.scanner.ScannerController;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;

import java.util.Collections;
import java.util.List;

public class MockScanningSystem implements ScanningSystem {
    private final ScanningStatus scanningStatus;
    private final ScannerService scannerService;

    public MockScanningSystem(ScanningStatus scanningStatus, ScannerService scannerService) {
        this.scanningStatus = scanningStatus;
        this.scannerService = scannerService;
    }

    @Override
    public ScannerService getScannerService() {
        return scannerService;
    }

    @Override
    public void stopScanning() {

    }

    @Override
    public void start() {

    }

    @Override
    public void shutdown() {

    }

    @Override
    public ScanningStatus getScanningStatus() {
        return scanningStatus;
    }

    @Override
    public List<ClientGateway> getClientGateways() {
        // A new NullClientGateway is built on every call, so two calls return lists holding
        // different gateway objects.
        return Collections.singletonList(new NullClientGateway());
    }

    @Override
    public ActiveScanners getActiveScanners() {
        // Returns null, as do the scanner controller, configuration controller and
        // connected-interfaces getters below; callers get no such objects from this
        // implementation.
        return null;
    }

    @Override
    public ScannerController getScannerController() {
        return null;
    }

    @Override
    public ScannerConfigurationController getScannerConfigurationController() {
        return null;
    }

    @Override
    public ConnectedScanningInterfaces getConnectedScanningInterfaces() {
        return null;
    }

    @Override
    public ScanningUnit getConnectedScanningUnitFor(MACAddress macAddress) {
        // Every MAC address resolves to the single UnknownScanningUnit instance.
        return UnknownScanningUnit.getInstance();
    }

    @Override
    public ApplicationScanningState getApplicationScanningState() {
        // Scanning is reported as always enabled, regardless of any start or stopScanning call.
        return ApplicationScanningState.newAlwaysEnabledInstance();
    }

    @Override
    public void addScanningInterfaceConfigurationChangedListener(UpdateListener updateListener) {

    }

    @Override
    public void removeScanningInterfaceConfigurationChangedListener(UpdateListener updateListener) {

    }

    @Override
    public void addCardScannerRemovedListener(CardScannerUpdateListener cardScannerUpdateListener) {

    }

    @Override
    public void removeCardScannerRemovedListener(CardScannerUpdateListener cardScannerUpdateListener) {

    }

    @Override
    public void addCardScannerAddedListener(CardScannerUpdateListener cardScannerUpdateListener) {

    }

    @Override
    public void removeCardScannerAddedListener(CardScannerUpdateListener cardScannerUpdateListener) {

    }
}
