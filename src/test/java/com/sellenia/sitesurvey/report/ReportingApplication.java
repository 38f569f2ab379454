/*
 * Wires together the services the reports need around one DefaultSiteSurveyDomain, so report tests
 * can build a project and produce reports without the full UI. The constructor first sets the data
 * and configuration directories as system properties and opens a new project. It then builds the
 * heatmap system, the survey inspector parts, and finally the template and one-click report
 * services, each taking pieces made before it. Public fields expose the domain and services to
 * tests. addMap puts floor plans into the domain, and close shuts the project and clears both
 * properties. startToolkit must run first wherever JavaFX code is used, and close should follow
 * each instance, because system properties are global to the JVM.
 */
package com.sellenia.sitesurvey.report;

import static org.junit.Assume.assumeNoException;
import static org.junit.Assume.assumeTrue;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AllowAllMeasurementSelection;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.DefaultCommandHistory;
import com.sellenia.accesspoint.FloorService;
import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.accesspoint.JavaFXExecutor;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.accesspoint.NoOpAnalyticsService;
import com.sellenia.accesspoint.SwitchableMeasurementSelection;
import com.sellenia.accesspoint.ThreeDeeController;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.concurrency.DefaultProgressReportingWorker;
import com.sellenia.sitesurvey.heatmap.DefaultHeatmapSystem;
import com.sellenia.sitesurvey.heatmap.DefaultUserDefinedAreaSelectionProvider;
import com.sellenia.sitesurvey.heatmap.mode.ExtrapolationModeSelection;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.preferences.NullApplicationPreferences;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.DefaultProjectService;
import com.sellenia.sitesurvey.project.DefaultProjectServiceHelper;
import com.sellenia.sitesurvey.report.oneclick.ReportService;
import com.sellenia.sitesurvey.report.template.reporting.SurveyBookmarkReportingSystem;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportService;
import com.sellenia.sitesurvey.scanner.MockScannerService;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.handle.HandleSystemProxy;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.sitesurvey.ui.survey.LockedSurveys;
import com.sellenia.sitesurvey.ui.survey.inspection.SInspectorSiteSurveyController;
import com.sellenia.sitesurvey.ui.survey.sinspector.DefaultSInspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorControllerFromSurvey;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorStyle;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanWrapper;

import javax.imageio.ImageIO;

/**
 * The reporting services joined as SiteSurveyApplication joins them (its constructor, reduced to what the
 * reports take): the project service, the heatmap system, the template report service and the one-click
 * report service over one project domain. The visualization engine behind the heatmap system is the
 * stand-in, so heatmap images come out empty.
 */
public class ReportingApplication {

    /**
     * System property that points the program at its configuration directory; set in the
     * constructor and cleared in close.
     */
    private static final String CONF_DIR = "com.sellenia.conf.dir";

    public final DefaultSiteSurveyDomain domain = new DefaultSiteSurveyDomain();
    public final DefaultProjectService projectService;
    public final DefaultHeatmapSystem heatmapSystem;
    /**
     * Single-threaded, so background work the reports start runs one task at a time, in submission
     * order.
     */
    public final DefaultProgressReportingWorker worker = new DefaultProgressReportingWorker(
            Executors.newSingleThreadExecutor());
    public final TemplateReportService templateReportService;
    public final ReportService reportService;
    /**
     * Holds the active map selection that the map model, floor service, heatmap system and area
     * selection provider all share.
     */
    public final MapCoordinateModel mapCoordinateModel = new MapCoordinateModel();

    /** Starts JavaFX (the map model and the report images run on its thread); skips without a display. */
    public static void startToolkit() {
        // assumeTrue marks the test as skipped, not failed, when the DISPLAY environment variable
        // is absent, which includes platforms that never set it.
        assumeTrue(System.getenv("DISPLAY") != null);
        try {
            // Platform.startup may run only once per JVM, so later calls land in the first catch;
            // the empty runnable means nothing extra runs at startup.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        } catch (UnsupportedOperationException | Error noDisplay) {
            // A headless or failed toolkit start also becomes a skipped test, with the cause
            // attached.
            assumeNoException(noDisplay);
        }
    }

