/*
 * Manages one open project at a time, backed by a temporary working folder on disk. Opening
 * unpacks an .esx archive into that folder and parses it into the shared domain. Saving writes the
 * domain back to the folder, zips it, checks the archive against the folder and moves it into
 * place, keeping rotating backups. All open paths go through doOpenProjectFromFolder: it gets
 * EsxData from getEsxData and runs an OpenProjectTask for file-based or cloud data. The current
 * file, working folder, binary store and template flag are shared across these paths, and much of
 * the domain work is handed to the JavaFX thread and waited on. Listeners hear about project
 * switches, finished opens and storage-handle changes through three separate UpdateSupport
 * channels.
 */
package com.sellenia.sitesurvey.project;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.ess.model.Base;
import com.sellenia.ess.model.ProjectConfigurationContainer;
import com.sellenia.ess.model.ProjectContainer;
import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.cloud.event.EventType;
import com.sellenia.sitesurvey.cloud.event.ProjectSession;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.project.export.wcs.CiscoWcsStructureExportService;
import com.sellenia.sitesurvey.project.json.DataResource;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.sitesurvey.project.merge.AccessPointSelectionConflicException;
import com.sellenia.sitesurvey.project.merge.DomainMerger;
import com.sellenia.sitesurvey.project.properties.VisualizationProperties;
import com.sellenia.sitesurvey.project.reader.AntennaTypeLookup;
import com.sellenia.sitesurvey.project.reader.FloorTypesLoader;
import com.sellenia.sitesurvey.project.reader.ProjectExaminer;
import com.sellenia.sitesurvey.project.reader.RequirementTemplateLoader;
import com.sellenia.sitesurvey.project.writer.ProjectWriter;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.UserIdentificationProvider;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.ui.clipboard.EssClipboard;
import com.sellenia.sitesurvey.ui.project.FileToExport;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.esx.EsxData;
import com.sellenia.survey.esx.EsxService;
import com.sellenia.survey.esx.projectdirectory.EsxVersionChecker;
import com.sellenia.survey.esx.projectdirectory.ZipTool;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.FileBinaryStore;
import com.sellenia.survey.esx.store.InMemoryBinaryStore;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.ErrorUtils;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AccessPointTypesSource;
import com.sellenia.support.CapacityRequirementService;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.ProjectAnalytics;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.FloorManager;
import com.sellenia.support.SurveyManager;
import com.sellenia.support.WallService;
import com.sellenia.support.InterfererService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * DefaultProjectService is a model service which is able to operate with
 * application's project file.</p>
 *
 * @see com.sellenia.sitesurvey.SiteSurveyApplication
 * @see com.sellenia.commons.event.UpdateListener
 * @see com.sellenia.survey.image.ImageManager
 */
public class DefaultProjectService extends AbstractProjectService {

  private static final Logger LOG =
      LoggerFactory.getLogger(DefaultProjectService.class);
  /**
   * Stands in for a project that has no saved location. The constructor registers it for deletion
   * on exit, and it is what getCurrentFile returns and what the meta file records until a real
   * file is set.
   */
  private static final File UNTITLED_ESX_FILE = new File("Untitled.esx");
  /**
   * Suffix of the hidden sibling archive used when saving over an existing file. For example,
   * "Site.esx" is first packed to ".Site.esx.tmp".
   */
  private static final String TEMP_PROJECT_POSTFIX = ".tmp";
  /**
   * Written into the working folder by writeMetadataFile; getActiveProjectFiles leaves it out of
   * the listed project files.
   */
  private static final String PROJECT_META_FILE = "meta.properties";
  private static final String META_FILE = "file";
  private static final String META_DATE = "date";
  private static final String META_ESS_VERSION = "ess_version";
  private static final String META_RELEASE_DATE = "release_date";
  /**
   * Backups use indices 0 to 4. When index 4 already exists, it is deleted before the others shift
   * up.
   */
  private static final int NUMBER_OF_BACKUPS_PER_PROJECT = 5;
  /**
   * 1000 * 60 * 60 * 24 * 14 = 1,209,600,000 ms. cleanupProjectBackups deletes backups whose age
   * exceeds this.
   */
  private static final long MILLIS_TO_STORE_BACKUPS =
      1000L * 60L * 60L * 24L * 14L; // milliseconds-* minutes-* hours-* days

  private final ActiveMapSelection activeMapSelection;
  private final ImageManager imageManager;
  private final SiteSurveyDomain domain;
  /**
   * Obtained from JavaFXUtil and used to run domain and binary-store updates on the JavaFX thread
   * during open and save.
   */
  private final Executor javaFxInvokeLaterAndWaitExecutor;
  /**
   * Null until setCurrentFile first runs. openSidekickProject, openCloudProject,
   * downloadFileFromRemote and the file listing methods expect it to be set.
   */
  private Path currentProjectWorkingFolder = null;
  private File currentFile;
  private final UpdateSupport projectSwitchSupport = new UpdateSupport();
  private final UpdateSupport projectOpenedEvent = new UpdateSupport();
  private final UpdateSupport projectStorageEvent = new UpdateSupport();

  /**
   * Set by setCurrentFile, openProjectFile and a successful save; cleared by
   * setCurrentFileUntitled and clearProject.
   */
  private boolean currentProjectHasLocalFile;
  private final WallService wallService;
  private final AttenuationAreaTypeManager attenuationAreaService;
  private final AccessPointEditor accessPointService;
  private final InterfererService interfererService;
  private final CommandHistory commandExecutor;
  /**
   * Replaced in three places: by setCurrentFile with a store on the new working folder, by
   * getEsxData with the store of the opened data, and by close, which sets it to null. If the file
   * store cannot be created, an InMemoryBinaryStore takes its place.
   */
  private BinaryStore binaryStore;
  private final TaskService taskService;
  private final WlanAdapterService wlanAdapterService;
  private final AccessPointPositionEstimator accessPointPositionEstimator;
  private final FloorManager buildingService;
  private final CapacityRequirementService capacityRequirementService;
  private final RequirementsService requirementsService;

  private final AccessPointTypesSource configurationResource;
  private final CapacitySettingsManager networkCapacitySettingService;
  private final CurrentDisplaySettings currentDisplaySettings;
  private final SurveyManager surveyService;
  private final CapacityRelatedAreaService capacityAreaService;
  private final ProjectHistoryService projectHistoryService;
  private final UserIdentificationProvider userIdentificationProvider;
  private final ReportingHooks analyticsService;
  /**
   * Starts with a file handle for this service. setProjectStorageHandle swaps it on
   * projectStorageHandleExecutor and destroys the previous handle first.
   */
  private final ReadOnlyObjectWrapper<ProjectStorageHandle> projectStorageHandle =
      new ReadOnlyObjectWrapper<>(new FileProjectStorageHandle(this));
  private final Executor projectStorageHandleExecutor;

  private final VisualizationControl visualizationControl;
  /**
   * Starts true and is set back to true by resetDomain. While it is true, every save gives the
   * project a new id and clears its ancestors. After an open it becomes false once the domain
   * holds at least one map, and after a save it becomes false only from the next save on.
   */
  private boolean isTemplateProject = true;
  private ToolContext toolContext;

  /**
   * Only stores its collaborators. The working folder and binary store stay unset until
   * setCurrentFile runs, and the current file starts as Untitled.esx.
   */
  public DefaultProjectService(SiteSurveyDomain domain,
                               ActiveMapSelection activeMapSelection,
                               ImageManager imageManager,
                               WallService wallService,
                               AttenuationAreaTypeManager attenuationAreaService,
                               AccessPointEditor accessPointService,
                               InterfererService interfererService,
                               CommandHistory commandExecutor,
                               TaskService taskService,
                               WlanAdapterService wlanAdapterService,
                               AccessPointPositionEstimator accessPointPositionEstimator,
                               FloorManager buildingService,
                               CapacityRequirementService capacityRequirementService,
                               CapacitySettingsManager networkCapacitySettingService,
                               AccessPointTypesSource configurationResource,
                               CurrentDisplaySettings currentDisplaySettings,
                               SurveyManager surveyService,
                               CapacityRelatedAreaService capacityAreaService,
                               ProjectHistoryService projectHistoryService,
                               UserIdentificationProvider userIdentificationProvider,
                               ReportingHooks analyticsService,
                               Executor projectStorageHandleExecutor,
                               VisualizationControl visualizationControl,
                               RequirementsService requirementslService){
    this.domain = domain;
    this.activeMapSelection = activeMapSelection;
    this.imageManager = imageManager;
    this.accessPointService = accessPointService;
    this.interfererService = interfererService;
    this.taskService = taskService;
    this.wlanAdapterService = wlanAdapterService;
    this.accessPointPositionEstimator = accessPointPositionEstimator;
    this.buildingService = buildingService;
    this.capacityRequirementService = capacityRequirementService;
    this.networkCapacitySettingService = networkCapacitySettingService;
    this.configurationResource = configurationResource;
    this.surveyService = surveyService;
    this.userIdentificationProvider = userIdentificationProvider;
    this.projectStorageHandleExecutor = projectStorageHandleExecutor;
    this.visualizationControl = visualizationControl;
    this.javaFxInvokeLaterAndWaitExecutor = JavaFXUtil.getJavaFxInvokeLaterAndWaitExecutor();
    this.wallService = wallService;
    this.attenuationAreaService = attenuationAreaService;
    this.commandExecutor = commandExecutor;
    this.capacityAreaService = capacityAreaService;
    this.projectHistoryService = projectHistoryService;
    UNTITLED_ESX_FILE.deleteOnExit();
    this.currentDisplaySettings = currentDisplaySettings;
    this.currentFile = UNTITLED_ESX_FILE;
    this.analyticsService = analyticsService;
    this.requirementsService = requirementslService;
  }

