/*
 * Connects the application's scanning layer to ESP devices reached through access-point endpoints,
 * with one EspEndpointManager per endpoint listed in the esp.host system property. The managers
 * call back into this gateway as Wi-Fi scanners, BLE adapters, spectrum analyzers and scan devices
 * appear, disappear or report data. Wi-Fi scan results are held per scanning interface in a
 * ScanResult, where a blocking scan() call waits on that object's monitor until a callback stores
 * a result or clears it on error or removal. BLE and spectrum data are passed straight to
 * registered listeners. Configuration requests are grouped by endpoint, sent to that endpoint's
 * manager, and copied into the local configuration objects only after the manager call returns.
 * Shared state is split across threads: the scanner list changes on the AWT thread, the
 * scan-device list, device-to-manager map and initial-detection set change on
 * SCAN_DEVICE_EXECUTOR, and the result map is guarded by its own lock.
 */
package com.sellenia.client.esp;

import com.domainlanguage.time.TimeSource;
import com.sellenia.accesspoint.AccessPointEndpoint;
import com.sellenia.accesspoint.EndpointFactory;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.client.ScanFailedException;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.ScanningInterface;
import com.sellenia.client.SpectrumListener;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.executors.SelleniaExecutors;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;
import com.sellenia.sitesurvey.ui.project.SidekickImportExportManager;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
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

/**
 * ESP client gateway
 */
public class EspClientGateway implements ClientGateway {
   private static final Logger LOGGER = Logger.getLogger(EspClientGateway.class);
   /**
    * Filled once by the static initializer and shared by every instance; each gateway constructed
    * creates its own manager for every endpoint listed here.
    */
   private static final List<AccessPointEndpoint> staticEndpoints = new ArrayList<>();
   private final List<AccessPointEndpoint> endpoints = new ArrayList<>();
   /**
    * Changed only inside runInAwtThread tasks in scannersAdded and scannersRemoved; the query and
    * configuration methods iterate it directly.
    */
   private final List<EspCardScanner> scanners = new ArrayList<>();
   /**
    * Holds one ScanResult per scanning interface of a connected Wi-Fi scanner, guarded by
    * synchronizing on the map itself; a missing entry makes scan() throw at once.
    */
   private final Map<ScanningInterface, ScanResult> latestScanResults = new HashMap<ScanningInterface, ScanResult>();
   /**
    * Fires stateUpdated after each change to the scanner list, on the AWT thread.
    */
   private final UpdateSupport deviceEvent = new UpdateSupport();
   /**
    * Filled only in the constructor; its key set is the set of endpoints that must all report
    * before initial detection is complete, and configuration calls look up managers here.
    */
   private final Map<AccessPointEndpoint, EspEndpointManager> endpointManagersMap = new HashMap<>();
   /**
    * Records which endpoints have reported their first set of scan devices; touched only from
    * SCAN_DEVICE_EXECUTOR tasks.
    */
   private final Set<AccessPointEndpoint> initialScanDevicesDetectedByEndpoint = new HashSet<>();
   private final ObservableList<BleAdapter> bleAdapters = FXCollections.observableArrayList();
   /**
    * Read-only view handed to callers; they observe changes made to bleAdapters but cannot modify
    * the list.
    */
   private final ObservableList<BleAdapter> bleAdaptersReadOnly = FXCollections.unmodifiableObservableList(bleAdapters);
   private final List<GenericDeviceMeasurementSink<BleAdapter, BleScanning>> bleAdapterListeners = new ArrayList<>();
   private final ObservableList<SpectrumAnalyzer> spectrumAnalyzers = FXCollections.observableArrayList();
   private final ObservableList<SpectrumAnalyzer> spectrumAnalyzersReadOnly = FXCollections.unmodifiableObservableList(spectrumAnalyzers);
   private final List<SpectrumListener> spectrumListeners = new ArrayList<>();
   /**
    * Changed only on SCAN_DEVICE_EXECUTOR, always together with scanDevicesEndPointManagersMap.
    */
   private final ObservableList<ScanDevice> scanDevices = FXCollections.observableArrayList();
   private final ObservableList<ScanDevice> scanDevicesReadOnly = FXCollections.unmodifiableObservableList(scanDevices);
   private final Map<ScanDevice, EspEndpointManager> scanDevicesEndPointManagersMap = new HashMap<>();
   /**
    * Starts false and becomes true either at once when there are no static endpoints, or once
    * every managed endpoint has reported its initial scan devices.
    */
   private final BooleanProperty initialScanDevicesDetected = new SimpleBooleanProperty(false);
   private final ReadOnlyBooleanProperty initialScanDevicesDetectedReadOnly = ReadOnlyBooleanProperty.readOnlyBooleanProperty(initialScanDevicesDetected);
   /**
    * Receives this gateway and the modifiable scanDevices list, not the read-only view.
    */
   private final IRemoteProjectStorage sidekickImportExportManager = new SidekickImportExportManager(this, scanDevices);


