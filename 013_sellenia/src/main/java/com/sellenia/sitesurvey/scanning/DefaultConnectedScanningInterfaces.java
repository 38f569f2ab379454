/*
 * Keeps the connected scanning interfaces in an observable hash map keyed by each interface's
 * scanning-unit MAC address, and hands out a read-only view of that map. Changes made through add
 * and remove show up in the view and reach its listeners.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.client.ScanningInterface;
import com.sellenia.wifi.MACAddress;

import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

public class DefaultConnectedScanningInterfaces implements ConnectedScanningInterfaces {

    private final ObservableMap<MACAddress, ScanningInterface> connectedScanningInterfaces;

    private final ObservableMap<MACAddress, ScanningInterface> unmodifiableConnectedScanningInterfaces;

    public DefaultConnectedScanningInterfaces() {
        this.connectedScanningInterfaces = FXCollections.observableHashMap();
        this.unmodifiableConnectedScanningInterfaces = FXCollections.unmodifiableObservableMap(connectedScanningInterfaces);
    }

    @Override
    public ObservableMap<MACAddress, ScanningInterface> connectedScanningInterfacesProperty() {
        return unmodifiableConnectedScanningInterfaces;
    }

    public void addConnectedScanningInterface(final ScanningInterface scanningInterface) {
        // Adding an interface whose unit MAC is already present replaces the earlier entry.
        connectedScanningInterfaces.put(scanningInterface.getScanningUnit().getMacAddress(), scanningInterface);
    }

    public void removeConnectedScanningInterface(final MACAddress macAddress) {
        connectedScanningInterfaces.remove(macAddress);
    }

}
