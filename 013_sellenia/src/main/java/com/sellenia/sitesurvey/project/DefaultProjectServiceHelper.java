/*
 * Builds a complete DefaultProjectService for a given SiteSurveyDomain with no application shell
 * around it. It uses null preferences, no-op analytics, a null visualization control, an
 * InvokingThreadExecutor and two fixed callback lambdas. Every service is wired to the domain's
 * own repositories and id caches. Several instances are created once and passed to more than one
 * consumer, so those consumers share that state.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.DefaultCommandHistory;
import com.sellenia.accesspoint.FloorService;
import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.accesspoint.NoOpAnalyticsService;
import com.sellenia.accesspoint.SurveyRepositorySync;
import com.sellenia.accesspoint.WallService;
import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.sitesurvey.DefaultConfigurationResource;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.preferences.NullApplicationPreferences;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.ui.tool.NullVisualizationControl;

import java.util.Optional;

public class DefaultProjectServiceHelper {

    
    /**
     * Each call creates a new, separate set of services. Only the TransactionManager and
     * NullVisualizationControl singletons and whatever the domain itself holds are shared between
     * calls.
     */
    public static DefaultProjectService createIndependent(SiteSurveyDomain domain) {
        // One selection object goes to the wall, attenuation area and floor services and to the
        // project service, so they all work on the same active map.
        ActiveMapSelection selection = new ActiveMapSelection();
        // Shared by the capacity requirement manager and the project service.
        WlanAdapterService wlanAdapterService = new WlanAdapterService(domain.getDeviceProfileRepository());
        // The same preferences object is handed to the access point service and to the project
        // service.
        NullApplicationPreferences applicationPreferences = new NullApplicationPreferences();
        CurrentDisplaySettings displaySettings = new CurrentDisplaySettings(TransactionManager.getInstance());
        // These user settings feed both the regulatory domain selection and the floor service's
        // length unit setting.
        UserSettings userSettings = new UserSettings(TransactionManager.getInstance());
        // Created before the project service because SurveyRepositorySync needs the same instance.
        // It gets its own DefaultCommandHistory, separate from the one passed to the project
        // service below.
        AccessPointService accessPointService = new AccessPointService(domain.getAccessPointRepository(), domain.getAntennaTypeRepository(), new DefaultCommandHistory(), domain.getSurveyRepository(), applicationPreferences, new GroupingLogicFactory(), new RegulatoryDomainSelection(userSettings), domain.getAccessPointMeasurementIdCache(), domain.getBleDeviceMeasurementIdCache(), new NoOpAnalyticsService());
        // Arguments are positional and must follow the DefaultProjectService constructor order.
        // The two lambdas fill callback parameters with a supplier that always returns the string
        // Test and a consumer that ignores every entity.
        return new DefaultProjectService(
        		domain,
                selection,
                new DefaultImageManager(),
                WallService.forDomain(domain, selection),
                AttenuationAreaManager.forDomain(domain, selection),
                accessPointService,
                new InterfererSelectionManager(domain.getInterfererRepository()),
                new DefaultCommandHistory(),
                new DefaultTaskService(),
                wlanAdapterService,
                new AccessPointPositionEstimator(domain.getSurveyRepository(), domain.getAccessPointRepository(), Optional.empty()),
                new FloorService(domain, selection, new LengthUnitSetting(userSettings)),
                new CapacityRequirementManager(domain.getCapacityRequirementRepository(), domain.getDeviceClassRepository(), domain.getApplicationProfileRepository(), domain.getMapRepository(), domain.getCoverageAreaRepository(), domain.getHoleInFloorRepository(), wlanAdapterService, domain.getDeviceProfileRepository(), domain.getUsageProfileRepository()),
                new NetworkCapacityConfigurator(domain.getNetworkCapacitySettingsRepository(), domain.getAccessPointRepository()),
                applicationPreferences,
                new DefaultConfigurationResource(),
                displaySettings,
                new SurveyRepositorySync(domain.getSurveyRepository(), accessPointService, domain.getAccessPointMeasurementIdCache(), domain.getBleDeviceMeasurementIdCache(), domain.getScanDeviceInformationIdCache(), domain.getScanningUnitIdCache(), domain.getBleAdapterInformationIdCache(), domain.getSpectrumAnalyzerInformationIdCache()),
                new CapacityRelatedAreaService(domain.getCapacityRelatedAreaRepository(), domain.getUsageProfileRepository(), domain.getApplicationProfileRepository(), domain.getDeviceProfileRepository(), domain.getMapRepository(), domain.getCoverageAreaRepository(), domain.getRequirementsRepository(), domain.getUserDefinedAreaItemRepository(), new RequirementsService()),
                new ProjectHistoryService(domain.getProjectHistoryRepository(), domain.getProjectInformation()),
                () -> "Test",
                entity -> {},
                new NoOpAnalyticsService(), 
                new InvokingThreadExecutor(),
                NullVisualizationControl.INSTANCE);
    }

    
}