   // Get static endpoints from command line (-Desp.host=host[:port][@userInfo],...)
   static {
      // An unset property gives "", which splits to one empty entry that the isEmpty check skips;
      // "a, b:5000@u" splits to "a" and " b:5000@u".
      String[] staticHosts = System.getProperty("esp.host", "").split(",");
      for (int i = 0; i < staticHosts.length; i++) {
         String host = staticHosts[i].trim();

         if (!host.isEmpty()) {
            Optional<String> userInfo = Optional.empty();
            // Used when the entry has no colon, so "a" becomes host "a" on port 40003.
            int port = 40003;

            // The user info is cut off before the colon search, so for "b:5000@u" the user info is
            // "u", the remaining "b:5000" then yields port 5000 and host "b".
            final int atIndex = host.indexOf('@');
            if (atIndex != -1) {
               userInfo = Optional.of(host.substring(atIndex + 1).trim());
               host = host.substring(0, atIndex).trim();
            }

            final int colonIndex = host.indexOf(':');
            if (colonIndex != -1) {
               String portStr = host.substring(colonIndex + 1).trim();
               // A non-numeric port makes parseInt throw NumberFormatException, which surfaces
               // from class initialization as ExceptionInInitializerError.
               port = Integer.parseInt(portStr);
               host = host.substring(0, colonIndex);
            }

            staticEndpoints.add(EndpointFactory.getInstance().create(host, port, userInfo));
         }
      }
   }


   /**
    * Each manager is given this gateway so it can report devices and results back through the
    * callback methods below.
    */
   public EspClientGateway(TimeSource timeSource) {
      if (!staticEndpoints.isEmpty()) {
         // Use the static endpoints

         for (AccessPointEndpoint endpoint : staticEndpoints) {
            LOGGER.info("Creating ESP endpoint manager for: " + endpoint.toString());
            endpointManagersMap.put(endpoint, new EspEndpointManager(this, endpoint, timeSource));
         }

      } else {
         // With no endpoints there is nothing to wait for, so the flag is set immediately, on the
         // AWT thread.
         SwingUtilitiesSellenia.runInAwtThread(() -> {
            initialScanDevicesDetected.set(true);
         });
      }
   }


   @Override
   public Optional<IRemoteProjectStorage> getRemoteProjectStorage() {
      return Optional.of(sidekickImportExportManager);
   }


   public Map<ScanDevice, EspEndpointManager> getScanDevicesEndPointManagersMap() {
      return scanDevicesEndPointManagersMap;
   }


   /**
    * Runs on SCAN_DEVICE_EXECUTOR; a repeated report from the same endpoint is ignored because add
    * returns false. With endpoints A and B, A reporting leaves the flag false and B reporting then
    * sets it true; the flag is set on the executor thread, not the AWT thread.
    */
   public void initialScanDevicesDetected(final AccessPointEndpoint endpoint) {
      SelleniaExecutors.SCAN_DEVICE_EXECUTOR.execute(() -> {
         if (initialScanDevicesDetectedByEndpoint.add(endpoint)) {
            if (initialScanDevicesDetectedByEndpoint.containsAll(endpointManagersMap.keySet())) {
               initialScanDevicesDetected.set(true);
            }
         }
      });
   }


