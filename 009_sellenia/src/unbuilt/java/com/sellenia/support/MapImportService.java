/*
 * Entry point for creating maps and changing map images. It picks a PDF, CAD or bitmap path from
 * the file extension; for bitmaps it loads the image on the task service and hands a
 * MapCreationTask or MapImageChangeTask to the caller's MapCallback to run. It also deletes,
 * duplicates, selects and imports maps, recording selection changes as undoables on the current
 * AtomicOperation, and it resizes images for image swaps. Several package-level fields are read by
 * the helper classes in this package. The CAD controller and PDF presenter are created on first
 * use and then reused.
 */
package com.sellenia.support;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.map.ImageDatagenerator;
import com.sellenia.sitesurvey.model.map.commands.MapDeletionService;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.sitesurvey.ui.cad.CADImportController;
import com.sellenia.sitesurvey.ui.cad.CadLayerSelectionCache;
import com.sellenia.sitesurvey.ui.pdf.PDFMapImportPresenter;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.DefaultBitmapImageResource;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.ImageMetadata;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.ui.dialog.WindowContext;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates, changes, duplicates, selects and removes maps.
 */
public class MapImportService implements MapService {

    static final Logger LOG =
        LoggerFactory.getLogger(MapImportService.class);

    private final WallService mapContext;
    final ActiveMapSelection activeMapSelection;
    final MapRepository mapRepository;
    private final ImageManager imageManager;
    final MapDeletionService mapDeletionService;
    private final ActiveProject activeProject;
    private final TaskService taskService;
    private final Executor executor;
    private final CommandHistory commandRunner;
    private final ImportOptions importOptions;
    private final ReportingHooks analyticsService;
    final SystemSettings systemSettings;

    /**
     * Built on the first CAD import with the window context, heatmap system and other services of
     * that moment, then reused for all later CAD imports.
     */
    private CADImportController cadImportController;

    /**
     * Likewise created once, on the first PDF import, and reused afterwards.
     */
    private PDFMapImportPresenter pdfImportPresenter;
    private HeatmapSystem heatmapSystem;

    public MapImportService(
            MapRepository mapRepository,
            WallService mapContext,
            ActiveMapSelection activeMapSelection,
            ImageManager imageManager,
            MapDeletionService mapDeletionService,
            ActiveProject activeProject,
            TaskService taskService,
            Executor executor,
            CommandHistory commandRunner,
            ImportOptions importOptions,
            ReportingHooks analyticsService, SystemSettings systemSettings) {
        this.mapRepository = mapRepository;
        this.mapContext = mapContext;
        this.activeMapSelection = activeMapSelection;
        this.imageManager = imageManager;
        this.mapDeletionService = mapDeletionService;
        this.activeProject = activeProject;
        this.taskService = taskService;
        this.executor = executor;
        this.commandRunner = commandRunner;
        this.importOptions = importOptions;
        this.analyticsService = analyticsService;
        this.systemSettings = systemSettings;
        // Registered once here, so image updates on any map re-announce the active selection.
        this.mapRepository.addListener(new ActiveMapListener(this, activeMapSelection));
    }

    /**
     * Must be called before the first CAD import: the CAD controller receives the heatmap system
     * when it is built, and a later call does not reach it.
     */
    @Override
    public void setHeatmapSystem(HeatmapSystem heatmapSystem) {
        this.heatmapSystem = heatmapSystem;
    }

    /**
     * Imports the map image from the given image file.
     *
     * @param windowContext the window context
     * @param imageFile the image file
     */
    @Override
    public void newMap(Optional<WindowContext> windowContext, File imageFile, MapCallback<Map> mapCallback) {
        // PDF is checked first, then dwg or dxf, and any other extension is treated as a bitmap.
        // For example, "site.dxf" goes to the CAD importer with a creation task named "site".
        if (isPdfFile(imageFile)) {
            startPdfImport(windowContext,
                    imageFile,
                    mapCallback,
                    PDFMapImportPresenter.PDFMapImportMode.NEW_MAP);
        } else {
            MapCreationTask creationTask = new MapCreationTask(this, mapCallback, commandRunner, getFileBaseName(imageFile));
            if (isCadFile(imageFile)) {
                startCadImport(windowContext, imageFile, mapCallback, creationTask, false);
            } else {
                loadBitmapImage(imageFile, mapCallback, creationTask);
            }
        }
        // Analytics are recorded right after the import is started, before it finishes or fails,
        // using the file extension.
        trackUsageForAnalytics(AnalyticsToolUsage.FLOORPLAN.getTypeAsString(), ActionType.ADD.getTypeAsString(), FileUtils.getExtension(imageFile));
    }

