/*
 * Keeps the list of device rows shown in the device configuration dialog in step with three
 * sources: the scanner service's scanner list, ELP devices announced by the ELP scanner, and
 * connected spectrum analyzers. A change in scanners or analyzers rebuilds every row through
 * updateScannersList. A newly announced ELP device only appends one row. Changes to scanner or
 * active-survey configuration just call updated() on the existing rows. Rows are changed on the
 * JavaFX application thread, either inline or through Platform.runLater, because the table
 * displays a sorted view of deviceRows. The view opens through start() and reads its rows from
 * getScannerRows().
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.device.generic.ConnectedGenericDeviceListener;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.ElpDevice;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.sitesurvey.ui.device.activesurvey.PingConfigurationModel;
import com.sellenia.sitesurvey.ui.device.activesurvey.PingConfigurationView;
import com.sellenia.sitesurvey.ui.device.activesurvey.ThroughputConfigurationModel;
import com.sellenia.sitesurvey.ui.device.activesurvey.ThroughputConfigurationView;
import com.sellenia.sitesurvey.ui.miniview.WifiAndSpectrumComparator;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfigurationManager;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.wifi.MACAddress;
import com.sellenia.accesspoint.ActiveSurveyController;
import com.sellenia.accesspoint.DefaultClientGatewayFactory;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;

import org.apache.log4j.Logger;

public class DeviceConfigurationPresenter {

    private static final Logger LOGGER = Logger.getLogger(DeviceConfigurationPresenter.class.getName());

    /**
     * Shared comparator that getScannerRows uses to order rows by their displayed names.
     */
    private final static DeviceNameComparator DEVICE_NAME_COMPARATOR = new DeviceNameComparator();

    private final DeviceConfigurationView deviceConfigurationView;

    private final ChannelConfigurationView channelConfigurationView;

    private final ScannerRowFactory scannerRowFactory;

    /**
     * Replaced rather than modified on each scanner-service update, so updateScannersList and
     * ensureActiveAdapterValid read the latest listScanners() snapshot.
     */
    private ObservableList<Scanner> scannersList;

    private final ScannerService scannerService;

    private final ActiveSurveyController activeSurveyManager;

    private final WindowContext parent;

    private final ScannerConfigurationController scannerConfigurationController;

    private final GenericDeviceManager<SpectrumAnalyzer, com.sellenia.sitesurvey.model.spectrum.Spectrum, SpectrumAnalyzerConfiguration> spectrumAnalyzerManager;

    private final SpectrumAnalyzerConfigurationManager spectrumAnalyzerConfigurationManager;

    /**
     * Changed only inside Platform.runLater callbacks from the analyzer listener, which is the
     * same FX thread that reads it while rebuilding rows.
     */
    final List<SpectrumAnalyzer> connectedSpectrumAnalyzers = new ArrayList<>();

    /**
     * Backing list for the table; the view does not get this list but a sorted wrapper over it.
     */
    private ObservableList<AbstractDeviceRow> deviceRows = FXCollections.observableArrayList();

    /**
     * ELP devices already seen. The set survives row rebuilds, so each full rebuild re-adds one
     * row per device, and it is also used to drop repeated announcements.
     */
    private ObservableSet<ElpDevice> elpDevices = FXCollections.observableSet();

    public DeviceConfigurationPresenter( final WindowContext parent, final ScannerService scannerService,
                                         final ActiveSurveyController activeSurveyManager, final GenericDeviceManager<SpectrumAnalyzer, com.sellenia.sitesurvey.model.spectrum.Spectrum, SpectrumAnalyzerConfiguration> spectrumAnalyzerManager,
                                         final SpectrumAnalyzerConfigurationManager spectrumAnalyzerConfigurationManager, final ScannerConfigurationController scannerConfigurationController,
                                         final RegulatoryDomainSelection regulatoryDomainSelection ) {
        this.parent = parent;
        this.activeSurveyManager = activeSurveyManager;
        this.spectrumAnalyzerManager = spectrumAnalyzerManager;
        this.spectrumAnalyzerConfigurationManager = spectrumAnalyzerConfigurationManager;
        this.scannerConfigurationController = scannerConfigurationController;
        this.scannersList = FXCollections.observableArrayList( scannerService.listScanners() );
        this.scannerService = scannerService;

        // Created before the listeners below are registered, since every listener path that
        // rebuilds rows goes through the row factory.
        scannerRowFactory = new ScannerRowFactory( this, regulatoryDomainSelection  );
        deviceConfigurationView = new DeviceConfigurationView( parent, this );
        channelConfigurationView = new ChannelConfigurationView( scannerService.getActiveScanners().getScannerConfigurationController(), regulatoryDomainSelection );
        // On each scanner-service update, take a fresh snapshot and rebuild all rows.
        this.scannerService.addUpdateListener( () -> {
            scannersList = FXCollections.observableArrayList( scannerService.listScanners() );
            updateScannersList();
        } );

        // After its first announcement a device is ignored. That first announcement also allows
        // the device on the ELP scanner, so its row starts in PASSIVE state (ElpScannerRow reads
        // isAllowed). The work moves to the FX thread because elpDevices and deviceRows back the
        // table.
        scannerService.getActiveScanners().getElpScanner().addListener( (device) -> {
            Runnable runnable = () -> {
                if (!elpDevices.contains( device )) {
                    scannerService.getActiveScanners().getElpScanner().allow(device);
                    elpDevices.add( device );
                    deviceRows.add( scannerRowFactory.createScannerRow( device ) );
                }
            };
            if (!Platform.isFxApplicationThread())
                Platform.runLater( runnable );
            else
                runnable.run();
        } );

        // Configuration changes don't alter which devices exist, so rows are only told to refresh,
        // not rebuilt.
        scannerConfigurationController.getConfigurationsChangedEvent().addUpdateListener( () -> markRowUpdates() );
        this.activeSurveyManager.getConfiguration().getUpdates().addUpdateListener( () -> markRowUpdates() );

        spectrumAnalyzerManager.addConnectedMeasurementDeviceListener( new ConnectedGenericDeviceListener<SpectrumAnalyzer>() {
            @Override
            public void initialMeasurementDevices( Collection<SpectrumAnalyzer> spectrumAnalyzers ) {
                // An empty initial collection adds nothing and skips the rebuild; a non-empty one
                // triggers a rebuild so each analyzer gets a row.
                Platform.runLater( () -> {
                    connectedSpectrumAnalyzers.addAll( spectrumAnalyzers );
                    if (!spectrumAnalyzers.isEmpty())
                        updateScannersList();
                } );
            }
            @Override
            public void measurementDeviceConnected( SpectrumAnalyzer spectrumAnalyzer ) {
                Platform.runLater( () -> {
                    connectedSpectrumAnalyzers.add( spectrumAnalyzer );
                    updateScannersList();
                } );
            }

            @Override
            public void measurementDeviceDisconnected( SpectrumAnalyzer spectrumAnalyzer ) {
                Platform.runLater( () -> {
                    connectedSpectrumAnalyzers.remove( spectrumAnalyzer );
                    updateScannersList();
                } );
            }
        } );

        // Initial fill. When called off the FX thread, the rows appear only after the queued
        // runnable runs.
        updateScannersList();
    }

    /**
     * Calls updated() on every current row. It runs inline on the FX thread and otherwise queues
     * itself there, the same dispatch used elsewhere in this class.
     */
    private void markRowUpdates() {
        Runnable runnable = () -> {
            for (AbstractDeviceRow deviceRow : deviceRows) {
                deviceRow.updated();
            }
        };
        if (Platform.isFxApplicationThread())
            runnable.run();
        else
            Platform.runLater( runnable );
    }

    public void start() {
        deviceConfigurationView.show();
    }

    void updateScannersList() {
        // While this static flag is set, no rebuild happens at all, so only ELP announcements add
        // rows.
        if (DefaultClientGatewayFactory.GATEWAY_DISABLED)
            return;

        Runnable runnable = () -> {
            ensureActiveAdapterValid();
            // Each old row gets removed() before the list is cleared, so every row is told it left
            // the table before it is dropped.
            deviceRows.forEach( it -> it.removed() );
            deviceRows.clear();
            // Rebuild order is scanner rows, then ELP rows, then analyzer rows; the on-screen
            // order comes from the sorted view, not from this order.
            deviceRows.addAll( scannerRowFactory.createScannerRows( scannersList ) );

            for (ElpDevice elpDevice : elpDevices)
                deviceRows.add(scannerRowFactory.createScannerRow(elpDevice));

            for (SpectrumAnalyzer spectrumAnalyzer : connectedSpectrumAnalyzers) {
                deviceRows.add( new SpectrumAnalyzerDeviceRow( spectrumAnalyzer, this ) );
            }
        };
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater( runnable );
        } else
            runnable.run();
    }

    /**
     * Does nothing while the survey mode is NONE. It keeps the configured adapter when some
     * CardScanner in the current snapshot has the same MAC and the service reports it usable for
     * active survey. Otherwise it stores the MAC of the first usable interface. Example: the
     * configured card is unplugged, no scanner matches, and the first available card's MAC is
     * stored instead. If no interface is available, the configuration is left unchanged.
     */
    private void ensureActiveAdapterValid() {
        if (activeSurveyManager.getConfiguration().getSurveyMode() == ActiveSurveyMode.NONE)
            return;

        MACAddress activeAdapterAddress = activeSurveyManager.getConfiguration().getAdapterMac();
        // A null MAC skips the search and falls through to choosing the first available interface.
        if (activeAdapterAddress != null) {
            for( Scanner scanner : scannersList ) {
                if (scanner instanceof CardScanner) {
                    CardScanner cardScanner = (CardScanner) scanner;
                    if (cardScanner.getScanningInterface().getScanningUnit().getMacAddress().equals( activeAdapterAddress ) &&
                            scannerService.isInterfaceAvailableForActiveSurvey( cardScanner )) {
                        return;
                    }
                }
            }
        }

        CardScanner firstCardAdapley = scannerService.getFirstInterfaceAvailableForActiveSurvey();
        if (firstCardAdapley != null ) {
            activeSurveyManager.getConfiguration().setAdapterMac( firstCardAdapley.getScanningInterface().getScanningUnit().getMacAddress(), false );
        }
    }

    public ActiveSurveyController getActiveSurveyManager() {
        return activeSurveyManager;
    }

    /**
     * Each call returns a new sorted view over deviceRows. It tracks additions and removals, so
     * the table re-sorts after every rebuild without being handed a new list.
     */
    public ObservableList<AbstractDeviceRow> getScannerRows() {
        return (ObservableList<AbstractDeviceRow>)deviceRows.sorted( DEVICE_NAME_COMPARATOR );
    }

    public ScannerService getScannerService() {
        return scannerService;
    }

    public ScannerConfigurationController getScannerConfigurationController() {
        return scannerConfigurationController;
    }

    public void showChannelConfiguration( final WindowContext parent, final CardScanner cardScanner ) {
        channelConfigurationView.show( parent, cardScanner );
    }

    /**
     * Only the survey mode picks the dialog: PING opens the ping settings, and every other mode,
     * NONE included, opens the throughput settings.
     */
    public void showActiveSurveyConfiguration( final WindowContext parent, CardScanner cardScanner, Point position ) {
        if (activeSurveyManager.getConfiguration().getSurveyMode() == ActiveSurveyMode.PING) {
            PingConfigurationModel pingConfigurationModel = new PingConfigurationModel( activeSurveyManager );
            new PingConfigurationView( pingConfigurationModel ).show( parent );
        } else {
            ThroughputConfigurationModel throughputConfigurationModel = new ThroughputConfigurationModel( activeSurveyManager );
            new ThroughputConfigurationView( throughputConfigurationModel ).show( parent );
        }
    }

    public GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> getSpectrumAnalyzerManager() {
        return spectrumAnalyzerManager;
    }

    public SpectrumAnalyzerConfigurationManager getSpectrumAnalyzerConfigurationManager() {
        return spectrumAnalyzerConfigurationManager;
    }

    public WindowContext getParent() {
        return parent;
    }

    /**
     * Public rebuild entry point, which the view calls after showing the dialog on macOS.
     */
    public void refreshScannerList() {
        updateScannersList();
    }

    /**
     * Orders rows by the current text of each row's device-name label, delegating the string
     * comparison to WifiAndSpectrumComparator.
     */
    static class DeviceNameComparator implements Comparator<AbstractDeviceRow> {

        private static Comparator<String> SEMI_ALPHABETIC_COMPARATOR = new WifiAndSpectrumComparator();

        @Override
        public int compare( AbstractDeviceRow left, AbstractDeviceRow right ) {
            String leftUIName = getUserInterfaceName( left );
            String rightUIName = getUserInterfaceName( right );
            return SEMI_ALPHABETIC_COMPARATOR.compare( leftUIName, rightUIName );
        }

        private String getUserInterfaceName( AbstractDeviceRow scannerRow ) {
            return scannerRow.getDeviceName().textProperty().getValue();
        }
    }
}