   /**
    * Result entries are created synchronously under the map lock, before the scanner list is
    * updated later on the AWT thread; each put installs a fresh empty ScanResult for that
    * interface.
    */
   public void scannersAdded(final Collection<EspCardScanner> scanners) {
      synchronized (latestScanResults) {
         scanners.forEach(s -> latestScanResults.put(s.getScanningInterface(), new ScanResult()));
      }

      SwingUtilitiesSellenia.runInAwtThread(() -> {
         EspClientGateway.this.scanners.addAll(scanners);
         deviceEvent.stateUpdated();
      });
   }


   /**
    * For each removed scanner the entry is taken out of the map and its ScanResult cleared and
    * notified while the map lock is still held, so a thread blocked in scan() for that interface
    * wakes and throws "Scan failed".
    */
   public void scannersRemoved(final Collection<EspCardScanner> scanners) {
      Optional<EspClientGateway.ScanResult> scanResultOpt = Optional.empty();

      synchronized (latestScanResults) {
         for (EspCardScanner s : scanners) {
            scanResultOpt = Optional.ofNullable(latestScanResults.remove(s.getScanningInterface()));
            if (scanResultOpt.isPresent()) {
               final ScanResult scanResult = scanResultOpt.get();

               synchronized (scanResult) {
                  scanResult.latestScanning = Optional.empty();
                  scanResult.notifyAll();
               }
            }
         }
      }

      SwingUtilitiesSellenia.runInAwtThread(() -> {
         EspClientGateway.this.scanners.removeAll(scanners);
         deviceEvent.stateUpdated();
      });
   }


   /**
    * Receives a new scanning result from an ESP WiFi NIC
    */
   public void scannerResult(final CardScanner scanner, final Scanning scanning) {
      // The map lock is released before taking the ScanResult lock; a result for an interface with
      // no entry is dropped.
      Optional<EspClientGateway.ScanResult> scanResultOpt = Optional.empty();

      synchronized (latestScanResults) {
         scanResultOpt = Optional.ofNullable(latestScanResults.get(scanner.getScanningInterface()));
      }

      if (scanResultOpt.isPresent()) {
         final ScanResult scanResult = scanResultOpt.get();

         synchronized (scanResult) {
            // Overwrites any result not yet taken by scan(), so only the newest scanning per
            // interface is kept.
            scanResult.latestScanning = Optional.of(scanning);
            scanResult.notifyAll();
         }
      }
   }


   /**
    * Receives a new scanning result from an ESP BLE adapter
    */
   public void scannerResult(final EspBleAdapter adapter, final BleScanning scanning) {
      // BLE results are not buffered: every listener is called synchronously on the caller's
      // thread.
      for (GenericDeviceMeasurementSink<BleAdapter, BleScanning> listener : bleAdapterListeners) {
         listener.newMeasurementSet(adapter, scanning);
      }
   }


   /**
    * Clearing and notifying the ScanResult makes a thread waiting in scan() for this interface
    * throw "Scan failed" instead of waiting on.
    */
   public void scannerError(CardScanner scanner) {
      Optional<EspClientGateway.ScanResult> scanResultOpt = Optional.empty();

      synchronized (latestScanResults) {
         scanResultOpt = Optional.ofNullable(latestScanResults.get(scanner.getScanningInterface()));
      }

      if (scanResultOpt.isPresent()) {
         ScanResult scanResult = scanResultOpt.get();

         synchronized (scanResult) {
            scanResult.latestScanning = Optional.empty();
            scanResult.notifyAll();
         }
      }
   }


   /**
    * The add and remove calls below change the observable lists on the caller's thread, so
    * listeners on the read-only views run on that thread.
    */
   public void bleAdapterAdded(final EspBleAdapter adapter) {
      bleAdapters.add(adapter);
   }