    public ReportingApplication(File dataFolder) throws Exception {
        // Set first, before any service below is created.
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, dataFolder.getPath());
        // the program's configuration (access point types, wall types) as it ships under src/main/resources
        System.setProperty(CONF_DIR, new File(getClass().getResource("/conf/wallTypes.xml").toURI()).getParent());
        // The project service is created over the domain, and newProject with an empty Optional
        // gives it an empty project to add maps to.
        projectService = DefaultProjectServiceHelper.createIndependent(domain);
        projectService.newProject(Optional.empty());

        // Runs UI work on the JavaFX thread, which is why startToolkit has to run first.
        Executor uiExecutor = new JavaFXExecutor();
        // Both settings objects go through the TransactionManager singleton.
        UserSettings userSettings = new UserSettings(TransactionManager.getInstance());
        CurrentDisplaySettings displaySettings = new CurrentDisplaySettings(TransactionManager.getInstance());
        WlanAdapterService wlanAdapterService = new WlanAdapterService(domain.getDeviceProfileRepository());
        // The map model follows the coordinate model's active map selection; bindTo on the next
        // line ties the coordinate model to the map model's transform, so both describe the same
        // view.
        MapModel mapModel = new MapModel(domain.getMapRepository(), mapCoordinateModel.getActiveMapSelection(),
                Optional.empty(), uiExecutor);
        mapCoordinateModel.bindTo(mapModel.getMapTransformModel());
        RequirementsService requirementsService = new RequirementsService(domain.getRequirementsRepository());
        // Draws on many repositories of the same domain, plus the requirements service made just
        // above.
        CapacityRelatedAreaService capacityRelatedAreaService = new CapacityRelatedAreaService(
                domain.getCapacityRelatedAreaRepository(), domain.getUsageProfileRepository(),
                domain.getApplicationProfileRepository(), domain.getDeviceProfileRepository(), domain.getMapRepository(),
                domain.getCoverageAreaRepository(), domain.getRequirementsRepository(),
                domain.getUserDefinedAreaItemRepository(), requirementsService);
        LengthUnitSetting lengthUnitSelection = new LengthUnitSetting(userSettings);
        // Shared by the 3D controller and the heatmap system below.
        FloorService buildingService = new FloorService(domain, mapCoordinateModel.getActiveMapSelection(),
                lengthUnitSelection);
        // Used only for its two access point selections, which feed the measurement selection
        // model of the one-click report service.
        AccessPointService accessPointService = new AccessPointService(domain.getAccessPointRepository(),
                domain.getAntennaTypeRepository(), new DefaultCommandHistory(), domain.getSurveyRepository(),
                new NullApplicationPreferences(), new GroupingLogicFactory(), new RegulatoryDomainSelection(userSettings),
                domain.getAccessPointMeasurementIdCache(), domain.getBleDeviceMeasurementIdCache(),
                new NoOpAnalyticsService());
        CapacityRequirementManager capacityRequirementService = new CapacityRequirementManager(
                domain.getCapacityRequirementRepository(), domain.getDeviceClassRepository(),
                domain.getApplicationProfileRepository(), domain.getMapRepository(), domain.getCoverageAreaRepository(),
                domain.getHoleInFloorRepository(), wlanAdapterService, domain.getDeviceProfileRepository(),
                domain.getUsageProfileRepository());
        // Starts with the allow-all selection, so every measurement counts; the heatmap system and
        // the report service share this one object.
        SwitchableMeasurementSelection measurementSelection = new SwitchableMeasurementSelection(
                new AllowAllMeasurementSelection());
        // Takes nearly every service built so far; extrapolation is fixed to hybrid for everything
        // these reports render.
        heatmapSystem = DefaultHeatmapSystem.createDefaultHeatmapSystem(domain, mapCoordinateModel, worker,
                measurementSelection, new InterfererSelectionManager(domain.getInterfererRepository()), projectService,
                requirementsService, new ThreeDeeController(false, buildingService), new AdjustableGranularityPolicy(),
                new ExtrapolationModeSelection(
                        com.sellenia.visualization.options.ExtrapolationModeEnumType.HYBRID),
                wlanAdapterService, new DefaultTaskService(), Executors.newSingleThreadExecutor(),
                capacityRequirementService, new NetworkCapacityConfigurator(domain.getNetworkCapacitySettingsRepository(),
                        domain.getAccessPointRepository()),
                buildingService, displaySettings, new ReadOnlyBooleanWrapper(false), lengthUnitSelection,
                new NoOpAnalyticsService(), new DefaultUserDefinedAreaSelectionProvider(new HandleSystemProxy(),
                        capacityRelatedAreaService, mapCoordinateModel.getActiveMapSelection()));
        // The capacity related area service is also set after construction, in addition to
        // reaching the area selection provider above.
        heatmapSystem.setCapacityRelatedAreaService(capacityRelatedAreaService);

