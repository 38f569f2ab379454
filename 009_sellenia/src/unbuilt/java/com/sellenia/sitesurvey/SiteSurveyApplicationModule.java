/*
 * Declares what the application asks of its wiring module: factories that build settings views and
 * controllers from caller-supplied managers, four executors grouped by the kind of work, and
 * accessors for shared services and selection state. Callers choose an executor by work type
 * instead of picking threads themselves, so an implementation decides where visualization, mouse,
 * domain and UI tasks run. In DefaultSiteSurveyApplicationModule the create methods and
 * getGranularityPolicy return a new object on each call, while the other getters return one
 * instance per module.
 */
package com.sellenia.sitesurvey;

import com.sellenia.nativewifi.WifiSystem;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.interference.InterferenceDetectionManager;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.AutoLocateAPsSelection;
import com.sellenia.sitesurvey.ui.accesspoint.IAccessPointRadioConfigurationController;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.sitesurvey.ui.referencepoint.IAlignmentAxisOptionsView;
import com.sellenia.sitesurvey.ui.survey.ActiveSurveySelection;
import com.sellenia.sitesurvey.ui.survey.SamplingSurveyDurationSelection;
import com.sellenia.sitesurvey.ui.througput.ActiveThroughputSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AccessPointTypesSource;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.WallService;
import com.sellenia.support.AlignmentAxisManager;
import com.sellenia.support.LengthUnitSetting;

import java.util.concurrent.Executor;

public interface SiteSurveyApplicationModule {

    /**
     * Each factory takes the manager or editor its view works on; the default adds its own
     * settings, main window or analytics hooks.
     */
    IAlignmentAxisOptionsView createAlignmentAxisOptionsView(AlignmentAxisManager alignmentAxisManager);

    IAccessPointRadioConfigurationController createAccessPointRadioConfigurationController(AccessPointEditor accessPointEditor);

    AttenuativeElementTypeSettingsView<WallType, WallSegment> createWallTypeSettingsView(WallService wallService, LengthUnitSetting lengthUnitSetting, CommandHistory commandHistory);

    AttenuativeElementTypeSettingsView<AttenuationAreaType, AttenuationArea> createAttenuationAreaTypeSettingsView(AttenuationAreaTypeManager attenuationAreaTypeManager,
                                                                                                                   LengthUnitSetting lengthUnitSetting,
                                                                                                                   CommandHistory commandHistory);

    /**
     * The default returns a single-threaded background executor here, while the next three post
     * work through the JavaFX invoke-later helper.
     */
    Executor getVisualizationExecutor();

    Executor getMouseEventExecutor();

    Executor getDomainExecutor();

    Executor getUiExecutor();

    /**
     * The default never returns null: a no-op system stands in when no platform implementation
     * applies or the Windows one fails to load.
     */
    WifiSystem getWifiSystem();

    AdjustableGranularityPolicy getGranularityPolicy();

    /**
     * Decides where antenna types and access point type XML are read from; the default builds it
     * lazily and keeps it.
     */
    AccessPointTypesSource getConfigurationResource();

    RegulatoryDomainSelection getRegulatoryDomainSelection();

    ActiveSurveySelection getActiveSurveySelection();

    ActiveThroughputSelection getActiveThroughputSelection();
    
    AutoLocateAPsSelection getAutoLocateAPsSelection();
    
    SamplingSurveyDurationSelection getSamplingSurveyDurationSelection();

    StartWithEmptyVisualizationSelection getStartWithEmptyVisualizationSelection();

    ApplicationScanningState getApplicationScanningState();

    /**
     * The default may already have created this during construction and registered it as a
     * gateway's interference listener.
     */
    InterferenceDetectionManager getInterferenceDetectionManager();

}