   public void bleAdapterRemoved(final EspBleAdapter adapter) {
      bleAdapters.remove(adapter);
   }


   public void spectrumAnalyzerAdded(final EspSpectrumAnalyzer analyzer) {
      spectrumAnalyzers.add(analyzer);
   }


   public void spectrumAnalyzerRemoved(final EspSpectrumAnalyzer analyzer) {
      spectrumAnalyzers.remove(analyzer);
   }


   public void addEspEndpoint(AccessPointEndpoint endpoint) {
      endpoints.add(endpoint);
   }


   @Override
   public List<ScanningInterface> getScanningInterfaceList() {
      // Builds a new list in the order of the scanners list.
      List<ScanningInterface> scanningInterfaceList = new ArrayList<ScanningInterface>(scanners.size());

      for (CardScanner s : scanners) {
         scanningInterfaceList.add(s.getScanningInterface());
      }

      return scanningInterfaceList;
   }


   @Override
   public boolean isConnected(ScanningInterface si) {
      for (CardScanner s : scanners) {
         // Matches by identity, not equals, so only the exact interface object held by a connected
         // scanner counts.
         if (s.getScanningInterface() == si) {
            return true;
         }
      }

      return false;
   }


   @Override
   public int getNumberOfScanningUnits() {
      return scanners.size();
   }


   /**
    * Blocks until the next result for this interface. If a result arrived before the call, it is
    * returned at once; otherwise the thread waits once on the ScanResult. After the wait an empty
    * result, left by scannerError, scannersRemoved or a wakeup with nothing stored, ends in
    * ScanFailedException. A returned result is cleared, so each scanning is handed to one caller
    * only.
    */
   @Override
   public Scanning scan(ScanningInterface si) throws ScanFailedException {
      Optional<EspClientGateway.ScanResult> scanResultOpt = Optional.empty();

      synchronized (latestScanResults) {
         scanResultOpt = Optional.ofNullable(latestScanResults.get(si));
      }

      // No entry means the interface belongs to no connected scanner.
      if (!scanResultOpt.isPresent()) {
         throw new ScanFailedException();
      }

      ScanResult scanResult = scanResultOpt.get();
      Scanning scanning = null;

      synchronized (scanResult) {
         if (!scanResult.latestScanning.isPresent()) {
            try {
               scanResult.wait();
            } catch (InterruptedException e) {
               throw new ScanFailedException("Interrupted while scanning");
            }
         }

         if (!scanResult.latestScanning.isPresent()) {
            throw new ScanFailedException("Scan failed");
         }

         scanning = scanResult.latestScanning.get();
         scanResult.latestScanning = Optional.empty();
      }

      return scanning;
   }


   /**
    * These capability checks ask the scanning interface itself; the gateway keeps no state for
    * them.
    */
   @Override
   public boolean isAbleToChangeChannelWaitTime(ScanningInterface si) {
      return si.canChangeChannelWaitTime();
   }


   @Override
   public boolean isAbleToChangeChannels(ScanningInterface si) {
      return si.canChangeScanChannels();
   }


   @Override
   public boolean isAbleToChangeRegulatoryDomain(ScanningInterface si) {
      return si.canChangeRegulatoryDomain();
   }


   @Override
   public boolean isAbleToChangeSurveyMode(ScanningInterface si) {
      return si.canChangeSurveyMode();
   }


   @Override
   public boolean isAbleToChangeScanMode(ScanningInterface si) {
      return si.canChangeScanMode();
   }


