/*
 * Builds the project-level UI actions from injected services and hands them out through getters:
 * new, open, save, save-as, merge, reports, template tag copying, Cisco and WCS exports, cloud and
 * sidekick storage, and cloud log-out. The constructor wires them in a fixed order because later
 * objects take earlier ones as arguments: save UI, then save action, then unsaved-data check, then
 * ProjectUIService, then the cloud and sidekick importers and storage actions. One recently-used
 * projects list is shared by the save UI, ProjectUIService, the cloud exporter, both importers and
 * the recent-project actions. Open-file events arrive through receive and are opened behind the
 * unsaved-data check.
 */
package com.sellenia.sitesurvey.ui.project;

import com.domainlanguage.time.TimeSource;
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
import com.sellenia.sitesurvey.model.map.problems.CiscoMapProblemDetector;
import com.sellenia.sitesurvey.model.map.problems.WcsExportProblemDetector;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.preferences.SystemFlags;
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
import com.sellenia.sitesurvey.ui.problem.SavingProblemDetectorCheck;
import com.sellenia.sitesurvey.ui.project.export.FileExportCiscoCompatibleAction;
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
import com.sellenia.support.ActivationService;
import com.sellenia.support.CompositeProblemLister;
import com.sellenia.support.ProblemLister;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CapacityRequirementService;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import org.controlsfx.control.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives OpenEsxFileEvent through OpenFileEventSubscriber and sends it to
 * ProjectUIService.openFileWithUnsavedDataCheck, while the public openFile method calls
 * ProjectUIService.openFile directly.
 */
