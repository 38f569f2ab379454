/*
 * Builds and holds the project-level actions of the site survey window: new, open, save, save as,
 * merge, reports, template tag copying, WCS exports, cloud and sidekick storage, and logout. The
 * constructor wires them in a fixed order, because later objects take earlier ones. The save UI
 * feeds the save action, the save action feeds both unsaved-data checks, and the main check feeds
 * the project UI service that open, new and import paths use. Callers fetch the finished actions
 * and checks through getters, rebuild the recent-project menu actions on demand, and route
 * external open requests through the project UI service.
 */
package com.sellenia.sitesurvey.ui.project;

import com.domainlanguage.time.TimeSource;
import com.sellenia.accesspoint.ActivationManager;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.CompositeProblemSource;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.ProblemSource;
import com.sellenia.accesspoint.RenewSupportContractAction;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.IRemoteProjectStorage;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.LocalProjectEntry;
import com.sellenia.commons.recent.ProjectEntry;
import com.sellenia.commons.recent.ProjectEntryType;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.commons.recent.RecentlyUsedProjectsManager;
import com.sellenia.commons.recent.RemoteProjectEntry;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.map.problems.CiscoMapProblemDetector;
import com.sellenia.sitesurvey.model.map.problems.WcsExportProblemDetector;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.Check;
import com.sellenia.sitesurvey.project.CloudExporter;
import com.sellenia.sitesurvey.project.CloudImporter;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.project.RemoteSaveInformationHandler;
import com.sellenia.sitesurvey.project.SidekickImporter;
import com.sellenia.sitesurvey.project.export.wcs.calibration.DataPointSource;
import com.sellenia.sitesurvey.project.wcs.CiscoWcsDataService;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;
import com.sellenia.sitesurvey.report.oneclick.ReportService;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportService;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.event.OpenEsxFileEvent;
import com.sellenia.sitesurvey.ui.event.OpenFileEventSubscriber;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.problem.ProblemDetectorUI;
import com.sellenia.sitesurvey.ui.project.export.wcs.FileExportWcsCalibrationAction;
import com.sellenia.sitesurvey.ui.project.export.wcs.FileExportWcsStructureAction;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableActionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.controlsfx.control.action.Action;

/**
 * As an open-file event subscriber, receive opens through openFileWithUnsavedDataCheck, while the
 * public openFile calls ProjectUIService.openFile directly.
 */
public class ProjectSystemUI implements OpenFileEventSubscriber {

    private static final Logger LOGGER = Logger.getLogger(ProjectSystemUI.class);

    private final ProjectService projectService;
    private final WindowContext parent;

    /**
     * Both checks are built from the same parent, project service, domain and save action.
     * unsavedDataCheck is the one handed to the project UI service, the new-file action, both
     * remote storage actions, logout and every cloud or sidekick recent-project action.
     */
    private final Check unsavedDataCheck;
    private final Check unSaveDataForExportCheck;

    /**
     * Built from the surveyRecorder argument in the constructor and exposed through
     * getUnstoppedSurveyCheck.
     */
    private final Check notStoppedSurveyCheck;
    private final SurveyRecorder surveyRecorder;
    private final DisableableActionHelper disableableActionHelper;

    /**
     * The injected executor is shared by the save UI, the project UI service, the cloud and
     * sidekick importers, the merge action, the storage actions, logout and the remote
     * recent-project actions.
     */
    private final ExecutorService heavyWorkExecutor;
    private final ProblemDetectorUI problemDetectorUI;
    private final EsxSaveUI saveUI;
    /**
     * A single-thread pool, so I/O work submitted by the project UI service, save-as and merge
     * runs one task at a time in submission order.
     */
    private final Executor ioOperationExecutor;
    private final FileSaveAction saveAction;
    private final FileSaveAsAction saveAsAction;
    private final FileMergeAction mergeAction;
    private final FileNewAction fileNewAction;
    private final FileOpenAction fileOpenAction;
    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;
    private final Action reportAction;
    private final Action templateReportAction;
    private final Action templateCopyTagAction;
    private final Action templateCopyFullTagAction;
    /**
     * Handed to ProjectUIService, which decides when to run it after an open.
     */
    private final Runnable postOpenOperation;

