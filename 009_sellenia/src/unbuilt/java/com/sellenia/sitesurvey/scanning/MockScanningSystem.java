/*
 * Implements ScanningSystem with no real scanning behind it. It returns the status and scanner
 * service given to its constructor, a single NullClientGateway, UnknownScanningUnit for every
 * lookup and an always-enabled scanning state. The lifecycle and listener methods do nothing, and
 * the component getters return null.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.client.ClientGateway;
import com.sellenia.client.NullClientGateway;
import com.sellenia.sitesurvey.scanner.AvailableScanners;
import com.sellenia.sitesurvey.scanner.CardScannerUpdateListener;
import com.sellenia.sitesurvey.scanner.ScanMonitoringThreadController;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;

import java.util.Collections;
import java.util.List;

public class MockScanningSystem implements ScanningSystem
{
    private final ScanningStatus scanningStatus;
    private final ScannerService scannerService;

    public MockScanningSystem(ScanningStatus scanningStatus, ScannerService scannerService)
    {
        this.scanningStatus = scanningStatus;
        this.scannerService = scannerService;
    }

    @Override
    public ScannerService getScannerService()
    {
        return scannerService;
    }

    /**
     * Start, stop and shutdown have no effect, so no scanning ever runs and no scanner events are
     * produced.
     */
    @Override
    public void stopScanning()
    {

    }

    @Override
    public void start()
    {

    }

    @Override
    public void shutdown()
    {

    }

    @Override
    public ScanningStatus getScanningStatus()
    {
        return scanningStatus;
    }

    @Override
    public List<ClientGateway> getClientGateways()
    {
        // Builds a new one-element list with a fresh NullClientGateway on every call, so two calls
        // never return the same gateway object.
        return Collections.singletonList(new NullClientGateway());
    }

    @Override
    public AvailableScanners getAvailableScanners()
    {
        // Returns null, as do the monitoring, configuration and connected-interfaces getters, so
        // callers get no component object from this class.
        return null;
    }

    @Override
    public ScanMonitoringThreadController getScanMonitoringThreadController()
    {
        return null;
    }

    @Override
    public ScannerConfigurationController getScannerConfigurationController()
    {
        return null;
    }

    @Override
    public ConnectedScanningInterfaces getConnectedScanningInterfaces()
    {
        return null;
    }

    @Override
    public ScanningUnit getConnectedScanningUnitFor(MACAddress scannerSerialOrMacAddress)
    {
        // Ignores the address and always reports the unknown unit.
        return UnknownScanningUnit.getInstance();
    }

    @Override
    public ApplicationScanningState getApplicationScanningState()
    {
        // Creates a new always-enabled state on every call instead of keeping one.
        return ApplicationScanningState.newAlwaysEnabledInstance();
    }

    /**
     * Listeners are discarded here and are never notified.
     */
    @Override
    public void addAnyCardScannersRemovedListener(CardScannerUpdateListener listener)
    {

    }

    @Override
    public void removeAnyCardScannersRemovedListener(CardScannerUpdateListener listener)
    {

    }

    @Override
    public void addAnyCardScannersAddedListener(CardScannerUpdateListener listener)
    {

    }

    @Override
    public void removeAnyCardScannersAddedListener(CardScannerUpdateListener listener)
    {

    }
}
