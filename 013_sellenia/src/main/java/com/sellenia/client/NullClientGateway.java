/*
 * Stands in for a client with no scanning hardware at all: it reports zero scanning units and no
 * unit handles, and it rejects every scan with ScanFailedException. Every capability and
 * connection query answers false. Configuration writes are ignored, and configuration reads map
 * each requested interface to ScannerConfiguration.UNKNOWN, while spectrum analyzers and BLE
 * adapters each get a new default configuration. Observable device lists are empty, firmware
 * update and log export return false, and remote project storage is absent.
 */
package com.sellenia.client;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Fills the hooks of AbstractClientGateway with empty answers: no handles, and the UNKNOWN
 * interface and chipset for any handle.
 */
public class NullClientGateway extends AbstractClientGateway {

    @Override
    protected ScanningInterface getScanningInterface(long handle) {
        // Any handle, including one never issued, maps to ScanningInterface.UNKNOWN.
        return ScanningInterface.UNKNOWN;
    }

    @Override
    public int getNumberOfScanningUnits() {
        return 0;
    }

    @Override
    public Scanning scan(ScanningInterface scannerId) throws ScanFailedException {
        // Fails on every call rather than returning an empty scan, so callers must handle
        // ScanFailedException.
        throw new ScanFailedException();
    }

    /**
     * Listeners are neither stored nor notified.
     */
    @Override
    public void addScannerEventListener(UpdateListener listener) {
    }

    @Override
    public void removeScannerEventListener(UpdateListener listener) {
    }

    /**
     * None of the scanner settings can be changed on this gateway.
     */
    @Override
    public boolean isAbleToChangeChannelWaitTime(ScanningInterface si) {
        return false;
    }

    @Override
    public boolean isAbleToChangeChannels(ScanningInterface si) {
        return false;
    }

    @Override
    public boolean isAbleToChangeRegulatoryDomain(ScanningInterface si) {
        return false;
    }

    @Override
    public boolean isAbleToChangeSurveyMode(ScanningInterface si) {
        return false;
    }
    
    @Override
    public boolean isAbleToChangeScanMode(ScanningInterface si) {
        return false;
    }

    @Override
    protected ChipSet getChipset(long handle) {
        return ChipSet.UNKNOWN;
    }

    @Override
    protected List<Long> getScanningUnitHandles() {
        // Returns a new empty list on each call, so a caller that modifies it does not affect
        // later calls.
        return new ArrayList<>();
    }

    /**
     * Ignored; getScannerConfiguration never reflects these values.
     */
    @Override
    public void setScannerConfiguration(Map<ScanningInterface, ScannerConfiguration> map) {
    }

    @Override
    public Map<ScanningInterface, ScannerConfiguration> getScannerConfiguration(Set<ScanningInterface> scanningInterfaces) {
        // Each requested interface maps to the ScannerConfiguration.UNKNOWN constant rather than
        // to a new object; an empty set yields an empty map.
        Map<ScanningInterface, ScannerConfiguration> map = new HashMap<>();
        for (ScanningInterface scanningInterface: scanningInterfaces) {
            map.put(scanningInterface, ScannerConfiguration.UNKNOWN);
        }
        return map;
    }

    @Override
    public boolean isConnected(ScanningInterface scanningInterface) {
        return false;
    }

    @Override
    public ObservableList<SpectrumAnalyzer> connectedSpectrumAnalyzers() {
        return FXCollections.emptyObservableList();
    }

    @Override
    public void setSpectrumAnalyzerConfiguration(
            Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> spectrumAnalyzerConfiguration) {
        
    }

    @Override
    public Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> getSpectrumAnalyzerConfiguration(
            Set<SpectrumAnalyzer> spectrumAnalyzers) {
        // One new default SpectrumAnalyzerConfiguration per requested analyzer.
        Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> configuration = new HashMap<>();
        for (SpectrumAnalyzer sa : spectrumAnalyzers) {
            configuration.put(sa, new SpectrumAnalyzerConfiguration());
        }
        return configuration;
    }

    @Override
    public void addSpectrumListener(SpectrumListener spectrumListener) {
    }

    @Override
    public void removeSpectrumListener(SpectrumListener spectrumListener) {
    }

    @Override
    public ObservableList<ScanDevice> connectedScanDevices() {
        // Returns an empty list, since no scan devices exist here.
        return FXCollections.emptyObservableList();
    }

    @Override
    public boolean sendFirmwareUpdate(ScanDevice scanDevice, InputStream inputStream, int contentLength) {
        return false;
    }

    @Override
    public boolean exportLog(ScanDevice scanDevice, Path targetFile) {
        return false;
    }

    @Override
    public Optional<IRemoteProjectStorage> getRemoteProjectStorage() {
        return Optional.empty();
    }

    @Override
    public void setBleAdapterConfiguration(Map<BleAdapter, BleAdapterConfiguration> configuration) {
    }

    @Override
    public Map<BleAdapter, BleAdapterConfiguration> getBleAdapterConfiguration(Set<BleAdapter> bleScanners) {
        // One new default BleAdapterConfiguration per requested adapter.
        Map<BleAdapter, BleAdapterConfiguration> configuration = new HashMap<>();
        for (BleAdapter ba : bleScanners) {
            configuration.put(ba, new BleAdapterConfiguration());
        }
        return configuration;
    }

    @Override
    public ObservableList<BleAdapter> connectedBleAdapters() {
        return FXCollections.emptyObservableList();
    }

    @Override
    public void addBleAdapterListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> bleSurveyListener) {
    }

    @Override
    public void removeBleAdapterListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> bleSurveyListener) {
    }
}