  /**
   * Every save, flush and container export goes through here, so the domain is cleaned before any
   * writer sees it. During the cleanup, visualization updates that bring no change are blocked;
   * the finally turns the block off again even if the cleanup throws.
   */
  private ProjectWriter createProjectWriter() {
    visualizationControl.setShouldBlockVisualizationUpdatesForNoChanges(true);
    try {
      DomainCleaner cleaner = new DomainCleaner(domain, surveyService);
      cleaner.cleanup();
    } finally {
      visualizationControl.setShouldBlockVisualizationUpdatesForNoChanges(false);
    }
    return new ProjectWriter(domain);
  }

  /**
   * setCurrentFile creates a fresh working folder and binary store and sets the local-file flag.
   * This method then clears that flag, because the untitled file has no location on disk.
   */
  private void setCurrentFileUntitled() {
    setCurrentFile(UNTITLED_ESX_FILE);
    currentProjectHasLocalFile = false;
  }

  /**
   * Every call gets a new working folder. The old folder is emptied first, then a new path is
   * obtained, the binary store is rebuilt on it and the meta file is written. A folder failure
   * becomes a RuntimeException. A store failure only falls back to memory.
   */
  @Override
  public void setCurrentFile(File file) {
    this.currentFile = file;
    currentProjectHasLocalFile = true;

    try {
      if (currentProjectWorkingFolder != null) {
        LOG.info(
            "Cleaning up old working folder: " + currentProjectWorkingFolder
                .toAbsolutePath());
        FilePathsUtil.cleanupDirectory(currentProjectWorkingFolder);
      }

      currentProjectWorkingFolder = FilePathsUtil.getProjectWorkingDirectoryPath();

      LOG.info("New working folder is: " + currentProjectWorkingFolder
          .toAbsolutePath());
    } catch (IOException e) {
      LOG.error("Unable to create temporary working folder for project", e);
      throw new RuntimeException("Unable to create temporary working folder for project", e);
    }

    try {
      binaryStore = createBinaryStore(currentProjectWorkingFolder);
      LOG.info("Created binary store");
    } catch (IOException e) {
      LOG.error("Unable to create a binary store ", e);
      binaryStore = new InMemoryBinaryStore();
    }
    // Runs last, so meta.properties in the new folder names the file that was just set.
    writeMetadataFile();
  }

  @Override
  public File getCurrentFile() {
    return currentFile;
  }

  @Override
  public String getCurrentProjectName() {
    String fileName = getCurrentProjectInformation().getFileName();
    // Falls back to "Untitled" when the project information holds no file name.
    return fileName == null ? "Untitled" : fileName;
  }

  @Override
  public String getCurrentUserName() {
    return userIdentificationProvider.getUserName();
  }

  @Override
  public void newProject(Optional<String> location) {
    logSelectedToolUsageForPreviousProject();
    AtomicOperation.runWhenCurrentOperationIsDone(() -> {
        close();
        resetDomain();
        resetVisualizationProperties();
        setProjectStorageHandle(new FileProjectStorageHandle(this));
        LOG.debug("New project started.");
        if (location.isPresent()) {
          ProjectSession session = new ProjectSession(EventType.NEW, EventLocation.LOCAL);
          analyticsService.onProjectSession(session);
        }
      }
    );
  }

  @Override
  public void openProjectFile(Optional<WindowContext> windowContext,
      File selectedEsxFile,
                              Set<ProjectWarning> projectWarnings)
      throws IOException, InvalidProjectFormatException {
    LOG.debug("Opening project from file: " + selectedEsxFile);
    if (ProjectExaminer.isEsxFile(selectedEsxFile)) {
      close();
      setCurrentFileUntitled();
      currentFile = selectedEsxFile;
      currentProjectHasLocalFile = true;

      openLocalProject(windowContext, selectedEsxFile.toPath(), projectWarnings);
      // Set only after a successful open. Exceptions from openLocalProject skip this step and the
      // opened event.
      setProjectStorageHandle(new FileProjectStorageHandle(this));
      projectOpenedEvent.stateUpdated();
      LOG.debug("Project successfully opened.");
      JavaFXUtil.waitJavaFx();
    } else {
      throw new UnsupportedProjectFileException(
          "Unknown project file with extension: " +
              FilenameUtils.getExtension(selectedEsxFile.getName()),
          UnsupportedProjectFileReason.NOT_ESX_PROJECT);
    }
  }

  @Override
  public ReadOnlyObjectProperty<ProjectStorageHandle> projectStorageHandleProperty() {
    return projectStorageHandle.getReadOnlyProperty();
  }

  @Override
  public void setProjectStorageHandle(ProjectStorageHandle projectStorageHandle) {
    projectStorageHandleExecutor.execute(() -> {
      if (this.projectStorageHandle.get() != null) {
        this.projectStorageHandle.get().destroy();
      }
      this.projectStorageHandle.set(projectStorageHandle);
      JavaFXUtil.runLaterInJfxThread(projectStorageEvent::stateUpdated);
    });
  }

  /**
   * A folder that ProjectExaminer does not recognise as ESX is skipped without error, which leaves
   * the domain as the caller cleared it.
   */
  private void doOpenLocalProject(Optional<WindowContext> windowContext,
      File folder,
                                  Set<ProjectWarning> projectWarnings)
      throws IOException, InvalidProjectFormatException,
      UnsupportedProjectFileException {
    LOG.debug("Opening project from folder: " + folder);
    if (ProjectExaminer.isEsxFolder(folder)) {
      Path inputDirectory = folder.toPath();
      openFileBasedProjectFromFolder(windowContext, inputDirectory, projectWarnings, EventLocation.LOCAL);
      LOG.debug("Project successfully opened.");
    }
  }

  /**
   * Expects the imported files to be in the working folder already. Switch listeners fire before
   * parsing; opened listeners fire only when the open returns normally.
   */
  @Override
  public void openSidekickProject(Optional<WindowContext> windowContext,
                                  Set<ProjectWarning> projectWarnings)
      throws IOException, InvalidProjectFormatException,
      UnsupportedProjectFileException {
    File folder = currentProjectWorkingFolder.toFile();
    LOG.debug("Opening imported project from folder: " + folder);
    projectSwitchSupport.stateUpdated();
    if (ProjectExaminer.isEsxFolder(folder)) {
      Path inputDirectory = folder.toPath();
      openFileBasedProjectFromFolder(windowContext, inputDirectory, projectWarnings, EventLocation.SIDEKICK);
      projectOpenedEvent.stateUpdated();
      LOG.debug("Project successfully opened.");
    }
  }

  /**
   * The container, not the folder contents, decides whether anything is opened. Parsing then uses
   * the working folder and the container together.
   */
  @Override
  public void openCloudProject(Optional<WindowContext> windowContext,
                               Set<ProjectWarning> projectWarnings,
                               WholeProjectContainer wholeProjectContainer)
      throws IOException, InvalidProjectFormatException {
    File folder = currentProjectWorkingFolder.toFile();
    LOG.debug("Opening imported project from folder: " + folder);
    projectSwitchSupport.stateUpdated();
    if (ProjectExaminer.isEsxContainer(wholeProjectContainer)) {
      Path inputDirectory = folder.toPath();
      openCloudProjectFromFolder(windowContext, inputDirectory, projectWarnings, wholeProjectContainer);
      projectOpenedEvent.stateUpdated();
      LOG.debug("Project successfully opened.");
    }
  }

  @Override
  public void initializeForEkaConnect(String eccProjectName, boolean startAsNewProject) {
    if (startAsNewProject) {
      close();
      setCurrentFileUntitled();
      currentFile = new File(eccProjectName + ".esx");
    }
  }