   /**
    * Groups requested settings by endpoint, considering only connected scanners. With s1 and s2 on
    * endpoint A, s3 on B and settings for s1 and s3, the groups are A:{s1} and B:{s3}. Settings
    * for interfaces without a connected scanner are ignored.
    */
   @Override
   public void setScannerConfiguration(Map<ScanningInterface, ScannerConfiguration> configuration) {
      Map<AccessPointEndpoint, Map<EspCardScanner, ScannerConfiguration>> configurationPerEndpoint = new HashMap<>();

      for (EspCardScanner s : scanners) {
         ScannerConfiguration config = configuration.get(s.getScanningInterface());

         if (config != null) {
            LOGGER.info("Setting configuration: " + config.toString());

            Map<EspCardScanner, ScannerConfiguration> wholeConfigPerEndpoint = configurationPerEndpoint.get(s.getEndpoint());
            if (wholeConfigPerEndpoint == null) {
               wholeConfigPerEndpoint = new HashMap<>();
               configurationPerEndpoint.put(s.getEndpoint(), wholeConfigPerEndpoint);
            }

            wholeConfigPerEndpoint.put(s, config);
         }
      }

      for (AccessPointEndpoint endpoint : configurationPerEndpoint.keySet()) {
         Map<EspCardScanner, ScannerConfiguration> wholeConfigPerEndpoint = configurationPerEndpoint.get(endpoint);

         EspEndpointManager endpointManager = endpointManagersMap.get(endpoint);
         // Endpoints without a manager are logged and skipped, leaving their scanners' local
         // configuration unchanged.
         if (endpointManager == null) {
            LOGGER.error("An attempt was made to configure ESP Wi-Fi NIC with unknown manager: " + endpoint);
            continue;
         }

         // If this call throws, the exception leaves the method, and endpoints later in HashMap
         // order are neither sent nor updated locally.
         endpointManager.applyWifiNicConfiguration(wholeConfigPerEndpoint);

         // If we reach here, the call above was successful (ie. no exception was thrown)
         // Now we apply all configuration properties to their appropriate configuration classes
         for (EspCardScanner espScanner : wholeConfigPerEndpoint.keySet()) {
            ScannerConfiguration config = wholeConfigPerEndpoint.get(espScanner);
            espScanner.getConfiguration().applyFrom(config);
         }
      }
   }


   /**
    * Every requested interface gets an entry: a connected scanner's configuration object,
    * otherwise a new default ScannerConfiguration.
    */
   @Override
   public Map<ScanningInterface, ScannerConfiguration> getScannerConfiguration(Set<ScanningInterface> requiredIfcs) {
      Map<ScanningInterface, ScannerConfiguration> map = new HashMap<ScanningInterface, ScannerConfiguration>();

      for (EspCardScanner s : scanners) {
         if (requiredIfcs.contains(s.getScanningInterface())) {
            map.put(s.getScanningInterface(), s.getConfiguration());
         }
      }

      for (ScanningInterface si : requiredIfcs) {
         if (!map.containsKey(si)) {
            map.put(si, new ScannerConfiguration());
         }
      }

      return map;
   }


   @Override
   public void addScannerEventListener(UpdateListener listener) {
      deviceEvent.addUpdateListener(listener);
   }


   @Override
   public void removeScannerEventListener(UpdateListener listener) {
      deviceEvent.removeUpdateListener(listener);
   }


   @Override
   public ObservableList<SpectrumAnalyzer> connectedSpectrumAnalyzers() {
      return spectrumAnalyzersReadOnly;
   }


   @Override
   public ObservableList<BleAdapter> connectedBleAdapters() {
      return bleAdaptersReadOnly;
   }


