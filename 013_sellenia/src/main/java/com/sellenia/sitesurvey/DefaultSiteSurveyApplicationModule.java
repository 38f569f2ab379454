/*
 * Builds and holds the services a site-survey application draws on: shared executors, Wi-Fi
 * access, device managers for spectrum analyzers and BLE adapters, and selection objects backed by
 * user settings. The constructor connects both device managers to one application scanning state
 * and adds a sub-manager for each client gateway, so all device managers follow that single state.
 * Settings-backed selections, the Wi-Fi system, the configuration resource and the interference
 * manager are created on first request and then reused, while the granularity policy is new on
 * each call. The factory methods build UI views and controllers from services the caller passes
 * in.
 */
package com.sellenia.sitesurvey;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AccessPointTypesProvider;
import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.BackgroundExecutor;
import com.sellenia.accesspoint.JavaFXExecutor;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.WallService;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.esp.ClientGatewayBleAdapterManager;
import com.sellenia.client.esp.ClientGatewaySpectrumAnalyzerManager;
import com.sellenia.commons.concurrency.NamedThreadFactory;
import com.sellenia.commons.os.OS;
import com.sellenia.device.generic.GenericDeviceConfigurationManager;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.device.generic.GenericDeviceScanningEnabledState;
import com.sellenia.nativewifi.NativeWifi;
import com.sellenia.nativewifi.NativeWifiSystem;
import com.sellenia.nativewifi.NullWifiSystem;
import com.sellenia.nativewifi.WifiSystem;
import com.sellenia.nativewifi.osx.OSXDummyWifiSystem;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.interference.InterferenceDetectionManager;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scanner.ble.BleAdapterConfiguration;
import com.sellenia.sitesurvey.scanner.ble.MainBleAdapterManager;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.AutoDetectMyAPsSelection;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.sitesurvey.scanning.AutomaticChannelConfigurationSelection;
import com.sellenia.sitesurvey.scanning.DefaultApplicationScanningState;
import com.sellenia.sitesurvey.scanning.ElpPortSelection;
import com.sellenia.sitesurvey.scanning.StartElpScannerSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointRadioConfigurationController;
import com.sellenia.sitesurvey.ui.accesspoint.IAccessPointRadioConfigurationController;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaTypeSelectionViewFactory;
import com.sellenia.sitesurvey.ui.attenuationarea.IAttenuationAreaTypeSelectionViewFactory;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisOptionsView;
import com.sellenia.sitesurvey.ui.referencepoint.IAlignmentAxisOptionsView;
import com.sellenia.sitesurvey.ui.survey.ActiveTrackSelection;
import com.sellenia.sitesurvey.ui.survey.SamplingSurveyDurationSelection;
import com.sellenia.sitesurvey.ui.througput.ActiveThroughputSelection;
import com.sellenia.sitesurvey.ui.wall.IWallTypeSelectionViewFactory;
import com.sellenia.sitesurvey.ui.wall.WallTypeSelectionViewFactory;
import com.sellenia.spectrum.analyzer.MainSpectrumAnalyzerManager;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfigurationManager;
import com.sellenia.spectrum.analyzer.metageek.MetageekSpectrumAnalyzerManager;
import com.sellenia.spectrum.hid.HidManagerImpl;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class DefaultSiteSurveyApplicationModule implements SiteSurveyApplicationModule {
    /**
     * A single named thread runs visualization tasks, so they execute one at a time in submission
     * order; being static, it is shared by every instance of this module in the JVM.
     */
    private static final Executor VISUALIZATION_EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("Visualization"));
    /**
     * Mouse-event work and domain work get two distinct BackgroundExecutor instances rather than
     * one shared executor.
     */
    private static final Executor MOUSE_EVENT_EXECUTOR = new BackgroundExecutor();
    private static final Executor DOMAIN_EXECUTOR = new BackgroundExecutor();
    private static final Executor UI_EXECUTOR = new JavaFXExecutor();
    private static final Logger LOGGER = Logger.getLogger(DefaultSiteSurveyApplicationModule.class);

    /**
     * These fields stay null until their getters first create them from the current settings.
     */
    private WifiSystem wifiSystem;
    private AccessPointTypesProvider configurationResource;
    private AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection;
    private AutoDetectMyAPsSelection autoDetectMyAPsSelection;
    private AutoLocateAPsSelection autoLocateAPsSelection;
    private StartElpScannerSelection startElpScannerSelection;
    private ElpPortSelection elpPortSelection;
    private SamplingSurveyDurationSelection samplingSurveyDurationSelection;
    private StartWithEmptyVisualizationSelection startWithEmptyVisualizationSelection;

    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final ActiveTrackSelection activeTrackSelection = new ActiveTrackSelection();
    private final ActiveThroughputSelection activeThroughputSelection = new ActiveThroughputSelection();
    /**
     * The spectrum analyzer manager seen through the generic device interface; the same object is
     * also stored in spectrumAnalyzerConfigurationManager.
     */
    private final GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> spectrumAnalyzerManager;
    private final SpectrumAnalyzerConfigurationManager spectrumAnalyzerConfigurationManager;
    /**
     * As with the spectrum fields, the BLE manager and its configuration view are one object.
     */
    private final GenericDeviceManager<BleAdapter, BleScanning, BleAdapterConfiguration> bleAdapterManager;
    private final GenericDeviceConfigurationManager<BleAdapter> bleAdapterConfigurationManager;
    private final UserSettings userSettings;
    private final SystemSettings systemSettings;
    /**
     * Package-visible; both device managers read it through the adapters built in the constructor.
     */
    final ApplicationScanningState applicationScanningState;
    /**
     * Stays null until getInterferenceDetectionManager is first called.
     */
    private InterferenceDetectionManager interferenceDetectionManager = null;
    private final WindowContext mainWindow;

    /**
     * applicationScanningState is assigned first so it is already set when each device manager
     * receives an adapter that reads it. With an empty gateway list, only the HID-backed spectrum
     * manager is registered and the BLE manager gets no sub-managers.
     */
    public DefaultSiteSurveyApplicationModule(UserSettings userSettings, SystemSettings systemSettings, List<ClientGateway> clientGateways, WindowContext mainWindow) {
        this.userSettings = userSettings;
        this.systemSettings = systemSettings;
        this.mainWindow = mainWindow;
        applicationScanningState = new DefaultApplicationScanningState();
        HidManagerImpl hidManager = new HidManagerImpl();
        // init runs before the HID manager is handed to the HID-backed spectrum analyzer manager
        // below.
        hidManager.init();

        // Created before the spectrum manager because its regulatory-domain property is passed
        // into that manager's constructor.
        this.regulatoryDomainSelection = new RegulatoryDomainSelection(userSettings);

        // The anonymous GenericDeviceScanningEnabledState forwards each call to
        // applicationScanningState. Listeners the spectrum manager adds are therefore registered
        // on the application's shared scanning state, and getState reports that state.
        MainSpectrumAnalyzerManager spectrumAnalyzerManager = new MainSpectrumAnalyzerManager(regulatoryDomainSelection.regulatoryDomainProperty(), new GenericDeviceScanningEnabledState() {
            public void addStateListener(Runnable runnable) {
                applicationScanningState.addStateListener(runnable);
            }

            public void removeStateListener(Runnable runnable) {
                applicationScanningState.removeStateListener(runnable);
            }

            @Override
            public boolean getState() {
                return applicationScanningState.getState();
            }
        });
        // The HID-backed manager is added first, ahead of any gateway managers.
        spectrumAnalyzerManager.addManager((GenericDeviceManager) new MetageekSpectrumAnalyzerManager(hidManager));

        // Adds one gateway spectrum manager per client gateway; an empty list adds none.
        for (ClientGateway clientGateway : clientGateways) {
            spectrumAnalyzerManager.addManager(new ClientGatewaySpectrumAnalyzerManager(clientGateway));
        }

        // The one MainSpectrumAnalyzerManager serves both as the generic device manager and as the
        // configuration manager returned by the getters.
        this.spectrumAnalyzerManager = (GenericDeviceManager) spectrumAnalyzerManager;
        spectrumAnalyzerConfigurationManager = spectrumAnalyzerManager;

        // Same delegation as for the spectrum manager, so the BLE manager sees the same
        // application scanning state.
        final MainBleAdapterManager bleAdapterManager = new MainBleAdapterManager(new GenericDeviceScanningEnabledState() {
            public void addStateListener(Runnable runnable) {
                applicationScanningState.addStateListener(runnable);
            }

            public void removeStateListener(Runnable runnable) {
                applicationScanningState.removeStateListener(runnable);
            }

            @Override
            public boolean getState() {
                return applicationScanningState.getState();
            }
        });
        // Only client gateways supply BLE sub-managers; no other manager is added here.
        for (ClientGateway clientGateway : clientGateways) {
            bleAdapterManager.addManager(new ClientGatewayBleAdapterManager(clientGateway));
        }

        // As with the spectrum manager, one object fills both the device and configuration roles.
        this.bleAdapterManager = bleAdapterManager;
        bleAdapterConfigurationManager = bleAdapterManager;
    }

    @Override
    public IAlignmentAxisOptionsView createAlignmentAxisOptionsView(AlignmentAxisModel alignmentAxisModel) {
        return new AlignmentAxisOptionsView(alignmentAxisModel);
    }

    @Override
    public IAccessPointRadioConfigurationController createAccessPointRadioConfigurationController(AccessPointService accessPointService) {
        // Takes the access point type selection from the given service and pairs it with this
        // module's system settings and main window.
        return new AccessPointRadioConfigurationController(accessPointService.getAccessPointTypeSelection(),
                systemSettings, mainWindow);
    }

    @Override
    public IWallTypeSelectionViewFactory createWallTypeSelectionViewFactory(WallService wallService, LengthUnitSetting lengthUnitSetting) {
        return new WallTypeSelectionViewFactory(wallService, lengthUnitSetting);
    }

    @Override
    public IAttenuationAreaTypeSelectionViewFactory createAttenuationAreaTypeSelectionViewFactory(AttenuationAreaManager attenuationAreaManager, LengthUnitSetting lengthUnitSetting) {
        return new AttenuationAreaTypeSelectionViewFactory(attenuationAreaManager, lengthUnitSetting);
    }

    @Override
    public Executor getVisualizationExecutor() {
        return VISUALIZATION_EXECUTOR;
    }

    @Override
    public Executor getMouseEventExecutor() {
        return MOUSE_EVENT_EXECUTOR;
    }

    @Override
    public Executor getDomainExecutor() {
        return DOMAIN_EXECUTOR;
    }

    @Override
    public Executor getUiExecutor() {
        return UI_EXECUTOR;
    }

    @Override
    public WifiSystem getWifiSystem() {
        // The first call picks the platform implementation through createWifiSystem; later calls
        // return the cached instance.
        if (wifiSystem == null) {
            wifiSystem = createWifiSystem();
        }
        return wifiSystem;
    }

    // Falls back to the null system when no platform implementation is available
    private WifiSystem createWifiSystem() {
        // Starts as the null system. That value is returned on platforms other than Windows and
        // macOS, and also when building the Windows native system throws.
        WifiSystem wifiSystem = NullWifiSystem.INSTANCE;
        if (OS.isWindows()) {
            // Throwable is caught rather than Exception, so Errors thrown while building the
            // native system are also handled: the message is logged at info level and the null
            // system is kept.
            try {
                wifiSystem = new NativeWifiSystem(NativeWifi.INSTANCE);
            }
            catch (Throwable t) {
                LOGGER.info(String.format("Could not load native wifi system (%s)", t.getMessage()));
            }
        }
        else if (OS.isMacOS()) {
            // macOS gets the dummy implementation without any native loading.
            wifiSystem = new OSXDummyWifiSystem();
        }
        return wifiSystem;
    }

    @Override
    public AdjustableGranularityPolicy getGranularityPolicy() {
        // Unlike the cached objects, a new policy is returned on every call, so callers do not
        // share its state.
        return new AdjustableGranularityPolicy();
    }

    @Override
    public AccessPointTypesProvider getConfigurationResource() {
        // Created on the first request and then returned unchanged.
        if (configurationResource == null) {
            configurationResource = new DefaultConfigurationResource();
        }
        return configurationResource;
    }

    @Override
    public RegulatoryDomainSelection getRegulatoryDomainSelection() {
        // Built in the constructor, so it is never null.
        return regulatoryDomainSelection;
    }

    @Override
    public ActiveTrackSelection getActiveTrackSelection() {
        // Created when the field is initialised; every call returns the same instance.
        return activeTrackSelection;
    }

    @Override
    public ActiveThroughputSelection getActiveThroughputSelection() {
        return activeThroughputSelection;
    }

    @Override
    public AutomaticChannelConfigurationSelection getAutomaticChannelConfigurationSelection() {
        // Each settings-backed selection here and below is built from userSettings once, on first
        // request, and then cached.
        if (automaticChannelConfigurationSelection == null) {
            automaticChannelConfigurationSelection = new AutomaticChannelConfigurationSelection(userSettings);
        }
        return automaticChannelConfigurationSelection;
    }

    @Override
    public AutoDetectMyAPsSelection getAutoDetectMyAPsSelection() {
        if (autoDetectMyAPsSelection == null) {
            autoDetectMyAPsSelection = new AutoDetectMyAPsSelection(userSettings);
        }
        return autoDetectMyAPsSelection;
    }

    @Override
    public AutoLocateAPsSelection getAutoLocateAPsSelection() {
        if (autoLocateAPsSelection == null) {
            autoLocateAPsSelection = new AutoLocateAPsSelection(userSettings);
        }
        return autoLocateAPsSelection;
    }

    @Override
    public StartElpScannerSelection getStartElpScannerSelection() {
        if (startElpScannerSelection == null) {
            startElpScannerSelection = new StartElpScannerSelection(userSettings);
        }
        return startElpScannerSelection;
    }

    @Override
    public ElpPortSelection getElpPortSelection() {
        if (elpPortSelection == null) {
            elpPortSelection = new ElpPortSelection(userSettings);
        }
        return elpPortSelection;
    }

    @Override
    public SamplingSurveyDurationSelection getSamplingSurveyDurationSelection() {
        if (samplingSurveyDurationSelection == null) {
            samplingSurveyDurationSelection = new SamplingSurveyDurationSelection(userSettings);
        }
        return samplingSurveyDurationSelection;
    }

    @Override
    public GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> getSpectrumAnalyzerManager() {
        // The same object as getSpectrumAnalyzerConfigurationManager returns, seen through the
        // generic device interface.
        return spectrumAnalyzerManager;
    }

    @Override
    public SpectrumAnalyzerConfigurationManager getSpectrumAnalyzerConfigurationManager() {
        return spectrumAnalyzerConfigurationManager;
    }

    @Override
    public GenericDeviceManager<BleAdapter, BleScanning, BleAdapterConfiguration> getBleAdapterManager() {
        // The same object as getBleAdapterConfigurationManager returns.
        return bleAdapterManager;
    }

    @Override
    public GenericDeviceConfigurationManager<BleAdapter> getBleAdapterConfigurationManager() {
        return bleAdapterConfigurationManager;
    }

    @Override
    public StartWithEmptyVisualizationSelection getStartWithEmptyVisualizationSelection() {
        if (startWithEmptyVisualizationSelection == null) {
            startWithEmptyVisualizationSelection = new StartWithEmptyVisualizationSelection(userSettings);
        }
        return startWithEmptyVisualizationSelection;
    }

    @Override
    public ApplicationScanningState getApplicationScanningState() {
        // Both device managers register their listeners on this state through the constructor's
        // adapters.
        return applicationScanningState;
    }

    @Override
    public InterferenceDetectionManager getInterferenceDetectionManager() {
        if (this.interferenceDetectionManager == null) {
            // Created once and cached, so every caller shares one interference manager. It is
            // built on the spectrum manager and configuration view made in the constructor, and
            // both getters return that same object.
            this.interferenceDetectionManager = new InterferenceDetectionManager(getSpectrumAnalyzerManager(), getSpectrumAnalyzerConfigurationManager(), true);
        }
        return this.interferenceDetectionManager;
    }
}
