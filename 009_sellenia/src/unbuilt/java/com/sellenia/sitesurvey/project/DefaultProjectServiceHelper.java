/*
 * Builds a DefaultProjectService for one SiteSurveyDomain. Every collaborator is created fresh and
 * wired to that domain's repositories and id caches. Links outward are left inert: a no-op
 * analytics service, a null visualization control, an executor that runs on the calling thread,
 * and a supplier that always yields "Test".
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.sitesurvey.DefaultConfigurationResource;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.ui.tool.NullVisualizationControl;
import com.sellenia.support.UndoManager;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.SurveyMeasurementSpecs;
import com.sellenia.support.CapacityRequirementService;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.NoOpAnalyticsService;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.DefaultBuildingService;
import com.sellenia.support.SurveyManager;
import com.sellenia.support.WallService;
import com.sellenia.support.InterfererService;
import com.sellenia.support.LengthUnitSetting;

import java.util.Optional;

public class DefaultProjectServiceHelper {
    
    /**
     * A few objects are deliberately shared. activeMapSelection goes to WallService,
     * DefaultBuildingService and the service itself, and wlanAdapterService goes to
     * CapacityRequirementService and the service. accessPointEditor goes to SurveyManager and the
     * service, so survey and access point edits pass through one editor.
     */
    public static DefaultProjectService createIndependent(SiteSurveyDomain domain) {
        ActiveMapSelection activeMapSelection = new ActiveMapSelection();
        WlanAdapterService wlanAdapterService = new WlanAdapterService(domain.getDeviceProfileRepository());
        // Both settings objects use the TransactionManager singleton.
        CurrentDisplaySettings currentDisplaySettings = new CurrentDisplaySettings(TransactionManager.getInstance());
        // This UserSettings instance feeds only the regulatory domain selection and the length
        // unit setting.
        UserSettings tmpUserSettings = new UserSettings(TransactionManager.getInstance());
        RegulatoryDomainSelection tmpRegulationDomainSelection = new RegulatoryDomainSelection(tmpUserSettings);
        // The editor receives its own UndoManager, separate from the one given to the service
        // below, so the two keep separate undo histories.
        AccessPointEditor accessPointEditor = new AccessPointEditor(domain.getAccessPointRepository(), domain.getAntennaTypeRepository(), new UndoManager(),domain.getSurveyRepository(),
                tmpRegulationDomainSelection, domain.getAccessPointMeasurementIdCache(), domain.getBleDeviceMeasurementIdCache(), new SurveyMeasurementSpecs(domain.getSurveyRepository()),
                domain.getSurveyGroupRepository(), domain.getProjectInformationController());

        // Arguments are positional and must follow the constructor's parameter order. Two
        // RequirementsService instances are created, one inside CapacityRelatedAreaService and one
        // as the final argument, so they share no state. The position estimator gets
        // Optional.empty() for its third argument.
        DefaultProjectService result = new DefaultProjectService(domain, activeMapSelection, new DefaultImageManager(), WallService.create(domain, activeMapSelection),
                AttenuationAreaTypeManager.forDomain(domain), accessPointEditor, new InterfererService(domain.getInterfererRepository()),
                new UndoManager(), new DefaultTaskService(), wlanAdapterService, new AccessPointPositionEstimator(domain.getSurveyRepository(),
                domain.getAccessPointRepository(), Optional.empty()),
                new DefaultBuildingService(domain, activeMapSelection, new LengthUnitSetting(tmpUserSettings)), new CapacityRequirementService(domain.getCapacityRequirementRepository(),
                domain.getDeviceClassRepository(), domain.getApplicationProfileRepository(), domain.getMapRepository(), domain.getCoverageAreaRepository(), domain.getHoleInFloorRepository(),
                wlanAdapterService, domain.getDeviceProfileRepository(), domain.getUsageProfileRepository()),
                new CapacitySettingsManager(domain.getNetworkCapacitySettingsRepository(), domain.getAccessPointRepository()), new DefaultConfigurationResource(),
                currentDisplaySettings,  new SurveyManager(domain.getSurveyRepository(), domain.getSurveyGroupRepository(), accessPointEditor,
                        domain.getAccessPointMeasurementIdCache(), domain.getBleDeviceMeasurementIdCache(), domain.getScanDeviceInformationIdCache(), 
                        domain.getScanningUnitIdCache(), domain.getBleAdapterInformationIdCache(), domain.getSpectrumAnalyzerInformationIdCache()),
                new CapacityRelatedAreaService(domain.getCapacityRelatedAreaRepository(), domain.getUsageProfileRepository(), domain.getApplicationProfileRepository(), domain.getDeviceProfileRepository(),
                        domain.getMapRepository(), domain.getCoverageAreaRepository(), domain.getRequirementsRepository(), domain.getUserDefinedAreaItemRepository(), new RequirementsService()),
                new ProjectHistoryService(domain.getProjectHistoryRepository(), domain.getProjectInformationController()), () -> "Test", new NoOpAnalyticsService(), new InvokingThreadExecutor(), NullVisualizationControl.INSTANCE, new RequirementsService());
        
        return result;
        
    }

}
