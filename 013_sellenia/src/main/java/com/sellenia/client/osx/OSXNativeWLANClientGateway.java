/*
 * Adapts a macOS CoreWLAN scanner to the ClientGateway interface, exposing one Wi-Fi scanning unit
 * as a single scanning interface. The constructor creates and activates the scanner and stores its
 * scanning unit. scan, getScanningInterfaceList and getScannerConfiguration are all built from
 * that scanner or unit. Every capability query returns a fixed answer. The spectrum analyzer, BLE,
 * scan device, firmware and remote storage members report nothing connected, return empty or
 * default results, or do nothing.
 */
package com.sellenia.client.osx;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.client.OSXCardCapabilities;
import com.sellenia.client.ScanFailedException;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.ScanningInterface;
import com.sellenia.client.SpectrumListener;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;
import com.sellenia.sitesurvey.scanner.osx.OSXCoreWLANScanner;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.wifi.ScanningUnit;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.log4j.Logger;

public class OSXNativeWLANClientGateway implements ClientGateway {

    private final static Logger LOGGER = Logger.getLogger(OSXNativeWLANClientGateway.class);

    /**
     * The unit is read from the scanner once, after activation, and is also the only entry placed
     * in scanningUnits.
     */
    private final ScanningUnit scanningUnit;

    /**
     * getScanningInterfaceList builds interfaces from this list by position; the constructor adds
     * exactly one unit to it.
     */
    private List<ScanningUnit> scanningUnits = new ArrayList<>();

    /**
     * Stores the listeners added and removed through addScannerEventListener and
     * removeScannerEventListener.
     */
    private final UpdateSupport deviceUpdateSupport = new UpdateSupport();
    private final OSXCoreWLANScanner scanner;

    /**
     * Starts true and nothing in this class sets it, so observers see initial device detection as
     * already complete.
     */
    private final BooleanProperty initialScanDevicesDetected = new SimpleBooleanProperty(true);
    /**
     * This read-only view is what initialScanDevicesDetectedProperty hands out, so callers can
     * observe the flag but cannot change it.
     */
    private final ReadOnlyBooleanProperty initialScanDevicesDetectedReadOnly =
            SimpleBooleanProperty.readOnlyBooleanProperty(initialScanDevicesDetected);

    public OSXNativeWLANClientGateway(final TimeSource timeSource) {
        scanner = new OSXCoreWLANScanner(timeSource);
        // The scanner is activated before its scanning unit is read and stored below.
        scanner.activate();

        scanningUnit = scanner.getScanningUnit();
        scanningUnits.add(scanningUnit);
    }

    @Override
    public Scanning scan(final ScanningInterface scanningInterface) {
        Scanning result = null;
        try {
            final List<Scanning> scanningList = scanner.scan();
            result = scanningList.get(0);
        } catch (ScanFailedException e) {
            LOGGER.error(e.getMessage());
        }
        return result;
    }