    private final ProjectUIService projectUiService;
    private final Action exportWcsStructureAction;
    private final Action exportWcsCalibrationAction;
    /**
     * Each list is fetched once at construction and kept. Later changes go through these same list
     * objects.
     */
    private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects;
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedWcsExportFiles;
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedReportFolder;
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedMergeFiles;
    private final TemplateReportService templateReportService;
    private final SidekickStorageAction sidekickStorageAction;
    private final CloudStorageAction cloudStorageAction;
    private final CloudLogOutAction logOutAction;
    private final ToolContext toolContext;
    private final AnalyticsHandler analyticsService;
    private final PluginManager pluginManager;
    private final CloudImporter cloudImporter;
    private final CloudExporter cloudExporter;
    private final SidekickImporter sidekickImporter;

    public ProjectSystemUI(WindowContext parent, ProjectService projectService,
                           RequirementsService requirementsService, CapacityRequirementManager capacityRequirementManager,
                           SiteSurveyDomain domain, ExecutorService heavyWorkExecutor, ProblemSource problemSource,
                           ActiveMapSelection activeMapSelection,
                           ReportService reportService,
                           TaskService taskService,
                           RecentlyUsedFilesManager recentlyUsedFilesManager,
                           RecentlyUsedProjectsManager recentlyUsedProjectsManager,
                           CiscoWcsDataService ciscoWcsDataService,
                           DataPointSource dataPointSource,
                           TimeSource timeSource,
                           SurveyRecorder surveyRecorder,
                           DisableableActionHelper disableableActionHelper,
                           ProgressListener progressListener,
                           TemplateReportService templateReportService,
                           MeasurementSelectionModel measurementSelectionModel,
                           LengthUnitSetting lengthUnitSetting,
                           VisualizationControl visualizationControl,
                           CloudService cloudService,
                           SystemSettings systemSettings,
                           SystemFlags systemFlags,
                           CommandHistory commandHistory,
                           ImageManager imageManager,
                           AntennaTypeSource antennaTypeSource,
                           RenewSupportContractAction renewSupportContractAction,
                           ActivationManager activationManager,
                           AnalyticsHandler analyticsService,
                           EssNotificationService essNotificationService,
                           ToolContext toolContext,
                           CurrentDisplaySettings currentDisplaySettings,
                           GroupingLogicFactory groupingLogicFactory,
                           PluginManager pluginManager,
                           List<ClientGateway> clientGateways) {
        this.parent = parent;
        this.projectService = projectService;
        this.domain = domain;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.disableableActionHelper = disableableActionHelper;
        this.templateReportService = templateReportService;
        this.pluginManager = pluginManager;
        // Must be assigned before ProjectUIService is built and before createFileMergeAction reads
        // this.ioOperationExecutor. Otherwise both would receive null.
        this.ioOperationExecutor = Executors.newFixedThreadPool(1);
        this.activeMapSelection = activeMapSelection;
        // Uses the constructor argument, since the surveyRecorder field is assigned only on the
        // next line.
        this.notStoppedSurveyCheck = new UnstoppedSurveyCheck(surveyRecorder);

        this.surveyRecorder = surveyRecorder;
        this.toolContext = toolContext;
        this.analyticsService = analyticsService;
        // The string keys select three separate file lists from one manager. These fields must be
        // set before the save UI, merge, report and WCS actions below read them.
        this.recentlyUsedProjects = recentlyUsedProjectsManager.getList();
        this.recentlyUsedWcsExportFiles = recentlyUsedFilesManager.getList("WCS export");
        this.recentlyUsedReportFolder = recentlyUsedFilesManager.getList("Report Folder");
        this.recentlyUsedMergeFiles = recentlyUsedFilesManager.getList("Merge");
        // The returned lambda reads domain and activeMapSelection only when it runs, and both are
        // already assigned. It has to exist before ProjectUIService is built, which takes it as an
        // argument.
        this.postOpenOperation = createPostOpenOperation();

        // This detector UI wraps the injected problem source with the save-warning text and is
        // used only by the save UI. WCS export builds its own detector UI further down.
        problemDetectorUI = new ProblemDetectorUI(parent, problemSource, activeMapSelection, Messages.getString("ProjectSystemUI.SaveWarning"));
        // The save UI must come before the save action, which in turn must come before both
        // unsaved-data checks, because each takes the previous object.
        saveUI = new EsxSaveUI(parent, projectService, heavyWorkExecutor, problemDetectorUI, taskService, recentlyUsedProjects);
        saveAction = new FileSaveAction(parent, projectService, saveUI, disableableActionHelper);
        unsavedDataCheck = new UnsavedDataCheck(parent, projectService, domain, saveAction);
        unSaveDataForExportCheck = new UnsavedDataCheckForExport(parent, projectService, domain, saveAction);
        // Takes both executors, the main unsaved-data check and the post-open step. It therefore
        // depends on all of the assignments above it.
        projectUiService = new ProjectUIService(parent, projectService, heavyWorkExecutor, ioOperationExecutor,
                unsavedDataCheck, postOpenOperation, taskService, recentlyUsedProjects);

        // One handler instance is shared by the cloud importer, the sidekick importer, the
        // sidekick storage action and the cloud storage action.
        final RemoteSaveInformationHandler remoteSaveInformationHandler = new RemoteSaveInformationHandler(systemFlags, projectService);
        // The exporter is built first because the cloud importer takes it as an argument.
        cloudExporter = new CloudExporter(cloudService, projectService, imageManager, antennaTypeSource, commandHistory, taskService, Optional.of(essNotificationService), visualizationControl, currentDisplaySettings, groupingLogicFactory, recentlyUsedProjects);
        cloudImporter = new CloudImporter(cloudService, cloudExporter, projectUiService, heavyWorkExecutor, domain, saveUI, remoteSaveInformationHandler,
                                          Optional.of(essNotificationService), visualizationControl, recentlyUsedProjects);

        // Picks the first gateway that reports remote project storage. If none does, including
        // when the list is empty, construction fails with a RuntimeException, so no instance
        // exists without that storage.
        final Optional<ClientGateway> optionalGateway = clientGateways.stream().filter(clientGateway -> clientGateway.getRemoteProjectStorage().isPresent()).findFirst();
        if (!optionalGateway.isPresent()) {
            throw new RuntimeException("Sidekick storage support not found");
        }
        // This relies on the filter above having found storage present for this gateway. The inner
        // get reads that value.
        final IRemoteProjectStorage remoteProjectStorage = optionalGateway.get().getRemoteProjectStorage().get();
        sidekickImporter = new SidekickImporter(remoteProjectStorage, cloudService.getCloudLogger(), projectUiService, heavyWorkExecutor, domain, saveUI, remoteSaveInformationHandler, visualizationControl, recentlyUsedProjects);

        // New-project requests pass through the main unsaved-data check before ProjectUIService is
        // asked to create anything.
        fileNewAction = new FileNewAction(projectUiService, unsavedDataCheck, disableableActionHelper, visualizationControl);
        fileOpenAction = createFileOpenAction();
        // Save-as shares the single-thread I/O executor, so its writes queue behind any other open
        // or merge I/O.
        saveAsAction = new FileSaveAsAction(parent, disableableActionHelper, saveUI, ioOperationExecutor);
        // Called after ioOperationExecutor, heavyWorkExecutor and recentlyUsedMergeFiles are
        // assigned, because the helper reads those fields directly.
        mergeAction = createFileMergeAction(parent, projectService, taskService, visualizationControl, toolContext);
        reportAction = createReportAction(reportService);
        templateReportAction = createTemplateReportAction(reportService.getHeatmapSystem(), requirementsService, capacityRequirementManager, recentlyUsedFilesManager, progressListener);
        templateCopyTagAction = createTemplateCopyTagction(reportService.getHeatmapSystem(), measurementSelectionModel, lengthUnitSetting);
        templateCopyFullTagAction = createTemplateCopyFullTagAction(reportService.getHeatmapSystem(), measurementSelectionModel, lengthUnitSetting);
        // WCS structure export checks the maps with its own composite of WCS and Cisco map
        // detectors, not with the general problem source used for saving.
        exportWcsStructureAction = new FileExportWcsStructureAction(
                parent, projectService,
                new ProblemDetectorUI(parent, createWcsProblemDetector(), activeMapSelection,
                        Messages.getString("ProjectSystemUI.WcsExport")),
                recentlyUsedWcsExportFiles,
                disableableActionHelper);
        // Calibration export reads measurements from the domain's survey repository through the
        // data point source and time source.
        exportWcsCalibrationAction = new FileExportWcsCalibrationAction(
                parent, ciscoWcsDataService, taskService, dataPointSource, timeSource,
                domain.getSurveyRepository(), disableableActionHelper);
        // The sidekick action gets the same sidekickImporter that the sidekick recent-project
        // actions use. Opening from the dialog and opening from the recent menu therefore share
        // one importer.
        sidekickStorageAction = new SidekickStorageAction(parent, saveUI, unsavedDataCheck, projectService, taskService, heavyWorkExecutor,
                domain, cloudService.getCloudLogger(), surveyRecorder, toolContext, remoteSaveInformationHandler, visualizationControl, sidekickImporter);
        // Cloud storage gets both the importer and the exporter plus the activation manager,
        // alongside the shared save UI and unsaved-data check.
        cloudStorageAction = new CloudStorageAction(parent, saveUI, unsavedDataCheck, projectService, domain, cloudService, heavyWorkExecutor, disableableActionHelper, systemFlags, remoteSaveInformationHandler, cloudImporter, cloudExporter, activationManager);
        logOutAction = new CloudLogOutAction(parent, cloudService, taskService, activationManager, heavyWorkExecutor, unsavedDataCheck);
    }