   @SuppressWarnings("unused")
   @Override
   public void setSpectrumAnalyzerConfiguration(Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> map) {
      // Every key is cast to EspSpectrumAnalyzer, so any other SpectrumAnalyzer implementation
      // causes a ClassCastException; grouping per endpoint follows setScannerConfiguration.
      Map<AccessPointEndpoint, Map<EspSpectrumAnalyzer, SpectrumAnalyzerConfiguration>> configurationPerEndpoint = new HashMap<>();

      for (SpectrumAnalyzer sa : map.keySet()) {
         EspSpectrumAnalyzer espSa = ((EspSpectrumAnalyzer) sa);
         Map<EspSpectrumAnalyzer, SpectrumAnalyzerConfiguration> wholeConfigPerEndpoint = configurationPerEndpoint.get(espSa.getEndpoint());

         if (wholeConfigPerEndpoint == null) {
            wholeConfigPerEndpoint = new HashMap<>();
            configurationPerEndpoint.put(espSa.getEndpoint(), wholeConfigPerEndpoint);
         }

         SpectrumAnalyzerConfiguration config = map.get(sa);
         wholeConfigPerEndpoint.put(espSa, map.get(sa));
      }

      for (AccessPointEndpoint endpoint : configurationPerEndpoint.keySet()) {
         EspEndpointManager endpointManager = endpointManagersMap.get(endpoint);
         if (endpointManager == null) {
            LOGGER.error("An attempt was made to configure ESP spectrum analyzers with unknown manager: " + endpoint);
            continue;
         }

         Map<EspSpectrumAnalyzer, SpectrumAnalyzerConfiguration> wholeConfigPerEndpoint = configurationPerEndpoint.get(endpoint);
         // Local configuration is overwritten only after this call returns; an exception skips it
         // and any remaining endpoints.
         endpointManager.applySpectrumAnalyzerConfiguration(wholeConfigPerEndpoint);

         // If we reach here, the call above was successful
         for (EspSpectrumAnalyzer espSa : wholeConfigPerEndpoint.keySet()) {
            SpectrumAnalyzerConfiguration config = wholeConfigPerEndpoint.get(espSa);
            espSa.getConfiguration().setAllFrom(config);
         }
      }
   }


   @Override
   public Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> getSpectrumAnalyzerConfiguration(Set<SpectrumAnalyzer> requiredSas) {
      Map<SpectrumAnalyzer, SpectrumAnalyzerConfiguration> map = new HashMap<>();

      for (SpectrumAnalyzer sa : requiredSas) {
         // No default is supplied: each requested analyzer must be an EspSpectrumAnalyzer, and its
         // own configuration object is returned.
         map.put(sa, ((EspSpectrumAnalyzer) sa).getConfiguration());
      }

      return map;
   }


   @SuppressWarnings("unused")
   @Override
   public void setBleAdapterConfiguration(Map<BleAdapter, BleAdapterConfiguration> map) {
      // Same per-endpoint grouping and cast as the spectrum analyzer version, here for BLE
      // adapters.
      Map<AccessPointEndpoint, Map<EspBleAdapter, BleAdapterConfiguration>> configurationPerEndpoint = new HashMap<>();

      for (BleAdapter sa : map.keySet()) {
         EspBleAdapter espSa = ((EspBleAdapter) sa);
         Map<EspBleAdapter, BleAdapterConfiguration> wholeConfigPerEndpoint = configurationPerEndpoint.get(espSa.getEndpoint());

         if (wholeConfigPerEndpoint == null) {
            wholeConfigPerEndpoint = new HashMap<>();
            configurationPerEndpoint.put(espSa.getEndpoint(), wholeConfigPerEndpoint);
         }

         BleAdapterConfiguration config = map.get(sa);
         wholeConfigPerEndpoint.put(espSa, map.get(sa));
      }

      for (AccessPointEndpoint endpoint : configurationPerEndpoint.keySet()) {
         EspEndpointManager endpointManager = endpointManagersMap.get(endpoint);
         if (endpointManager == null) {
            LOGGER.error("An attempt was made to configure ESP BLE adapters with unknown manager: " + endpoint);
            continue;
         }

         Map<EspBleAdapter, BleAdapterConfiguration> wholeConfigPerEndpoint = configurationPerEndpoint.get(endpoint);
         // Local BLE configuration is updated only when this call returns normally.
         endpointManager.applyBleAdapterConfiguration(wholeConfigPerEndpoint);

         // If we reach here, the call above was successful
         for (EspBleAdapter espSa : wholeConfigPerEndpoint.keySet()) {
            BleAdapterConfiguration config = wholeConfigPerEndpoint.get(espSa);
            espSa.getConfiguration().setAllFrom(config);
         }
      }
   }