  /**
   * If unpacking fails, the working folder is emptied and the file is refused as not an ESX
   * project.
   */
  private void openLocalProject(Optional<WindowContext> windowContext,
      Path inputFile,
                                Set<ProjectWarning> projectWarnings)
      throws IOException, InvalidProjectFormatException {
    // unpackEsxFile requires its target to be empty. The working folder here comes fresh from
    // setCurrentFileUntitled.
    if (!unpackEsxFile(inputFile, currentProjectWorkingFolder)) {
      throw new UnsupportedProjectFileException("Unable to unpack esx project: " + inputFile.getFileName(),
          UnsupportedProjectFileReason.NOT_ESX_PROJECT);
    }

    doOpenLocalProject(windowContext, currentProjectWorkingFolder.toFile(), projectWarnings);

    // The project name follows the name of the opened file. For example, a stored name "Site"
    // opened from "Site-copy.esx" becomes "Site-copy", and regenerateProjectId gives it a new id
    // so the copy and its source do not share one.
    JavaFXUtil.runInJavaFXThreadAndWait(() -> {
      String inputFileName = FilenameUtils.removeExtension(inputFile.toFile().getName());
      if (!inputFileName.equals(getCurrentProjectInformation().getFileName())) {
        getCurrentProjectInformation().setFileName(inputFileName);
        regenerateProjectId();
      }
    });
  }