    /**
     * Combines a WCS-export detector over maps and buildings with a Cisco map detector into one
     * composite source. It reads the domain field, so it only works after domain is assigned.
     */
    private ProblemSource createWcsProblemDetector() {
        List<ProblemSource> problemSources = new ArrayList<>();
        problemSources.add(new WcsExportProblemDetector(domain.getMapRepository(), domain.getBuildingRepository()));
        problemSources.add(new CiscoMapProblemDetector(domain.getMapRepository()));
        return new CompositeProblemSource(problemSources);
    }

    /**
     * Reports keep their own recent-folder list, separate from the project and merge lists.
     */
    private Action createReportAction(ReportService reportService) {
        return new ReportAction(parent, reportService, projectService, disableableActionHelper, recentlyUsedReportFolder);
    }

    private Action createTemplateReportAction(HeatmapSystem heatmapSystem, RequirementsService requirementsService, CapacityRequirementManager capacityRequirementManager, RecentlyUsedFilesManager recentlyUsedFilesManager, ProgressListener progressListener) {
        return new TemplateReportAction(parent, templateReportService, projectService, disableableActionHelper, recentlyUsedFilesManager, progressListener);
    }

    /**
     * Both tag-copy actions read the heatmap system from the report service and the current
     * measurement selection. Only the full-tag variant also takes the plugin manager.
     */
    private Action createTemplateCopyTagction(HeatmapSystem heatmapSystem, MeasurementSelectionModel measurementSelectionModel, LengthUnitSetting lengthUnitSetting) {
        return new TemplateCopyTagAction(parent, disableableActionHelper, heatmapSystem, measurementSelectionModel, lengthUnitSetting, analyticsService);
    }

