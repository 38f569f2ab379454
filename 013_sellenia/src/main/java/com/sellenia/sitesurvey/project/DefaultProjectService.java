/*
 * Keeps one project open at a time in a temporary working folder, and moves it between that
 * folder, the shared domain model and an archive file on disk. Opening unpacks the archive into
 * the folder, takes a binary store and parsed data from it, and loads the data into the domain
 * through ProjectOpenController. Saving writes the domain back into the folder with ProjectWriter,
 * zips the folder, checks every entry's CRC32 against the files, then backs up and replaces the
 * target file, for up to three rounds. Domain changes are posted to a Swing-based executor, so
 * some effects land after a method returns. Listeners get two UpdateSupport events, one for
 * changes to the current file and one for a finished open.
 */
package com.sellenia.sitesurvey.project;

import static com.sellenia.ess.model.ProjectHistory.OperationEnum.LOCAL_SAVE;
import static com.sellenia.ess.model.ProjectHistory.OperationEnum.XML_CONVERSION;

import com.amazonaws.xray.AWSXRay;
import com.amazonaws.xray.entities.Subsegment;
import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.AccessPointTypesProvider;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.FloorManager;
import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.accesspoint.ProjectSessionBuilder;
import com.sellenia.accesspoint.SurveyRepositorySync;
import com.sellenia.accesspoint.SwingExecutor;
import com.sellenia.accesspoint.WallService;
import com.sellenia.commons.concurrency.InvokingThreadExecutor;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.ess.model.Base;
import com.sellenia.ess.model.ProjectConfigurationContainer;
import com.sellenia.ess.model.ProjectContainer;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.locale.Messages;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.CloudLogger;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.cloud.event.EventType;
import com.sellenia.sitesurvey.cloud.event.ProjectSession;
import com.sellenia.sitesurvey.cloud.event.XrayTraceName;
import com.sellenia.sitesurvey.cloud.event.XrayTraceStatus;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogic;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.model.survey.DefaultTrack;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.BinaryFileRecording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.route.DefaultRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.NullScanningConfiguration;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.preferences.ApplicationPreferences;
import com.sellenia.sitesurvey.project.export.EsxProjectExporter;
import com.sellenia.sitesurvey.project.export.wcs.CiscoWcsStructureExportService;
import com.sellenia.sitesurvey.project.json.DataResource;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.sitesurvey.project.merge.AccessPointSelectionConflicException;
import com.sellenia.sitesurvey.project.merge.DomainMerger;
import com.sellenia.sitesurvey.project.reader.AntennaTypeLookup;
import com.sellenia.sitesurvey.project.reader.FloorTypesLoader;
import com.sellenia.sitesurvey.project.reader.ProjectExaminer;
import com.sellenia.sitesurvey.project.reader.RequirementsLoader;
import com.sellenia.sitesurvey.project.writer.ProjectWriter;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.UserIdentificationProvider;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.ui.clipboard.EssClipboard;
import com.sellenia.sitesurvey.ui.project.FileToExport;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.sitesurvey.ui.project.airmagnet.AirMagnetMeasurement;
import com.sellenia.sitesurvey.ui.project.airmagnet.AirMagnetParser;
import com.sellenia.sitesurvey.ui.project.airmagnet.AirMagnetProject;
import com.sellenia.sitesurvey.ui.project.airmagnet.AirMagnetSurvey;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.esx.EsxData;
import com.sellenia.survey.esx.EsxService;
import com.sellenia.survey.esx.projectdirectory.ProjectDirectory;
import com.sellenia.survey.esx.projectdirectory.EsxVersionChecker;
import com.sellenia.survey.esx.projectdirectory.ZipTool;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.FileBinaryStore;
import com.sellenia.survey.esx.store.InMemoryBinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.ErrorUtils;
import com.sellenia.util.collections.EmptyIterator;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Security;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Default implementation of {@link ProjectService} designed for working with binary ESX file.
 * 
 */
public class DefaultProjectService extends AbstractProjectService {

    static final Logger LOG = Logger.getLogger(DefaultProjectService.class);

    /**
     * Relative placeholder used whenever there is no real project file; it is resolved against the
     * process working directory and is marked for deletion at JVM exit by the constructor.
     */
    private static final File UNTITLED_ESX_FILE = new File("Untitled.esx");
    
    /**
     * Suffix of the hidden sibling archive that createTempProjectFile makes next to an existing
     * target; for example "site.esx" gets ".site.esx.tmp" in the same directory.
     */
    private static final String TEMP_PROJECT_POSTFIX = ".tmp";
    /**
     * Name of the properties file that writeMetadataFile puts in the working folder;
     * getActiveProjectFiles leaves out any file whose name starts with it.
     */
    private static final String PROJECT_META_FILE = "meta.properties";
    /**
     * Property keys inside meta.properties, holding the current file path, the write time, the
     * application version and its release date.
     */
    private static final String META_FILE = "file";
    private static final String META_DATE = "date";
    private static final String META_ESS_VERSION = "ess_version";
    private static final String META_RELEASE_DATE = "release_date";

    /**
     * Read once at class load from the system property backup.count, default 5; zero or below
     * turns off backups in backupToTmpFolder, and a non-numeric value makes class initialisation
     * fail in Integer.parseInt.
     */
    private static final int NUMBER_OF_BACKUPS_PER_PROJECT = Integer.parseInt(System.getProperty("backup.count","5"));

    /**
     * Hours from backup.expiryHours, default 336, turned into milliseconds: 336 * 60 * 60 * 1000 =
     * 1,209,600,000 ms. The 60L factors make the product a long, so large hour counts do not
     * overflow int arithmetic; zero or below turns cleanup off.
     */
    private final static long MILLIS_TO_STORE_BACKUPS = Integer.parseInt(System.getProperty("backup.expiryHours", "336")) * 60L * 60L * 1000L;

    /**
     * Number of write, pack and verify rounds that saveProject tries before it reports failure.
     */
    private final static short NUMBER_OF_SAVING_ATTEMPTS = 3;

    private final ActiveMapSelection activeMapSelection;
    private final ImageManager imageManager;
    private final SiteSurveyDomain domain;

    /**
     * Built in the constructor rather than injected; binary store swaps, map selection, merges and
     * dirty-flag resets go through it, so callers cannot assume those have run when a method
     * returns.
     */
    private final Executor domainModelThreadExecutor;

    /**
     * Temporary folder holding the unpacked project files, the binary store data and
     * meta.properties. It stays null until the first setCurrentFile, and methods such as
     * openImportedProject, getActiveProjectFiles and downloadFileFromRemote use it directly, so
     * setCurrentFile (directly or through resetDomain) must have run first.
     */
    private Path currentProjectWorkingFolder = null;

    /**
     * Target file for saves and the name used in traces; it begins as UNTITLED_ESX_FILE and is
     * also set directly by open and save without going through setCurrentFile.
     */
    private File currentFile;
    /**
     * Fired on each change of currentFile or of the local-file flag; projectOpenedEvent fires only
     * after an open finishes without throwing.
     */
    private final UpdateSupport currentFileObservableSupport = new UpdateSupport();
    private final UpdateSupport projectOpenedEvent = new UpdateSupport();

    /**
     * Set true by setCurrentFile, by opening an archive file and by a successful save; set false
     * by setCurrentFileUntitled and clearProject.
     */
    private boolean currentProjectHasLocalFile;

    private final WallService wallService;
    private final AttenuationAreaManager attenuationAreaService;
    private final AccessPointService accessPointService;
    private final InterfererSelectionManager interfererService;
    private final CommandHistory commandExecutor;
    /**
     * Package-visible store for the project's binary data. setCurrentFile rebuilds it in the
     * working folder, an open replaces it with the store from EsxData, and close sets it to null,
     * so callers of getBinaryStore may get null between a close and the next open.
     */
    BinaryStore binaryStore;

    private final TaskService taskService;
    private final WlanAdapterService wlanAdapterService;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final FloorManager buildingService;
    private final CapacityRequirementManager capacityRequirementService;
    private final ApplicationPreferences applicationPreferences;
    private final AccessPointTypesProvider configurationResource;
    private final NetworkCapacityConfigurator networkCapacitySettingService;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final SurveyRepositorySync surveyService;
    private final CapacityRelatedAreaService capacityAreaService;
    private final ProjectHistoryService projectHistoryService;
    private final CloudLogger cloudLogger;
    private UserIdentificationProvider userIdentificationProvider;
    private final AnalyticsHandler analyticsService;
    /**
     * Starts with a FileProjectStorageHandle bound to this service and is only replaced through
     * setProjectStorageHandle, which destroys the previous handle first.
     */
    private final ReadOnlyObjectWrapper<ProjectStorageHandle> projectStorageHandle =
        new ReadOnlyObjectWrapper<>(new FileProjectStorageHandle(this));
    private final Executor projectStorageHandleExecutor;
    private final VisualizationControl visualizationControl;
    /**
     * True after resetDomain. While true, the next save clears the ancestor list and regenerates
     * the ID; after a save or open it stays true only if the domain has no maps.
     */
    private boolean isTemplateProject = true;
    /**
     * Stays null until setToolContext is called; logSelectedToolUsageForPreviousProject checks for
     * that.
     */
    private ToolContext toolContext;

    /**
     * Only stores collaborators and points currentFile at the placeholder; no working folder or
     * binary store exists until setCurrentFile runs, which happens through resetDomain, an open or
     * initializeForEkaConnect.
     */
    public DefaultProjectService(SiteSurveyDomain domain,
                                 ActiveMapSelection activeMapSelection,
                                 ImageManager imageManager,
                                 WallService wallService, AttenuationAreaManager attenuationAreaService,
                                 AccessPointService accessPointService,
                                 InterfererSelectionManager interfererService,
                                 CommandHistory commandExecutor,
                                 TaskService taskService,
                                 WlanAdapterService wlanAdapterService,
                                 AccessPointPositionEstimator apPositionEstimator,
                                 FloorManager buildingService,
                                 CapacityRequirementManager capacityService,
                                 NetworkCapacityConfigurator networkCapacitySettingService,
                                 ApplicationPreferences applicationPreferences,
                                 AccessPointTypesProvider configurationResource,
                                 CurrentDisplaySettings currentDisplaySettings,
                                 SurveyRepositorySync surveyService,
                                 CapacityRelatedAreaService capacityAreaService,
                                 ProjectHistoryService projectHistoryService, UserIdentificationProvider userIdentificationProvider,
                                 CloudLogger cloudLogger, AnalyticsHandler analyticsService, Executor projectStorageHandleExecutor,
                                 VisualizationControl visualizationControl) {

        this.domain = domain;
        this.activeMapSelection = activeMapSelection;
        this.imageManager = imageManager;
        this.accessPointService = accessPointService;
        this.interfererService = interfererService;
        this.taskService = taskService;
        this.wlanAdapterService = wlanAdapterService;
        this.accessPointPositionEstimator = apPositionEstimator;
        this.buildingService = buildingService;
        this.capacityRequirementService = capacityService;
        this.networkCapacitySettingService = networkCapacitySettingService;
        this.applicationPreferences = applicationPreferences;
        this.configurationResource = configurationResource;
        this.surveyService = surveyService;
        this.userIdentificationProvider = userIdentificationProvider;
        this.cloudLogger = cloudLogger;
        this.projectStorageHandleExecutor = projectStorageHandleExecutor;
        this.visualizationControl = visualizationControl;
        this.domainModelThreadExecutor = new SwingExecutor();
        this.wallService = wallService;
        this.attenuationAreaService = attenuationAreaService;
        this.commandExecutor = commandExecutor;
        this.capacityAreaService = capacityAreaService;
        this.projectHistoryService = projectHistoryService;

        // deleteOnExit registers the relative placeholder path again for each instance; the file
        // itself is not created here.
        UNTITLED_ESX_FILE.deleteOnExit();
        this.currentDisplaySettings = currentDisplaySettings;
        currentFile = UNTITLED_ESX_FILE;
        this.analyticsService = analyticsService;
    }