   @Override
   public Map<BleAdapter, BleAdapterConfiguration> getBleAdapterConfiguration(Set<BleAdapter> requiredSas) {
      Map<BleAdapter, BleAdapterConfiguration> map = new HashMap<>();

      for (BleAdapter sa : requiredSas) {
         // Requires EspBleAdapter keys, as in setBleAdapterConfiguration.
         map.put(sa, ((EspBleAdapter) sa).getConfiguration());
      }

      return map;
   }


   /**
    * Spectra are not stored; each listener is called synchronously on the caller's thread.
    */
   public void spectrumResult(final EspSpectrumAnalyzer saDevice, final Spectrum spectrum) {
      for (SpectrumListener listener : spectrumListeners) {
         listener.newSpectrum(saDevice, spectrum);
      }
   }


   @Override
   public boolean exportLog(ScanDevice scanDevice, Path logOutPath) {
      if (scanDevice.getCapabilities().supportsLogExport()) {
         // The map is updated asynchronously on SCAN_DEVICE_EXECUTOR, so a device whose addition
         // has not yet been processed, or whose removal has, yields false.
         EspEndpointManager manager = scanDevicesEndPointManagersMap.get(scanDevice);
         if (manager == null) {
            return false;
         }

         return manager.getDebugLogDump(logOutPath);
      }

      return false;
   }


   /**
    * Returns false when the device lacks firmware-update support or has no registered manager;
    * otherwise the manager's result is returned.
    */
   @Override
   public boolean sendFirmwareUpdate(final ScanDevice scanDevice, final InputStream bin, int binLength) {
      if (scanDevice.getCapabilities().supportsFirmwareUpdate()) {
         EspEndpointManager manager = scanDevicesEndPointManagersMap.get(scanDevice);
         if (manager == null) {
            return false;
         }

         // The manager takes the length first and the stream second, the reverse of this method's
         // parameters.
         return manager.sendFirmwareUpdate(binLength, bin);
      }

      return false;
   }


   @Override
   public void addSpectrumListener(SpectrumListener listener) {
      spectrumListeners.add(listener);
   }


   @Override
   public void removeSpectrumListener(SpectrumListener listener) {
      spectrumListeners.remove(listener);
   }


   @Override
   public void addBleAdapterListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> listener) {
      bleAdapterListeners.add(listener);
   }


   @Override
   public void removeBleAdapterListener(GenericDeviceMeasurementSink<BleAdapter, BleScanning> listener) {
      bleAdapterListeners.remove(listener);
   }


   public void scanDeviceAdded(ScanDevice scanDevice, EspEndpointManager endpointManager) {
      // List and map change in one executor task, so a device listed in scanDevices has its
      // manager recorded by the end of that same task.
      SelleniaExecutors.SCAN_DEVICE_EXECUTOR.execute(() -> {
         scanDevices.add(scanDevice);
         scanDevicesEndPointManagersMap.put(scanDevice, endpointManager);
      });
   }


   public void scanDeviceRemoved(ScanDevice scanDevice) {
      // Removal is queued behind any pending addition on the same executor.
      SelleniaExecutors.SCAN_DEVICE_EXECUTOR.execute(() -> {
         scanDevices.remove(scanDevice);
         scanDevicesEndPointManagersMap.remove(scanDevice);
      });
   }


   @Override
   public ObservableList<ScanDevice> connectedScanDevices() {
      return scanDevicesReadOnly;
   }


   @Override
   public ReadOnlyBooleanProperty initialScanDevicesDetectedProperty() {
      return initialScanDevicesDetectedReadOnly;
   }


   /**
    * Latest scanning received for one scanning interface; waiters are notified on change.
    */
   class ScanResult {

      /**
       * Empty means no unconsumed result; read and written only while holding this object's
       * monitor, which scan() also waits on.
       */
      Optional<Scanning> latestScanning;


      /**
       * Starts empty, so the first scan() on a new interface waits for a callback.
       */
      ScanResult() {
         latestScanning = Optional.empty();
      }

   }

}