    private Action createTemplateCopyFullTagAction(HeatmapSystem heatmapSystem, MeasurementSelectionModel measurementSelectionModel, LengthUnitSetting lengthUnitSetting) {
        return new TemplateCopyFullTagAction(parent, disableableActionHelper, heatmapSystem, measurementSelectionModel, lengthUnitSetting, analyticsService, pluginManager);
    }

    private FileOpenAction createFileOpenAction() {
        return new FileOpenAction(projectUiService, disableableActionHelper);
    }

    /**
     * The executors and the merge recent list come from fields rather than parameters, so this
     * must be called only after those fields are set.
     */
    private FileMergeAction createFileMergeAction(WindowContext parentWindow,
                                                  ProjectService projectService,
                                                  TaskService taskService,
                                                  VisualizationControl visualizationControl,
                                                  ToolContext toolContext) {
        return new FileMergeAction(parentWindow, projectService,
                disableableActionHelper,
                this.ioOperationExecutor, this.heavyWorkExecutor,
                taskService,
                visualizationControl,
                recentlyUsedMergeFiles);
    }

    public Check getUnsavedDataCheck() {
        return unsavedDataCheck;
    }

    public Check getUnstoppedSurveyCheck() {
        return notStoppedSurveyCheck;
    }

    public Action getSaveAction() {
        return saveAction;
    }

    public Action getSaveAsAction() {
        return saveAsAction;
    }

    public Action getMergeAction() {
        return mergeAction;
    }

    public Action getFileNewAction() {
        return fileNewAction;
    }

    public Action getOpenAction() {
        return fileOpenAction;
    }