    /**
     * Each writer is built from a domain that DomainCleaner has just tidied, so save, flush and
     * container export all write cleaned data. Visualization updates for unchanged data are held
     * back during cleanup and turned back on in the finally block, even if cleanup throws.
     */
    private ProjectWriter createProjectWriter() {
        visualizationControl.setShouldBlockVisualizationUpdatesForNoChanges(true);
        try {
            new DomainCleaner(domain, surveyService).cleanup();
        } finally {
            visualizationControl.setShouldBlockVisualizationUpdatesForNoChanges(false);
        }
        return new ProjectWriter(domain);
    }

    /**
     * This is called when EasySelleniaConnect initializes to clean up the Untitled.esx hidden file
     */
    private void setCurrentFileUntitled() {
        // setCurrentFile sets the local-file flag to true, so the flag has to be reset after the
        // call; doing it the other way round would leave an untitled project marked as having a
        // file.
        setCurrentFile(UNTITLED_ESX_FILE);
        currentProjectHasLocalFile = false;
    }

    @Override
    public void setCurrentFile(File currentFile) {

        // currentFile and the flag change before the working folder is swapped, so if creating the
        // new folder throws, they already point at the new file.
        this.currentFile = currentFile;
        currentProjectHasLocalFile = true;

        try {
            // The previous folder's contents are cleaned before a new folder is requested, so two
            // projects never share one working folder.
            if (currentProjectWorkingFolder != null) {
                LOG.info("Cleaning up old working folder: " + currentProjectWorkingFolder.toAbsolutePath().toString());
                FilePathsUtil.cleanupDirectory(currentProjectWorkingFolder);
            }
            this.currentProjectWorkingFolder = FilePathsUtil.getProjectWorkingDirectoryPath();
            LOG.info("New working folder is: " + currentProjectWorkingFolder.toAbsolutePath().toString());
        } catch (IOException e) {
            LOG.error("Unable to create temporary working folder for project", e);
            throw new RuntimeException("Unable to create temporary working folder for project", e);
        }

        // If a file-backed store cannot be created, an in-memory store keeps the service usable;
        // binary data written then is held only in memory.
        try {
            binaryStore = createBinaryStore(currentProjectWorkingFolder);
            LOG.info("Created binary store");
        }catch(IOException ex){
            LOG.error("Unable to create a binary store ", ex);
            binaryStore = new InMemoryBinaryStore();
        }

        // Metadata goes in after the store exists, and records the absolute path of the file just
        // set.
        writeMetadataFile();

        currentFileObservableSupport.stateUpdated();
    }

    @Override
    public File getCurrentFile() {
        return this.currentFile;
    }

    @Override
    public String getCurrentProjectName() {
        // Reads the name kept in the project information, not currentFile, so a project opened
        // from "a.esx" whose stored name differs shows the stored name; a null name gives
        // "Untitled".
        String currentProject = domain.getProjectInformation().getActiveProjectInformation().getFileName();
        return currentProject != null ? currentProject : "Untitled";
    }

    @Override
    public String getCurrentUserName() {
        return userIdentificationProvider.getUserName();
    }

    @Override
    public void newProject(Optional<String> eventLabel) {
        // Tool activation is cycled right away, while the reset below waits for any running
        // AtomicOperation. The reset closes the project (blocking for up to 60 seconds), reloads
        // the domain defaults with a fresh working folder, resets the display settings and
        // installs a new storage handle. Only whether the label is present matters; its value is
        // not passed on.
        logSelectedToolUsageForPreviousProject();
        AtomicOperation.runWhenCurrentOperationIsDone(() -> {
            close();
            resetDomain();
            resetVisualizationProperties();
            setProjectStorageHandle(new FileProjectStorageHandle(this));
            LOG.debug("New project started.");
            if (eventLabel.isPresent()) {
                ProjectSession session = new ProjectSession(EventType.NEW, EventLocation.LOCAL);
                analyticsService.onProjectSession(session);
            }
        });
    }

    @Override
    public void openProjectFile(Optional<WindowContext> windowContext,
                                File esxFile,
                                Set<ProjectWarning> warnings) throws IOException, InvalidProjectFormatException {
        LOG.debug("Opening project from file: " + esxFile);
        // Only files that ProjectExaminer accepts as archives go further; anything else raises
        // UnsupportedProjectFileException with the extension in the message and NOT_ESX_PROJECT as
        // the reason.
        if (ProjectExaminer.isEsxFile(esxFile)) {
            // close() clears the old project, and setCurrentFileUntitled then makes a fresh, empty
            // working folder and store. currentFile is then set directly instead of through
            // setCurrentFile, so that folder is kept and the archive is unpacked into it.
            close();
            setCurrentFileUntitled();
            currentFile = esxFile;
            currentProjectHasLocalFile = true;
            currentFileObservableSupport.stateUpdated();
            openProject(windowContext, esxFile.toPath(), warnings, Optional.empty());
            // The storage handle and the opened event are only reached if openProject did not
            // throw.
            setProjectStorageHandle(new FileProjectStorageHandle(this));
            projectOpenedEvent.stateUpdated();
            LOG.debug("Project successfully opened.");
        } else {
            throw new UnsupportedProjectFileException(
                "Unknown project file with extension: "
                    + FilenameUtils.getExtension(esxFile.getName()),
                UnsupportedProjectFileReason.NOT_ESX_PROJECT);
        }
    }

    @Override
    public ReadOnlyObjectProperty<ProjectStorageHandle> projectStorageHandleProperty() {
        return projectStorageHandle.getReadOnlyProperty();
    }

    @Override
    public void setProjectStorageHandle(ProjectStorageHandle storageHandle) {
        // The swap runs on the injected executor, so property listeners see the new handle on that
        // executor's thread, and the old handle is destroyed before it is replaced.
        projectStorageHandleExecutor.execute(() -> {
            if (projectStorageHandle.get() != null) {
                projectStorageHandle.get().destroy();
            }

            this.projectStorageHandle.set(storageHandle);
        });
    }

    private void openProjectFolder(Optional<WindowContext> windowContext,
                                   File projectFolder,
                                   Set<ProjectWarning> warnings,
                                   Optional<XrayTraceBuilder> traceBuilder)
        throws IOException, InvalidProjectFormatException, UnsupportedProjectFileException {
        LOG.debug("Opening project from folder: " + projectFolder);
        // A folder that ProjectExaminer does not recognise leaves the domain as it is, with no
        // exception and no opened event.
        if (ProjectExaminer.isEsxFolder(projectFolder)) {
            openProjectFromFolder(windowContext,
                projectFolder.toPath(),
                warnings,
                traceBuilder,
                EventLocation.LOCAL);

            projectOpenedEvent.stateUpdated();
            LOG.debug("Project successfully opened.");
        }
    }

    @Override
    public void openImportedProject(Optional<WindowContext> windowContext,
                                    Set<ProjectWarning> warnings,
                                    Optional<XrayTraceBuilder> traceBuilder)
        throws IOException, InvalidProjectFormatException, UnsupportedProjectFileException {
        // Opens whatever is already in the current working folder, for example files placed there
        // by downloadFileFromRemote, instead of unpacking an archive; the file-update event fires
        // before the check.
        File projectFolder = currentProjectWorkingFolder.toFile();
        LOG.debug("Opening imported project from folder: " + projectFolder);
        currentFileObservableSupport.stateUpdated();
        if (ProjectExaminer.isEsxFolder(projectFolder)) {
            openProjectFromFolder(windowContext,
                projectFolder.toPath(),
                warnings,
                traceBuilder,
                EventLocation.SIDEKICK);
            projectOpenedEvent.stateUpdated();
            LOG.debug("Project successfully opened.");
        }
    }

    @Override
    public void openImportedProject(Optional<WindowContext> windowContext,
                                    Set<ProjectWarning> warnings,
                                    WholeProjectContainer wholeProjectContainer,
                                    Optional<XrayTraceBuilder> traceBuilder) throws IOException, InvalidProjectFormatException,
        UnsupportedProjectFileException {
        File projectFolder = currentProjectWorkingFolder.toFile();
        LOG.debug("Opening imported project from folder: " + projectFolder);
        currentFileObservableSupport.stateUpdated();
        // Accepts or rejects based on the in-memory container rather than the folder, and parses
        // from the container; if parsing fails, the container is first written out as JSON files
        // into the working folder.
        if (ProjectExaminer.isEsxContainer(wholeProjectContainer)) {
            openProjectFromFolder(windowContext,
                projectFolder.toPath(),
                warnings,
                wholeProjectContainer,
                traceBuilder,
                EventLocation.CLOUD);
            projectOpenedEvent.stateUpdated();
            LOG.debug("Project successfully opened.");
        }
    }

    @Override
    public void initializeForEkaConnect(String projectName, boolean newProject) {
        // For a new project the old one is closed, a fresh untitled working folder is made, and
        // currentFile becomes a relative "<name>.esx". The local-file flag stays false from
        // setCurrentFileUntitled. With newProject false nothing changes.
        if (newProject) {
            close();
            setCurrentFileUntitled();
            currentFile = new File(projectName + ".esx");
        }
    }

    private void openProject(Optional<WindowContext> windowContext,
                             Path esxFile,
                             Set<ProjectWarning> warnings,
                             Optional<XrayTraceBuilder> traceBuilder) throws IOException, InvalidProjectFormatException {
        // Unpacking has to succeed before anything is parsed; a failed extraction or a folder with
        // no readable version raises UnsupportedProjectFileException.
        if (!unpackEsxFile(esxFile, currentProjectWorkingFolder)) {
            throw new UnsupportedProjectFileException("Unable to unpack esx project: " + esxFile.getFileName(),
                UnsupportedProjectFileReason.NOT_ESX_PROJECT);
        }
        openProjectFolder(windowContext, currentProjectWorkingFolder.toFile(), warnings, traceBuilder);
        // Compares the stored name with the archive's base name: "office.esx" gives "office". If
        // the stored name is "site", the file was renamed on disk, so the stored name is updated
        // and regenerateProjectId gives the project a new identity with the old ID as an ancestor.
        String fileBaseName = FilenameUtils.removeExtension(esxFile.toFile().getName());
        if (!Objects.equals(domain.getProjectInformation().getActiveProjectInformation().getFileName(), fileBaseName)) {
            domain.getProjectInformation().getActiveProjectInformation().setFileName(fileBaseName);
            regenerateProjectId();
        }
    }