    /**
     * Change image of the selected map.
     *
     * <p>Does nothing if no window context is given.
     *
     * @param windowContext the window context
     * @param imageFile the image file
     */
    @Override
    public void changeMapImage(
            Optional<WindowContext> windowContext,
            File imageFile, MapCallback<Map> mapCallback) {
        // An empty window context returns before anything else, so no import starts and no
        // analytics are recorded.
        if (windowContext.isEmpty()) {
            return;
        }
        if (isPdfFile(imageFile)) {
            startPdfImport(windowContext,
                    imageFile,
                    mapCallback,
                    PDFMapImportPresenter.PDFMapImportMode.CHANGE_MAP);
        } else {
            MapImageChangeTask imageChangeTask = new MapImageChangeTask(this, mapCallback, commandRunner);
            if (isCadFile(imageFile)) {
                // The true flag marks the CAD import as an image change rather than a new map.
                startCadImport(windowContext, imageFile, mapCallback, imageChangeTask, true);
            } else {
                loadBitmapImage(imageFile, mapCallback, imageChangeTask);
            }
        }
        trackUsageForAnalytics(AnalyticsToolUsage.FLOORPLAN.getTypeAsString(), ActionType.SWAP.getTypeAsString(), FileUtils.getExtension(imageFile));
    }

    /**
     * Sets a new Image on the map, then announces the selection update so listeners see the new
     * image; MapImageChangeTask calls this inside its queued command.
     */
    void applyImageToMap(Map map, ImageResource imageResource,
                         ActiveMapSelection activeMapSelection) {
        map.setImage(new Image(imageResource));
        activeMapSelection.announceSelectionUpdated();
    }

    /**
     * Loads the file as a labelled task on the task service. On success the request receives its
     * image and is passed to the callback's executeResult. On any exception the callback's
     * onFailure is run through executeResult instead, so both outcomes take the same route.
     */
    private void loadBitmapImage(File imageFile, MapCallback<Map> mapCallback, MapCreationRequest creationTask) {
        taskService.executeTask("LOAD BITMAP", () -> {
            try {
                ImageResource imageResource = imageManager.newImageFromFile(imageFile);
                creationTask.setImageResource(imageResource);
                mapCallback.executeResult(creationTask);
            } catch (Exception e) {
                mapCallback.executeResult(() -> mapCallback.onFailure(e));
            }
        });
    }

    private CadLayerSelectionCache createLayerCache() {
        return new CadLayerCache(this);
    }

    /**
     * The mode flag is set on the shared controller before each start, because the same instance
     * serves both new-map and change-image imports.
     */
    private void startCadImport(Optional<WindowContext> windowContext, File imageFile, final MapCallback<Map> mapCallback, final MapCreationRequest creationTask, boolean mapChangeImport) {
        if (cadImportController == null) {
            cadImportController = new CADImportController(windowContext, mapContext, mapRepository, activeMapSelection, executor, taskService, heatmapSystem, commandRunner, importOptions, analyticsService, createLayerCache());
        }

        cadImportController.mapChangeImport(mapChangeImport);
        cadImportController.start(imageFile, mapCallback, Optional.empty(), importOptions, creationTask);
    }

    private void startPdfImport(Optional<WindowContext> windowContext, File imageFile, MapCallback<Map> mapCallback, PDFMapImportPresenter.PDFMapImportMode mode) {
        if (pdfImportPresenter == null) {
            pdfImportPresenter = new PDFMapImportPresenter(windowContext, this, taskService);
        }

        pdfImportPresenter.start(imageFile, mode, mapCallback);
    }

    /**
     * Adds the map to the repository first, then copies the image bytes into the project's binary
     * store under the map image's id. If copying throws IOException, the map is already in the
     * repository.
     */
    Map createMap(String name, Scale scale, ImageResource imageResource) throws IOException {
        Map map = new DefaultMap(name, scale, imageResource);
        mapRepository.add(map);
        // try-with-resources closes the store output stream even when the copy fails.
        try (OutputStream output = activeProject.getBinaryStore()
            .openRootComponentDataOutputStream(ProjectComponent.getImageDataComponent(map.getImage().getId()))) {
            IOUtils.copy(imageResource.openInputStream(), output);
        }
        return map;
    }

    private String getFileBaseName(File imageFile) {
        String imageName = imageFile.getName();
        return stripExtension(imageName);
    }

    /**
     * Removes the text from the last dot onward: "plan.v2.png" becomes "plan.v2", and a name
     * without a dot is returned unchanged.
     */
    private static String stripExtension(String name) {
        int extensionStart = name.lastIndexOf('.');
        if (extensionStart < 0) {
            return name;
        }
        return name.substring(0, extensionStart);
    }

    @Override
    public void removeActiveMap() {
        // Without a selected map there is nothing to delete, and nothing is recorded.
        if (!activeMapSelection.hasMapSelected()) {
            return;
        }
        Map mapToDelete = activeMapSelection.getSelectedObject();
        Map nextMap = getFallbackMap(mapToDelete);

        mapDeletionService.deleteMap(mapToDelete);
        activeMapSelection.select(nextMap);

        // The undoable covers only the selection change between the deleted map and the fallback;
        // mapDeletionService carries out the deletion itself.
        AtomicOperation.current()
            .addUndoable(new DeleteMapUndoable(this, mapToDelete, nextMap));
        trackUsageForAnalytics(AnalyticsToolUsage.FLOORPLAN.getTypeAsString(), ActionType.REMOVE.getTypeAsString(),
                mapToDelete.getImageResource().getImageFormatSuffix());
    }