public class ProjectSystemUI implements OpenFileEventSubscriber {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectSystemUI.class);

    private final ProjectService projectService;
    private final WindowContext parent;
    /**
     * One shared check instance, passed to the new-file action, ProjectUIService, the sidekick and
     * cloud storage actions, the log-out action and each recent cloud or sidekick open action.
     */
    private final Check unsavedDataCheck;
    /**
     * Built only from the SurveyRecorder and used nowhere else in this class except its getter.
     */
    private final Check notStoppedSurveyCheck;
    private final DisableableActionHelper disableableActionHelper;
    private final ExecutorService heavyWorkExecutor;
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
    private final ProjectUIService projectUiService;
    private final Action exportCiscoCompatibleProjectAction;
    private final Action exportWcsStructureAction;
    private final Action exportWcsCalibrationAction;
    /**
     * The same list instance goes to every collaborator that deals with recent projects, and
     * createOpenRecentlyUsedProjectsActions reads from it.
     */
    private final RecentlyUsedElementsList<ProjectEntry> recentlyUsedProjects;
    /**
     * Separate recently-used lists keyed by name in RecentlyUsedFilesManager, one for report
     * output folders and one for merge sources.
     */
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedReportFolder;
    private final RecentlyUsedElementsList<FileEntry> recentlyUsedMergeFiles;
    private final TemplateReportService templateReportService;
    private final SidekickStorageAction sidekickStorageAction;
    private final CloudStorageAction cloudStorageAction;
    private final CloudLogOutAction logOutAction;
    private final ReportingHooks analyticsService;
    private final PluginManager pluginManager;
    private final CloudImporter cloudImporter;
    private final CloudExporter cloudExporter;
    private final SidekickImporter sidekickImporter;

    /**
     * Fields are assigned in dependency order. Helper methods called later read fields such as
     * parent, disableableActionHelper, analyticsService and the recently-used lists, so those must
     * be set before the helpers run.
     */
    public ProjectSystemUI(WindowContext parent, ProjectService projectService, AccessPointEditor accessPointEditor,
            RequirementsService requirementsService,
            CapacityRequirementService capacityRequirementService, SiteSurveyDomain domain,
            ExecutorService heavyWorkExecutor, ProblemLister problemLister, ActiveMapSelection activeMapSelection,
            ReportService reportService, TaskService taskService, RecentlyUsedFilesManager recentlyUsedFilesManager,
            RecentlyUsedProjectsManager recentlyUsedProjectsManager, CiscoWcsDataService ciscoWcsDataService,
            DataPointSource dataPointSource, TimeSource timeSource, SurveyRecorder surveyRecorder,
            DisableableActionHelper disableableActionHelper, ProgressListener progressListener,
            TemplateReportService templateReportService,
            MeasurementSelectionModel measurementSelectionModel, LengthUnitSetting lengthUnitSetting,
            PowerUnitSetting powerUnitSetting,
            VisualizationControl visualizationControl, CloudService cloudService, SystemFlags systemFlags,
            CommandHistory commandHistory, ImageManager imageManager, AntennaTypeSource antennaTypeSource,
            ActivationService activationService, ReportingHooks analyticsService,
            EssNotificationService essNotificationService, ToolContext toolContext,
            CurrentDisplaySettings currentDisplaySettings, PluginManager pluginManager) {
        this.parent = parent;
        this.projectService = projectService;
        this.domain = domain;
        this.heavyWorkExecutor = heavyWorkExecutor;
        this.disableableActionHelper = disableableActionHelper;
        this.templateReportService = templateReportService;
        this.pluginManager = pluginManager;
        this.activeMapSelection = activeMapSelection;
        // Only the SurveyRecorder is needed, so this check can be built before any of the save
        // machinery.
        this.notStoppedSurveyCheck = new UnstoppedSurveyCheck(surveyRecorder);
        this.analyticsService = analyticsService;
        this.recentlyUsedProjects = recentlyUsedProjectsManager.getList();
        // Kept as a local because only the WCS structure export action uses this list.
        RecentlyUsedElementsList<FileEntry> recentlyUsedWcsFolder =
                recentlyUsedFilesManager.getList("WCS export");
        this.recentlyUsedReportFolder = recentlyUsedFilesManager.getList("Report Folder");
        this.recentlyUsedMergeFiles = recentlyUsedFilesManager.getList("Merge");

        // Created before ProjectUIService because it is one of its constructor arguments. The
        // lambda reads domain, activeMapSelection and projectService only when it runs, and all of
        // them are assigned above.
        Runnable postOpenOperation = createPostOpenOperation();
        // Wraps the caller's problem lister with the save warning text. EsxSaveUI receives it so
        // that saving can go through a problem check.
        SavingProblemDetectorCheck saveCheck = new SavingProblemDetectorCheck(parent, problemLister, activeMapSelection,
                Messages.getString("ProjectSystemUI.SaveWarning"));
        // One save UI is shared by save, save-as, the cloud and sidekick importers and both
        // storage actions, so they all save through the same path and the same recent-projects
        // list.
        EsxSaveUI saveUi = new EsxSaveUI(parent, projectService, saveCheck, taskService, recentlyUsedProjects);
        this.saveAction = new FileSaveAction(parent, projectService, saveUi, disableableActionHelper);
        // Needs the save action as an argument, so saveAction has to be constructed first.
        this.unsavedDataCheck = new UnsavedDataCheck(parent, projectService, domain, saveAction);
        // Depends on unsavedDataCheck and postOpenOperation, which must exist already. The cloud
        // storage action is injected later through a setter.
        this.projectUiService = new ProjectUIService(parent, projectService, heavyWorkExecutor,
                this.unsavedDataCheck, postOpenOperation, taskService, recentlyUsedProjects);
        // A single handler is shared by the cloud importer, the sidekick importer and both storage
        // actions.
        RemoteSaveInformationHandler remoteSaveInformationHandler = new RemoteSaveInformationHandler(systemFlags, projectService);
        // The exporter is built before the importer because CloudImporter takes it as an argument.
        // The notification service is wrapped in Optional.of, so a null service would fail here.
        this.cloudExporter = new CloudExporter(cloudService, projectService, imageManager, antennaTypeSource,
                commandHistory, Optional.of(essNotificationService), visualizationControl, currentDisplaySettings, recentlyUsedProjects);
        this.cloudImporter = new CloudImporter(cloudService, cloudExporter, projectUiService, heavyWorkExecutor, domain, saveUi,
                remoteSaveInformationHandler, Optional.of(essNotificationService), visualizationControl, recentlyUsedProjects);
        this.sidekickImporter =
                new SidekickImporter(projectUiService, heavyWorkExecutor, domain, saveUi, remoteSaveInformationHandler,
                        visualizationControl, recentlyUsedProjects);
        this.fileNewAction = new FileNewAction(projectUiService, unsavedDataCheck, disableableActionHelper,
                visualizationControl);
        // The helper reads the projectUiService field, so this call has to come after
        // ProjectUIService is constructed.
        this.fileOpenAction = createFileOpenAction();
        // The save-as action must exist before the Cisco-compatible export action, which is built
        // with it.
        this.saveAsAction = new FileSaveAsAction(disableableActionHelper, saveUi);
        // The merge action records its sources in the "Merge" recently-used list.
        this.mergeAction = createFileMergeAction(parent, projectService, accessPointEditor, taskService, visualizationControl);

        this.reportAction = createReportAction(reportService);
        // All three template actions get the heatmap system from the report service rather than as
        // a separate argument.
        this.templateReportAction = createTemplateReportAction(reportService.getHeatmapSystem(), requirementsService, capacityRequirementService,
                recentlyUsedFilesManager, progressListener);
        this.templateCopyTagAction = createTemplateCopyTagction(reportService.getHeatmapSystem(), measurementSelectionModel,
                lengthUnitSetting, powerUnitSetting);
        this.templateCopyFullTagAction = createTemplateCopyFullTagAction(reportService.getHeatmapSystem(), measurementSelectionModel,
                lengthUnitSetting, powerUnitSetting);

        // Built on top of saveAsAction instead of using its own writer.
        this.exportCiscoCompatibleProjectAction = new FileExportCiscoCompatibleAction(disableableActionHelper, saveAsAction);
        // This check wraps a composite of the WCS export and Cisco map detectors and uses the WCS
        // export message in place of the save warning.
        SavingProblemDetectorCheck exportCheck = new SavingProblemDetectorCheck(parent,
                createWcsProblemDetector(), activeMapSelection, Messages.getString(
                        "ProjectSystemUI.WcsExport"));
        this.exportWcsStructureAction = new FileExportWcsStructureAction(parent, projectService,
                exportCheck, recentlyUsedWcsFolder, disableableActionHelper);
        // The survey repository comes from the domain, and calibration data comes from
        // dataPointSource and ciscoWcsDataService.
        this.exportWcsCalibrationAction = new FileExportWcsCalibrationAction(parent, ciscoWcsDataService,
                taskService, dataPointSource, timeSource, domain.getSurveyRepository(), disableableActionHelper);
        this.sidekickStorageAction = new SidekickStorageAction(parent, saveUi, unsavedDataCheck,
                projectService, taskService, heavyWorkExecutor, domain, surveyRecorder,
                toolContext, remoteSaveInformationHandler, visualizationControl, sidekickImporter);
        this.cloudStorageAction = new CloudStorageAction(parent, saveUi, unsavedDataCheck, projectService, domain, cloudService,
                heavyWorkExecutor, disableableActionHelper, systemFlags, remoteSaveInformationHandler, cloudImporter, cloudExporter,
                activationService, analyticsService);
        // The cloud storage action is built from saveUi and from cloudImporter, which in turn
        // holds projectUiService. Neither of those can take it in its constructor, so it is set on
        // both afterwards. The setters close that cycle.
        saveUi.setCloudStorageAction(cloudStorageAction);
        projectUiService.setCloudStorageAction(this.cloudStorageAction);
        // Built last. It shares the unsaved-data check.
        this.logOutAction = new CloudLogOutAction(parent, cloudService, taskService, activationService,
                this.unsavedDataCheck);
    }

    /**
     * Merges two detectors into one lister for the WCS structure export. Both read the domain's
     * map repository, and the WCS detector also reads the building repository.
     */
    private ProblemLister createWcsProblemDetector() {
        List<ProblemLister> listers = new ArrayList<>();
        listers.add(new WcsExportProblemDetector(domain.getMapRepository(), domain.getBuildingRepository()));
        listers.add(new CiscoMapProblemDetector(domain.getMapRepository()));
        return new CompositeProblemLister(listers);
    }

    /**
     * Reads the recentlyUsedReportFolder field, which the constructor assigns before calling this.
     */
    private Action createReportAction(ReportService reportService) {
        return new ReportAction(parent, reportService, projectService, disableableActionHelper, recentlyUsedReportFolder);
    }

    /**
     * Builds the template report action from the templateReportService field, the shared action
     * helper and the progress listener. It also gets the whole RecentlyUsedFilesManager, not just
     * one list.
     */
    private Action createTemplateReportAction(HeatmapSystem heatmapSystem, RequirementsService requirementsService,
            CapacityRequirementService capacityRequirementService,
            RecentlyUsedFilesManager recentlyUsedFilesManager, ProgressListener progressListener) {
        return new TemplateReportAction(parent, templateReportService, projectService,
                disableableActionHelper, recentlyUsedFilesManager, progressListener);
    }

    /**
     * Reads the analyticsService field, which the constructor assigns before calling this helper.
     */
    private Action createTemplateCopyTagction(HeatmapSystem heatmapSystem, MeasurementSelectionModel measurementSelectionModel,
            LengthUnitSetting lengthUnitSetting, PowerUnitSetting powerUnitSetting) {
        return new TemplateCopyTagAction(parent, disableableActionHelper, heatmapSystem, measurementSelectionModel,
                lengthUnitSetting, powerUnitSetting, analyticsService);
    }

    /**
     * Same inputs as the single-tag action plus pluginManager.
     */
    private Action createTemplateCopyFullTagAction(HeatmapSystem heatmapSystem, MeasurementSelectionModel measurementSelectionModel,
            LengthUnitSetting lengthUnitSetting, PowerUnitSetting powerUnitSetting) {
        return new TemplateCopyFullTagAction(parent, disableableActionHelper, heatmapSystem, measurementSelectionModel,
                lengthUnitSetting, powerUnitSetting, analyticsService, pluginManager);
    }

    /**
     * Depends on projectUiService being assigned already. Calling it earlier in the constructor
     * would pass null.
     */
    private FileOpenAction createFileOpenAction() {
        return new FileOpenAction(projectUiService, disableableActionHelper);
    }

    /**
     * The parameters shadow the fields of the same name. The merge list is taken from the field.
     */
    private FileMergeAction createFileMergeAction(WindowContext parent, ProjectService projectService,
            AccessPointEditor accessPointEditor, TaskService taskService, VisualizationControl visualizationControl) {
        return new FileMergeAction(parent, projectService, accessPointEditor, disableableActionHelper,
                taskService, visualizationControl, recentlyUsedMergeFiles);
    }

    /**
     * Returns the shared instance, so callers run the same check the actions use.
     */
    public Check getUnsavedDataCheck() {
        return unsavedDataCheck;
    }

    /**
     * Returns the check built from the SurveyRecorder.
     */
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
     * Builds a fresh action for each entry of the current recent-projects list on every call.
     * Entries whose type is not FILE, CLOUD or SIDEKICK produce no action but still use up an
     * index. So with entries [FILE, other, CLOUD] and appendAccelerator true, the file action gets
     * 1 and the cloud action gets 3. With appendAccelerator false, every action gets null.
     */
    public List<Action> createOpenRecentlyUsedProjectsActions(boolean appendAccelerator) {
        List<Action> results = new ArrayList<>();
        int index = 1;
        for (ProjectEntry entry : recentlyUsedProjects.listRecentlyUsedElements()) {
            if (entry.getType() == ProjectEntryType.FILE) {
                // The cast depends on FILE entries being LocalProjectEntry instances. A mismatch
                // would throw ClassCastException.
                LocalProjectEntry localEntry = (LocalProjectEntry) entry;
                File file = localEntry.getFile();
                results.add(new SpecifiedFileOpenAction(file, appendAccelerator ? index : null, projectUiService,
                        disableableActionHelper, parent));
            }
            else if (entry.getType() == ProjectEntryType.CLOUD) {
                // Cloud entries are opened by id and name through the importer and exporter, with
                // the unsaved-data check applied.
                RemoteProjectEntry cloudEntry = (RemoteProjectEntry) entry;
                results.add(new SpecifiedCloudOpenAction(cloudEntry.getProjectId(), cloudEntry.getProjectName(),
                        appendAccelerator ? index : null, cloudImporter, cloudExporter, disableableActionHelper, parent,
                        heavyWorkExecutor, domain, unsavedDataCheck));
            }
            else if (entry.getType() == ProjectEntryType.SIDEKICK) {
                // Sidekick entries use the same RemoteProjectEntry class as cloud entries, but
                // they open through the sidekick importer and get no exporter.
                RemoteProjectEntry cloudEntry = (RemoteProjectEntry) entry;
                results.add(new SpecifiedSidekickOpenAction(cloudEntry.getProjectId(), cloudEntry.getProjectName(),
                        appendAccelerator ? index : null, sidekickImporter, disableableActionHelper, parent,
                        heavyWorkExecutor, domain, unsavedDataCheck));
            }
            // Incremented outside the type branches, so accelerator numbers follow list position
            // rather than the count of actions created.
            index++;
        }
        return results;
    }

    /**
     * Runs after a project opens. If the map repository has any map, the first one its iterator
     * yields is selected. With no maps, the selection is left as it was. Requirement templates are
     * synced in either case.
     */
    private Runnable createPostOpenOperation() {
        return () -> {
            Iterator<Map> maps = domain.getMapRepository().findAll();
            if (maps.hasNext()) {
                Map firstMap = maps.next();
                activeMapSelection.select(firstMap);
            }
            projectService.syncLocalRequirementTemplatesToProject();
        };
    }

    public Action getReportAction() {
        return reportAction;
    }

    public Action getTemplateReportAction() {
        return templateReportAction;
    }

    public Action getTemplateCopyTagAction() {
        return templateCopyTagAction;
    }

    public Action getTemplateCopyFullTagAction() {
        return templateCopyFullTagAction;
    }

    /**
     * Returns the export action that wraps saveAsAction.
     */
    public Action getExportCiscoCompatibleProjectAction() {
        return exportCiscoCompatibleProjectAction;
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
     * Converts the path string to a File and calls openFile without going through this class's
     * unsaved-data check method, unlike receive.
     */
    public void openFile(String fileString) {
        projectUiService.openFile(new File(fileString));
    }

    /**
     * Triggers the new-file action with a null event, because no UI event exists here.
     */
    public void createNewProject() {
        fileNewAction.handle(null);
    }

    /**
     * Registers the listener on the shared recent-projects list, the same instance the save UI,
     * ProjectUIService and the importers hold.
     */
    public void addRecentlyUsedEsxFilesListener(UpdateListener recentlyUsedEsxFilesListener) {
        recentlyUsedProjects.addUpdateListener(recentlyUsedEsxFilesListener);
    }

    /**
     * Converts the event's Path to a File and opens it through the variant that runs the
     * unsaved-data check first.
     */
    @Override
    public void receive(OpenEsxFileEvent event) {
        projectUiService.openFileWithUnsavedDataCheck(event.getFilePath().toFile());
    }

    /**
     * Exposes the same ProjectUIService instance the actions use, including its cloud storage
     * action set in the constructor.
     */
    public ProjectUIService getProjectUIService() {
        return projectUiService;
    }

}