  /**
   * Supplies the file-based parse step. Data reported as the XML version also gets an
   * XML_CONVERSION history entry after parsing.
   */
  private void openFileBasedProjectFromFolder(Optional<WindowContext> windowContext,
      Path inputFolderPath,
                                              Set<ProjectWarning> warnings, EventLocation location)
      throws IOException, InvalidProjectFormatException, UnsupportedProjectFileException {
    doOpenProjectFromFolder(windowContext, inputFolderPath, warnings,
            (projectOpenController, esxData) -> {
              projectOpenController.parseFileBasedData(esxData, javaFxInvokeLaterAndWaitExecutor);
              if (esxData.isEsxXmlVersion()) {
                projectHistoryService.createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum.XML_CONVERSION);
              }
            }
    , location);
  }

  /**
   * The counts are computed at once, but the removal is only queued on the JavaFX thread, so the
   * warning may be returned before the tracks are gone. The parameters are the survey count, then
   * the track count: two surveys with 3 and 1 invalid tracks give ["2", "4"].
   */
  private ProjectWarning cleanupInvalidTracks(Map<Survey, List<Track>> invalidTracks) {
    List<String> parameters = new ArrayList<>();
    int numberOfRemovedItems = 0;
    for (List<Track> tracksToRemove : invalidTracks.values()) {
      numberOfRemovedItems += tracksToRemove.size();
    }

    parameters.add(Integer.toString(invalidTracks.size()));
    parameters.add(Integer.toString(numberOfRemovedItems));

    final int numberOfTracksFinal = numberOfRemovedItems;
    JavaFXUtil.runLaterInJfxThread(() -> {
      LOG.warn("Removing " + numberOfTracksFinal + " tracks from " +
          invalidTracks.size() + " surveys because they were deemed invalid");
      for (Survey survey : invalidTracks.keySet()) {
        for (Track track : invalidTracks.get(survey)) {
          surveyService.removeSurveyUnit(survey, track.getScanningUnit());
        }
      }
    });

    return new ProjectWarning(ProjectWarningType.INVALID_SURVEYS, parameters);
  }

  /**
   * Used by open and merge alike, so a failure here leaves the current project alone; only
   * getEsxData, the open path, clears the project when this fails.
   */
  private EsxData openEsxDataFromFolder(File path) throws IOException {
    return EsxData.openFromFolder(path, taskService);
  }

  /**
   * newProjectName may be null. A null name matches only a null stored file name, and any other
   * mismatch gives the project a new id.
   */
  @Override
  public boolean wouldSavingRegenerateProjectId(String newProjectName) {
    // a renamed or template project gets a new id on save
    return !Objects.equals(newProjectName, getCurrentProjectInformation().getFileName()) || isTemplateProject;
  }

  /**
   * Must run before the writer is created, so that the history stamps, the display preferences,
   * the note name and any new id are part of what gets written. The creation time and creator are
   * set only once; the modification time and modifier are set on every call.
   */
  private void prepareProjectForFlush(String projectName) {
    if (getCurrentProjectInformation().getHistory().getCreatedAt().isEmpty()) {
      getCurrentProjectInformation().getHistory().setCreatedAt(TimePoint.from(System.currentTimeMillis()));
      getCurrentProjectInformation().getHistory().setCreatedBy(userIdentificationProvider.getUserName());
    }
    getCurrentProjectInformation().getHistory().setModifiedAt(TimePoint.from(System.currentTimeMillis()));
    getCurrentProjectInformation().getHistory().setModifiedBy(userIdentificationProvider.getUserName());
    getCurrentProjectInformation().getProjectConfiguration().setVisualizationProperties(currentDisplaySettings.getCurrentPreferences());

    ProjectNotes projectNotes = getCurrentProjectInformation().getProjectNotes();
    String fileName = (currentFile == null)
        ? ""
        : FileUtils.removeInvalidCharactersFromFileName(FileUtils.fileNameWithoutExtension(currentFile));
    // For example, notes named "site" while the current file is Site.esx are renamed to "Site2"
    // when saving as Site2.esx. A note name chosen by the user is kept.
    String projectNoteName = projectNotes.getName();
    if (projectNoteName == null || projectNoteName.isEmpty() ||
        projectNoteName.equalsIgnoreCase(fileName)) {
      // use the project name as the note name when it is unset or still equals the current file name
      projectNotes.setName(projectName);
    }

    // Checked after the notes are updated and before the template flag is recomputed, so a
    // template project always gets a new id here.
    if (wouldSavingRegenerateProjectId(projectName)) {
      // a new project name gives the project a new id
      LOG.info("Project has a different name: " +
          currentProjectWorkingFolder.toAbsolutePath());
      getCurrentProjectInformation().setFileName(projectName);
      regenerateProjectId();
    }

    if (isTemplateProject) {
      // a template project has no ancestors; it stays a template while it has no maps
      getCurrentProjectInformation().setProjectAncestors(Collections.emptyList());
      // A project saved while it still has no maps stays a template. Once a save sees at least one
      // map, later saves under the same name keep the id.
      isTemplateProject = domain.getMapRepository().isEmpty();
    }
  }

  /**
   * Saving first flushes the domain to the working folder. It then packs the folder either to the
   * target or to a hidden temp file beside it, and checks the folder and the archive's CRCs. Only
   * then is the target replaced and checked again. Only after all of this is the domain marked
   * clean and the file made current. Any failure returns false. If an exception escapes the write,
   * the LOCAL_SAVE history entry is removed again.
   */
  @Override
  public boolean saveProject(File selectedEsxFile) {
    String toolAction = AnalyticsToolUsage.SAVE.getTypeAsString();
    startAnalyticsUsageTask(toolAction);
    trackUsageForAnalytics(toolAction, null, ProjectAnalytics.getProjectCategory(domain),
        EventLocation.LOCAL, null, null);
    // The name comes from the chosen file, after invalid file-name characters are removed. For
    // example, "My Site.esx" gives "My Site".
    String projectName = FileUtils.removeInvalidCharactersFromFileName(FileUtils.fileNameWithoutExtension(selectedEsxFile));
    synchDomainMyApToFavoriteSsid();
    prepareProjectForFlush(projectName);
    LOG.info("Saving project to file: " + selectedEsxFile.getAbsolutePath());
    ProjectHistory temporaryHistory =
        projectHistoryService.createAndAddNewHistoryEntry(OperationEnum.LOCAL_SAVE);
    temporaryHistory.setProjectName(projectName);
    try {
      ProjectWriter projectWriter = createProjectWriter();
      ProjectWriter.firstWriteDuringOp = true;
      temporaryHistory.setNowTimestamp();
      if (doFlushToWorkingFolder(projectWriter)) {
        LOG.info("Project has been saved to its working directory " +
            currentProjectWorkingFolder.toAbsolutePath().toString());

        LOG.info("Creating temporary project file archive...");
        // Prepare project file
        File tempToBeRenamed = selectedEsxFile;
        // Packing into a temp archive keeps the existing file intact until the new archive has
        // passed the checks below.
        if (selectedEsxFile.isFile()) {
          // create a temp file if the file to overwrite already exists
          tempToBeRenamed = createTempProjectFile(selectedEsxFile);
        }

        // Three checks in order, each run only if the one before passed. First, the zip was
        // written. Second, the folder holds as many files as the writer produced. Third, every
        // archive entry exists in the folder with a matching CRC, and no folder file is missing
        // from the archive.
        if (pack(currentProjectWorkingFolder.toFile(), tempToBeRenamed) &&
            validateFolderFilesMatchExpected(currentProjectWorkingFolder.toFile(), projectWriter.getLastSavedFiles()) &&
            isFileListComplete(currentProjectWorkingFolder.toFile(), tempToBeRenamed)) {

          // When there is no temp file, this returns true at once, because the archive already has
          // its final name.
          if (makeSureFileHasFinalName(selectedEsxFile, tempToBeRenamed)) {
            // The domain is marked clean only after the verified archive carries the final name.
            javaFxInvokeLaterAndWaitExecutor.execute(domain::setNotDirty);
            setProjectStorageHandle(new FileProjectStorageHandle(this));
            LOG.info("Setting current project to " + selectedEsxFile.getName());
            currentFile = selectedEsxFile;
            currentProjectHasLocalFile = true;
            // From here on, the meta file records the saved file instead of the previous one.
            writeMetadataFile();

            projectSwitchSupport.stateUpdated();
            LOG.info("Project has been saved successfully.");
            refreshProjectSessionDataOnSave(EventLocation.LOCAL);
            return true;
          }
        }
        // Removes the unverified archive. When no temp file was used, this is the target file
        // itself. A temp archive is kept when the old project file is already gone.
        if (tempToBeRenamed.isFile() &&
            (tempToBeRenamed.equals(selectedEsxFile) || selectedEsxFile.isFile())) {
          tempToBeRenamed.delete();
        }
        LOG.error("Unable to pack project file...");
      }
    } catch (IOException ioException) {
      LOG.error("Unable to create a temp project file", ioException);
      projectHistoryService.removeHistoryFromRepository(temporaryHistory);
    } catch (RuntimeException e) {
      projectHistoryService.removeHistoryFromRepository(temporaryHistory);
      throw e;
    } finally {
        endAnalyticsUsageTask(toolAction);
    }

    // Removes a zero-length target file left behind by a failed attempt.
    if (selectedEsxFile.exists() && selectedEsxFile.length() == 0) {
      LOG.warn("Removing empty project file...");
      selectedEsxFile.delete();
    }

    return false;
  }

  @Override
  public void refreshProjectSessionDataOnSave(EventLocation location) {
    analyticsService.onLocation(location);
  }

  @Override
  public boolean flushToWorkingFolder() {
    synchDomainMyApToFavoriteSsid();
    if (domain.isDirty()) {
      prepareProjectForFlush(getCurrentProjectInformation().getFileName());

      return doFlushToWorkingFolder(createProjectWriter());
    } else {
      LOG.info("Domain is clean, nothing to flush");
      return true;
    }
  }

  /**
   * The writer writes its files into the working folder. The folder's file count must then equal
   * the size of the writer's saved-file set. For example, 12 written and 13 present fails, and the
   * extra file is logged by name. With fewer files present, the missing ones are logged instead.
   */
  private boolean doFlushToWorkingFolder(ProjectWriter projectWriter) {
    LOG.info("Saving project to its working directory: " +
        currentProjectWorkingFolder.toAbsolutePath());
    AtomicReference<Exception> terminationException = new AtomicReference<>();
    if (projectWriter.writeToProjectDirectory(currentProjectWorkingFolder.toFile(), true, terminationException)) {
      if (validateFolderFilesMatchExpected(currentProjectWorkingFolder.toFile(), projectWriter.getLastSavedFiles())) {
        LOG.info("Number of files is correct, compressing and renaming.");
        return true;
      } else {
        StringBuilder errorBuilder = new StringBuilder();
        errorBuilder.append( MessageFormat.format(
                "Incorrect number of files in directory. Expected: {0}, was: {1}",
                projectWriter.getLastSavedFiles().size(),
                FileUtils.countFilesInDirectory(currentProjectWorkingFolder.toFile())))
                .append(System.lineSeparator());
        List<File> actualFilesInWorkingFolder = FileUtils.listFilesDeepWithoutDirectories(currentProjectWorkingFolder.toFile());
        if (actualFilesInWorkingFolder.size() > projectWriter.getLastSavedFiles().size()) {
          errorBuilder.append("The following files are obsolete").append(System.lineSeparator());
          actualFilesInWorkingFolder.removeAll(projectWriter.getLastSavedFiles());
          actualFilesInWorkingFolder.forEach(f -> errorBuilder.append(f.getName()).append(System.lineSeparator()));
        } else {
          errorBuilder.append("The following files are missed in the working directory:").append(System.lineSeparator());
          List<File> missedFiles = new ArrayList<>(projectWriter.getLastSavedFiles());
          missedFiles.removeAll(actualFilesInWorkingFolder);
          missedFiles.forEach(f -> errorBuilder.append(f.getName()).append(System.lineSeparator())) ;
        }
        LOG.error(errorBuilder.toString());
      }
    }
    return false;
  }


  /**
   * Runs before every save and flush, and after open and merge, so the network filter's My AP
   * choice is synced to the favourite SSID in the written data.
   */
  private void synchDomainMyApToFavoriteSsid() {
    accessPointService.getNetworkFilter().syncMyApToFavoriteSsid();
  }

  /**
   * The result depends only on the two counts. The missing and extra name lists are built just for
   * the error log, each from a set difference taken in one direction.
   */
  private boolean validateFolderFilesMatchExpected(File folderToValidate,
      Set<File> expectedFiles) {
    List<File> actualFiles = FileUtils.listFilesDeepWithoutDirectories(folderToValidate);
    if (actualFiles.size() == expectedFiles.size()) {
      return true;
    } else {
      String missing = missingFileNamesToString(expectedFiles, actualFiles);
      String obsolete = missingFileNamesToString(actualFiles, expectedFiles);

      if (missing.isEmpty() == false) {
        LOG.error("Output directory is missing expected files: " + missing);
      }

      if (obsolete.isEmpty() == false) {
        LOG.error("Output directory contain extra unexpected files: " + obsolete);
      }

      return false;
    }
  }

  /**
   * Returns the names of files in from that are not in whereToSearch, separated by commas. For
   * example, {a.json, b.json} minus {a.json} gives "b.json". No difference gives an empty string,
   * and the order follows HashSet iteration.
   */
  private String missingFileNamesToString(Collection<File> from, Collection<File> whereToSearch) {
    Set<File> missing = new HashSet<>(from);
    missing.removeAll(whereToSearch);
    StringBuilder sb = new StringBuilder();
    missing.forEach(file -> {
      if (!sb.isEmpty()) {
        sb.append(", ");
      }
      sb.append(file.getName());
    });
    return sb.toString();
  }

  /**
   * Clears the clipboard, the adapter conversions, the map selection, the domain and the undo
   * history. It then points back at Untitled.esx without creating a new folder and empties the
   * current working folder. The network filter is suspended only around clearDomain, and switch
   * listeners are notified last. close and getEsxData run it on the JavaFX thread.
   */
  private void clearProject() {
    EssClipboard.getInstance().clean();
    wlanAdapterService.resetConversions();
    activeMapSelection.select(NullMap.INSTANCE);
    // suspend the network filter while the domain is cleared
    accessPointService.getNetworkFilter().setSuspended(true);
    clearDomain();
    accessPointService.getNetworkFilter().setSuspended(false);
    commandExecutor.clearHistory();
    currentProjectHasLocalFile = false;
    currentFile = UNTITLED_ESX_FILE;
    if (currentProjectWorkingFolder != null) {
      LOG.info("Cleaning up old working folder: " +
          currentProjectWorkingFolder.toAbsolutePath().toString());
      FilePathsUtil.cleanupDirectory(currentProjectWorkingFolder);
    }
    projectSwitchSupport.stateUpdated();
  }

  private void clearDomain() {
    domain.clear();
  }

  /**
   * Selects whatever map the repository's findAll iterator yields first. With no maps, the
   * selection is left as it is, which is NullMap after a clear.
   */
  private void selectFirstMap() {
    Iterator<com.sellenia.survey.model.map.Map> allNonHiddenMaps = domain.getMapRepository().findAll();
    if (allNonHiddenMaps.hasNext()) {
      activeMapSelection.select(allNonHiddenMaps.next());
    }
  }

  @Override
  public void addProjectSwitchListener(UpdateListener listener) {
    projectSwitchSupport.addUpdateListener(listener);
  }

  @Override
  public void addProjectOpenedListener(UpdateListener listener) {
    projectOpenedEvent.addUpdateListener(listener);
  }

  @Override
  public void addProjectStorageChangeListener(UpdateListener listener) {
    projectStorageEvent.addUpdateListener(listener);
  }

  @Override
  public void removeProjectOpenedListener(UpdateListener listener) {
    projectOpenedEvent.removeUpdateListener(listener);
  }

  @Override
  public boolean currentProjectHasLocalFile() {
    return currentProjectHasLocalFile;
  }

  @Override
  public void mergeData(File fileToMerge, Optional<WindowContext> windowContext) throws IOException {
    String toolAction = AnalyticsToolUsage.MERGE.getTypeAsString();
    startAnalyticsUsageTask(toolAction);
    trackUsageForAnalytics(toolAction, null, null, null, null, null);

    SettingsPanelController.INSTANCE.closeSettings();
    Path mergeWorkingDirectory = FilePathsUtil
        .getProjectWorkingMergingDirectoryPath(fileToMerge.getName());

    unpackEsxFile(fileToMerge.toPath(), mergeWorkingDirectory);
    try {
      EsxData mergingData = openEsxDataFromFolder(mergeWorkingDirectory.toFile());
      try {
        DefaultSiteSurveyDomain domainToMerge = new DefaultSiteSurveyDomain();
        // Parsed with an InvokingThreadExecutor, a null antenna lookup and a details callback that
        // ignores its input. The result only feeds the merger, never the live domain.
        mergingData.parseDomainModel(
            domainToMerge, wlanAdapterService,
            new InvokingThreadExecutor(),
            AntennaTypeLookup.NULL_LOOKUP,
            details -> {});

        // The XML_CONVERSION entry goes into the current project's history service, because the
        // merged data is converted into it.
        if (mergingData.isEsxXmlVersion()) {
          projectHistoryService.createAndAddNewHistoryEntryWithCurrTimestamp(OperationEnum.XML_CONVERSION);
        }

        DomainMerger merger = new DomainMerger(domain, binaryStore,
            accessPointService,
            interfererService,
            accessPointPositionEstimator, imageManager, buildingService,
            capacityAreaService, capacityRequirementService, windowContext);

        // Both histories are combined before the merge runs, so this entry exists even when the
        // merge then fails.
        projectHistoryService.createMergeProjectHistoryEntry(domain.getProjectHistoryRepository(), domainToMerge.getProjectHistoryRepository());

        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<Exception> mergeFailure = new AtomicReference<>();
        // Exceptions cannot cross the thread boundary, so they are stored in mergeFailure. Image
        // errors are wrapped in RuntimeException; IOExceptions and RuntimeExceptions are stored as
        // they are.
        JavaFXUtil.runLaterInJfxThread(() -> {
          try {
            merger.merge(domainToMerge);
            synchDomainMyApToFavoriteSsid();
          } catch (ImageManagerException | ImageLoaderException e) {
            mergeFailure.set(new RuntimeException(e));
          } catch (IOException | RuntimeException e) {
            mergeFailure.set(e);
          } finally {
            latch.countDown();
          }
        });

        // The latch is counted down in the task's finally, so this wait ends whether the merge
        // succeeds or throws. If the wait is interrupted, a warning is logged and no exception
        // reaches the caller.
        latch.await();
        // An IOException, such as an access point selection conflict, reaches the caller as is.
        if (mergeFailure.get() instanceof IOException) {
          throw (IOException) mergeFailure.get();
        } else if (mergeFailure.get() != null) {
          throw (RuntimeException) mergeFailure.get();
        }
      } catch (InterruptedException e) {
        LOG.warn("Project merge operation was not fully completed");
      } finally {
        mergingData.clear();
      }
    } catch (AccessPointSelectionConflicException e) {
      e.setSourceFileName(fileToMerge.getName());
      e.setTargetFileName(getCurrentFile().getName());
      throw e;
    } finally {
      endAnalyticsUsageTask(toolAction);
    }
  }

  /**
   * Closes the project and blocks on completing the close operation.
   */
  public void close() {
    CountDownLatch latch = new CountDownLatch(1);
    close(latch::countDown);
    try {
      // Gives up with a RuntimeException after 60 seconds, for example when a closing hook never
      // calls back.
      if (!latch.await(60, TimeUnit.SECONDS)) {
        throw new RuntimeException("Project won't close");
      }
    } catch (InterruptedException ignore) {
    }
  }

  /**
   * Deactivates and re-activates the currently active tool, if any.
   */
  @Override
  public void logSelectedToolUsageForPreviousProject (){
    // Runs on the JavaFX thread and waits for it. Nothing happens when there is no tool context or
    // tool, or when the tool is not active.
    JavaFXUtil.runInJavaFXThreadAndWait(() -> {
      if (toolContext != null && toolContext.getTool() != null) {
        if  (toolContext.getTool().isActive()) {
          toolContext.getTool().deactivate();
          toolContext.getTool().activate();
        }
      }
    });

  }

  @Override
  public ProjectInformation getCurrentProjectInformation() {
    return domain.getProjectInformationController().getCurrentProjectInformation();
  }

  @Override
  public void close(Runnable finished) {
    LOG.info("Preparing to close binary store");

    JavaFXUtil.runLaterInJfxThread(() -> {
      SettingsPanelController.INSTANCE.closeSettings();
    });

    getProjectClosingHookManager().runProjectClosingHooks(() ->
      JavaFXUtil.runLaterInJfxThread(() -> {
        try {
          if (binaryStore != null) {
            binaryStore.close();
            binaryStore = null;
            LOG.info("Closed binary store");
          }
          clearProject();
        } finally {
          finished.run();
        }
      })
    );
  }

  @Override
  public BinaryStore getBinaryStore() {
    return binaryStore;
  }

  /**
   * The store is rooted at the base directory that EsxService derives from the working folder.
   */
  private FileBinaryStore createBinaryStore(Path rootDirectory)
      throws IOException {
    return new FileBinaryStore(
        EsxService.fromDirectory(rootDirectory).getBaseDirectory());
  }

  @Override
  public void exportWcsStructure(File dstFile, String textToProcess) throws IOException {
    String toolName = AnalyticsToolUsage.CISCO_PRIME_EXPORT.getTypeAsString();
    startAnalyticsUsageTask(toolName);
    trackUsageForAnalytics(AnalyticsToolUsage.CISCO_PRIME_EXPORT.getTypeAsString(),
        null, null, null , null, null);
    FileOutputStream fos = new FileOutputStream(dstFile);

    CiscoWcsStructureExportService.exportToStream(
        this.wallService, this.domain,
        this.configurationResource.getAntennaTypeSource(), textToProcess, fos);
    endAnalyticsUsageTask(toolName);
  }

  @Override
  public byte[] collectDebugDataForLastSavingAttempt() throws IOException {
    LOG.info("Generating project saving debug dump");
    if (currentProjectWorkingFolder == null || !currentProjectWorkingFolder.toFile().isDirectory()) {
      throw new IOException("Project working folder is not a valid directory.");
    }
    File logFile = new File(FilePathsUtil.getLoggingPath().toFile(), "out.log");

    ByteArrayOutputStream out = new ByteArrayOutputStream(1204 * 1024);
    try (ZipOutputStream zos = new ZipOutputStream(out)) {
      archiveFolder(currentProjectWorkingFolder.toFile(), zos, "");
      if (logFile.isFile()) {
        ZipEntry logFileEntry = new ZipEntry("out.log");
        zos.putNextEntry(logFileEntry);
        try (FileInputStream fis = new FileInputStream(logFile)) {
          IOUtils.copy(fis, zos);
        }
        zos.closeEntry();
      }
    }

    return out.toByteArray();
  }

  /**
   * Rebuilds an empty project on the JavaFX thread and waits until that is done. Defaults are
   * loaded for floor types, antenna types, requirement templates, capacity requirements, capacity
   * settings, local templates, wall types and attenuation types; failures for walls and
   * attenuation areas are only logged. The domain is marked clean after loading, so the defaults
   * do not count as edits. setCurrentFileUntitled then gives the project a new working folder and
   * binary store in place of the one closed above.
   */
  private void resetDomain() {
    JavaFXUtil.runInJavaFXThreadAndWait(() -> {
      isTemplateProject = true;
      wlanAdapterService.resetConversions();
      activeMapSelection.select(NullMap.INSTANCE);

      clearDomain();
      commandExecutor.clearHistory();
      if (binaryStore != null) {
        binaryStore.close();
        LOG.info("Closed store: resetDomain");
      }
      activeMapSelection.select(NullMap.INSTANCE);

      FloorTypesLoader.loadInitialFloorTypes(domain.getFloorTypeRepository());
      AntennaTypesLoader.loadInitialAntennaTypes(accessPointService, configurationResource);
      RequirementTemplateLoader.loadRequirementTemplates(domain.getRequirementsRepository(), wlanAdapterService);
      capacityRequirementService.loadDefaultRequirements();
      networkCapacitySettingService.resetSettings();
      syncLocalRequirementTemplatesToProject();

      try {
        wallService.loadDefaultWallTypes();
      } catch (IOException e) {
        LOG.error("Error initializing wall types", e);
      }

      try {
        attenuationAreaService.loadDefaultTypes();
      } catch (IOException e) {
        LOG.error("Error initializing attenuation area types", e);
      }

      domain.setNotDirty();
      setCurrentFileUntitled();
      accessPointService.getNetworkFilter().reset();
    });
  }

  private void resetVisualizationProperties() {
    JavaFXUtil.runInJavaFXThreadAndWait(currentDisplaySettings::resetSettings);
  }

  /**
   * Zips the inputFile folder into outputFile. Any IOException is logged and turned into false
   * rather than thrown.
   */
  static boolean pack(final File inputFile, File outputFile) {
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputFile))) {
      archiveFolder(inputFile, zos, "");
      return true;
    } catch (IOException e) {
      LOG.error("Unable to create an archive " + outputFile.getAbsolutePath() + " " + e);
      return false;
    }
  }


  /**
   * Every archive entry must exist in the folder with the same CRC32, and every folder file must
   * appear in the archive. Matching uses bare file names, so entry "maps/a.png" is looked up as
   * "a.png". The first mismatch or I/O error is logged and returns false.
   */
  static boolean isFileListComplete(File currentProjectDirectory, File newlyPackedProjectFile) {
    int numberOfFiles = 0;

    try (ZipFile archivedProjectFile = new ZipFile(newlyPackedProjectFile)) {
      Map<String, Long> expectedFilesAndCheckSums = listFilesWithChecksums(currentProjectDirectory);

      Enumeration<? extends ZipEntry> allFilesInZipFile = archivedProjectFile.entries();
      while (allFilesInZipFile.hasMoreElements()) {
        ZipEntry entry = allFilesInZipFile.nextElement();
        String entryName = new File(entry.getName()).getName(); // in case the file is put in a subfolder the entryName will be the filename

        if (expectedFilesAndCheckSums.get(entryName) == null) {
          LOG.error("Compressed project file contains unexpected data. It contains a file which is not in the project folder: " + entryName);
          return false; // the archive file contains a file that the project folder doesn't
        }

        if (expectedFilesAndCheckSums.get(entryName) != entry.getCrc()) {
          LOG.error("Compressed project file is corrupt. CRC checksum does not match for file " + entryName);
          return false;
        }

        numberOfFiles += 1;
        expectedFilesAndCheckSums.remove(entryName); // this file has been accounted for
      }

      // Entries are removed as they match, so anything left here is a folder file the archive
      // lacks.
      if (!expectedFilesAndCheckSums.isEmpty()) {
        LOG.error("Compressed project file is incomplete. Project folder has " + expectedFilesAndCheckSums.size() + " more files than the compressed project file");
        return false; // the archive file didn't contain every file. There might be a missing file or more files in the project folder
      }
    } catch (IOException e) {
      LOG.error("Unable to check archived project " + e.getMessage());
      return false;
    }

    LOG.info("Verified that the compressed file at \"" + newlyPackedProjectFile.toString() + "\" contains the exact same " + numberOfFiles + " files as project folder \"" + currentProjectDirectory.toString() + "\"");


    return true;
  }


  /**
   * Recurses into subfolders. Keys are bare file names and values are the CRC32 of each file's
   * full contents.
   */
  private static Map<String, Long> listFilesWithChecksums(File directory) throws IOException {
    Map<String, Long> result = new HashMap<>();

    for (File child : directory.listFiles()) {
      if (child.isFile()) {
        result.put(child.getName(), calculateCheckSum(child));
      } else {
        result.putAll(listFilesWithChecksums(child));
      }
    }

    return result;
  }

  /**
   * Reads the whole file into memory. CRC32 is the same algorithm that ZipEntry.getCrc reports, so
   * the two values can be compared directly.
   */
  private static long calculateCheckSum(File file) throws IOException {
    byte[] fileContent = Files.readAllBytes(file.toPath());
    Checksum checksum = new CRC32();
    checksum.update(fileContent, 0, fileContent.length);
    long value = checksum.getValue();
    checksum.reset(); // just in case
    return value;
  }

  /**
   * Entry names are relative to the root. At the root (currentFolder empty) they are bare names;
   * inside a first-level folder "maps" they are "maps", the platform separator and the name.
   * Directories recurse, and entries that are neither files nor directories are skipped.
   */
  private static void archiveFolder(File inputFolder, ZipOutputStream zos, String currentFolder) throws IOException {
    for (File entryFile : inputFolder.listFiles()) {
      if (entryFile.isFile()) {
        ZipEntry zipEntry = null;
        if (currentFolder.isEmpty()) {
          zipEntry = new ZipEntry(entryFile.getName());
        } else {
          zipEntry = new ZipEntry(currentFolder + File.separator + entryFile.getName());
        }
        zos.putNextEntry(zipEntry);

        try (FileInputStream fis = new FileInputStream(entryFile)) {
          IOUtils.copy(fis, zos);
        }
        zos.closeEntry();
      } else if (entryFile.isDirectory()) {
        archiveFolder(entryFile, zos, currentFolder + entryFile.getName());
      }
    }
  }


  /**
   * When the archive was written straight to the target, there is nothing to do. Otherwise the old
   * file is backed up and deleted, the temp file is renamed over it, and the renamed archive is
   * checked against the working folder again. A failed delete or rename returns false and leaves
   * the temp file for the caller's cleanup.
   */
  private boolean makeSureFileHasFinalName(File finalEsxFile, File tempEsxFile) throws IOException {
    if (!finalEsxFile.equals(tempEsxFile)) {
      if (finalEsxFile.isFile()) {
        backupToTmpFolder(finalEsxFile);

        if (!finalEsxFile.delete()) {
          LOG.error("An error occurred when trying to delete the old project file: " + finalEsxFile.toString());
          return false;
        }
      }

      if (!tempEsxFile.renameTo(finalEsxFile)) {
        LOG.error("An error occurred when renaming the temporary project file to the actual file: " + tempEsxFile.toString());
        return false;
      } else {
        LOG.info("Successfully renamed temporary project file to final name");
      }

      return isFileListComplete(currentProjectWorkingFolder.toFile(), finalEsxFile);
    }
    return true;
  }

  /**
   * Static and independent of any open project. In the temporary directory it looks at names
   * ending in "bak" and deletes those whose last modification is more than 14 days ago. A file
   * whose time cannot be read, or that fails to delete, is logged and skipped.
   */
  public static void cleanupProjectBackups() {
    long currentTimeMillis = System.currentTimeMillis();

    LOG.info("Cleaning up expired project backups");
    int numBackupFilesDeleted = 0;
    try {
      File backupFolder = FilePathsUtil.getTemporaryDirectoryPath().toFile();
      for (String backupFileName : backupFolder.list((dir, name) -> name.endsWith("bak"))) {
        File backupFile = new File(backupFolder, backupFileName);

        FileTime lastModifiedTime = null;
        try {
          lastModifiedTime = Files.getLastModifiedTime(backupFile.toPath(), LinkOption.NOFOLLOW_LINKS);
        } catch (IOException e) {
          LOG.warn("An unexpected error when determining expiration for backup file: " + backupFile.toString());
          continue;
        }

        // A backup last modified 15 days ago exceeds 1,209,600,000 ms and is deleted; one modified
        // 13 days ago is kept.
        if (currentTimeMillis - lastModifiedTime.toMillis() > MILLIS_TO_STORE_BACKUPS) {
          try {
            Files.delete(backupFile.toPath());
            numBackupFilesDeleted += 1;
          } catch (IOException e) {
            LOG.warn("Failed to delete expired project backup file: " + backupFile.toString() + ": " + e.toString());
          }
        }
      }
      LOG.info("Successfully cleaned up " + numBackupFilesDeleted + " expired project backup files.");
    } catch (IOException e) {
      LOG.error("An unexpected error occurred when cleaning up backup projects", e);
    }
  }

  /**
   * Shifts the existing backups up by one index before copying. For example, with Site_backup0 to
   * Site_backup3 present, 3 becomes 4, 2 becomes 3, 1 becomes 2 and 0 becomes 1, and then Site.esx
   * is copied to Site_backup0.bak, which logs 5 backups. A failed delete, rename or copy stops
   * without a new backup.
   */
  private static void backupToTmpFolder(File finalEsxFile) throws IOException {
    String fileNameWithoutExtension = null;
    if (FileUtils.hasExtension(finalEsxFile, "esx")) {
      // Strips ".esx" by length: "Site.esx" has length 8, and 8 - 1 - 3 = 4 gives "Site". A name
      // without that extension is used whole.
      fileNameWithoutExtension = finalEsxFile.getName().substring(0, finalEsxFile.getName().length() - 1 - "esx".length());
    } else {
      fileNameWithoutExtension = finalEsxFile.getName();
    }


    int numberOfBackupsMade = 0;

    // shift the names
    for (int i = NUMBER_OF_BACKUPS_PER_PROJECT - 1; i >= 0; i--) {
      File backupFileCurrent = createBackupFile(fileNameWithoutExtension, i);

      if (backupFileCurrent.isFile()) {

        if (i == NUMBER_OF_BACKUPS_PER_PROJECT - 1) {
          // delete the oldest backup
          try {
            Files.delete(backupFileCurrent.toPath());
          } catch (IOException e) {
            LOG.warn("Cannot make backup, failed to delete oldest earlier backup from \"" + backupFileCurrent.toString() + "\": " + e.toString());
            return;
          }
        } else {
          // move the name - to make space for new backup
          File backupFileWithNewName = createBackupFile(fileNameWithoutExtension, i + 1);

          if (!backupFileCurrent.renameTo(backupFileWithNewName)) {
            // if the rename fails we don't want to make a new backup because we risk losing the oldest backups which is not intended
            LOG.warn("Cannot make backup, failed to rename earlier backup from \"" + backupFileCurrent.toString() + "\" to \"" + backupFileWithNewName + "\"");
            return;
          }

          numberOfBackupsMade += 1; // we made a backup of this file
        }
      }
    }

    // finally save the new backup
    File backupFileFinal = createBackupFile(fileNameWithoutExtension, 0);

    try {
      Files.copy(finalEsxFile.toPath(), backupFileFinal.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      LOG.warn("Cannot make backup, failed to copy \"" + finalEsxFile.toString() + "\" to \"" + backupFileFinal.toString() + "\": " + e.toString());
      return;
    }

    LOG.info("Overwritten project file was successfully backed up to: " + backupFileFinal.toString() + ". The project now has " + (numberOfBackupsMade + 1) + " backups");
  }

  private static File createBackupFile(String fileNameWithotuExtension, int index) throws IOException {
    // For example, index 2 of "Site" is Site_backup2.bak in the temporary directory.
    return new File(FilePathsUtil.getTemporaryDirectoryPath().toFile(), fileNameWithotuExtension + "_backup" + index + ".bak");
  }

  /**
   * Creates a hidden sibling: /a/Site.esx gives /a/.Site.esx.tmp. The parent is created if needed
   * and an empty file is made. An existing temp file is reused, and pack then overwrites it.
   */
  private static File createTempProjectFile(File esxFile) throws IOException {
    File tempFile = new File(esxFile.getParentFile(), "." + esxFile.getName() + TEMP_PROJECT_POSTFIX);
    if (!tempFile.getParentFile().exists()) {
      tempFile.getParentFile().mkdirs();
    }
    if (!tempFile.exists()) {
      tempFile.createNewFile();
    }
    return tempFile;
  }

  /**
   * The target must be empty. An IOException while extracting or checking the version is logged,
   * the folder is emptied, and false is returned instead of an exception.
   */
  private boolean unpackEsxFile(Path zipFile, Path outputDirectory) {

    EsxService.checkDirectoryEmptiness(outputDirectory);

    ZipTool zipTool = new ZipTool(outputDirectory.toFile());
    try {
      zipTool.extract(zipFile);
      // Runs after extraction. An IOException from this check is handled the same way as a broken
      // archive: the folder is emptied and false is returned.
      new EsxVersionChecker(outputDirectory.toFile()).version();
    } catch (IOException e) {
      LOG.error("Unable to unpack esx project " + e);
      FilePathsUtil.cleanupDirectory(outputDirectory);
      return false;
    }
    return true;
  }

  /**
   * Records the absolute path of the current file, the current date, the application version and
   * its release date. Any failure is only logged, so a meta-file problem never stops
   * setCurrentFile or a save.
   */
  private void writeMetadataFile() {
    Path metaFilePath = Paths.get(currentProjectWorkingFolder.toString(), PROJECT_META_FILE);
    try {
      if (java.nio.file.Files.notExists(metaFilePath.getParent())) {
        java.nio.file.Files.createDirectories(metaFilePath.getParent());
      }
      Properties metaProperties = new Properties();
      metaProperties.put(META_FILE, currentFile.getAbsolutePath());
      metaProperties.put(META_DATE, new Date().toString());
      metaProperties.put(META_ESS_VERSION, Version.getInstance().getVersionNumber());
      metaProperties.put(META_RELEASE_DATE, Version.getReleaseDate().toString());
      try (OutputStream out = java.nio.file.Files.newOutputStream(metaFilePath, StandardOpenOption.CREATE)) {
        metaProperties.store(out, "Project Meta Information");
      }
    } catch (Throwable e) {
      // Catch Throwable, since at minimum an IOException and SecurityException can occur.
      LOG.error("Failed to write project meta information to the project folder", e);
    }

  }

  @Override
  public void regenerateProjectId() {
    ProjectInformation projectInformation = getCurrentProjectInformation().copyWithId(new ID());
    projectInformation.addProjectAncestor(getCurrentProjectInformation().getId());
    projectInformation.setProjectVersion(null);
    domain.getProjectInformationController().setCurrentProjectInformation(projectInformation);
    domain.purgeDeletedObjectsFromWholeDomain();
    domain.setStatusForWholeDomain(EntityStatus.CREATED);
  }

  @Override
  public List<ProjectFile> getActiveProjectFiles() {
    List<ProjectFile> ret = new ArrayList<>();
    List<File> files = FileUtils.listFilesDeep(currentProjectWorkingFolder.toFile());
    for (File file : files) {
      if (file.getName().indexOf(".") != 0 && !file.getName().startsWith(PROJECT_META_FILE)) {
        ret.add(new FileToExport(file));
      }
    }
    return ret;
  }

  @Override
  public boolean isVersionTwo() {
    List<File> files = FileUtils.listFilesDeep(currentProjectWorkingFolder.toFile());
    for (File file : files) {
      if (file.isDirectory() || FileUtils.hasExtension(file, "xml")) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void downloadFileFromRemote(InputStream remoteDataStream,
                                     String fileName,
                                     CancellationHandle cancellationHandle, AtomicReference<Exception> writeException,
                                     DoubleProgressReporter progressReporter, long bytesToDownload,
                                     AtomicLong bytesDownloaded) throws IOException {
    Path workingFolder = currentProjectWorkingFolder.toAbsolutePath().normalize();
    Path targetPath = workingFolder.resolve(fileName).normalize();
    if (!targetPath.startsWith(workingFolder)) {
      throw new IOException("File name resolves outside the project working folder: " + fileName);
    }
    File file = targetPath.toFile();
    if (remoteDataStream != null) {
      try(InputStream is = remoteDataStream) {
        try (OutputStream os = new FileOutputStream(file)) {
          // Reads from remoteDataStream, which is the same object as is, so the surrounding try
          // closes it.
          CloudUtils.copyStreamContentWithCancellationSupport(cancellationHandle, remoteDataStream, os,
                                                   writeException, Optional.of(progressReporter), bytesDownloaded,
                                                   bytesToDownload);
        }
      } catch (Exception ex) {
        LOG.error("Exception while saving file - " + fileName + " incrementally " + ex.getMessage() + " | " + ex.getCause(), ex);
        writeException.compareAndSet(null, ex);
        throw new IOException(ex);
      }
    }
  }

  @Override
  public boolean fileExistsInWorkingDirectory(String fileName) {
    return new File(currentProjectWorkingFolder.toAbsolutePath() + File.separator + fileName).exists();
  }

  @Override
  public void syncLocalRequirementTemplatesToProject() {
    this.requirementsService.loadLocalRequirementTemplates();
  }

  /**
   * The binary store is replaced by the store of the opened data, which may be null. On failure
   * the partly loaded project is cleared before rethrowing, so no half-opened state remains.
   */
  private EsxData getEsxData(Path path) throws IOException {
    EsxData data;
    try {
      data = openEsxDataFromFolder(path.toFile());
    } catch (IOException e) {
      // Avoid "partial" project remaining when open fails.
      javaFxInvokeLaterAndWaitExecutor.execute(this::clearProject);
      throw e;
    }
    javaFxInvokeLaterAndWaitExecutor.execute(() -> {
      binaryStore = data.getBinaryStore();
      if (binaryStore == null) {
        LOG.info("Binary store null.");
      } else {
        LOG.info("Fetched binary store from data. " + binaryStore);
      }
    });
    return data;
  }

  /**
   * Runs after parsing. On the JavaFX thread it syncs the filter, selects the first map and
   * applies the saved visualization preferences when present. It then adds warnings for RTLS data
   * and for invalid tracks to the caller's set.
   */
  private void loadLocalProject(EsxData data, Set<ProjectWarning> projectWarnings) {
    javaFxInvokeLaterAndWaitExecutor.execute(() -> {
      synchDomainMyApToFavoriteSsid();
      selectFirstMap();
      VisualizationProperties visualizationProperties =
                getCurrentProjectInformation().getProjectConfiguration().getVisualizationProperties();
      if (visualizationProperties != null) {
        currentDisplaySettings.setCurrentPreferences(visualizationProperties);
      }
    });

    if (data.hasRtlsData()) {
      projectWarnings.add(new ProjectWarning(ProjectWarningType.HAS_RTLS, Collections.emptyList()));
    }

    Map<Survey, List<Track>> invalidTracks = data.getInvalidTracks();
    if (!invalidTracks.isEmpty()) {
      projectWarnings.add(cleanupInvalidTracks(invalidTracks));
    }
  }

  /**
   * Writes the cloud container into the working folder as JSON component files. The project and
   * its configuration each go to their own component file, and each survey goes to a file for its
   * ID. Every other non-empty list goes to a file named after its element class, so a list of
   * Floor gives "floors.json". Null and empty lists are skipped, and any error is only logged.
   */
  private void flushWholeProjectContainerToWorkingFolder(WholeProjectContainer wholeProjectContainer) {
    try {
      ProjectContainer projectContainer = new ProjectContainer();
      projectContainer.setProject(wholeProjectContainer.getProject());
      com.google.common.io.Files.write(
          JsonHelper.toJson(projectContainer)
              .getBytes(StandardCharsets.UTF_8),
          new File(currentProjectWorkingFolder.toFile(), ProjectComponent.getProjectComponent()));
      ProjectConfigurationContainer projectConfigurationContainer =
          new ProjectConfigurationContainer();
      projectConfigurationContainer.setProjectConfiguration(
          wholeProjectContainer.getProjectConfiguration());
      com.google.common.io.Files.write(JsonHelper.toJson(projectConfigurationContainer).getBytes(StandardCharsets.UTF_8),
          new File(currentProjectWorkingFolder.toFile(),
              ProjectComponent.getProjectConfigurationComponent()));
      for (Supplier listSupplier :
          CloudUtils.getAllWholeProjectContainerLists(wholeProjectContainer)) {
        List<?> list = (List<?>) listSupplier.get();
        if (list != null && !list.isEmpty()) {
          // The class of the first element decides both the container class in wrapToContainer and
          // the output file name.
          String simpleName = list.get(0).getClass().getSimpleName();
          if ("Survey".equals(simpleName)) {
            for (Base entity : (List<Base>) list) {
              Object container = wrapToContainer(Collections.singletonList(entity), simpleName);
              com.google.common.io.Files.write(JsonHelper.toJson(container).getBytes(StandardCharsets.UTF_8),
                  new File(currentProjectWorkingFolder.toFile(),
                      ProjectComponent.getSurveyComponent(new ID(entity.getId()))));
            }
          } else {
            Object container = wrapToContainer((List<? extends Base>) list, simpleName);
            com.google.common.io.Files.write(JsonHelper.toJson(container).getBytes(StandardCharsets.UTF_8),
                new File(currentProjectWorkingFolder.toFile(),
                    Character.toLowerCase(simpleName.charAt(0)) + simpleName.substring(1) + "s.json"));
          }
        }
      }
    } catch (Exception e){
      LOG.error("Error flushing project data to working directory", e);
    }
  }

  /**
   * Builds the container reflectively. For example, "Floor" needs
   * com.sellenia.ess.model.FloorContainer with a public no-arg constructor and setFloors(List).
   */
  private Object wrapToContainer(List<? extends Base> items, String simpleName) throws Exception {
    Class<?> containerClass =
        Class.forName("com.sellenia.ess.model." + simpleName + "Container");
    Object container = containerClass.getConstructor().newInstance();
    containerClass.getMethod("set" + simpleName + "s", List.class)
        .invoke(container, items);
    return container;
  }

  @Override
  public WholeProjectContainer getWholeProjectContainerFromInMemoryModel(Set<EntityStatus> statuses,
                                                                         Map<UUID, DataResource> dataResourceMap,
                                                                         Map<UUID, DataResource> dataResourceMapNonCloud) throws InvalidProjectFormatException {
    return createProjectWriter().getWholeProjectContainer(currentProjectWorkingFolder.toFile(), statuses, dataResourceMap, dataResourceMapNonCloud);
  }

  /**
   * If cloud parsing throws, the container's data is first written out as JSON files into the
   * working folder. The error is then rethrown, so doOpenProjectFromFolder reports it.
   */
  private void openCloudProjectFromFolder(Optional<WindowContext> windowContext,
      Path inputFolderPath, Set<ProjectWarning> warnings,
                                               WholeProjectContainer wholeProjectContainer)
      throws IOException, InvalidProjectFormatException, UnsupportedProjectFileException {
    doOpenProjectFromFolder(windowContext, inputFolderPath, warnings,
        (projectOpenController, esxData) -> {
      try {
        projectOpenController.parseCloudData(esxData, javaFxInvokeLaterAndWaitExecutor, wholeProjectContainer);
      } catch (Throwable e) {
        flushWholeProjectContainerToWorkingFolder(wholeProjectContainer);
        throw e;
      }

    }, EventLocation.CLOUD);
  }

  /**
   * Visualization updates and the network filter are suspended before loading. An
   * UnsupportedProjectFileException is rethrown as it is. Any other exception is logged, shown in
   * a recovery dialog when a window context is present, and wrapped in
   * InvalidProjectFormatException. Both outcomes report the session as an error session.
   */
  private void doOpenProjectFromFolder(Optional<WindowContext> windowContext,
                                            Path inputFolderPath, Set<ProjectWarning> warnings,
                                            OpenProjectTask openProjectTask, EventLocation location)
      throws IOException, InvalidProjectFormatException, UnsupportedProjectFileException {
    // the session is reported once the project has been opened or has failed to open
    ProjectSession session = new ProjectSession(EventType.OPEN, location);
    ProjectOpenController projectOpenController =
        new ProjectOpenController(domain, wlanAdapterService,
            accessPointService, wallService, attenuationAreaService,
            capacityRequirementService, networkCapacitySettingService, configurationResource);

    visualizationControl.setShouldBlockVisualizationUpdates(true);
    accessPointService.getNetworkFilter().setSuspended(true);

    try {
      EsxData esxData = getEsxData(inputFolderPath);
      openProjectTask.openProject(projectOpenController, esxData);
      loadLocalProject(esxData, warnings);
      // An opened project with no maps is treated as a template, which gives it a new id on its
      // first save.
      isTemplateProject = domain.getMapRepository().isEmpty();
      analyticsService.onProjectSession(ProjectAnalytics.fillProjectSession(domain, session, accessPointService));
    } catch (UnsupportedProjectFileException e) {
      analyticsService.onProjectSession(ProjectAnalytics.fillErrorSession(domain, e.getMessage(), session, accessPointService));
      throw e;
    } catch (Exception e) {
      LOG.error("Error when opening project", e);
      analyticsService.onProjectSession(ProjectAnalytics.fillErrorSession(domain, e.getMessage(), session, accessPointService));
      windowContext.ifPresent(windowContext1 ->
          ErrorUtils.showDialogWithRecoveryOption(e, windowContext1, SiteSurveyApplication.APPLICATION_DESCRIPTION));
      throw new InvalidProjectFormatException(e);
    } finally {
      // Runs later on the JavaFX thread, so these resets may happen after this method has already
      // returned or thrown. Clearing the dirty flag keeps the loading itself from counting as an
      // edit.
      Platform.runLater(() -> {
        domain.setNotDirty();
        accessPointService.getNetworkFilter().setSuspended(false);
        visualizationControl.setShouldBlockVisualizationUpdates(false);
      });
    }
  }

  @Override
  public ProjectHistoryService getProjectHistoryService() {
    return projectHistoryService;
  }

  /**
   * The start of a usage task is reported through onWarning, and endAnalyticsUsageTask reports the
   * end through onInfo.
   */
  @Override
  public void startAnalyticsUsageTask(String toolAction) {
    analyticsService.onWarning(toolAction);
  }

  @Override
  public void endAnalyticsUsageTask(String toolAction) {
    analyticsService.onInfo(toolAction);
  }

  /**
   * Builds TaskParams from the category, location, report types and duration. Callers pass null
   * for the parts they lack; mergeData, for example, passes only the action.
   */
  @Override
  public void trackUsageForAnalytics(String toolAction, String toolName,
                                     String category, EventLocation location, List<String> reportTypes,
                                     Long runTime) {
    TaskParams taskParams = new TaskParams.Builder()
        .type(category)
        .location(location)
        .reportOptions(reportTypes)
        .duration(runTime)
        .build();

    analyticsService.onTask(toolAction, toolName, taskParams);
  }

  @Override
  public void setToolContext(ToolContext toolContext) {
    this.toolContext = toolContext;
  }
}