    /**
     * Opens project or import depending the incoming params from a project folder.
     */
    private void openProjectFromFolder(Optional<WindowContext> windowContext,
                                       Path folder,
                                       Set<ProjectWarning> warnings,
                                       Optional<XrayTraceBuilder> traceBuilder,
                                       EventLocation location) throws IOException,
        InvalidProjectFormatException,
        UnsupportedProjectFileException {
        // After parsing, data read from the older XML layout adds an XML_CONVERSION history entry
        // with the current time, so the conversion is recorded once the project is next saved.
        doOpenProjectFromFolder(windowContext, folder, warnings, (controller, data) -> {
            controller.parse(windowContext, data, domainModelThreadExecutor);
            if (data.isEsxXmlVersion()) {
                projectHistoryService.createAndAddNewHistoryEntryWithCurrTimestamp(XML_CONVERSION);
            }
        }, traceBuilder, location);
    }

    /**
     * The details list holds the survey count and then the total track count; for two surveys with
     * 3 and 1 invalid tracks it is ["2", "4"]. The counts are taken before the refresh is handed
     * to the AWT thread, so the warning is complete even if the refresh has not run yet.
     */
    private ProjectWarning cleanupInvalidTracks(Map<Survey, List<Track>> tracksBySurvey) {
        List<String> details = new ArrayList<>();
        int tracksTotal = 0;
        for (List<Track> tracks : tracksBySurvey.values()) {
            tracksTotal += tracks.size();
        }
        details.add(Integer.toString(tracksBySurvey.size()));
        details.add(Integer.toString(tracksTotal));
        // Copied into a local that is never reassigned so the lambda can capture it.
        int tracksTotalFinal = tracksTotal;
        // Each invalid track's scanning unit is refreshed in its survey on the AWT thread, where
        // the domain is expected to change.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            LOG.warn("Removing " + tracksTotalFinal + " tracks from " + tracksBySurvey.size() + " surveys because they were deemed invalid");
            for (Survey survey : tracksBySurvey.keySet()) {
                for (Track track : tracksBySurvey.get(survey)) {
                    surveyService.refreshSurveyUnit(survey, track.getScanningUnit());
                }
            }
        });
        return new ProjectWarning(ProjectWarningType.INVALID_SURVEYS, details);
    }

    /**
     * Used by open and merge alike, so a failure here leaves the current project alone; only
     * getEsxData, the open path, clears the project when this fails.
     */
    private EsxData openEsxDataFromFolder(File baseDirectory) throws IOException {
        return EsxData.openFromFolder(baseDirectory, taskService);
    }

    private EsxData openEsxDataFromFolder(Path esxFolder) throws IOException {
        // Wraps the open in a one-step progress task: 0 of 1 before the work, 1 of 1 in the
        // finally block, and the task is completed even when opening throws.
        Task task = taskService.start(ProjectOpenTaskKeys.EXTRACT, Messages.getString("DefaultProjectService.ProgressDescription"));
        String step2Text = Messages.getString("DefaultProjectService.OpenESXData");
        try {
            task.update(0, 1, 0, step2Text);
            return openEsxDataFromFolder(esxFolder.toFile());
        } finally {
            task.update( 0, 1, 1, step2Text);
            task.complete();
        }
    }

    @Override
    public boolean wouldSavingRegenerateProjectId(String fileBaseName) {
        // True when saving under a different base name or while the project is still a template.
        // For example, with stored name "site", saving as "site2" gives true, while saving as
        // "site" in a project that has maps gives false.
        return (!fileBaseName.equals(domain.getProjectInformation().getActiveProjectInformation().getFileName()) || isTemplateProject);
    }

    private Subsegment prepareProjectForFlush(XrayTraceBuilder traceBuilder, String projectName) {
        // Project details are set on the trace segment only if it lacks a project ID or has an
        // empty name, and the segment becomes the current X-Ray trace entity so later subsegments
        // attach to it.
        if ((EntityUtils.getProjectId(traceBuilder.getSegment()) == null) ||
            "".equals(EntityUtils.getProjectName(traceBuilder.getSegment()))) {
            traceBuilder.setProjectInformation(domain.getProjectInformation().getActiveProjectInformation().getId().toUuid(),
                getCurrentProjectName(), "1.4.0");
        }
        AWSXRay.getGlobalRecorder().setTraceEntity(traceBuilder.getSegment());

        Subsegment saveSegment = null;
        // If the subsegment cannot be added, this is only logged and null is returned, and callers
        // pass that null on to the error and end-subsegment calls.
        try {
            saveSegment = traceBuilder.addSubSegment(XrayTraceName.TYPE_SAVE_PROJECT.getValue(), false);
        } catch (Exception e) {
            LOG.error("cannot add save subsegment");
        }
        // Creation time and user are set only on the first save, while the modified fields below
        // are refreshed on every save and flush.
        if (!domain.getProjectInformation().getActiveProjectInformation().getHistory().getCreatedAt().isPresent()) {
            domain.getProjectInformation().getActiveProjectInformation()
                .getHistory().setCreatedAt(TimePoint.from(System.currentTimeMillis()));
            domain.getProjectInformation().getActiveProjectInformation()
                .getHistory().setCreatedBy(userIdentificationProvider.getUserName());
        }
        domain.getProjectInformation().getActiveProjectInformation().getHistory().setModifiedAt(TimePoint.from(System.currentTimeMillis()));
        domain.getProjectInformation().getActiveProjectInformation().getHistory().setModifiedBy(userIdentificationProvider.getUserName());

        //Save project configuration for project
        domain.getProjectInformation().getActiveProjectInformation().getProjectConfiguration().setVisualizationProperties(currentDisplaySettings.getCurrentPreferences());
        // Stores the names of every grouping logic currently in use, as a set, so duplicates
        // collapse.
        domain.getProjectInformation().getActiveProjectInformation().getProjectConfiguration().setEnabledGroupingLogics(
            accessPointService.getWifiService().getGroupingLogicFactory().getAllUsedLogics().stream().map(GroupingLogic::getName).collect(Collectors.toSet()));

        ProjectNotes projectNotes = domain.getProjectInformation().getActiveProjectInformation().getProjectNotes();

        // The notes name is replaced only when it is empty or equals the old file's base name
        // (ignoring case), so a name the user typed survives a rename. With file "Site.esx" and
        // notes "site", saving as "Floor2" sets the notes to "Floor2"; notes "HQ Survey" stay as
        // they are.
        String fileBaseName = currentFile == null ? "" : FileUtils.removeInvalidCharactersFromFileName(FileUtils.fileNameWithoutExtension(currentFile));
        String currentProject = projectNotes.getName();
        if (currentProject == null || currentProject.isEmpty() || currentProject.equalsIgnoreCase(fileBaseName)) {
            projectNotes.setName(projectName);
        }

        // On a rename or first save from a template, the stored name changes, the ID is
        // regenerated and the trace segment gets the new ID, so the trace and the saved data name
        // the same project.
        if (wouldSavingRegenerateProjectId(projectName)) {
            traceBuilder.append("Project name has changed since the last time it was saved or its saved from template project, "
                + "so generate a new ID for it and set all statuses to CREATED");

            LOG.info("Project has a different name: " + currentProjectWorkingFolder.toAbsolutePath().toString());
            domain.getProjectInformation().getActiveProjectInformation().setFileName(projectName);
            regenerateProjectId();
            //update project_id of the subsegment of X-ray trace with new project id.
            EntityUtils.setNewProjectId(traceBuilder.getSegment(), domain.getProjectInformation().getActiveProjectInformation().getId().toUuid());
            traceBuilder.append("New project ID is: " + domain.getProjectInformation().getActiveProjectInformation().getId().toUuid());
        }
        // A template save drops even the ancestor that regenerateProjectId just added, so the
        // first saved version has no history link. The flag then stays true only while there are
        // no maps.
        if (isTemplateProject) {
            domain.getProjectInformation().getActiveProjectInformation().setProjectAncestors(Collections.emptyList());
            isTemplateProject = domain.getMapRepository().isEmpty();
        }
        return saveSegment;
    }

    @Override
    public boolean saveProject(File esxFile, Optional<XrayTraceBuilder> trace) {

        // The same operation string opens the usage task here and closes it in the finally block.
        String operation = AnalyticsToolUsage.SAVE.getTypeAsString();
        startAnalyticsUsageTask(operation);

        trackUsageForAnalytics(operation, null, ProjectSessionBuilder.resolveProjectCategory(domain),
            EventLocation.LOCAL.getLocationAsString(),
            null, null);

        XrayTraceBuilder traceBuilder = trace.orElseGet(() -> new XrayTraceBuilder(cloudLogger,
            ProductInformationUtil.INSTANCE.getApplicationName() + "." + XrayTraceName.TYPE_SAVE_PROJECT.getValue()));
        // The base name is taken without the extension and with invalid characters removed, then
        // used for the stored name, the history entry and the ID decision.
        String fileBaseName = FileUtils.removeInvalidCharactersFromFileName(FileUtils.fileNameWithoutExtension(esxFile));
        Subsegment saveSegment = prepareProjectForFlush(traceBuilder, fileBaseName);

        LOG.info("Saving project to file: " + esxFile.getAbsolutePath());
        // The LOCAL_SAVE history entry goes into the repository before writing, so it is saved as
        // part of the project; it is taken out again if an exception ends the save.
        ProjectHistory projectHistory = projectHistoryService.createAndAddNewHistoryEntry(LOCAL_SAVE);
        projectHistory.setProjectName(fileBaseName);

        Task task = taskService.current();
        try {
            ProjectWriter writer = createProjectWriter();
            // The same writer and its cleaned domain are used for every round; only the history
            // timestamp is refreshed. A round whose flush fails moves on to the next without
            // packing.
            for (short i = 0; i < NUMBER_OF_SAVING_ATTEMPTS; i++) {
                projectHistory.setNowTimestamp();
                if (doFlushToWorkingFolder(traceBuilder, saveSegment, writer, i)) {
                    traceBuilder.append("Project data successfully written to working directory, archiving project");

                    //We now have a verified list of files in the working folder, now compress them into an esx file
                    LOG.info("Project has been saved to its working directory " + currentProjectWorkingFolder.toAbsolutePath().toString());
                    LOG.info("Creating temporary project file archive...");
                    if (task != null) {
                        task.updateMessage(Messages.getString("DefaultProjectService.CompressingSavedProjectData"));
                    }
                    // A temp archive is used only when the target already exists, so an existing
                    // project file stays intact until the new archive has passed its checks; a new
                    // target is written directly.
                    File tempProjectFile = esxFile.isFile() ? createTempProjectFile(esxFile) : esxFile;

                    // The checks short-circuit in order: zip the folder, recount files against the
                    // writer's list, compare every entry's name and CRC32 with the folder, then
                    // move the archive into place with a backup. The first false sends the round
                    // to the cleanup branch.
                    if (pack(currentProjectWorkingFolder.toFile(), tempProjectFile)
                        && validateFolderFilesMatchExpected(currentProjectWorkingFolder.toFile(), writer.getLastSavedFiles())
                        && isFileListComplete(currentProjectWorkingFolder.toFile(), tempProjectFile)
                        && makeSureFileHasFinalName(esxFile, tempProjectFile)) {

                        // The domain is marked clean on the domain-model executor, after which the
                        // handle, file and metadata are updated on this thread.
                        domainModelThreadExecutor.execute(() -> domain.setNotDirty());

                        setProjectStorageHandle(new FileProjectStorageHandle(this));
                        LOG.info("Setting current project to " + esxFile.getName());
                        // currentFile is set directly, not through setCurrentFile, so the working
                        // folder and binary store stay the same after a save.
                        currentFile = esxFile;
                        currentProjectHasLocalFile = true;
                        writeMetadataFile();
                        currentFileObservableSupport.stateUpdated();
                        traceBuilder.setStatus(XrayTraceStatus.SUCCESS);
                        traceBuilder.append("Project successfully saved.");
                        LOG.info("Project has been saved successfully.");
                        if (task != null) {
                            task.updateMessage(Messages.getString("DefaultProjectService.ProjectSaved"));
                            task.complete();
                        }
                        return true;
                    } else {
                        // When no temp file was used, tempProjectFile is the target itself, so a
                        // failed round also deletes the partly written target. A temp archive is
                        // kept when the old project file is already gone.
                        if (tempProjectFile.isFile() &&
                            (tempProjectFile.equals(esxFile) || esxFile.isFile())) {
                            tempProjectFile.delete();
                        }
                        traceBuilder.setStatus(XrayTraceStatus.FAIL);
                        traceBuilder.append("Something went wrong while validating/compressing/renaming");
                        LOG.error("Unable to pack project file...");
                        //Loop again if possible
                    }
                }
            }

        }catch (IOException e){
            traceBuilder.addErrorDetailsToSubSegment(saveSegment, e);
            LOG.error("Unable to create a temp project file", e); //TODO: Show some error to the user
            projectHistoryService.removeHistoryFromRepository(projectHistory);
        } catch (RuntimeException e) {
            traceBuilder.addErrorDetailsToSubSegment(saveSegment, e);
            projectHistoryService.removeHistoryFromRepository(projectHistory);
            throw e;
        } finally {
            // The subsegment is ended in every case, and the trace is sent only when this method
            // created it, so a caller-supplied trace is left for the caller to finish.
            traceBuilder.endSubSegment(saveSegment);
            if (!trace.isPresent()) {
                EntityUtils.logTrace(traceBuilder);
            }
            endAnalyticsUsageTask(operation);
        }

        //Once all attempts failed, delete the file
        if (esxFile.exists() && esxFile.length() == 0) {
            LOG.warn("Removing empty project file...");
            esxFile.delete();
        }

        return false;//We get here if all attempts failed
    }

    @Override
    public boolean flushToWorkingFolder(Optional<XrayTraceBuilder> trace) {
        // Writes nothing when the domain is clean and returns true. Otherwise it runs the same
        // preparation as a save under the stored file name and makes one attempt, numbered 0,
        // without packing an archive.
        XrayTraceBuilder traceBuilder = trace.orElseGet(() -> new XrayTraceBuilder(cloudLogger,
            ProductInformationUtil.INSTANCE.getApplicationName() + "." + XrayTraceName.TYPE_SAVE_PROJECT.getValue()));
        Subsegment saveSegment = null;
        try {
            if (domain.isDirty()) {
                saveSegment = prepareProjectForFlush(traceBuilder, domain.getProjectInformation().getActiveProjectInformation().getFileName());
                return doFlushToWorkingFolder(traceBuilder, saveSegment, createProjectWriter(), 0);
            }
            String message = "Domain is clean, nothing to flush";
            LOG.info(message);
            traceBuilder.append(message);
            return true;
        } finally {
            if (saveSegment != null) {
                traceBuilder.endSubSegment(saveSegment);
            }
            if (!trace.isPresent()) {
                EntityUtils.logTrace(traceBuilder);
            }
        }
    }

    private boolean doFlushToWorkingFolder(XrayTraceBuilder traceBuilder, Subsegment saveSegment, ProjectWriter writer, int index) {
        LOG.info("Saving project to its working directory: " + currentProjectWorkingFolder.toAbsolutePath().toString());
        traceBuilder.append("Saving project \"" + domain.getProjectInformation().getActiveProjectInformation().getFileName() + "\" with ID " +
            domain.getProjectInformation().getActiveProjectInformation().getId()
            + " to working directory: "
            + currentProjectWorkingFolder.toAbsolutePath().toString());
        try {
            // The attempt number shown is one-based, so index 0 is logged as "#1".
            traceBuilder.append("#" + (index + 1) + " attempt at saving the project to working directory.");
            AtomicReference<Throwable> exceptionRef = new AtomicReference<>();
            // The writer reports any exception it caught through exceptionRef instead of throwing,
            // so after a false return the trace can record either that throwable or a generic
            // validation error.
            if (writer.writeToProjectDirectory(currentProjectWorkingFolder.toFile(), binaryStore,
                ProductInformationUtil.INSTANCE.getProductId(), Version.getInstance().getVersionNumber(), true, exceptionRef)) {
                Task task = taskService.current();
                if (task != null) {
                    task.updateMessage(Messages.getString("DefaultProjectService.ValidatingSavedProjectData"));
                }
                // Make sure the project is now complete and correct before we zip it up
                if (validateFolderFilesMatchExpected(currentProjectWorkingFolder.toFile(), writer.getLastSavedFiles())) {
                    traceBuilder.append("Number of files correct");
                    LOG.info("Number of files is correct, compressing and renaming.");
                    if (task != null) {
                        task.updateMessage(Messages.getString("DefaultProjectService.CompressingSavedProjectData"));
                    }
                    return true;
                } else {
                    //Validation failed; write out some info (maybe use different approach depending on nr of missing/mismatching)
                    StringBuilder sb = new StringBuilder();
                    // The report counts files in the folder against the expected list, then lists
                    // extra files when there are more than expected and missing files otherwise.
                    // For example, expected 10 and found 12 lists the 2 extra names, and found 9
                    // lists the missing one. The counts always differ here, because validation
                    // passes on equal counts.
                    sb.append(MessageFormat.format("Incorrect number of files in directory. Expected: {0}, was: {1}",
                        writer.getLastSavedFiles().size(),
                        FileUtils.countFilesInDirectory(currentProjectWorkingFolder.toFile())) + System.lineSeparator());
                    List<File> allFiles = FileUtils.listFilesDeepWithoutDirectories(currentProjectWorkingFolder.toFile());
                    if (allFiles.size() > writer.getLastSavedFiles().size()) {
                        sb.append("The following files are obsolete" + System.lineSeparator());
                        allFiles.removeAll(writer.getLastSavedFiles());
                        allFiles.forEach(f -> sb.append(f.getName() + System.lineSeparator()));
                    } else {
                        sb.append("The following files are missed in the working directory:" + System.lineSeparator());
                        List<File> missingFiles = new ArrayList<>(writer.getLastSavedFiles());
                        missingFiles.removeAll(allFiles);
                        missingFiles.forEach(f -> sb.append(f.getName() + System.lineSeparator()));
                    }
                    LOG.error(sb.toString());
                    traceBuilder.setStatus(XrayTraceStatus.FAIL);
                    traceBuilder.append(sb.toString());
                }
            } else {
                traceBuilder.setStatus(XrayTraceStatus.FAIL);
                if (exceptionRef.get() != null) {
                    traceBuilder.addErrorDetailsToSubSegment(saveSegment, exceptionRef.get());
                } else {
                    traceBuilder.append("Saving attempt failed, possibly a validation error.");
                    traceBuilder.addErrorDetailsToSubSegment(saveSegment, new Exception("Saving attempt failed, possibly a validation error."));
                }
            }
            return false;
        } catch (RuntimeException e) {
            traceBuilder.addErrorDetailsToSubSegment(saveSegment, e);
            throw e;
        }
    }

    /**
     * Only the counts are compared, so a folder with the right number of files passes even if the
     * names differ. The name differences are computed only to log them when the counts differ,
     * using File equality, which compares path strings.
     */
    private boolean validateFolderFilesMatchExpected(File projectFolder, Set<File> expectedFiles) {
        List<File> storeFiles = FileUtils.listFilesDeepWithoutDirectories(projectFolder);

        // Check number of files. Any other unexpected files or renamed files are caused by something else.
        if (storeFiles.size() != expectedFiles.size()) {
            String missingExpected = missingFileNamesToString(expectedFiles, storeFiles);
            String missingActual = missingFileNamesToString(storeFiles, expectedFiles);
            if (!missingExpected.isEmpty()) {
                LOG.error("Output directory is missing expected files: " + missingExpected);
            }
            if (!missingActual.isEmpty()) {
                LOG.error("Output directory contain extra unexpected files: " + missingActual);
            }
            return false;
        }

        return true;
    }

    /**
     * Returns the names of files in the first collection that are not in the second, joined by ",
     * ", or an empty string when there are none; the order follows HashSet iteration.
     */
    private String missingFileNamesToString(Collection<File> files, Collection<File> referenceFiles) {
        Set<File> missingFiles = new HashSet<File>(files);
        missingFiles.removeAll(referenceFiles);
        StringBuilder fileList = new StringBuilder();
        missingFiles.forEach(file -> {
            if (fileList.length() > 0) {
                fileList.append(", ");
            }
            fileList.append(file.getName());
        });
        return fileList.toString();
    }

    /**
     * Resets clipboard, adapter conversions, map selection, domain and undo history, and points
     * the file back at the placeholder. The working folder's contents are cleaned but the field
     * still names it. The binary store is not closed here; close() does that first.
     */
    private void clearProject() {
        EssClipboard.getInstance().clean();
        wlanAdapterService.resetConversions();
        activeMapSelection.select(NullMap.INSTANCE);
        domain.clear();
        commandExecutor.clearHistory();
        currentProjectHasLocalFile = false;
        currentFile = UNTITLED_ESX_FILE;
        if (currentProjectWorkingFolder != null) {
            LOG.info("Cleaning up old working folder: " + currentProjectWorkingFolder.toAbsolutePath().toString());
            FilePathsUtil.cleanupDirectory(currentProjectWorkingFolder);
        }
        currentFileObservableSupport.stateUpdated();
    }

    /**
     * Selects the first map the repository's iterator returns; with no maps the current selection
     * is left alone.
     */
    void selectFirstMap() {
        Iterator<com.sellenia.survey.model.map.Map> maps = domain.getMapRepository().findAll();
        if (maps.hasNext()) {
            activeMapSelection.select(maps.next());
        }
    }

    @Override
    public void addCurrentFileUpdateListener(UpdateListener updateListener) {
        this.currentFileObservableSupport.addUpdateListener(updateListener);
    }

    @Override
    public void addProjectOpenedListener(UpdateListener updateListener) {
        this.projectOpenedEvent.addUpdateListener(updateListener);
    }

    @Override
    public boolean currentProjectHasLocalFile() {
        return currentProjectHasLocalFile;
    }

    @Override public void mergeData(File sourceFile, Optional<WindowContext> windowContext) throws IOException {

        // Merge uses the usage-task and tracking calls with only the operation name filled in.
        String operation = AnalyticsToolUsage.MERGE.getTypeAsString();
        startAnalyticsUsageTask(operation);

        trackUsageForAnalytics(operation, null, null, null, null, null);
        // The source archive goes into its own merge folder named after the source file, so the
        // open project's working folder is untouched; the unpack result is not checked, and a bad
        // folder shows up as an IOException from opening the data.
        Path tmpMergeFolder = FilePathsUtil.getProjectWorkingMergingDirectoryPath(sourceFile.getName());
        unpackEsxFile(sourceFile.toPath(), tmpMergeFolder);

        try {
            EsxData importData = openEsxDataFromFolder(tmpMergeFolder);
            try {
                // The source is parsed into a separate domain on the calling thread
                // (InvokingThreadExecutor) with a lookup that resolves no antenna types, and a
                // no-op project details callback.
                DefaultSiteSurveyDomain importedDomain = new DefaultSiteSurveyDomain();
                importData.parseDomainModel(importedDomain, wlanAdapterService, new InvokingThreadExecutor(), AntennaTypeLookup.NULL_LOOKUP, projectDetails -> {
                });
                if (importData.isEsxXmlVersion()) {
                    //we should mark it when conversion happens only
                    projectHistoryService.createAndAddNewHistoryEntryWithCurrTimestamp(XML_CONVERSION);
                }
                DomainMerger domainMerger = new DomainMerger(domain, binaryStore, accessPointService, interfererService,
                    accessPointPositionEstimator, imageManager, buildingService, capacityAreaService,
                    capacityRequirementService, taskService, windowContext);
                // The merge history entry is built from both history repositories before the merge
                // is posted to the domain-model executor.
                projectHistoryService.createMergeProjectHistoryEntry(domain.getProjectHistoryRepository(),
                    importedDomain.getProjectHistoryRepository());
                // Checked merge exceptions are wrapped in RuntimeException inside the posted task,
                // so they surface on the executor's thread rather than to this caller.
                domainModelThreadExecutor.execute(() -> {
                    try {
                        domainMerger.merge(importedDomain);
                    } catch (IOException | RecordNotFoundException | ImageManagerException | ImageLoaderException e) {
                        throw new RuntimeException(e);
                    }
                });
            } finally {
                importData.clear();
            }
        } catch (AccessPointSelectionConflicException e) {
            e.setSourceFileName(sourceFile.getName());
            e.setTargetFileName(getCurrentFile().getName());
            throw e;
        } finally {
            endAnalyticsUsageTask(operation);
        }
    }

    public void close() {

        // Blocks until the asynchronous close signals through the latch or 60 seconds pass; on
        // timeout it throws RuntimeException, and an interrupt returns early without waiting
        // further.
        CountDownLatch closeLatch = new CountDownLatch(1);
        close(() -> closeLatch.countDown());
        try {
            if (!closeLatch.await(60, TimeUnit.SECONDS)) {
                throw new RuntimeException("Project won't close");
            }
        } catch (InterruptedException e) {

        }
    }

    @Override
    public void logSelectedToolUsageForPreviousProject() {
        // Turns the active tool off and back on; no tool context, no tool or an inactive tool
        // leaves everything as it is.
        if (toolContext != null && toolContext.getTool() != null) {
            if (toolContext.getTool().isActive()) {
                toolContext.getTool().deactivate();
                toolContext.getTool().activate();
            }
        }
    }

    @Override
    public void close(Runnable finallyTask) {
        LOG.info("Preparing to close binary store");
        // Closing hooks run first; their continuation closes and nulls the store and clears the
        // project on the AWT thread. finallyTask runs even if that fails, which is what releases
        // the latch in close().
        getProjectClosingHookManager().runProjectClosingHooks(() -> SwingUtilitiesSellenia.runInAwtThread(() -> {
            try {
                if (binaryStore != null) {
                    binaryStore.close();
                    binaryStore = null;
                    LOG.info("Closed binary store");
                }
                clearProject();
            } finally {
                finallyTask.run();
            }
        }));
    }

    @Override
    public BinaryStore getBinaryStore() {
        return binaryStore;
    }

    private FileBinaryStore createBinaryStore(Path projectWorkingFolder) throws IOException {
        // The store is created in the base directory that EsxService reports for the working
        // folder, not necessarily the folder path itself.
        ProjectDirectory service = EsxService.fromDirectory(projectWorkingFolder);
        return new FileBinaryStore(service.getBaseDirectory());
    }

    @Override
    public void exportXML(File zipFile) throws IOException {
        // The export writes zip entries into the stream, and the stream is closed in the finally
        // block even if the export fails.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            new EsxProjectExporter().export(out, domain);
        } finally {
            out.close();
        }
    }

    @Override
    public void exportWcsStructure(File csvFile, String structureName) throws IOException {
        // The usage task uses the same operation string for start, tracking and end; the end call
        // is reached only when the export returns normally.
        String operation = AnalyticsToolUsage.CISCO_PRIME_EXPORT.getTypeAsString();
        startAnalyticsUsageTask(operation);

        trackUsageForAnalytics(AnalyticsToolUsage.CISCO_PRIME_EXPORT.getTypeAsString(), null, null, null, null, null);
        FileOutputStream out = new FileOutputStream(csvFile);
        CiscoWcsStructureExportService.exportToStream(wallService, domain, configurationResource.getAntennaTypeSource(), structureName, out);
        endAnalyticsUsageTask(operation);
    }

    @Override
    public void importAirmagnetProject(File airmagnetProjectFile) {
        LOG.debug("Opening airmagnet project from: " + airmagnetProjectFile);
        try {
            // Parsing runs on the calling thread with visualization updates held back; the domain
            // reset and rebuild are posted to the domain-model executor.
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            AirMagnetProject airmagnetProject = new AirMagnetParser(airmagnetProjectFile, imageManager,
                taskService, analyticsService).parseAirMagnetProject();
            domainModelThreadExecutor.execute(() -> {
                resetDomain();
                try {
                    // One map is built from the imported project's image and every survey's
                    // positions refer to it.
                    com.sellenia.survey.model.map.Map map = airmagnetProject.getMapImage().createMap();
                    domain.getMapRepository().add(map);
                    for (AirMagnetSurvey air : airmagnetProject.getSurveyList()) {
                        Point point = Point.create(0, 0);
                        SortedSet<TimeInterval> timeIntervalList = new TreeSet<>();
                        List<Scanning> scanningList = new ArrayList<>();
                        List routePoints = new LinkedList<>();
                        List<AccessPointMeasurement> accessPointMeasurements = null;
                        List measurements = new ArrayList<>();
                        // Measurements are grouped by time point. Each group becomes a scanning
                        // covering [t, t+10 ms], and the first map click in the group whose point
                        // differs from the last one becomes a route point.
                        for (Map.Entry<TimePoint, List<AirMagnetMeasurement>> entry : air.getMeasurements().entrySet()) {

                            boolean foundStartingPoint = false;
                            for (AirMagnetMeasurement airMeasurement : entry.getValue()) {

                                // At most one starting point is taken per time point, and only
                                // from click measurements, so repeated clicks on the same spot add
                                // no new route point.
                                if (!foundStartingPoint && !airMeasurement.getPoint().equals(point) && airMeasurement.isClickOnMap()) {
                                    point = airMeasurement.getPoint();
                                    foundStartingPoint = true;

                                    //In sample-on-click surveys, end the previous segment just before this point
                                    if (air.isSampleOnclick() && !routePoints.isEmpty()) {
                                        // For sample-on-click, consecutive clicks at t=1000 at P1
                                        // and t=5000 at P2 give route points 1000@P1, 1010@P1,
                                        // 4990@no position, 5000@P2, 5010@P2. The no-position
                                        // point 10 ms earlier ends the previous segment before the
                                        // jump.
                                        DefaultRoutePoint previousSample = new DefaultRoutePoint(NullPosition.INSTANCE, entry.getKey().minus(Duration.milliseconds(10)));
                                        routePoints.add(previousSample);
                                    }

                                    DefaultRoutePoint routePoint = new DefaultRoutePoint(new Position(map, point), entry.getKey());
                                    routePoints.add(routePoint);

                                    // The extra point 10 ms later fixes the sample at the clicked
                                    // position; a survey with only one time point gets it too, so
                                    // its route has two points.
                                    if (air.isSampleOnclick() || air.getMeasurements().keySet().size() == 1) {
                                        DefaultRoutePoint fixedSample = new DefaultRoutePoint(new Position(map, point), entry.getKey().plus(Duration.milliseconds(10)));
                                        routePoints.add(fixedSample);
                                    }
                                }

                                // The band set is a singleton only when the band is known and null
                                // otherwise; security is unknown, and the byte array and set are
                                // empty.
                                AccessPointMeasurement ap = new AccessPointMeasurement(airMeasurement.getBssid(),
                                        Optional.of(airMeasurement.getSsid()),
                                        airMeasurement.getChannel(),
                                        airMeasurement.getWlanBand().isKnown() ? Collections.singleton(airMeasurement.getWlanBand()) : null,
                                        Optional.of(Security.unknown()),
                                        null,
                                        new byte[0],
                                        Collections.emptySet());
                                accessPointService.getWifiService().addMeasurement(ap);
                                StationMeasurement station = new StationMeasurement(entry.getKey(), airMeasurement.getSignalDbm(),
                                        airMeasurement.getNoiseDbm(), airMeasurement.getChannel());
                                measurements.add(new DefaultMeasurement(ap, station));
                            }

                            TimeInterval timeInterval = new TimeInterval(entry.getKey(), true, entry.getKey().plus(Duration.milliseconds(10)), true);
                            timeIntervalList.add(timeInterval);
                            scanningList.add(new Scanning(timeInterval, measurements.iterator()));
                            //have to reset the entries otherwise all the previous ones would be added too
                            measurements.clear();
                        }
                        if (!timeIntervalList.isEmpty()) {
                            // The recording spans from the first interval's start to the last
                            // interval's end plus 10 ms; with time points 1000 and 5000, that is
                            // 1000 to 5020.
                            TimeInterval timeInterval = new TimeInterval(timeIntervalList.first().start(), true, timeIntervalList.last().end().plus(Duration.milliseconds(10)), true);
                            DefaultTrack track = new DefaultTrack(new ArrayList<>(timeIntervalList), air.getScanningUnit(), NullScanningConfiguration.getInstance(), false, true);
                            Map scanningUnitListMap = new HashMap<>();
                            scanningUnitListMap.put(air.getScanningUnit(), scanningList);
                            BinaryFileRecording recording = BinaryFileRecording.createBinaryFileRecordingFromScannings(timeInterval,
                                new Route(routePoints),
                                Collections.<Track>singletonList(track).iterator(),
                                scanningUnitListMap,
                                EmptyIterator.getInstance(),
                                Collections.emptyMap(),
                                new InMemoryBinaryStore(),
                                new ID(),
                                EmptyIterator.getInstance(),
                                EmptyIterator.getInstance(),
                                EmptyIterator.getInstance(),
                                EmptyIterator.getInstance(),
                                EmptyIterator.getInstance(),
                                Optional.empty());
                            Survey survey = new Survey(air.getSurveyName(), recording);
                            domain.getSurveyRepository().add(survey);

                            // The per-survey lists are cleared so the next survey starts empty;
                            // timeIntervalList is cleared only when it was used.
                            timeIntervalList.clear();
                        }

                        routePoints.clear();
                        scanningList.clear();
                    }

                    // Each access point is looked up by the MAC of its first radio's first
                    // measurement. Names that are null, empty or equal to the MAC string (ignoring
                    // case) are skipped, so a name is set only when the import gives a real one.
                    for (AccessPoint ap : accessPointService.getAccessPointRepository().listAll()) {
                        MACAddress mac = ap.getMeasuredWifiRadios().get(0).getMeasurements().get(0).getMac();
                        String name = airmagnetProject.getKnownAccessPointNames().get(mac);
                        if (name != null && !name.isEmpty() && !name.equalsIgnoreCase(mac.toString())) {
                            ap.getAccessPointNote().setName(name);
                        }
                    }
                    // Once all surveys are in, Wi-Fi data is refreshed, positions are estimated
                    // and every access point is marked as the user's own.
                    accessPointService.refreshWifi();
                    accessPointPositionEstimator.placeAccessPoints();
                    accessPointService.getAccessPointRepository().accessPoints().forEach(ap -> ap.setMyAccessPoint(true));
                } catch (IOException | ImageManagerException | ImageLoaderException e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (IOException | ImageManagerException | ImageLoaderException e) {
            throw new RuntimeException(e);
        } finally {
            // Runs once parsing and posting are done, whether or not they threw; exceptions from
            // the posted rebuild do not pass through this method.
            domain.setNotDirty();
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }

    /**
     * Pack project files for debugging purposes.
     *
     * Returns a compressed archive of the project working folder and the log file.
     *
     * Any exceptions are thrown to caller.
     * @return bytes of zipped files
     */
    @Override
    public byte[] collectDebugDataForLastSavingAttempt() throws IOException {
        LOG.info("Generating project saving debug dump");

        // Requires an existing working folder directory, and otherwise throws IOException instead
        // of returning an empty archive.
        if (currentProjectWorkingFolder != null && currentProjectWorkingFolder.toFile().isDirectory()) {
            File outLogFile = new File(FilePathsUtil.getLoggingPath().toFile(), "out.log");

            // The first argument is only the stream's starting capacity; the stream grows as
            // needed, so large folders still fit, within memory.
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(1204 * 1024);
            try (ZipOutputStream zipStream = new ZipOutputStream(byteStream)) {
                archiveFolder(currentProjectWorkingFolder.toFile(), zipStream, "");

                // The log is added at the archive root as "out.log" only if that file exists; the
                // folder's files come first.
                if (outLogFile.isFile()) {
                    zipStream.putNextEntry(new ZipEntry("out.log"));
                    try (FileInputStream in = new FileInputStream(outLogFile)) {
                        IOUtils.copy(in, zipStream);
                    }
                    zipStream.closeEntry();
                }
            }

            return byteStream.toByteArray();
        } else {
            throw new IOException("Project working folder is not a valid directory.");
        }
    }

    private void resetDomain() {
        // Order matters: the template flag and in-memory state are reset, the old store is closed,
        // and defaults for floor types, antenna types, requirements, capacity, walls and
        // attenuation areas are loaded before the domain is marked clean. Failures loading wall or
        // attenuation defaults are only logged. setCurrentFileUntitled then makes a new working
        // folder and store.
        isTemplateProject = true;
        wlanAdapterService.resetConversions();
        activeMapSelection.select(NullMap.INSTANCE);
        domain.clear();
        commandExecutor.clearHistory();
        if(binaryStore!=null){
            binaryStore.close();
            LOG.info("Closed store: resetDomain");
        }
        activeMapSelection.select(NullMap.INSTANCE);
        FloorTypesLoader.loadInitialFloorTypes(domain.getFloorTypeRepository());
        AntennaTypesLoader.loadInitialAntennaTypes(accessPointService, applicationPreferences, configurationResource);
        RequirementsLoader.loadInitialRequirements(
            domain.getRequirementsRepository(),
            wlanAdapterService);
        capacityRequirementService.importConfiguration();
        networkCapacitySettingService.resetSettings();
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
        accessPointService.getWifiService().getGroupingLogicFactory().reset();
    }

    private void resetVisualizationProperties() {
        currentDisplaySettings.resetSettings();
    }

    /**
     * Compress given folder to a single file, returning true if successful.
     * Any exceptions are only logged and not thrown forward.
     *
     * If archive already exists, it is overwritten
     */
    static boolean pack(File fileToBeCompressed, File compressedFile) {
        // FileOutputStream replaces any existing archive. Files directly in the folder become bare
        // entry names, and files in a first-level subfolder "sub" become "sub" plus the platform
        // separator plus the name. IO errors give false.
        try (ZipOutputStream zipOutput = new ZipOutputStream(new FileOutputStream(compressedFile))) {
            archiveFolder(fileToBeCompressed, zipOutput, "");
            return true;
        } catch (IOException e) {
            LOG.error("Unable to create an archive " + compressedFile.getAbsolutePath() + " " + e);
            return false;
        }

    }

    /**
     * Validates that an already compressed file contains all files (and only these files) in given folder.
     *
     * This is done by comparing CRC32 checksum of each actual file with the checksum that was written to the archive.
     * Returns true if archive contains files with matching names and checksums.
     *
     * Any exceptions are only logged and not thrown forward.
     *
     */
    static boolean isFileListComplete(File fileToBeCompressed, File compressedFile) {
        // Entries are matched by base name only, so folder prefixes in entry names do not matter.
        // Each match is removed from the map, which makes a duplicate entry name fail as
        // unexpected. Any file left in the map fails as missing, and any CRC mismatch fails as
        // corrupt. For example, a folder with 3 files and an archive holding 2 of them gives false
        // with 1 file missing.
        try (ZipFile zip = new ZipFile(compressedFile)) {
            int fileCount = 0;
            Map<String, Long> existingFilesWithCheckSums = listFilesWithChecksums(fileToBeCompressed);
            Enumeration<? extends ZipEntry> archivedFiles = zip.entries();
            while (archivedFiles.hasMoreElements()) {
                ZipEntry entry = archivedFiles.nextElement();
                String entryName = new File(entry.getName()).getName();
                if (existingFilesWithCheckSums.get(entryName) == null) {
                    LOG.error("Compressed project file contains unexpected data. It contains a file which is not in the project folder: " + entryName);
                    return false;
                } else if (Long.compare(existingFilesWithCheckSums.get(entryName), entry.getCrc()) != 0) {
                    LOG.error("Compressed project file is corrupt. CRC checksum does not match for file " + entryName);
                    return false;
                } else {
                    fileCount++;
                    existingFilesWithCheckSums.remove(entryName);
                }
            }
            if (existingFilesWithCheckSums.size() > 0) {
                LOG.error("Compressed project file is incomplete. Project folder has " + existingFilesWithCheckSums.size() + " more files than the compressed project file");
                return false;
            }
            LOG.info("Verified that the compressed file at \"" + compressedFile.toString() + "\" contains the exact same " + fileCount + " files as project folder \"" + fileToBeCompressed.toString() + "\"");
            return true;
        } catch (IOException e) {
            LOG.error("Unable to check archived project " + e.getMessage());
            return false;
        }
    }

    /**
     * Walks subfolders recursively and keys each CRC by base file name, so a file deeper down with
     * the same name as an earlier one replaces its entry.
     */
    private static Map<String, Long> listFilesWithChecksums(File folder) throws IOException {
        Map<String, Long> fileChecksums = new HashMap<>();

        for (File file : folder.listFiles()) {
            if (file.isFile()) {
                fileChecksums.put(file.getName(), calculateCheckSum(file));
            } else {
                fileChecksums.putAll(listFilesWithChecksums(file));
            }
        }

        return fileChecksums;
    }

    /**
     * Reads the whole file into memory and computes CRC32, the same checksum a zip entry records,
     * so the two values can be compared directly; the reset has no effect on the value already
     * read.
     */
    private static long calculateCheckSum(File file) throws IOException {
        byte[] byteArray = Files.readAllBytes(file.toPath());
        Checksum crc32 = new CRC32();
        // update the current checksum with the specified array of bytes
        crc32.update(byteArray, 0, byteArray.length);
        // get the current checksum value
        long checksum = crc32.getValue();
        // reset the checksum
        crc32.reset();
        return checksum;
    }

    private static void archiveFolder(File folderToArchive, ZipOutputStream zipOutput, String path) throws IOException {
        for (File file : folderToArchive.listFiles()) {
            if (file.isFile()) {
                ZipEntry entry;
                if (path.isEmpty()) {
                    entry = new ZipEntry(file.getName());
                } else {
                    entry = new ZipEntry(path + File.separator + file.getName());
                }
                zipOutput.putNextEntry(entry);

                try (FileInputStream in = new FileInputStream(file)) {
                    IOUtils.copy(in, zipOutput);
                }
                zipOutput.closeEntry();
            } else if (file.isDirectory()) {
                //Search folder recursively
                archiveFolder(file, zipOutput, path + file.getName());
            }
        }
    }

    /**
     * @param finalFile If this file isn't tempFile we assume it exists as a normal file
     *                  and can therefore post backups, etc.
     *
     * Only returns false if delete or rename fails
     */
    private boolean makeSureFileHasFinalName(File finalFile, File tempFile) throws IOException {
        // When the target is the temp file itself nothing is moved. Otherwise the existing target
        // is backed up and deleted, the temp archive is renamed onto it, and the renamed file is
        // checked against the folder again. If the rename fails after the delete, the verified
        // temp archive remains next to where the target was.
        if (!finalFile.equals(tempFile)) {
            //Project file does exist on filesystem, make backup and delete it

            if (finalFile.isFile()) {
                backupToTmpFolder(finalFile);

                if (!finalFile.delete()) {
                    LOG.error("An error occurred when trying to delete the old project file: " + finalFile.toString());
                    return false;
                }
            }

            if (!tempFile.renameTo(finalFile)) {
                LOG.error("An error occurred when renaming the temporary project file to the actual file: " + tempFile.toString());
                return false;
            }
            LOG.info("Successfully renamed temporary project file to final name");
            return isFileListComplete(currentProjectWorkingFolder.toFile(), finalFile);
        }
        return true;
    }

    /**
     * Find any backups that are older than {@link #MILLIS_TO_STORE_BACKUPS} and delete them.
     */
    public static void cleanupProjectBackups() {
        // Static and independent of any open project; a limit of zero or below skips cleanup.
        if (MILLIS_TO_STORE_BACKUPS <= 0) {
            return;
        }

        final long currentTime = System.currentTimeMillis();
        LOG.info("Cleaning up expired project backups");
        int deletedBackups = 0;
        try {
            File tmpFolder = FilePathsUtil.getTemporaryDirectoryPath().toFile();
            // Only names ending in "bak" in the temporary directory are considered. A file whose
            // modification time cannot be read is skipped, and failed deletes are logged without
            // stopping the scan.
            for (String backupName : tmpFolder.list((dir, name) -> name.endsWith("bak"))) { //Don't even attempt deleting non .bak files
                File file = new File(tmpFolder, backupName);

                FileTime lastModified;
                try {
                    lastModified = Files.getLastModifiedTime(file.toPath(), LinkOption.NOFOLLOW_LINKS);
                } catch (IOException e) {
                    LOG.warn("An unexpected error when determining expiration for backup file: " + file.toString());
                    continue;
                }

                // Age is measured from last modification, without following links. With the
                // 336-hour default, a backup last modified 360 hours ago is deleted and one
                // modified 300 hours ago is kept.
                if (currentTime - lastModified.toMillis() > MILLIS_TO_STORE_BACKUPS) {
                    try {
                        Files.delete(file.toPath());
                        deletedBackups++;
                    } catch (IOException e) {
                        LOG.warn("Failed to delete expired project backup file: " + file.toString() + ": " + e.toString());
                    }
                }
            }

            LOG.info("Successfully cleaned up " + deletedBackups + " expired project backup files.");
        } catch (IOException ex) {
            LOG.error("An unexpected error occurred when cleaning up backup projects", ex);
        }
    }

    /**
     * Before overwriting the saved project file, make a backup.<br />
     * Old backups will be renamed to {@code <project>_backup1.bak}, {@code <project>_backup2.bak}, etc.<br />
     * All backups are stored in {@link FilePathsUtil#getTemporaryDirectoryPath()}.
     */
    private static void backupToTmpFolder(File originalFile) throws IOException {
        // Zero or below disables backups, and the project is then overwritten with no copy kept.
        if (NUMBER_OF_BACKUPS_PER_PROJECT <= 0) {
            LOG.info("Project backup is disabled, not making a backup of project: " + originalFile.toString());
            return;
        }

        //Strip the esx extension from the backup name
        String projectName;
        if (FileUtils.hasExtension(originalFile, "esx")) {
            // Drops the dot and the three-letter extension: "site.esx" has length 8, so 8 - 1 - 3
            // = 4 gives "site". Backups are keyed by this base name alone, so same-named projects
            // in different folders share one rotation.
            projectName = originalFile.getName().substring(0, originalFile.getName().length() - 1 - "esx".length());
        } else {
            projectName = originalFile.getName();
        }
        int backupCount = 0;

        //Start with the oldest backup since we want to swap names and shift names,
        //i.e. Assign older backup N+1 instead of newer backup N
        int a = NUMBER_OF_BACKUPS_PER_PROJECT - 1;
        // With the default of 5, indices run 4 to 0: site_backup4 is deleted if present, then 3 is
        // renamed to 4, 2 to 3, 1 to 2 and 0 to 1, leaving slot 0 free. Any failed delete or
        // rename abandons the backup without copying.
        for (; a >= 0; a--) {
            final File fileA = createBackupFile(projectName, a);
            if (fileA.isFile()) {
                if (a == NUMBER_OF_BACKUPS_PER_PROJECT - 1) {
                    //This is the oldest backup we want to store, delete the file if it exists
                    try {
                        Files.delete(fileA.toPath());
                    } catch (IOException ex) {
                        LOG.warn("Cannot make backup, failed to delete oldest earlier backup from \""
                            + fileA.toString() + '"' + ": " + ex.toString());
                        return;
                    }
                } else {
                    final File fileAPlusOne = createBackupFile(projectName, a + 1);
                    if (!fileA.renameTo(fileAPlusOne)) {
                        LOG.warn("Cannot make backup, failed to rename earlier backup from \"" + fileA.toString() + '"'
                            + " to " + '"' + fileAPlusOne + '"');
                        return;
                    }
                    backupCount++;
                }
            }
        }

        // The current project is copied into slot 0. The logged total counts the shifted backups
        // plus this one, so the deleted oldest is not included.
        final File newestBackupFile = createBackupFile(projectName, 0);
        try {
            Files.copy(originalFile.toPath(), newestBackupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            LOG.warn("Cannot make backup, failed to copy \"" + originalFile.toString() + '"'
                + " to " + '"' + newestBackupFile.toString() + '"' + ": " + ex.toString());
            return;
        }
        LOG.info("Overwritten project file was successfully backed up to: " + newestBackupFile.toString()
            + ". The project now has " + (backupCount + 1) + " backups");
    }

    /**
     * Backups live in the temporary directory as "<name>_backup<n>.bak", with 0 as the newest.
     */
    private static File createBackupFile(String projectName, int suffix) throws IOException {
        return new File(FilePathsUtil.getTemporaryDirectoryPath().toFile(),
            projectName + "_backup" + suffix + ".bak");
    }

    private static File createTempProjectFile(File esx) throws IOException {
        //Create a hidden file in the same directory using the ".tmp" extension
        File tempFile = new File(esx.getParentFile(), "." + esx.getName() + TEMP_PROJECT_POSTFIX);
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }

        // An existing temp file is reused as is; pack truncates it when it writes.
        if (!tempFile.exists()) {
            tempFile.createNewFile();
        }

        return tempFile;
    }

    private boolean unpackEsxFile(Path esxFile, Path tmpDirectory) {
        // The target folder is checked for emptiness before extracting, and the archive counts as
        // valid only if EsxVersionChecker finds a version there afterwards.
        EsxService.checkDirectoryEmptiness(tmpDirectory);
        final ZipTool tool = new ZipTool(tmpDirectory.toFile());
        try {
            tool.extract(esxFile);
            EsxVersionChecker checker = new EsxVersionChecker(tmpDirectory.toFile());
            String projectVersion = checker.version();
            // A missing version gives false without cleaning the folder, while an IO error cleans
            // the folder before giving false.
            if (projectVersion == null) {
                return false;
            }
        } catch (IOException e) {
            LOG.error("Unable to unpack esx project " + e);
            FilePathsUtil.cleanupDirectory(tmpDirectory);
            return false;
        }
        return true;
    }

    private void writeMetadataFile() {
        Path metadataPath = Paths.get(currentProjectWorkingFolder.toString(), PROJECT_META_FILE);
        try {
            if (Files.notExists(metadataPath.getParent())) {
                Files.createDirectories(metadataPath.getParent());
            }
            Properties properties = new Properties();
            // Records the absolute path of currentFile, the current time, and the running
            // application's version and release date.
            properties.put(META_FILE, currentFile.getAbsolutePath());
            properties.put(META_DATE, new Date().toString());
            properties.put(META_ESS_VERSION, Version.getInstance().getVersionNumber());
            properties.put(META_RELEASE_DATE, Version.getReleaseDate().toString());
            try (OutputStream out = Files.newOutputStream(metadataPath, StandardOpenOption.CREATE)) {
                properties.store(out, "Project Meta Information");
                out.close();
            }
        } catch (Throwable e) {
            LOG.error("Failed to write project meta information to the project folder", e);
        }
    }

    @Override
    public void regenerateProjectId() {
        // The active information is copied, the old ID is added as an ancestor, the project
        // version is cleared and the copy is installed. Deleted objects are then purged and every
        // remaining entity is marked CREATED across the whole domain.
        ProjectInformation newProjectInfo = domain.getProjectInformation().getActiveProjectInformation().copy();
        newProjectInfo.addProjectAncestor(domain.getProjectInformation().getActiveProjectInformation().getId());
        newProjectInfo.setProjectVersion(null);
        domain.getProjectInformation().setActiveProjectInformation(newProjectInfo);
        domain.purgeDeletedObjectsFromWholeDomain();
        domain.setStatusForWholeDomain(EntityStatus.CREATED);
    }

    @Override
    public List<ProjectFile> getActiveProjectFiles() {
        List<ProjectFile> projectFiles = new ArrayList<>();
        List<File> allFiles = FileUtils.listFilesDeep(currentProjectWorkingFolder.toFile());
        for(File file : allFiles) {
            // Leaves out names starting with a dot, such as hidden temp files, and the metadata
            // file; everything else in the folder tree is offered for export.
            if (file.getName().indexOf(".") != 0 && !file.getName().startsWith(PROJECT_META_FILE)) {
                projectFiles.add(new FileToExport(file));
            }
        }
        return projectFiles;
    }

    @Override public boolean isVersionTwo() {
        // False as soon as any directory or XML file is found in the folder tree, true otherwise,
        // including for an empty folder.
        List<File> allFiles = FileUtils.listFilesDeep(currentProjectWorkingFolder.toFile());
        for(File file : allFiles) {
            if(file.isDirectory() || FileUtils.hasExtension(file, "xml")) {
                return false;
            }
        }
        return true;
    }

    @Override public void downloadFileFromRemote(InputStream sourceStream, String fileName,
        CancellationHandle cancellationHandle, AtomicReference<Exception> exceptionReference, DoubleProgressReporter progressReporter,
        long totalSize, AtomicLong progressCounter) throws IOException {

        // Both paths are normalised before the prefix check, so a name like "../other.json"
        // resolves outside the working folder and is rejected before any file is created.
        Path workingFolder = currentProjectWorkingFolder.toAbsolutePath().normalize();
        Path targetPath = workingFolder.resolve(fileName).normalize();
        if (!targetPath.startsWith(workingFolder)) {
            throw new IOException("File name resolves outside the project working folder: " + fileName);
        }
        File fileToSearch = targetPath.toFile();

        // The target file is created before the source is checked, so a null source leaves an
        // empty file named fileName.
        OutputStream destinationStream = new FileOutputStream(fileToSearch);

        if (sourceStream != null) {
            try {
                CloudUtils
                    .copyStreamContentWithCancellationSupport(cancellationHandle, sourceStream,
                        destinationStream, exceptionReference, Optional.of(progressReporter),
                        progressCounter, totalSize);
            } catch (Exception e) {
                LOG.error("Exception while saving file - " + fileName + " incrementally "
                    + e.getMessage() + " | " + e.getCause(), e);
                // compareAndSet keeps the first exception recorded for the transfer, so a later
                // failure does not replace the original cause; the caller also gets it wrapped in
                // IOException.
                exceptionReference.compareAndSet(null, e);
                throw new IOException(e);
            } finally {
                // Both streams are closed after the copy; a failure closing the source is ignored,
                // while one closing the destination is passed on.
                if (sourceStream != null) {
                    try {
                        sourceStream.close();
                    } catch (IOException e) {
                        // Do nothing
                    }
                }
                if (destinationStream != null) {
                    destinationStream.close();
                }
            }
        }
    }

    /**
     * binaryStore is replaced on the domain-model executor, so it may not be set yet when this
     * returns. A failed open clears the project on the domain-model executor before rethrowing.
     */
    private EsxData getEsxData(Path esxFolder) throws IOException{
        final EsxData data;
        try {
            data = openEsxDataFromFolder(esxFolder);
        } catch (IOException e) {
            domainModelThreadExecutor.execute(this::clearProject);
            throw e;
        }
        domainModelThreadExecutor.execute(() -> {
            binaryStore = data.getBinaryStore();
            if (binaryStore == null) {
                LOG.info("Binary store null.");
            } else {
                LOG.info("Fetched binary store from data. " + binaryStore);
            }
        });
        return data;
    }

    private void loadProject(EsxData data,  Set<ProjectWarning> warnings) {
        // The first map is selected on the domain-model executor, while display preferences stored
        // with the project replace the current ones here, only when present.
        domainModelThreadExecutor.execute(this::selectFirstMap);

        if(domain.getProjectInformation().getActiveProjectInformation()
            .getProjectConfiguration().getVisualizationProperties() != null){
            currentDisplaySettings.setCurrentPreferences(domain.getProjectInformation()
                .getActiveProjectInformation()
                .getProjectConfiguration()
                .getVisualizationProperties());
        }

        //ProjectWarning for project containing rtls data
        if (data.hasRtlsData()) {
            warnings.add(new ProjectWarning(ProjectWarningType.HAS_RTLS, Collections.emptyList()));
        }

        final Map<Survey, List<Track>> invalidTracks = data.getInvalidTracks();
        if (!invalidTracks.isEmpty()) {
            warnings.add(cleanupInvalidTracks(invalidTracks));
        }
    }

    private void flushWholeProjectContainerToWorkingFolder(WholeProjectContainer container) {
        try {
            //write project and projectConfiguration
            ProjectContainer projectContainer = new ProjectContainer();
            // The project and its configuration are written to the component file names that
            // ProjectComponent gives, as UTF-8 JSON, each wrapped in its own container object.
            projectContainer.setProject(container.getProject());
            com.google.common.io.Files.write(JsonHelper.toJson(projectContainer).getBytes(Charset.forName("UTF-8")), new File(currentProjectWorkingFolder.toFile(), ProjectComponent.getProjectComponent()));
            ProjectConfigurationContainer configurationContainer = new ProjectConfigurationContainer();
            configurationContainer.setProjectConfiguration(container.getProjectConfiguration());
            com.google.common.io.Files.write(JsonHelper.toJson(configurationContainer).getBytes(Charset.forName("UTF-8")), new File(currentProjectWorkingFolder.toFile(), ProjectComponent.getProjectConfigurationComponent()));
            //write remaining list of entities to individual json files and survey into separate files
            for (Supplier<List<? extends Base>> listSupplier : CloudUtils.getAllWholeProjectContainerLists(container)) {
                List<? extends Base> entities = listSupplier.get();
                if (entities == null || entities.isEmpty()) {
                    continue;
                } else {
                    // Lets get the entity type
                    String entityName = entities.get(0).getClass().getSimpleName();
                    // Each survey goes into its own component file keyed by its ID, while other
                    // types share one file per type; for example, "Wall" entities go to
                    // "walls.json".
                    if ("Survey".equals(entityName)) {
                        for (Base entity : entities) {
                            com.google.common.io.Files.write(
                                JsonHelper.toJson(wrapToContainer(Collections.singletonList(entity), entityName))
                                    .getBytes(Charset.forName("UTF-8")),
                                new File(currentProjectWorkingFolder.toFile(),
                                    ProjectComponent.getSurveyComponent(new ID( ((com.sellenia.ess.model.Survey) entity).getId()))));
                        }
                    } else {
                        com.google.common.io.Files.write(JsonHelper.toJson(wrapToContainer(entities, entityName)).getBytes(Charset.forName("UTF-8")),
                            new File(currentProjectWorkingFolder.toFile(), Character.toLowerCase(entityName.charAt(0)) + entityName.substring(1) + "s.json"));
                    }
                }
            }
        }catch(Exception ex){
            LOG.error("Error flushing project data to working directory", ex);
        }
    }

    /**
     * Needs a class com.sellenia.ess.model.<name>Container with a public no-arg constructor and a
     * set<name>s(List) method. For example, "Wall" needs WallContainer.setWalls.
     */
    private Object wrapToContainer(List<? extends Base> entities, String entityName) throws Exception{
        Object container = Class.forName("com.sellenia.ess.model." + entityName+"Container").getConstructor().newInstance();
        container.getClass().getMethod("set" + entityName+"s", List.class).invoke(container, entities);
        return container;
    }

    /**
     * Opens project or import depending the incoming params from a project folder. Also implements the fallback from cloud.
     */
    private void openProjectFromFolder(Optional<WindowContext> windowContext,
                                       Path folder,
                                       Set<ProjectWarning> warnings,
                                       WholeProjectContainer container,
                                       Optional<XrayTraceBuilder> traceBuilder,
                                       EventLocation location) throws IOException,
        InvalidProjectFormatException,
        UnsupportedProjectFileException {
        // The original throwable is rethrown after the container is written out, so
        // doOpenProjectFromFolder still records the error, shows the recovery dialog and wraps it.
        doOpenProjectFromFolder(windowContext, folder, warnings, (controller, data) -> {
            try {
                controller.parse(windowContext, data, domainModelThreadExecutor, container);
            } catch (Throwable ex) {
                //if any error ocurred, save current container to working directory.
                flushWholeProjectContainerToWorkingFolder(container);
               throw ex;
            }
        }, traceBuilder, location);
    }

    private void doOpenProjectFromFolder(Optional<WindowContext> windowContext, Path folder, Set<ProjectWarning> warnings,
                                         OpenProjectTask task,
                                         Optional<XrayTraceBuilder> traceBuilder,
                                         EventLocation location) throws IOException,
        InvalidProjectFormatException,
        UnsupportedProjectFileException {

        final XrayTraceBuilder traceBuilderInstance = traceBuilder.orElseGet(() -> new XrayTraceBuilder(cloudLogger,
            ProductInformationUtil.INSTANCE.getApplicationName() + "." + XrayTraceName.TYPE_OPEN_PROJECT.getValue()));

        // Trace details come from the current project ID and the name of currentFile, and only
        // when the segment has no ID or an empty name.
        if ((EntityUtils.getProjectId(traceBuilderInstance.getSegment()) == null) ||
            "".equals(EntityUtils.getProjectName(traceBuilderInstance.getSegment()))) {
            traceBuilderInstance.setProjectInformation(domain.getProjectInformation().getActiveProjectInformation().getId().toUuid(),
                currentFile.getName(), "1.4.0");
        }

        AWSXRay.getGlobalRecorder().setTraceEntity(traceBuilderInstance.getSegment());
        Subsegment projectSegment = null;
        try {
            projectSegment = traceBuilderInstance.addSubSegment(XrayTraceName.TYPE_OPEN_PROJECT.getValue(), false);
        } catch (Exception e) {
            LOG.error("cannot add open subsegment");
        }
        // One session object is used for both the success and the error analytics report, with the
        // open location supplied by the caller.
        final ProjectSession session = new ProjectSession(EventType.OPEN, location);
        final ProjectOpenController controller = new ProjectOpenController(domain, wlanAdapterService, accessPointService,
            wallService, attenuationAreaService, capacityRequirementService,
            networkCapacitySettingService, applicationPreferences,
            configurationResource);
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            traceBuilderInstance.append("Creating ESX data");
            // Opening the data also posts the binary store swap to the domain-model executor, and
            // a failed open posts clearProject before passing the IOException on.
            EsxData data = getEsxData(folder);

            try {
                task.openProject(controller, data);
                traceBuilderInstance.append("Successfully opened the project");
            } catch (Exception ex) {
                throw ex;
            }

            loadProject(data, warnings);
            // The template flag is recomputed from the loaded maps, so an opened project without
            // maps still behaves as a template on its first save.
            isTemplateProject = domain.getMapRepository().isEmpty();
            analyticsService.onProjectSession(ProjectSessionBuilder.fillProjectSession(domain, session));
            traceBuilderInstance.append("Project opening task completed");
        } catch (UnsupportedProjectFileException ex) {
            traceBuilderInstance.addErrorDetailsToSubSegment(projectSegment, ex);
            analyticsService.onProjectSession(ProjectSessionBuilder.fillErrorSession(domain, ex.getMessage(), session));
            throw ex;
        }  catch (Exception ex) {
            traceBuilderInstance.addErrorDetailsToSubSegment(projectSegment, ex);
            LOG.error("Error when opening project", ex);
            analyticsService.onProjectSession(ProjectSessionBuilder.fillErrorSession(domain, ex.getMessage(), session));
            ErrorUtils.showDialogWithRecoveryOption(ex, windowContext.get(), SiteSurveyApplication.APPLICATION_DESCRIPTION);
            throw new InvalidProjectFormatException(ex);
        } finally {
            domain.setNotDirty();
            visualizationControl.setShouldBlockVisualizationUpdates(false);
            traceBuilderInstance.endSubSegment(projectSegment);
            if (!traceBuilder.isPresent()) {
                EntityUtils.logTrace(traceBuilderInstance);
            }
        }
    }

    @Override
    public WholeProjectContainer getWholeProjectContainerFromInMemoryModel(Set<EntityStatus> statuses, Map<UUID, DataResource> dataResources, Map<UUID, DataResource> extraDataResources) throws InvalidProjectFormatException {
        // Cleans the domain through createProjectWriter, then builds the container from the
        // working folder, filtered by the given entity statuses and filled with the supplied data
        // resource maps.
        return createProjectWriter().getWholeProjectContainer(currentProjectWorkingFolder.toFile(), statuses, dataResources, extraDataResources);
    }

    @Override
    public ProjectHistoryService getProjectHistoryService() {
        return projectHistoryService;
    }

    @Override
    public void startAnalyticsUsageTask(String operation) {
        // The usage task starts as a selection change and ends as a label change on the analytics
        // handler, both keyed by the same operation string.
        analyticsService.onSelectionChanged(operation);
    }

    @Override
    public void endAnalyticsUsageTask(String operation) {
        analyticsService.onLabelChanged(operation);
    }

    @Override
    public void trackUsageForAnalytics(String operation, String payload, String subjectId, String payloadLocation,
                               List<String> uniqueIdentifiers, Long size) {

        // Forwards every tracked operation, including merge and export, to onProjectSaved with the
        // last argument fixed to null.
        analyticsService.onProjectSaved(operation,  payload,  subjectId,  payloadLocation, uniqueIdentifiers,  size, null);
    }

    @Override public void setToolContext(
        ToolContext toolContext) {
        this.toolContext = toolContext;
    }
}
