/*
 * Runs the project lifecycle around one shared domain: starting a blank project, opening and
 * saving ESX files, importing EDB and ESS files, merging another ESX file in, and exporting. It
 * owns the mutable project state, namely the binary store for the project's binary records, the
 * current file and the "has a name" flag. It swaps the binary store whenever the project is
 * rebuilt. Many domain changes are wrapped in Runnables and passed to one executor, while input
 * and output streams are read and written on the calling thread. Sub-components registered here
 * take part in every later open and save.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.progress.DefaultTaskService;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.concurrency.ProgressReportingInputStream;
import com.sellenia.database.DatabaseException;
import com.sellenia.fraction.Percentage;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.imp.edb.NewEdbModelService;
import com.sellenia.modelservice.imp.ess.NewESSModelService;
import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.command.executor.DefaultCommandExecutor;
import com.sellenia.sitesurvey.concurrency.SwingInvokeAndWaitExecutor;
import com.sellenia.sitesurvey.heatmap.mode.ExtrapolationModeSelection;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.modelservicetodomain.ModelServiceToDomainModelMapper;
import com.sellenia.sitesurvey.project.essimport.ESSImport;
import com.sellenia.sitesurvey.project.essimport.ESSImportException;
import com.sellenia.sitesurvey.project.export.EsxProjectExporter;
import com.sellenia.sitesurvey.project.export.wcs.CiscoWcsExport;
import com.sellenia.sitesurvey.project.merge.AccessPointSelectionConflicException;
import com.sellenia.sitesurvey.project.merge.DomainMerger;
import com.sellenia.sitesurvey.project.reader.FloorTypesLoader;
import com.sellenia.sitesurvey.project.reader.ProjectExaminer;
import com.sellenia.sitesurvey.project.reader.RequirementsLoader;
import com.sellenia.sitesurvey.project.writer.ProjectSubComponent;
import com.sellenia.sitesurvey.project.writer.ProjectWriter;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.service.building.BuildingService;
import com.sellenia.sitesurvey.service.building.DefaultBuildingService;
import com.sellenia.sitesurvey.service.infrared.InfraredTransmitterService;
import com.sellenia.sitesurvey.service.wall.WallService;
import com.sellenia.sitesurvey.ui.EvaluationMode;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.esx.EsxData;
import com.sellenia.survey.esx.EsxService;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.FileBinaryStore;
import com.sellenia.survey.esx.store.FileManager;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperationUtil;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.visualization.VisualizationVariables;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class DefaultProjectService implements ProjectService, ActiveProject {
    
    /**
     * Static logger used by the queued Runnables. Most other messages go through getLogger(),
     * which uses the runtime class.
     */
    private static final Logger LOG = Logger.getLogger(DefaultProjectService.class);

    /**
     * A relative placeholder path shown while the project is unsaved, so getCurrentProjectName()
     * returns "Untitled".
     */
    private static final File UNTITLED_ESX_FILE = new File("Untitled.esx");

    private final ActiveMapSelection activeMapSelection;
    private final ImageManager imageManager;
    private final SiteSurveyDomain domain;
    /**
     * Receives every Runnable that touches the domain or the binary store during open, import,
     * merge and save.
     */
    private final Executor domainModelThreadExecutor;
    /**
     * Set only through setCurrentFile so that update listeners are notified on every change.
     */
    private File currentFile;
    private UpdateSupport currentFileObservableSupport = new UpdateSupport();
    /**
     * False after construction and after clearProject, even though currentFile then holds the
     * placeholder; true after any later setCurrentFile.
     */
    private boolean currentProjectHasName;
    private final WallService wallService;
    private final AccessPointService accessPointService;
    private final CommandExecutor commandExecutor;
    /**
     * Not final because it is replaced when a project is created, opened or imported. After
     * close() it is null until openProject installs the store of the opened file.
     */
    private BinaryStore binaryStore;
    private final ObjectSelection<VisualizationVariables.ExtrapolationMode> extrapolationModeSelection;
    private final TaskService taskService;
    private final WlanAdapterService wlanAdapterService;
    /**
     * Sub-components are passed to the open controller and the writer in the order they were
     * registered.
     */
    private final List<ProjectSubComponent> projectSubComponents;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final InfraredTransmitterService infraredTransmitterService;
    private final BuildingService buildingService;

    /**
     * Builds a service with its own map selection, which the wall service and building service
     * then share. Extrapolation starts in RAW mode.
     */
    public static DefaultProjectService createIndependent(SiteSurveyDomain domain) {
        ActiveMapSelection mapSelection = new ActiveMapSelection();
        // The access point service is wired to the same domain's repositories, so both services
        // see the same access points and surveys.
        return new DefaultProjectService(domain,
                mapSelection,
                new DefaultImageManager(),
                WallService.create(domain, mapSelection),
                new AccessPointService(
                        domain.getCompositeAccessPointRepository(),
                        domain.getAntennaTypeRepository(),
                        domain.getMyAccessPointsGroup(),
                        domain.getSurveyRepository()),
                new DefaultCommandExecutor(),
                new ExtrapolationModeSelection(VisualizationVariables.ExtrapolationMode.RAW),
                new WlanAdapterService());
    }

    public DefaultProjectService(
            SiteSurveyDomain domain,
            ActiveMapSelection activeMapSelection,
            ImageManager imageManager,
            WallService wallService,
            AccessPointService accessPointService,
            CommandExecutor commandExecutor,
            ObjectSelection<VisualizationVariables.ExtrapolationMode> extrapolationModeSelection,
            WlanAdapterService wlanAdapterService) {
        // Fills in the remaining collaborators with defaults built from the same domain and map
        // selection.
        this(domain,
                activeMapSelection,
                imageManager,
                wallService,
                accessPointService,
                commandExecutor,
                extrapolationModeSelection,
                new DefaultTaskService(),
                wlanAdapterService,
                new AccessPointPositionEstimator(domain.getSurveyRepository(), domain.getCompositeAccessPointRepository()),
                new InfraredTransmitterService(domain.getInfraredTransmitterRepository(), domain.getZoneRepository()),
                new DefaultBuildingService(domain, activeMapSelection));
    }
    
    public DefaultProjectService(
            SiteSurveyDomain domain,
            ActiveMapSelection activeMapSelection,
            ImageManager imageManager,
            WallService wallService,
            AccessPointService accessPointService,
            CommandExecutor commandExecutor,
            ObjectSelection<VisualizationVariables.ExtrapolationMode> extrapolationModeSelection,
            TaskService taskService,
            WlanAdapterService wlanAdapterService,
            AccessPointPositionEstimator accessPointPositionEstimator,
            InfraredTransmitterService infraredTransmitterService,
            BuildingService buildingService) {
        this.domain = domain;
        this.activeMapSelection = activeMapSelection;
        this.imageManager = imageManager;
        this.accessPointService = accessPointService;
        this.extrapolationModeSelection = extrapolationModeSelection;
        this.taskService = taskService;
        this.wlanAdapterService = wlanAdapterService;
        this.accessPointPositionEstimator = accessPointPositionEstimator;
        this.infraredTransmitterService = infraredTransmitterService;
        this.buildingService = buildingService;
        
        // The executor is always created here and is never injected, even by the full constructor.
        domainModelThreadExecutor = new SwingInvokeAndWaitExecutor();
        this.wallService = wallService;
        this.commandExecutor = commandExecutor;
        // setCurrentFile sets the name flag to true, so the next line must run after it to mark
        // the placeholder project as unnamed.
        setCurrentFile(UNTITLED_ESX_FILE);
        currentProjectHasName = false;
        
        // Each store gets a fresh work directory under the application work dir, from
        // createBinaryStore.
        this.binaryStore = createBinaryStore();
        projectSubComponents = new ArrayList<ProjectSubComponent>();
        
    }
    
    @Override
    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
        currentProjectHasName = true;
        // Listeners are notified even when the same file is set again.
        currentFileObservableSupport.stateUpdated();
    }
    
    @Override
    public File getCurrentFile() {
        return currentFile;
    }
    
    @Override
    public String getCurrentProjectName() {
        // Drops the extension from the file name only. For example, "/plans/Site A.esx" gives
        // "Site A".
        return FileUtils.removeExtension(currentFile).getName();
    }
    
    /**
     * Only components added before a call to openProject or saveProject are included in it.
     */
    public void addProjectSubComponent(ProjectSubComponent component) {
        projectSubComponents.add(component);
    }

    @Override
    public void newProject() {
        // Runs the whole reset inside one atomic operation, so its many domain changes are grouped
        // together.
        AtomicOperationUtil.runAndMaybeCompleteAtomicOperation(new Runnable() {
            @Override
            public void run() {
                newProjectAtomically();
            }
        });
        getLogger().debug("New project started.");
    }

    private void newProjectAtomically() {
        // Clearing comes first so that the default floor, antenna and requirement data are loaded
        // into an empty domain.
        clearProject();
        FloorTypesLoader.loadInitialFloorTypes(domain.getFloorTypeRepository());
        AntennaTypesLoader.loadInitialAntennaTypes(accessPointService);
        RequirementsLoader.loadInitialRequirements(domain.getRequirementsRepository(), wlanAdapterService);
        // Marks the freshly seeded project clean. The wall types are loaded after this point.
        domain.setNotDirty();
        try {
            wallService.loadInitialWallTypes();
        }
        catch (IOException ex) {
            // If the wall types fail to load, the error is only logged and the new project is
            // still created without them.
            LOG.error("Error initializing wall types", ex);
        }
        // The previous project's binary records are dropped by closing the old store and giving
        // the blank project an empty new one.
        binaryStore.close();
        binaryStore = createBinaryStore();
    }

    @Override
    public void openProject(File in) throws IOException {
        getLogger().debug("Opening project from file: " + in);
        
        // Non-ESX files are routed to importProject, which uses the file extension as the format.
        if (ProjectExaminer.isEsxFile(in)) {
            InputStream inStream = new BufferedInputStream(new FileInputStream(in));
            try {
                openProject(inStream);
                // The current file is updated only after the stream has opened without an
                // exception.
                setCurrentFile(in);
            }
            finally {
                inStream.close();
            }
        }
        else {
            importProject(in);
        }
        
        getLogger().debug("Project successfully opened.");
    }

    @Override
    public void openProject(InputStream in) throws IOException {
        ProjectOpenController controller = new ProjectOpenController(
                domain,
                wlanAdapterService,
                accessPointService,
                wallService,
                extrapolationModeSelection,
                projectSubComponents);
        try {
            // The extract task covers only reading the archive and is completed in the finally
            // block whether reading succeeds or fails.
            Task extractTask = taskService.start(ProjectOpenTaskKeys.EXTRACT, Messages.getString("DefaultProjectService.ProgressDescription"));
            final EsxData esxData;
            try {
                // Wraps the stream so that progress is reported to the task service as bytes are
                // consumed.
                ProgressReportingInputStream progressInputStream = new ProgressReportingInputStream(in, taskService);
                esxData = openEsxData(progressInputStream);
            }
            catch (IOException e) {
                // A read failure clears the current project before rethrowing, so a failed open
                // leaves an empty untitled project.
                this.domainModelThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        clearProject();
                    }
                });
                throw e;
            }
            finally {
                extractTask.complete();
            }
            // This runs only after the archive has been read. close() clears the old project and
            // closes its store, and then the opened file's store is installed. From here on, a
            // parse failure cannot restore the previous project.
            this.domainModelThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    close();
                    DefaultProjectService.this.binaryStore = esxData.getBinaryStore();
                }
            });
            try {
                // A parse failure is reported and the project cleared, and the failure is then
                // rethrown to the caller.
                controller.parse(esxData, domainModelThreadExecutor);
            }
            catch (Exception e) {
                ErrorReporter.INSTANCE.report(e);
                domainModelThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        clearProject();
                    }
                });
                // Wrapping the exception lets callers handle any parse failure as an IOException.
                throw new IOException(e);
            }
            domainModelThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // After a successful parse, the first map in the repository becomes the active
                    // one.
                    selectFirstMap();
                }
            });
        }
        finally {
            // Runs on the calling thread in every case, including failures. This leaves the domain
            // clean whether it was loaded or cleared.
            domain.setNotDirty();
        }
    }

    /**
     * openProject and mergeData both read through here, so a read failure leaves the current
     * project alone; only openProject clears it, and a merge that fails to read keeps it.
     */
    private EsxData openEsxData(InputStream in) throws IOException {
        // The archive is extracted under the application work dir, with its progress tracked
        // through the task service.
        EsxData esxData = EsxData.open(in, getApplicationWorkDir(), taskService);
        return esxData;
    }

    @Override
    public void saveProject(OutputStream out) throws IOException {
        // The sub-component list is copied into an array at this moment, so registrations made
        // during the write do not affect it.
        ProjectWriter writer = new ProjectWriter(
                domain,
                accessPointService.getGroupingLogicFactory(),
                extrapolationModeSelection.getSelectedObject(),
                taskService,
                projectSubComponents.toArray(new ProjectSubComponent[0]));
        // The default brand's product id and the running version string are written into the saved
        // file.
        writer.write(out, binaryStore, Brand.getDefaultBrand().getProductId(), Version.getInstance().toString());
        // Reached only if write returns normally, so a failed save leaves the dirty state as it
        // was.
        domainModelThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                domain.setNotDirty();
            }
        });
    }
    
    /**
     * Both new stores and extracted archives are placed under this brand-specific directory.
     */
    public static File getApplicationWorkDir() {
        return Brand.getDefaultBrand().getWorkDir();
    }

    @Override
    public void saveProject(File out) throws IOException {
        getLogger().debug("Saving project to file: " + out);

        // The atomic operation is completed in the finally block even if the file cannot be opened
        // or written.
        AtomicOperation atomicOperation = AtomicOperation.start();
        try {
            OutputStream outStream = new BufferedOutputStream(new FileOutputStream(out));
            try {
                saveProject(outStream);
                // The project takes the target file as its name only when
                // saveProject(OutputStream) returns without an exception.
                setCurrentFile(out);
            }
            finally {
                outStream.close();
            }
        }
        finally {
            atomicOperation.complete();
        }
        getLogger().debug("Project successfully saved.");
    }

    @Override
    public void importProject(File in) throws IOException {
        
        // When the feature is disabled, a dialog is shown and the method returns without reading
        // the file or changing the current file.
        if (FeatureManager.getInstance().isDisabled("Open and Merge")) {
            EvaluationMode.openDisabledFeatureDialog(Messages.getString("ProjectOpenController.OpeningDisabledText"));
            return;
        }
        
        getLogger().debug("Importing project from file: " + in);
        InputStream inStream = new BufferedInputStream(new FileInputStream(in));
        try {
            importProject(FileUtils.getExtension(in), inStream);
            // An imported project is named after the source file with an "esx" extension. For
            // example, "floor.edb" becomes "floor.esx", so a later save does not write over the
            // source.
            setCurrentFile(FileUtils.replaceExtension(in, "esx"));
        }
        finally {
            inStream.close();
        }
        
        domainModelThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Default requirements are loaded only if the import left the requirements
                // repository empty.
                if (domain.getRequirementsRepository().size() == 0) {
                    RequirementsLoader.loadInitialRequirements(domain.getRequirementsRepository(), wlanAdapterService);
                }
            }
        });
        
        getLogger().debug("Project successfully imported.");
    }

    @Override
    public void importProject(String fileFormat, InputStream in) throws IOException {
        if ("edb".equalsIgnoreCase(fileFormat)) {
            try {
                // EDB imports map walls and access points directly through the model service,
                // unlike the ESS branch.
                importModelService(new NewEdbModelService(in), true);
                domainModelThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Missing default domain data is filled in after the mapping Runnable has
                        // been queued. A failure here is only logged.
                        DomainDataInitializer initializer = new DomainDataInitializer(domain, accessPointService, wallService, wlanAdapterService);
                        try {
                            initializer.ensureInitialDomainData();
                        }
                        catch (IOException e) {
                            LOG.error(e);
                        }
                    }
                });
            }
            catch (final DatabaseException e) {
                getLogger().error("Error while importing EDB file.", e);
                // Database errors become IOExceptions that carry only the message. Any other
                // failure is rethrown as an unchecked "Internal error".
                throw new IOException(e.getMessage());
            }
            catch (Exception e) {
                getLogger().error("Error while importing EDB file.", e);
                throw new RuntimeException("Internal error", e);
            }
        }
        else if ("ess".equalsIgnoreCase(fileFormat)) {
            try {
                // The input is copied to a temporary file because it has to be read twice. The
                // first read maps the model without walls or access points, and the second is done
                // by ESSImport for those.
                final File tempFile = File.createTempFile("import", ".ess");
                IOUtils.copyToFile(in, tempFile);

                InputStream in2 = IOUtils.createDefaultInputStream(tempFile);
                try {
                    importModelService(new NewESSModelService(in2, false, Double.NaN), false);
                }
                finally {
                    in2.close();
                }
                domainModelThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream in2 = IOUtils.createDefaultInputStream(tempFile);
                            try {
                                // Reads the temporary file again to add the walls and access
                                // points that the first pass skipped.
                                ESSImport wallImport = new ESSImport(
                                        in2,
                                        domain.getMapRepository(),
                                        domain.getWallTypeRepository(),
                                        domain.getWallPointRepository(),
                                        domain.getWallSegmentRepository(),
                                        domain.getCompositeAccessPointRepository(),
                                        domain.getAntennaTypeRepository(),
                                        domain.getMyAccessPointsGroup(),
                                        domain.getSurveyRepository());
                                wallImport.doImport();
                            }
                            finally {
                                in2.close();
                            }
                        }
                        catch (ESSImportException e) {
                            LOG.error("Error while importing walls and access points from ESS file.", e);
                            ErrorReporter.INSTANCE.report(e);
                        }
                        catch (IOException e) {
                            LOG.error("Error while importing walls and access points from ESS file.", e);
                            ErrorReporter.INSTANCE.report(e);
                        }

                        DomainDataInitializer initializer = new DomainDataInitializer(domain, accessPointService, wallService, wlanAdapterService);
                        try {
                            initializer.ensureInitialDomainData();
                        }
                        catch (IOException e) {
                            LOG.error(e);
                        }
                        // If the temporary file cannot be deleted, the failure is only logged.
                        if (!tempFile.delete()) {
                            LOG.warn(String.format("Could not delete temp file: %s", tempFile));
                        }
                    }
                });

            }
            catch (final DatabaseException e) {
                getLogger().error("Error while importing ESS file.", e);
                throw new IOException(e.getMessage());
            }
            catch (Exception e) {
                getLogger().error("Error while importing ESS file.", e);
                throw new RuntimeException("Internal error", e);
            }
        }
        else {
            getLogger().debug("Tried to open unknown file format: " + fileFormat);
            throw new UnknownFileFormatException(fileFormat);
        }
    }

    /**
     * The public overload always imports walls and access points.
     */
    public void importModelService(final ModelService modelService) {
        importModelService(modelService, true);
    }

    private void importModelService(final ModelService modelService, final boolean importWallsAndAccessPoints) {
        domainModelThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Replaces the whole project. The domain is cleared and the old store is closed,
                // and a new store is created to receive the imported binary records.
                clearProject();
                binaryStore.close();
                binaryStore = null;
                binaryStore = createBinaryStore();
                ModelServiceToDomainModelMapper mapper = new ModelServiceToDomainModelMapper(domain, binaryStore);
                // A single flag switches both wall import and access point import on or off.
                mapper.setWallImportEnabled(importWallsAndAccessPoints);
                mapper.setAccessPointImportEnabled(importWallsAndAccessPoints);
                mapper.map(modelService);
                // Selects the first imported map, if there is one.
                selectFirstMap();
            }
        });
    }

    private void clearProject() {
        // Clears wlan adapter conversions, the map selection, domain content and undo history. The
        // binary store is left to the caller.
        wlanAdapterService.resetConversions();
        this.activeMapSelection.select(NullMap.INSTANCE);
        this.domain.clear();
        commandExecutor.clearUndoHistory();
        activeMapSelection.select(NullMap.INSTANCE);
        // Both steps return the project to the unnamed placeholder. The flag has to be reset after
        // setCurrentFile, which sets it to true.
        setCurrentFile(UNTITLED_ESX_FILE);
        currentProjectHasName = false;
    }

    private void selectFirstMap() {
        // Uses the repository's iteration order. With no maps, the selection stays as it was,
        // which is NullMap after a clear.
        Iterator<Map> mapIterator = this.domain.getMapRepository().findAll();
        if (mapIterator.hasNext()) {
            activeMapSelection.select(mapIterator.next());
        }
    }

    @SuppressWarnings("unchecked")
    private Logger getLogger() {
        // Uses the runtime class, so a subclass logs under its own name.
        return Logger.getLogger(this.getClass());
    }

    @Override
    public void addCurrentFileUpdateListener(UpdateListener listener) {
        currentFileObservableSupport.addUpdateListener(listener);
    }

    @Override
    public boolean hasCurrentProjectName() {
        return currentProjectHasName;
    }

    @Override
    public void mergeData(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        try {
            mergeData(inputStream);
        }
        catch (AccessPointSelectionConflicException e) {
            // Adds both file names to the conflict before rethrowing, so the caller can report
            // which files clashed.
            e.setSourceFileName(file.getName());
            e.setTargetFileName(getCurrentFile().getName());
            throw e;
        }
        finally {
            inputStream.close();
        }
    }

    @Override
    public void mergeData(InputStream inputStream) throws IOException {
        // Reading happens on the calling thread. A read failure is thrown before anything is
        // queued, so the current project stays as it is.
        final EsxData esxData = openEsxData(new ProgressReportingInputStream(inputStream, taskService));
        try {
            // The incoming data is parsed into a separate domain, and the current domain is
            // changed only when the merger runs.
            final DefaultSiteSurveyDomain mergedDomain = new DefaultSiteSurveyDomain();
            esxData.parseDomainModel(mergedDomain, wlanAdapterService, Percentage.fromPercents(0.0));

            // The merger writes into the current domain and the current binary store, using the
            // shared services to place access points and images.
            final DomainMerger merger = new DomainMerger(domain, binaryStore, accessPointService, accessPointPositionEstimator,
                    imageManager, infraredTransmitterService, buildingService);
            domainModelThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any checked failure from the merge is rethrown as a RuntimeException
                        // from inside the queued Runnable.
                        merger.merge(mergedDomain);
                    }
                    catch (UnknownImageFormatException e) {
                        throw new RuntimeException(e);
                    }
                    catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    catch (RecordNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                    catch (ImageManagerException e) {
                        throw new RuntimeException(e);
                    }
                    catch (ImageLoaderException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        finally {
            // The extracted data is cleared in the finally block once merging has been handed to
            // the executor or has failed.
            esxData.clear();
        }
    }

    @Override
    public void close() {
        // Clears the project before releasing the store. getBinaryStore() then returns null.
        clearProject();
        binaryStore.close();
        binaryStore = null;
    }

    @Override
    public BinaryStore getBinaryStore() {
        return binaryStore;
    }

    /**
     * Each call creates a new work directory, so stores never share files.
     */
    private FileBinaryStore createBinaryStore() {
        File dir = EsxService.createWorkDir(getApplicationWorkDir());
        return new FileBinaryStore(FileManager.create(dir));
    }

    @Override
    public void exportXML(File targetFile) throws IOException {
        // Writes a zip export of the domain. The stream is closed even if the export fails.
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)));
        try {
            EsxProjectExporter projectExporter = new EsxProjectExporter();
            projectExporter.export(zipOutputStream, domain);
        }
        finally {
            zipOutputStream.close();
        }
    }

    @Override
    public void exportWcsXML(File targetFile, String campusName) throws IOException {
        OutputStream outputStream = new FileOutputStream(targetFile);
        // The campus name and wall data are passed to the WCS export along with the domain.
        CiscoWcsExport.exportToStream(wallService, domain, outputStream, campusName);
    }
    
}