    @Override
    public void addScannerEventListener(final UpdateListener listener) {
        deviceUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public void removeScannerEventListener(final UpdateListener listener) {
        deviceUpdateSupport.removeUpdateListener(listener);
    }

    @Override
    public List<ScanningInterface> getScanningInterfaceList() {
        // Builds a new list and new ScanningInterface objects on every call. Each unit's index is
        // its list position, so the single unit gets index 0, with the Apple chip set and OSX card
        // capabilities.
        final List<ScanningInterface> scanningInterfaces = new ArrayList<>();
        int i = 0;
        for (final ScanningUnit scanningUnit : scanningUnits) {
            scanningInterfaces.add(new ScanningInterface(scanningUnit, i++, this, ChipSet.APPLE, new OSXCardCapabilities()));
        }
        return scanningInterfaces;
    }

    @Override
    public boolean isAbleToChangeChannelWaitTime(final ScanningInterface scanningInterface) {
        return false;
    }

    @Override
    public boolean isAbleToChangeChannels(final ScanningInterface scanningInterface) {
        return false;
    }

    @Override
    public int getNumberOfScanningUnits() {
        // Fixed at 1, matching the single unit the constructor adds to scanningUnits.
        return 1;
    }

    @Override
    public boolean isConnected(final ScanningInterface scanningInterface) {
        // Reports connected for any interface argument without consulting the scanner.
        return true;
    }

    @Override
    public boolean isAbleToChangeRegulatoryDomain(final ScanningInterface scanningInterface) {
        return false;
    }

    @Override
    public boolean isAbleToChangeSurveyMode(final ScanningInterface scanningInterface) {
        return false;
    }

    @Override
    public boolean isAbleToChangeScanMode(final ScanningInterface scanningInterface) {
        return false;
    }

    @Override
    public void setScannerConfiguration(final Map<ScanningInterface, ScannerConfiguration> deviceParameterMap) {
    }

    @Override
    public Map<ScanningInterface, ScannerConfiguration> getScannerConfiguration(final Set<ScanningInterface> keys) {
        final Map<ScanningInterface, ScannerConfiguration> config = new HashMap<>();
        config.put(getScanningInterfaceList().get(0), new ScannerConfiguration());
        return config;
    }

    @Override
    public ObservableList<SpectrumAnalyzer> connectedSpectrumAnalyzers() {
        return FXCollections.emptyObservableList();
    }

    @Override
    public void setSpectrumAnalyzerConfiguration(
            final Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> configuration) {
    }

    @Override
    public Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> getSpectrumAnalyzerConfiguration(
            final Set<SpectrumAnalyzer> spectrumAnalyzers) {
        // Each requested analyzer is mapped to a new default configuration; an empty set yields an
        // empty map.
        final Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> infos = new HashMap<>();

        for (final SpectrumAnalyzer spectrumAnalyzer : spectrumAnalyzers) {
            infos.put(spectrumAnalyzer, new SpectrumAnalyzerConfiguration());
        }

        return infos;
    }

    @Override
    public void addSpectrumListener(final SpectrumListener spectrumListener) {
    }

    @Override
    public void removeSpectrumListener(final SpectrumListener spectrumListener) {
    }

    @Override
    public void setBleAdapterConfiguration(final Map<BleAdapter, BleAdapterConfiguration> configurations) {
    }

    @Override
    public Map<BleAdapter, BleAdapterConfiguration> getBleAdapterConfiguration(
            final Set<BleAdapter> bleAdapters) {
        // Each requested BLE adapter is mapped to a new default configuration; an empty set yields
        // an empty map.
        final Map<BleAdapter, BleAdapterConfiguration> infos = new HashMap<>();

        for (final BleAdapter bleAdapter : bleAdapters) {
            infos.put(bleAdapter, new BleAdapterConfiguration());
        }

        return infos;
    }

    @Override
    public ObservableList<BleAdapter> connectedBleAdapters() {
        return FXCollections.emptyObservableList();
    }

    @Override
    public void addBleAdapterListener(final GenericDeviceMeasurementSink<BleAdapter, BleScanning> sink) {
    }

    @Override
    public void removeBleAdapterListener(final GenericDeviceMeasurementSink<BleAdapter, BleScanning> sink) {
    }

    @Override
    public ObservableList<ScanDevice> connectedScanDevices() {
        return FXCollections.emptyObservableList();
    }

    @Override
    public ReadOnlyBooleanProperty initialScanDevicesDetectedProperty() {
        return initialScanDevicesDetectedReadOnly;
    }

    @Override
    public boolean sendFirmwareUpdate(
            final ScanDevice device,
            final InputStream firmwareStream,
            final int firmwareSize) {
        // Returns false without reading the stream or touching the device; exportLog below does
        // the same.
        return false;
    }

    @Override
    public boolean exportLog(final ScanDevice device, final Path path) {
        return false;
    }

    @Override
    public Optional<IRemoteProjectStorage> getRemoteProjectStorage() {
        return Optional.empty();
    }
}