    /**
     * Builds a fresh list of actions on each call, one for each recent entry of type FILE, CLOUD
     * or SIDEKICK. The index is the entry's 1-based position in the recent list. For example,
     * entries FILE, CLOUD and FILE yield actions numbered 1, 2 and 3.
     */
    public List<Action> createOpenRecentlyUsedProjectsActions() {
        List<Action> result = new ArrayList<>();
        int index = 1;
        for (ProjectEntry projectEntry : recentlyUsedProjects.listRecentlyUsedElements()) {
            // The type check decides the cast below. An entry whose type matches none of the three
            // branches adds no action but still advances the index.
            if (projectEntry.getType() == ProjectEntryType.FILE) {
                // A FILE entry is cast to LocalProjectEntry. An entry reporting FILE with another
                // class would throw ClassCastException here.
                final File file = ((LocalProjectEntry) projectEntry).getFile();
                result.add(new SpecifiedFileOpenAction(file, index, projectUiService, disableableActionHelper));
            }
            else if (projectEntry.getType() == ProjectEntryType.CLOUD) {
                // CLOUD and SIDEKICK entries are both read as RemoteProjectEntry for their project
                // id and name. Only cloud actions also receive the exporter.
                final RemoteProjectEntry remoteProjectEntry = (RemoteProjectEntry) projectEntry;
                result.add(new SpecifiedCloudOpenAction(remoteProjectEntry.getProjectId(),
                        remoteProjectEntry.getProjectName(),
                        index,
                        cloudImporter,
                        cloudExporter,
                        disableableActionHelper,
                        parent,
                        heavyWorkExecutor,
                        domain,
                        unsavedDataCheck));
            }
            else if (projectEntry.getType() == ProjectEntryType.SIDEKICK) {
                final RemoteProjectEntry remoteProjectEntry = (RemoteProjectEntry) projectEntry;
                result.add(new SpecifiedSidekickOpenAction(remoteProjectEntry.getProjectId(),
                        remoteProjectEntry.getProjectName(),
                        index,
                        sidekickImporter,
                        disableableActionHelper,
                        parent,
                        heavyWorkExecutor,
                        domain,
                        unsavedDataCheck));
            }
            // The increment sits outside the branches, so numbering always follows list position,
            // even across skipped entries.
            index ++;
        }
        return result;
    }

    /**
     * After an open, selects the first map the repository's findAll returns. If there are no maps,
     * the current selection is left unchanged.
     */
    private Runnable createPostOpenOperation() {
        return () -> {
            Iterator<Map> mapIterator = domain.getMapRepository().findAll();
            if (mapIterator.hasNext()) {
                activeMapSelection.select(mapIterator.next());
            }
        };
    }

    public Action getReportAction() {
        return reportAction;
    }

    public Action getTemplateReportAction() {
        return this.templateReportAction;
    }

    public Action getTemplateCopyTagAction() {
        return this.templateCopyTagAction;
    }

    public Action getTemplateCopyFullTagAction() {
        return this.templateCopyFullTagAction;
    }

    public Action getExportWcsStructureAction() {
        return exportWcsStructureAction;
    }

    public Action getExportWcsCalibrationAction() {
        return exportWcsCalibrationAction;
    }

    public SidekickStorageAction getSidekickStorageAction() {
        return sidekickStorageAction;
    }

    public CloudStorageAction getCloudStorageAction() {
        return cloudStorageAction;
    }

    public CloudLogOutAction getCloudLogOutAction() {
        return logOutAction;
    }

    /**
     * The path is wrapped in a java.io.File, so a relative path resolves against the process
     * working directory.
     */
    public void openFile(final String filePath) {
        projectUiService.openFile(new File(filePath));
    }

    /**
     * Runs the new-file action's handler with a null event, so the same unsaved-data check applies
     * as for a menu click.
     */
    public void createNewProject() {
        fileNewAction.handle(null);
    }

    /**
     * The listener is registered on the same list that createOpenRecentlyUsedProjectsActions
     * reads. Callers can use it to learn when those actions should be rebuilt.
     */
    public void addRecentlyUsedEsxFilesListener(UpdateListener listener) {
        recentlyUsedProjects.addUpdateListener(listener);
    }

    /**
     * Converts the event's Path to a File and opens it only after the unsaved-data check.
     */
    @Override
    public void receive(OpenEsxFileEvent event) {
        projectUiService.openFileWithUnsavedDataCheck(event.getFilePath().toFile());
    }

    /**
     * Returns the shared instance that all open, new and import paths in this class are wired to.
     */
    public ProjectUIService getProjectUIService() {
        return projectUiService;
    }
}