        // the scanner service: the code's own MockScannerService (no adapters); the survey inspector is not active
        ViewOffsetManager viewOffsetManager = new ViewOffsetManager(wlanAdapterService.getWlanAdapterSelection(),
                new MockScannerService(), domain.getSurveyRepository(), new ReadOnlyBooleanWrapper(false),
                heatmapSystem.getVisualizationOptionsModel().getVisualizationOptionsView().getAdapterSelectionOption());
        DefaultSInspectorModel model = new DefaultSInspectorModel(viewOffsetManager);
        // Gets a second RequirementsService over the same repository and its own LockedSurveys.
        SInspectorControllerFromSurvey reportingSurveyInspectorController = new SInspectorControllerFromSurvey(model,
                new SInspectorStyle(), new GroupingLogicFactory(),
                new RequirementsService(domain.getRequirementsRepository()),
                new RegulatoryDomainSelection(userSettings), new LockedSurveys(),
                wlanAdapterService.getWlanAdapterSelection());
        // the inspector view the application also hands it draws survey bookmarks only; these projects have none
        SurveyBookmarkReportingSystem surveyBookmarkReportingSystem = new SurveyBookmarkReportingSystem(model,
                new SInspectorSiteSurveyController(null, null, null, null, null, reportingSurveyInspectorController,
                        projectService));
        // Reads the same domain, heatmap system and project service; ReportService below wraps it,
        // so it has to exist first.
        templateReportService = new TemplateReportService(domain, heatmapSystem, projectService, requirementsService,
                surveyBookmarkReportingSystem, lengthUnitSelection, uiExecutor, viewOffsetManager);
        // The measurement selection model joins the shared switchable selection with the access
        // point service's selections.
        reportService = new ReportService(templateReportService, heatmapSystem, domain, worker,
                new MeasurementSelectionModel(measurementSelection, accessPointService.getMyAccessPointsSelection(),
                        accessPointService.getSelectedAccessPointsSelection()),
                lengthUnitSelection, new NoOpAnalyticsService());
    }

    /** A floor plan of the project: a blank image at 10 pixels a metre. */
    public Map addMap(String name) throws Exception {
        // 200 by 100 pixels at 10 pixels a metre gives a 20 by 10 metre floor.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        DefaultMap map = new DefaultMap(name, new Scale(10.0),
                new DefaultImageManager().newImageFromStream(new ByteArrayInputStream(png.toByteArray())));
        // Added to the domain's map repository, which the map model and the reports read.
        domain.getMapRepository().add(map);
        return map;
    }

    public void close() {
        // The project is closed first; then both properties set in the constructor are removed, so
        // later tests start without them.
        projectService.close();
        System.clearProperty(CONF_DIR);
        System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
    }
}
