package com.sellenia.client;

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
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.collections.ObservableList;

/**
 *  Interface between the client gateway impl (that can be combined with different client gateway factories)
 *  and us.
 */
public interface ClientGateway {


    /**
     * @return a list of scanning interfaces the gateway is connected to or an empty list.
     */
    List<ScanningInterface> getScanningInterfaceList();

    /**
     * @param scanningInterface to check whether the passed interface is available.
     *
     * @return <code>true</code> if the specified scanning unit is connected.
     */
    boolean isConnected(ScanningInterface scanningInterface);

    /**
     * @return number of connected scanning units (Wifi)
     */
    int getNumberOfScanningUnits();

    /**
     * Causes the scanner unit identified by the specified scanning interface to starts its scan.
     *
     * @param scanningInterface the scanning interface of the scanner unit to scan with.
     * @return the scan results from the unit.
     *
     * @throws ScanFailedException if scanning failed for some reason.
     */
    Scanning scan(ScanningInterface scanningInterface) throws ScanFailedException;

    /**
     * @return true if this scanning interface is capable of setting channel wait times.
     */
    boolean isAbleToChangeChannelWaitTime(ScanningInterface scanningInterface);

    /**
     * @return true if this scanning interface is capable of setting channels.
     */
    boolean isAbleToChangeChannels(ScanningInterface scanningInterface);

    /**
     * @return true if this scanning interface is capable of setting regulatory domains.
     */
    boolean isAbleToChangeRegulatoryDomain(ScanningInterface scanningInterface);

    /**
     * @return true if this scanning interface is capable of setting survey mode.
     */
    boolean isAbleToChangeSurveyMode(ScanningInterface scanningInterface);

    /**
     * @return true if this scanning interface is capable of setting scan mode.
     */
    boolean isAbleToChangeScanMode(ScanningInterface scanningInterface);

    /**
     * Changes the scanner configuration for given scanning interfaces.
     *
     * @param configuration the scanning configuration to set.
     *
     * @throws Exception if configuration failed for some reason
     */
    void setScannerConfiguration(Map<ScanningInterface, ScannerConfiguration> configuration) throws Exception;

    /**
     * Gets the scanner configuration for given scanning interfaces.
     *
     * @param scanningInterfaces the scanning interfaces to get configurations for.
     * @return the scanning configurations discovered for each scanner
     */
    Map<ScanningInterface, ScannerConfiguration> getScannerConfiguration(Set<ScanningInterface> scanningInterfaces);

    /**
     * Add a scanner event listener to this client gateway.
     *
     * @param listener the UpdateListener to add to this client gateway.
     */
    void addScannerEventListener(UpdateListener listener);

    /**
     * Remove a scanner event listener from this client gateway.
     *
     * @param listener the UpdateListener to remove from this client gateway.
     */
    void removeScannerEventListener(UpdateListener listener);

    /**
     * @return list of connected spectrum analyzers
     */
    ObservableList<SpectrumAnalyzer> connectedSpectrumAnalyzers();

    /**
     * Changes the spectrum analyzer configuration for given spectrum analyzer.
     *
     * @param configuration the configuration to set.
     *
     * @throws Exception if configuration failed for some reason
     */
    void setSpectrumAnalyzerConfiguration(Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> configuration)
        throws Exception;

    /**
     * Gets the spectrum analyzer configuration for given spectrum analyzer.
     *
     * @param spectrumAnalyzers the spectrum analyzers to get configurations for.
     * @return the configurations discovered for each spectrum analyzer
     */
    Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> getSpectrumAnalyzerConfiguration(
        Set<SpectrumAnalyzer> spectrumAnalyzers);

    /**
     * Add listener for spectrum data.
     *
     * @param listener the SpectrumListener to add to this client gateway.
     */
    void addSpectrumListener(SpectrumListener listener);

    /**
     * Remove listener for spectrum data.
     *
     * @param listener the SpectrumListener to remove from this client gateway.
     */
    void removeSpectrumListener(SpectrumListener listener);

    /**
     * @return list of connected Bluetooth(BLE) adapters
     */
    ObservableList<BleAdapter> connectedBleAdapters();

    /**
     * Changes the Bluetooth(BLE) adapter configuration for given adapter.
     *
     * @param configuration the configuration to set.
     *
     * @throws Exception If configuration failed for some reason.
     */
    void setBleAdapterConfiguration(Map<BleAdapter, BleAdapterConfiguration> configuration) throws Exception;

    /**
     * Gets the Bluetooth(BLE) adapter configuration for given adapters.
     *
     * @param bleAdapters the Bluetooth(BLE) adapters to get configurations for.
     * @return the configurations discovered for each adapter
     */
    Map<BleAdapter, BleAdapterConfiguration> getBleAdapterConfiguration(Set<BleAdapter> bleAdapters);

    /**
     * Add a measurement listener for Bluetooth(BLE) adapters.
     *
     * @param listener the listener to be added
     */
    void addBleAdapterListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> listener);

    /**
     * Remove a measurement listener for Bluetooth(BLE) adapters.
     *
     * @param listener the listener to be removed
     */
    void removeBleAdapterListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> listener);

    /**
     *
     * @return observable list of all currently connected scan devices
     */
    ObservableList<ScanDevice> connectedScanDevices();

    /**
     * @return returns a read only property that indicates whether the gateway has picked up all already
     *          connected devices.
     */
    ReadOnlyBooleanProperty initialScanDevicesDetectedProperty();


    /**
     * Performs a firmware update for given scan device.
     *
     * @param scanDevice      the scan device which should be updated.
     * @param firmwareContent the content of the file to be sent to the scan device.
     * @param fileSize        the size of the firmware file in bytes.
     *
     * @return                true if the firmware file was successfully transmitted to the scan device,
     *                        otherwise false
     */
    boolean sendFirmwareUpdate(ScanDevice scanDevice, InputStream firmwareContent, int fileSize);

    /**
     * Exports the log from the scan device.
     *
     * @param scanDevice    the scan device that should send its log.
     * @param logFile       the destination file for the log.
     *
     * @return              true if the log was exported, otherwise false.
     */
    boolean exportLog(final ScanDevice scanDevice, final Path logFile);


    /**
     * Empty when the gateway offers no remote project storage; the proxy always returns empty.
     */
    Optional<IRemoteProjectStorage> getRemoteProjectStorage();
}
