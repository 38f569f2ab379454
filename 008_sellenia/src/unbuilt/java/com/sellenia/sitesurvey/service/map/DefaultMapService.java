/*
 * Creates maps and replaces map images from files, choosing the route by extension. .dwg and .dxf
 * files are converted to a temporary SVG by OdaSvgConvert and then parsed. Other files are read as
 * bitmaps on the background executor. The loaded ImageResource is stored in an
 * UndoableRunnableNewMap or UndoableRunnableChangeMap, which is passed to Result.executeResult;
 * when run, it performs the change inside an AtomicOperationCommand and reports through onSuccess
 * or onFailure. Selection changes register Undoables on AtomicOperation.current(), so undo and
 * redo restore the matching selection.
 */
package com.sellenia.sitesurvey.service.map;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.map.commands.MapDeletionService;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.survey.cad.OdError;
import com.sellenia.survey.cad.OdaSvgConvert;
import com.sellenia.survey.cad.ProgressMeter;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

public class DefaultMapService implements MapService {
    
    private static final Logger LOGGER = Logger.getLogger(DefaultMapService.class);
    /**
     * Serves both as the parse subtask's title and as the text of each of its progress updates.
     */
    private static final String PARSING_SVG_TEXT = Messages.getString("DefaultMapService.ParsingSvgProgressBarText");
    
    /**
     * These ids are both the keys of the relative-size map built in cad and the ids passed to
     * taskService.start, so each subtask's progress is weighted by its share; they must stay the
     * same objects in both places.
     */
    private static final Object CONVERSION_TASK_1 = "conversion_1";
    private static final Object CONVERSION_TASK_2 = "conversion_2";
    private static final Object CONVERSION_TASK_3 = "conversion_3";
    private static final Object SVG_PARSING_TASK = "svg_parsing";
    
    private final ActiveMapSelection mapSelection;
    private final MapRepository mapRepository;
    private final ImageManager imageManager;
    private MapDeletionService mapDeletionService;
    private final ActiveProject activeProject;
    private final TaskService taskService;
    private final Executor backgroundExecutor;
    private final CommandExecutor commandExecutor;
    
    public DefaultMapService(MapRepository mapRepository,
                             ActiveMapSelection mapSelection,
                             ImageManager imageManager,
                             MapDeletionService mapDeletionService,
                             ActiveProject activeProject,
                             TaskService taskService,
                             Executor backgroundExecutor,
                             final CommandExecutor commandExecutor) {
        this.mapRepository = mapRepository;
        this.mapSelection = mapSelection;
        this.imageManager = imageManager;
        this.mapDeletionService = mapDeletionService;
        this.activeProject = activeProject;
        this.taskService = taskService;
        this.backgroundExecutor = backgroundExecutor;
        this.commandExecutor = commandExecutor;
        
        // Any repository update of a map's "image_resource" property re-announces the selection,
        // whichever map changed; updates to other properties are ignored.
        mapRepository.addListener(new BaseRepositoryListener<Map>() {
            @Override
            public void elementUpdated(Map updatedElement, String propertyName) {
                if ("image_resource".equals(propertyName)) {
                    mapSelection.announceSelectionUpdated(); 
                }
            }
        });
    }

    /**
     * Decodes the stream synchronously on the caller's thread, then adds, stores and selects the
     * map through the private newMap, which adds an undoable to AtomicOperation.current() without
     * opening an operation itself.
     */
    @Override
    public Map newMap(String name, InputStream imageInputStream)
        throws IOException, ImageManagerException, ImageLoaderException {
        
        return newMap(name, imageManager.newImageFromStream(imageInputStream));
    }

    /**
     * Returns at once; the map name is the file name without its last extension, so
     * "floor2.plan.dwg" becomes "floor2.plan".
     */
    @Override
    public void newMap(final File imageFile, final Result<Map> result) {
        final String mapName = createMapName(imageFile);
        final UndoableRunnableNewMap undoableRunnable = new UndoableRunnableNewMap(result, commandExecutor, mapName);
        
        if (isDwgOrDxf(imageFile)) {
            cad(imageFile, result, undoableRunnable, Messages.getString("DefaultMapService.AddingMapProgressBarText"));
        } else {
            bitmap(imageFile, result, undoableRunnable);
        }
    }
    
