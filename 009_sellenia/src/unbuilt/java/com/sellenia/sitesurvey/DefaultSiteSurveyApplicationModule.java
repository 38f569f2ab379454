/*
 * Default wiring for the site survey application: it hands out executors, builds settings views
 * and controllers around caller-supplied managers, and gives access to shared services and
 * selection state. The four executors are static, so every module instance shares them;
 * visualization work runs on one named background thread, while mouse-event, domain and UI work
 * each use an executor from JavaFXUtil's invoke-later helper. Objects passed to the constructor
 * and the two selections built in field initializers are returned as they are. The wifi system,
 * configuration resource, three settings-backed selections and the interference manager are built
 * on first request with an unlocked null check and then kept in fields. The constructor itself may
 * create the interference manager while registering gateway listeners.
 */
package com.sellenia.sitesurvey;

import com.sellenia.client.ClientGateway;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.commons.concurrency.NamedThreadFactory;
import com.sellenia.commons.os.OS;
import com.sellenia.nativewifi.NativeWifi;
import com.sellenia.nativewifi.NativeWifiSystem;
import com.sellenia.nativewifi.NullWifiSystem;
import com.sellenia.nativewifi.WifiSystem;
import com.sellenia.nativewifi.osx.OSXDummyWifiSystem;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.interference.InterferenceDetectionManager;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.AutoDetectMyAPsSelection;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointRadioConfigurationController;
import com.sellenia.sitesurvey.ui.accesspoint.IAccessPointRadioConfigurationController;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaTypeSettingsView;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisOptionsView;
import com.sellenia.sitesurvey.ui.referencepoint.IAlignmentAxisOptionsView;
import com.sellenia.sitesurvey.ui.survey.ActiveSurveySelection;
import com.sellenia.sitesurvey.ui.survey.SamplingSurveyDurationSelection;
import com.sellenia.sitesurvey.ui.througput.ActiveThroughputSelection;
import com.sellenia.sitesurvey.ui.wall.WallTypeSettingsView;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AccessPointTypesSource;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.WallService;
import com.sellenia.support.AlignmentAxisManager;
import com.sellenia.support.LengthUnitSetting;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSiteSurveyApplicationModule implements SiteSurveyApplicationModule {

    /**
     * A single thread means visualization tasks run one at a time in submission order; nothing in
     * this class shuts the executor down.
     */
    private static final Executor VISUALIZATION_EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("Visualization"));
    /**
     * Each of these three fields holds the result of its own call to the JavaFX invoke-later
     * helper, so the work is posted for the JavaFX application thread rather than run on the
     * caller's thread.
     */
    private static final Executor MOUSE_EVENT_EXECUTOR = JavaFXUtil.getJavaFxInvokeLaterExecutor();
    private static final Executor DOMAIN_EXECUTOR = JavaFXUtil.getJavaFxInvokeLaterExecutor();
    private static final Executor UI_EXECUTOR = JavaFXUtil.getJavaFxInvokeLaterExecutor();
    
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSiteSurveyApplicationModule.class);
    private WifiSystem wifiSystem;
    private AccessPointTypesSource configurationResource;
    private AutoDetectMyAPsSelection autoDetectMyAPsSelection;
    private AutoLocateAPsSelection autoLocateAPsSelection;
    private SamplingSurveyDurationSelection samplingSurveyDurationSelection;
    private StartWithEmptyVisualizationSelection startWithEmptyVisualizationSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final ActiveSurveySelection activeSurveySelection = new ActiveSurveySelection();
    private final ActiveThroughputSelection activeThroughputSelection = new ActiveThroughputSelection();
    private final UserSettings userSettings;
    private final SystemSettings systemSettings;
    private final ApplicationScanningState applicationScanningState;
    /**
     * Stays null until getInterferenceDetectionManager is first called, which the constructor does
     * when a gateway can detect interference.
     */
    private InterferenceDetectionManager interferenceDetectionManager = null;
    private final WindowContext mainWindow;
    private final ReportingHooks analyticsService;

    public DefaultSiteSurveyApplicationModule(UserSettings userSettings,
                                              SystemSettings systemSettings,
                                              ReportingHooks analyticsService,
                                              WindowContext mainWindow,
                                              ApplicationScanningState applicationScanningState,
                                              RegulatoryDomainSelection regulatoryDomainSelection) {
    
    	this.userSettings = userSettings;
    	this.systemSettings = systemSettings;
    	this.analyticsService = analyticsService;
    	this.mainWindow = mainWindow;
    	this.applicationScanningState = applicationScanningState;
    	this.regulatoryDomainSelection = regulatoryDomainSelection;
    	
    	// Iterates a one-element list holding the Sidekick gateway. Registering through the getter
    	// builds the manager now, so later getter calls return the very listener the gateway
    	// notifies; with no capable gateway the manager is created only on first request.
    	for (ClientGateway gateway : List.of(Sidekick.SIDEKICK.gateway)) {
	    	if (gateway.isAbleToDetectInterference()) {
	    		gateway.addInterferenceDetectionListener(getInterferenceDetectionManager());
	    	}
    	}
    	
    }

    @Override
    public IAlignmentAxisOptionsView createAlignmentAxisOptionsView(AlignmentAxisManager alignmentAxisManager) {
        return new AlignmentAxisOptionsView(alignmentAxisManager);
    }

    @Override
    public IAccessPointRadioConfigurationController createAccessPointRadioConfigurationController(AccessPointEditor accessPointEditor) {
        // The controller gets the editor's access point type selection rather than the editor
        // itself, plus this module's system settings and main window.
        return new AccessPointRadioConfigurationController(accessPointEditor.getAccessPointTypeSelection(), systemSettings, mainWindow);
    }

    @Override
    public AttenuativeElementTypeSettingsView<WallType, WallSegment> createWallTypeSettingsView(WallService wallService, LengthUnitSetting lengthUnitSetting, CommandHistory commandHistory) {
        // Both attenuative-element settings views receive the analytics hooks given to the
        // constructor alongside the caller's arguments.
        return new WallTypeSettingsView(wallService, lengthUnitSetting, analyticsService, commandHistory);
    }

    @Override
    public AttenuativeElementTypeSettingsView<AttenuationAreaType, AttenuationArea> createAttenuationAreaTypeSettingsView(AttenuationAreaTypeManager attenuationAreaTypeManager,
                                                                                                                         LengthUnitSetting lengthUnitSetting,
                                                                                                                         CommandHistory commandHistory) {
        return new AttenuationAreaTypeSettingsView(attenuationAreaTypeManager, lengthUnitSetting, analyticsService, commandHistory);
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
        // Built on the first call only; later calls return the same instance, so the OS probe runs
        // once per module.
        if (wifiSystem == null) {
            wifiSystem = createWifiSystem();
        }
        return wifiSystem;
    }

    private WifiSystem createWifiSystem() {
        // Default kept on operating systems other than Windows and macOS, and on Windows when
        // building the native system fails.
        WifiSystem result = NullWifiSystem.INSTANCE;
        if (OS.isWindows()) {
            try {
                result = new NativeWifiSystem(NativeWifi.INSTANCE);
            } catch (Throwable e) {
                LOGGER.info(String.format("Could not load native wifi system (%s)", e.getMessage()));
            }
        }
        else if (OS.isMacOS()) {
            // macOS gets a dummy implementation, built without a try, so a failure there would
            // propagate to the caller.
            result = new OSXDummyWifiSystem();
        }
        return result;
    }

    @Override
    public AdjustableGranularityPolicy getGranularityPolicy() {
        // Unlike the cached getters, each call returns a new policy, so adjustments on one
        // instance are not seen through another.
        return new AdjustableGranularityPolicy();
    }

    @Override
    public AccessPointTypesSource getConfigurationResource() {
        if (configurationResource == null) {
            // Creating the resource resolves the antenna source in its constructor, so those file
            // lookups happen on this first call, not when the module is built.
            configurationResource = new DefaultConfigurationResource();
        }
        return configurationResource;
    }

    @Override
    public RegulatoryDomainSelection getRegulatoryDomainSelection() {
        return regulatoryDomainSelection;
    }

    @Override
    public ActiveSurveySelection getActiveSurveySelection() {
        return activeSurveySelection;
    }
    
    @Override
    public ActiveThroughputSelection getActiveThroughputSelection() {
        return activeThroughputSelection;
    }

    @Override
    public AutoLocateAPsSelection getAutoLocateAPsSelection() {
        if (autoLocateAPsSelection == null) {
            // This and the next two selections are each built from the same UserSettings passed to
            // the constructor.
            autoLocateAPsSelection = new AutoLocateAPsSelection(userSettings);
        }
        return autoLocateAPsSelection;
    }


    @Override
    public SamplingSurveyDurationSelection getSamplingSurveyDurationSelection() {
        if (samplingSurveyDurationSelection == null) {
            samplingSurveyDurationSelection = new SamplingSurveyDurationSelection(userSettings);
        }
        return samplingSurveyDurationSelection;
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
        return applicationScanningState;
    }

    @Override
    public InterferenceDetectionManager getInterferenceDetectionManager() {
        if (interferenceDetectionManager == null) {
            interferenceDetectionManager = new InterferenceDetectionManager();
        }
        return interferenceDetectionManager;
    }
}