    /**
     * Copies the repository contents, drops the map being deleted and returns the first remaining
     * map in findAll order, or NullMap.INSTANCE when it was the only one. For example, with maps
     * A, B and C and A deleted, B is chosen.
     */
    Map getFallbackMap(Map mapToDelete) {
        List<Map> mapsAfterDeletion = CollectionUtils.listFrom(mapRepository.findAll());
        mapsAfterDeletion.remove(mapToDelete);
        return mapsAfterDeletion.isEmpty() ? NullMap.INSTANCE : mapsAfterDeletion.getFirst();
    }

    /**
     * Reads bitmap resources directly and decodes others from their stream with ImageIO, then
     * scales with Scalr's QUALITY method. The result is encoded in the source format, or "PNG"
     * when the source has none, and wrapped with metadata recording the requested width and
     * height.
     */
    ImageResource resizeImage(ImageResource source, int targetWidth, int targetHeight) throws IOException {
        BufferedImage sourceImage;

        if (source instanceof BitmapImageResource bitmapResource) {
            // Use direct access for bitmap resources
            sourceImage = bitmapResource.getBufferedImage();
        } else {
            // Fallback to stream reading
            try (InputStream inputStream = source.openInputStream()) {
                sourceImage = ImageIO.read(inputStream);
            }
        }

        // ImageIO.read returns null when no installed reader understands the stream, and that case
        // is turned into an IOException here.
        if (sourceImage == null) {
            throw new IOException("Failed to load image from resource");
        }

        BufferedImage resizedImage = Scalr.resize(sourceImage, Scalr.Method.QUALITY, targetWidth, targetHeight);

        String format = source.getImageFormatSuffix();
        if (format == null || format.isEmpty()) {
            format = "PNG";
        }

        ImageMetadata metadata = new ImageMetadata(targetWidth, targetHeight, format);
        ByteData resizedData = ImageDatagenerator.imageToBytes(resizedImage, format);

        return new DefaultBitmapImageResource(metadata, resizedData);
    }

    /**
     * True when either dimension differs, for example 800x600 against 800x601.
     */
    static boolean hasDifferentSize(ImageResource left, ImageResource right) {
        return left.getHeight() != right.getHeight() || left.getWidth() != right.getWidth();
    }

    /**
     * Duplicates an existing map and selects the copy.
     *
     * @param mapToDuplicate the source map
     * @return the new map
     */
    @Override
    public Map duplicateMap(Map mapToDuplicate)
            throws IOException, ImageManagerException, ImageLoaderException {
        // The copy is named by applying the localized copy pattern to the original name and is
        // added to the repository. Only then does it get its own copy of the image, stored under
        // the new map's image id, and the new map ends up selected.
        Map newMap = mapToDuplicate.copy();
        newMap.setName(MessageFormat.format(Messages.getString("DefaultMapService.MapCopyName"),
                newMap.getName()));
        mapRepository.add(newMap);
        ImageResource imageToDuplicate = mapToDuplicate.getImageResource();
        ImageResource duplicateImage = Image.createCopyOfImageResource(activeProject.getBinaryStore(), imageManager, imageToDuplicate, newMap.getImage().getId());
        newMap.setImageResource(duplicateImage);
        activeMapSelection.select(newMap);
        return newMap;
    }

    @Override
    public ActiveMapSelection getActiveMapSelection() {
        return activeMapSelection;
    }

    @Override
    public MapRepository getMapRepository() {
        return mapRepository;
    }

    @Override
    public Map importMapFrom(WcsFloor floor) throws IOException {
        // Builds the map from the floor's name, width-derived scale and image, stores it with
        // createMap and selects it through selectMap so the selection change is undoable.
        String name = floor.getName();
        Scale scale = floor.scaleFromWidth();
        ImageResource imageResource = floor.getImageResource();

        Map newMap = createMap(name, scale, imageResource);
        selectMap(newMap);

        return newMap;
    }

    public boolean isCadFile(File file) {
        return FileUtils.hasExtension(file, "dwg") || FileUtils.hasExtension(file, "dxf");
    }

    public boolean isPdfFile(File imageFile) {
        return FileUtils.hasExtension(imageFile, "pdf");
    }

    @Override
    public void selectMap(Map map) {
        Map oldMap = activeMapSelection.getSelectedObject();
        try {
            activeMapSelection.select(map);
            AtomicOperation.current()
                .addUndoable(new SelectMapUndoable(this, map, oldMap));
        } catch (RuntimeException e) {
            activeMapSelection.select(oldMap);
        }
    }

    @Override
    public void startAnalyticsUsageTask(String task) {
        analyticsService.onWarning(task);
    }

    @Override
    public void endAnalyticsUsageTask(String task) {
        analyticsService.onInfo(task);
    }

    @Override
    public void trackUsageForAnalytics(String category, String action, String extension) {
        // Sends the category and action, with the file extension as the task type.
        TaskParams taskParams = new TaskParams.Builder()
                .type(extension)
                .build();
        analyticsService.onTask(category, action, taskParams);
    }
}