    /**
     * The map that gets the new image is whatever is selected when the runnable finally executes,
     * not at the time of this call.
     */
    @Override
    public void changeMapImage(File newMapImageFile, Result<Map> result) {
        
        UndoableRunnableChangeMap undoableRunnable = new UndoableRunnableChangeMap(result, commandExecutor);
        
        if (isDwgOrDxf(newMapImageFile)) {
            cad(newMapImageFile, result, undoableRunnable,
                    Messages.getString("DefaultMapService.ChangingMapImageProgressBarText"));
        } else {
            bitmap(newMapImageFile, result, undoableRunnable);
        }
    }
    
    /**
     * Sets the image and announces a selection update so views of the selected map refresh.
     */
    private Map changeMapImage(Map map, ImageResource resource, ActiveMapSelection mapSelection) {
        
        map.setImageResource(resource);
        mapSelection.announceSelectionUpdated();
        
        return map;
    }

    /**
     * Case-insensitive, so "Plan.DWG" counts as CAD while "plan.dwg.png" goes to the bitmap route.
     */
    private boolean isDwgOrDxf(final File imageFile) {
        return imageFile.getName().toLowerCase().endsWith(".dwg") || imageFile.getName().toLowerCase().endsWith(".dxf");
    }

    /**
     * Loads on the background executor under a progress task keyed by a fresh Object, so it never
     * collides with another task. Success and failure both go through result.executeResult, so the
     * Result controls where either is applied. The task is completed in finally even when loading
     * fails.
     */
    private void bitmap(final File imageFile, final Result<Map> result, final ResourceDependetRunnable undoableRunnable) {
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                
                Task task = taskService.start(new Object(), Messages.getString("DefaultMapService.ReadingImageProgressBarTaskTitle"));
                try {
                    ImageResource r = imageManager.newImageFromFile(imageFile);
                    undoableRunnable.setImageResource(r);
                    result.executeResult(undoableRunnable);
                } catch (final Exception e) {
                    result.executeResult(new Runnable() {
                        @Override
                        public void run() {
                            result.onFailure(e);
                        }
                    });
                } finally {
                    task.complete();
                }
            }
        });
    }
    
    /**
     * Builds the convert-then-parse command and runs it through taskService.executeTask on the
     * background executor with the subtask weights below. If conversion fails, the failure is
     * reported and the method returns before the parse subtask or the stream exists.
     */
    private void cad(final File imageFile, final Result<Map> result, final ResourceDependetRunnable undoableRunnable, String description) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(convertToSvg(imageFile));
                } catch (final Exception e) {
                    result.executeResult(new Runnable() {
                        @Override
                        public void run() {
                            result.onFailure(e);
                        }
                    });
                    return;
                }

                // Uses SVG_PARSING_TASK so this phase counts for its 0.5 share of the overall bar.
                Task svgParsingTask = taskService.start(SVG_PARSING_TASK, PARSING_SVG_TEXT);
                try {
                    // Parsing gives no intermediate progress, so the bar is set to 1 of 100 before
                    // the parse and to 100 after the result has been handed over.
                    svgParsingTask.update(0, 100, 1, PARSING_SVG_TEXT);
                    ImageResource r = imageManager.parseSvgImageResource(in);
                    undoableRunnable.setImageResource(r);
                    result.executeResult(undoableRunnable);
                    svgParsingTask.update(0, 100, 100, PARSING_SVG_TEXT);
                } catch (final Exception e) {
                    result.executeResult(new Runnable() {
                        @Override
                        public void run() {
                            result.onFailure(e);
                        }
                    });
                } finally {
                    // Closes the SVG stream and completes the parse task whether parsing succeeded
                    // or failed.
                    IOUtils.closeIgnoringException(in);
                    svgParsingTask.complete();
                }
            }
        };
        
        // Weights sum to 1.0: the two first conversion phases take 10% each, the third takes 30%
        // and SVG parsing takes 50% of the overall progress.
        HashMap<Object, Double> subtaskRelativeSizes = new HashMap<Object, Double>();
        subtaskRelativeSizes.put(CONVERSION_TASK_1, 0.1);
        subtaskRelativeSizes.put(CONVERSION_TASK_2, 0.1);
        subtaskRelativeSizes.put(CONVERSION_TASK_3, 0.3);
        subtaskRelativeSizes.put(SVG_PARSING_TASK, 0.5);
        
        taskService.executeTask(
                new Object(),
                description,
                backgroundExecutor,
                command,
                subtaskRelativeSizes);
    }
    
    /**
     * Converts into a temp SVG that is deleted on JVM exit, with a progress meter attached only
     * during the conversion. Any status other than eOk becomes an ImageLoaderException;
     * eDwgNeedsRecovery gets its own message, and other codes are reported with the error name.
     */
    private File convertToSvg(File imageFile)
        throws IOException, FileNotFoundException, ImageLoaderException {
        
        File convertedSvgFile = File.createTempFile("dwgdirect-conversion", ".svg");
        convertedSvgFile.deleteOnExit();
        
        // Maps the converter's successive start calls onto the three conversion ids in order. For
        // example, the first start uses CONVERSION_TASK_1 (startCount 0 to 1) and the third uses
        // CONVERSION_TASK_3 (2 to 3). A fourth start only logs; startCount becomes 4, so the stop
        // and meterProgress checks (startCount <= 3) skip the already finished third task.
        ProgressMeter meter = new ProgressMeter() {
            
            private final List<Object> taskIds = Arrays.asList(CONVERSION_TASK_1, CONVERSION_TASK_2, CONVERSION_TASK_3);
            
            private int startCount = 0;
            private int max = 0;
            private int progress = 0;
            private String taskDescription = "";
            private Task task;
            
            // Resets the counter so the next phase starts counting from zero.
            public void stop() {
                progress = 0;
                if (startCount <= taskIds.size()) {
                    task.complete();                    
                }
            }
            
            public void start(String taskDescription) {
                LOGGER.debug("ODA task: " + taskDescription);
                this.taskDescription = taskDescription;
                if (startCount < taskIds.size()) {
                    task = taskService.start(taskIds.get(startCount), taskDescription);
                }
                else {
                    LOGGER.debug("ODA started unknown additional task, skipping it from progress display");
                }
                startCount++;
            }
            
            // Upper bound for the progress updates of the current phase.
            public void setLimit(int max) {
                this.max = max;
            }
            
            // Each call advances the current phase by one step out of max.
            public void meterProgress() {
                progress++;
                if (startCount <= taskIds.size()) {
                    task.update(0, max, progress, taskDescription);
                }
            }
        };
        
        OdaSvgConvert.addProgressMeter(meter);
        int status = OdaSvgConvert.convert(imageFile.getAbsolutePath(), convertedSvgFile.getAbsolutePath());
        OdaSvgConvert.removeProgressMeter(meter);
        
        if (status == OdError.eOk.getNumber()) {
            return convertedSvgFile;
        }
        else {
            switch (OdError.fromNumber(status)) {
                case eDwgNeedsRecovery:
                    throw new ImageLoaderException(String.format(Messages.getString("DefaultMapService.DwgFileNeedsRecoveryText"), imageFile.getName()));
                default:
                    throw new ImageLoaderException(
                            String.format(Messages.getString("DefaultMapService.CADConversionFailedFormat"), imageFile.getName(),
                                    OdError.fromNumber(status).toString()));
            }
        }
    }
    
    /**
     * Creates the map with NullScale and adds it to the repository, then writes the image bytes to
     * the project's binary store under the map id and the image format suffix; the output stream
     * is closed even if the copy fails. Then it selects the map and records an Undoable that
     * reselects it on redo and restores the previous selection on undo.
     */
    private Map newMap(String name, ImageResource imageResource)
        throws IOException {

        final Map newMap = new DefaultMap(
                name,
                NullScale.INSTANCE,
                imageResource);
        
        mapRepository.add(newMap);

        BinaryStore store = activeProject.getBinaryStore();
        OutputStream out = store.openMapImageOutputStream(newMap.getId(), imageResource.getImageFormatSuffix());
        try {
            IOUtils.copy(imageResource.openInputStream(), out);
        }
        finally {
            out.close();
        }

        // Captured before the new map is selected so that both undo and the failure path can
        // restore it.
        final Map previousSelectedMap = (Map) mapSelection.getSelectedObject();
        try {
            mapSelection.select(newMap);
            AtomicOperation.current().addUndoable(new Undoable() {
                @Override
                public void redo() {
                    mapSelection.select(newMap);
                }

                @Override
                public void undo() {
                    mapSelection.select(previousSelectedMap);
                }
            });
            return newMap;
        }
        catch (RuntimeException e) {
            mapSelection.select(previousSelectedMap);
            mapRepository.remove(newMap);
            throw e;
        }
    }
    
    /**
     * Strips only the last extension: "site.png" gives "site", "README" stays "README", and
     * ".hidden" gives "" because the dot is at index 0.
     */
    static String createMapName(File imageFile) {
        return createMapName(imageFile.getName());
    }

    private static String createMapName(String filename) {
        int index = filename.lastIndexOf('.');
        if (index < 0) { return filename; }
        return filename.substring(0, index);
    }

    /**
     * Does nothing when no map is selected. The replacement is chosen first, the map is deleted
     * through the deletion service, and then the replacement is selected. Undo reselects the
     * removed map and redo reselects the replacement.
     */
    @Override
    public void removeActiveMap() {
        if (! mapSelection.hasMapSelected()) { return; }

        final Map mapToBeRemoved = (Map) mapSelection.getSelectedObject();
        final Map selectedAfterDeletion = chooseSelectedMapAfterDeletion(mapToBeRemoved);
        
        mapDeletionService.deleteMap(mapToBeRemoved);
        mapSelection.select(selectedAfterDeletion);
        
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void redo() {
                mapSelection.select(selectedAfterDeletion); 
            }

            @Override
            public void undo() {
                mapSelection.select(mapToBeRemoved);
            }
        });
    }

    /**
     * Picks the first remaining map in findAll order, or NullMap.INSTANCE when the removed map was
     * the only one; with maps [A, B, C], removing A gives B and removing B gives A.
     */
    private Map chooseSelectedMapAfterDeletion(Map mapToBeRemoved) {
        List<Map> allMaps = CollectionUtils.listFrom(mapRepository.findAll());
        allMaps.remove(mapToBeRemoved);
        Map selectedAfterDeletion;
        if (allMaps.isEmpty()) {
            selectedAfterDeletion = NullMap.INSTANCE;
        }
        else {
            selectedAfterDeletion = allMaps.get(0);
        }
        return selectedAfterDeletion;
    }
    
    /**
     * An inner class, so run can call the enclosing service's private newMap. setImageResource
     * must come first, otherwise run throws IllegalStateException. newMap runs inside an
     * AtomicOperationCommand, so the undoables it registers belong to that operation. Its
     * exceptions are caught and passed to onFailure instead of reaching the command executor.
     */
    public class UndoableRunnableNewMap implements ResourceDependetRunnable {

        private final Result<Map> result;
        private final CommandExecutor commandExecutor;
        private final String mapName;
        private ImageResource resource;
        
        public UndoableRunnableNewMap(Result<Map> result, CommandExecutor commandExecutor, String mapName) {
            this.result = result;
            this.commandExecutor = commandExecutor;
            this.mapName = mapName;
        }

        @Override
        public void setImageResource(ImageResource resource) {
            this.resource = resource;
        }

        @Override
        public void run() {
            if (resource == null) {
                throw new IllegalStateException("Image resource not set!");
            }
            Runnable atomicRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        result.onSuccess(newMap(mapName, resource));
                    }
                    catch (Exception e) {
                        result.onFailure(e);
                    }
                }
            };
            commandExecutor.executeIgnoringException(new AtomicOperationCommand(atomicRunnable));
        }
    }
    
    /**
     * Replaces the image of the map selected at run time. A replacement whose width or height
     * differs from the current image is rejected with MismatchedImageSizesException through
     * onFailure; for example, an 800x600 image cannot be replaced by an 800x601 one. Like the
     * new-map runnable, it needs setImageResource before run.
     */
    public class UndoableRunnableChangeMap implements ResourceDependetRunnable {

        private final Result<Map> result;
        private final CommandExecutor commandExecutor;
        private ImageResource resource;
        
        public UndoableRunnableChangeMap(Result<Map> result, CommandExecutor commandExecutor) {
            this.result = result;
            this.commandExecutor = commandExecutor;
        }

        @Override
        public void setImageResource(ImageResource resource) {
            this.resource = resource;
        }

        @Override
        public void run() {
            if (resource == null) {
                throw new IllegalStateException("Image resource not set!");
            }
            Runnable atomicRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Map map = (Map) mapSelection.getSelectedObject();
                        
                        if (imageResourcesOfDifferentSize(map.getImageResource(), resource)) {
                            throw new MismatchedImageSizesException(map.getImageResource(), resource);
                        }

                        result.onSuccess(changeMapImage(map, resource, mapSelection));
                    }
                    catch (Exception e) {
                        result.onFailure(e);
                    }
                }
            };
            commandExecutor.executeIgnoringException(new AtomicOperationCommand(atomicRunnable));
        }
    }
    
    /**
     * True when either dimension differs; a format change of the same size is accepted.
     */
    private static boolean imageResourcesOfDifferentSize(ImageResource originalImageResource, ImageResource newImageResource) {
        return (originalImageResource.getHeight() != newImageResource.getHeight()
            || originalImageResource.getWidth() != newImageResource.getWidth());
    }

    /**
     * Works synchronously. It copies the map, names the copy through the localized copy format
     * applied to its name, and adds it to the repository so the copy's id can key the stored
     * image. The original bytes are written under that id and re-read as a separate ImageResource,
     * and the copy is then selected.
     */
    @Override
    public Map duplicateMap(Map map)
        throws RecordNotFoundException, IOException, ImageManagerException, ImageLoaderException {
        
        Map copy = map.copy();
        copy.setName(MessageFormat.format(Messages.getString("DefaultMapService.MapCopyName"), copy.getName()));

        mapRepository.add(copy);
        
        ImageResource copyImage = createCopyOfImageResource(
                map.getImageResource(),
                copy.getId(),
                activeProject.getBinaryStore());
        copy.setImageResource(copyImage);
        mapSelection.select(copy);
        return copy;
    }

    /**
     * Writes the original image bytes to the store under mapId, closing the output even if the
     * copy fails, then decodes a new resource from the stored bytes.
     */
    private ImageResource createCopyOfImageResource(ImageResource originalImageResource,
                                                    ID mapId,
                                                    BinaryStore binaryStore)
        throws RecordNotFoundException, IOException, ImageManagerException, ImageLoaderException {
        
        OutputStream originalInputStream = binaryStore.openMapImageOutputStream(mapId,
                originalImageResource.getImageFormatSuffix());
        try {
            IOUtils.copy(originalImageResource.openInputStream(), originalInputStream);
        }
        finally {
            originalInputStream.close();
        }
        return imageManager.newImageFromStream(binaryStore.openMapImageInputStream(mapId));
    }

    /**
     * Only removes the map from the repository; unlike removeActiveMap, it neither changes the
     * selection nor uses the deletion service or undo.
     */
    @Override
    public void removeMap(Map map) {
        mapRepository.remove(map);
    }
    
    @Override
    public ActiveMapSelection getActiveMapSelection() {
        return mapSelection;
    }

    @Override
    public MapRepository getMapRepository() {
        return mapRepository;
    }

}
