/*
 * Manages the floor-plan maps of the active project: adding a map from a file, swapping the
 * selected map's image, duplicating, removing and selecting maps. Imports branch by extension.
 * DWG/DXF files go to the CAD import controller, or through a CAD-to-SVG conversion task when the
 * Wall Tool feature is off or the OS is not 64-bit. PDFs go to the PDF import presenter, and
 * anything else is read as an image on the executor. The decoded image goes to an ImageTask (new
 * map or image change), whose outcome reaches the caller's CommandCallback. Selection changes and
 * removals register undoables on the current atomic operation.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.map.commands.MapDeletionService;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.sitesurvey.ui.cad.CADImportController;
import com.sellenia.sitesurvey.ui.pdf.PDFMapImportPresenter;
import com.sellenia.sitesurvey.ui.pdf.PDFMapImportPresenter.PDFMapImportMode;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.ui.dialog.WindowContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

public class DefaultMapService implements MapController {


  private final static Logger LOG = Logger.getLogger(DefaultMapService.class);

  /**
   * Handed only to the CAD import controller when it is built.
   */
  private final WallService importContext;
  final ActiveMapSelection mapSelection;
  final MapRepository mapRepository;
  final ImageManager imageManager;
  final MapDeletionService mapDeletionService;
  private final ActiveProject activeProject;
  final TaskService taskService;
  private final Executor executor;
  private final CommandHistory commandExecutor;
  private final LengthUnitSetting importSettings;
  /**
   * Built lazily by startCadImport or startImportTask and reused afterwards. convertCadToSvg calls
   * it without a null check, so the conversion path depends on startImportTask having created it
   * first.
   */
  private CADImportController cadImportController;
  private final AnalyticsHandler analyticsService;

  static final String PARSING_SVG_PROGRESS_TEXT =
      Messages.getString("DefaultMapService.ParsingSvgProgressBarText");
  /**
   * Keys for the three CAD-to-SVG conversion stages. startImportTask weights each key's share of
   * the overall progress.
   */
  private final static Object CONVERSION_1_KEY = "conversion_1";
  private final static Object CONVERSION_2_KEY = "conversion_2";
  private final static Object CONVERSION_3_KEY = "conversion_3";
  /**
   * Package-visible so SvgImportTask can report its parsing stage under the same key that
   * startImportTask weights at 0.5.
   */
  static final Object SVG_PARSING_TASK_KEY = "svg_parsing";

  /**
   * Both collaborators are created lazily on first use. The CAD controller gets heatmapSystem when
   * it is built, so the value set by setHeatmapSystem at that moment is the one it keeps.
   */
  private PDFMapImportPresenter pdfImportPresenter;
  private HeatmapSystem heatmapSystem;


  public DefaultMapService(MapRepository mapRepository,
                           WallService importContext,
                           ActiveMapSelection mapSelection,
                           ImageManager imageManager,
                           MapDeletionService mapDeletionService,
                           ActiveProject activeProject,
                           TaskService taskService,
                           Executor executor,
                           CommandHistory commandExecutor,
                           LengthUnitSetting importSettings,
                           AnalyticsHandler analyticsService) {
    this.mapRepository = mapRepository;
    this.importContext = importContext;
    this.mapSelection = mapSelection;
    this.imageManager = imageManager;
    this.mapDeletionService = mapDeletionService;
    this.activeProject = activeProject;
    this.taskService = taskService;
    this.executor = executor;
    this.commandExecutor = commandExecutor;
    this.importSettings = importSettings;
    this.analyticsService = analyticsService;

    // Any update to a map's image_resource property re-announces the current selection, so views
    // refresh.
    mapRepository.addListener(new MapImageChangeListener(this,mapSelection));
  }

  @Override
  public void setHeatmapSystem(HeatmapSystem heatmapSystem) {
    this.heatmapSystem = heatmapSystem;
  }

  @Override
  public void newMap(Optional<WindowContext> parentWindow, final File file, final CommandCallback<Map> onSuccess) {

    // The map name is the file name up to its last dot, so "floor.plan.dwg" becomes "floor.plan".
    final String baseName = getBaseName(file);
    ImageTask imageTask = new MapImportTask(this, onSuccess, commandExecutor, baseName);

    // CAD files take the full import path only when the Wall Tool feature is enabled and the OS is
    // 64-bit. Otherwise they are converted to SVG and parsed like an image.
    if (isCadFile(file)) {
      if (FeatureManager.getInstance().isEnabled("Wall Tool") && OS.is64bit()) {
        startCadImport(parentWindow, file, onSuccess);
      }else {
        startImportTask(parentWindow, file, onSuccess, imageTask, Messages.getString("DefaultMapService.AddingMapProgressBarText"));
      }
    }else if (isPdfFile(file)) {
      startPdfImport(parentWindow, file, onSuccess, PDFMapImportMode.NEW_MAP);
    } else {
      readImageInBackground(file, onSuccess, imageTask);
    }

    // Usage is tracked with the file extension whatever import path was taken; the import's
    // outcome is not consulted.
    trackUsageForAnalytics(AnalyticsToolUsage.FLOORPLAN.getTypeAsString(), ActionType.ADD.getTypeAsString(), FileUtils.getExtension(file));
  }

  @Override
  public void changeMapImage(Optional<WindowContext> parentWindow, final File file, final CommandCallback<Map> onSuccess) {
    // Same branching as newMap, but the image ends up on the currently selected map through
    // ImageChangeCommand instead of creating a new map.
    final ImageTask imageTask = new ImageChangeCommand(this, onSuccess, commandExecutor);

    if (isCadFile(file)) {
      if (FeatureManager.getInstance().isEnabled("Wall Tool") && OS.is64bit()) {
        startCadImport(parentWindow, file, onSuccess);
      }else {
        startImportTask(parentWindow, file, onSuccess, imageTask, Messages.getString("DefaultMapService.ChangingMapImageProgressBarText"));
      }
    } else if (isPdfFile(file)) {
      startPdfImport(parentWindow, file, onSuccess, PDFMapImportMode.CHANGE_MAP);
    } else {
      readImageInBackground(file, onSuccess, imageTask);
    }

    trackUsageForAnalytics(AnalyticsToolUsage.FLOORPLAN.getTypeAsString(), ActionType.SWAP.getTypeAsString(), FileUtils.getExtension(file));
  }


  /**
   * Wraps the resource in a new Image, sets it on the given map and announces a selection update
   * so views redraw. It returns the same map instance, not a copy.
   */
  Map applyImage(Map map, ImageResource imageResource, ActiveMapSelection mapSelection) {
    final Image image = new Image(imageResource);
    map.setImage(image);
    mapSelection.announceSelectionUpdated();
    return map;
  }

  /**
   * The callback is later given either the filled consumer or a failure notifier to execute.
   */
  private void readImageInBackground(File file, CommandCallback<Map> resultCallback, ImageTask imageConsumer) {
    executor.execute(new ImageReadTask(this, file, imageConsumer, resultCallback));
  }


  private void startCadImport(Optional<WindowContext> window, File file, CommandCallback<Map> resultCallback) {
    // The parent window passed on this first call is kept for all later CAD imports.
    if (cadImportController == null) {
      cadImportController = new CADImportController(window, importContext, mapRepository, mapSelection, imageManager, executor, taskService, heatmapSystem, commandExecutor, importSettings, analyticsService);
    }
    cadImportController.start(file, resultCallback, Optional.empty(), importSettings);
  }

  private void startImportTask(Optional<WindowContext> window, final File file, CommandCallback<Map> resultCallback, ImageTask imageConsumer, String progressText) {
    // Built here as well because the SvgImportTask conversion step reaches the controller through
    // convertCadToSvg.
    if (cadImportController == null) {
      cadImportController = new CADImportController(window, importContext, mapRepository, mapSelection, imageManager, executor, taskService, heatmapSystem, commandExecutor, importSettings, analyticsService);
    }
    SvgImportTask importTask = new SvgImportTask(this, file, resultCallback, imageConsumer);
    // Share of the overall progress for each stage of the conversion
    LinkedHashMap<Object, Double> taskPortions = new LinkedHashMap<>();
    // The LinkedHashMap keeps the stages in this order, and the shares sum to 1.0. For example,
    // finishing half of the SVG parsing stage adds 0.25 to the overall bar.
    taskPortions.put(CONVERSION_1_KEY, 0.1);
    taskPortions.put(CONVERSION_2_KEY, 0.1);
    taskPortions.put(CONVERSION_3_KEY, 0.3);
    taskPortions.put(SVG_PARSING_TASK_KEY, 0.5);
    Object user = new Object();
    taskService.executeTask(user, progressText, executor,importTask, taskPortions);
  }


  private void startPdfImport(Optional<WindowContext> parentWindow, final File file, CommandCallback<Map> resultCallback, PDFMapImportMode mode) {
    // Built once with the first call's parent window and reused for later PDF imports.
    if (pdfImportPresenter == null) {
      pdfImportPresenter = new PDFMapImportPresenter(parentWindow, this, executor, taskService);
    }
    pdfImportPresenter.start(file, mode, resultCallback);
  }

  /**
   * Writes the SVG to a temporary file that is deleted when the JVM exits. Any exception from the
   * conversion, checked or unchecked, is rethrown as ImageLoaderException with a message naming
   * the file and the cause's message.
   */
  File convertCadToSvg(File cadFile) throws IOException, FileNotFoundException, ImageLoaderException {
    final File tempFile = FilePathsUtil.createTemporaryFile("dwgdirect-conversion", ".svg").toFile();
    tempFile.deleteOnExit();
    try {
      cadImportController.importCADWithoutWalls(cadFile, tempFile.getAbsolutePath());
    } catch (Exception e) {
      throw new ImageLoaderException(String.format(Messages.getString("DefaultMapService.CADConversionFailedFormat"), cadFile.getName(), e.getMessage()));
    }
    return tempFile;
  }

  /**
   * The map is added to the repository first. Its image bytes are then copied into the project's
   * binary store under the component key derived from the map's image id.
   */
  Map createMap(String baseName, Scale scale, ImageResource image) throws IOException {
    final Map map = new DefaultMap(baseName, scale, image);
    mapRepository.add(map);
    final String imageData = ProjectComponent.getImageDataComponent(map.getImage().getId());

    try (final OutputStream out = activeProject.getBinaryStore().openRootComponentDataOutputStream(imageData)) {
      IOUtils.copy(image.openInputStream(), out);
    }
    return map;
  }

  private String getBaseName(File file) {
    return stripExtension(file.getName());
  }

  /**
   * Cuts at the last dot: "a.b.svg" gives "a.b", a name without a dot is returned unchanged, and
   * ".hidden" gives an empty string.
   */
  private static String stripExtension(final String s) {
    final int i = s.lastIndexOf('.');
    return i < 0 ? s : s.substring(0, i);
  }

  @Override
  public void removeActiveMap() {
    if (!mapSelection.hasMapSelected()) {
      return;
    }

    final Map selectedMap = mapSelection.getSelectedObject();
    // The replacement is chosen while the map still exists, and findOtherMap excludes it from the
    // candidates.
    final Map otherMap = findOtherMap(selectedMap);

    mapDeletionService.deleteMap(selectedMap);
    mapSelection.select(otherMap);

    // The undoable only switches the selection: undo selects the removed map again and redo
    // selects the replacement.
    AtomicOperation.current().addUndoable(new MapDeletionUndo(this, otherMap, selectedMap));

    // The extra analytics value is the removed map's image format suffix.
    trackUsageForAnalytics(AnalyticsToolUsage.FLOORPLAN.getTypeAsString(), ActionType.REMOVE.getTypeAsString(), selectedMap.getImageResource().getImageFormatSuffix());
  }

  /**
   * Lists all maps from the repository, drops the given one and returns the first remaining map.
   * If nothing remains, it returns NullMap.INSTANCE, for example when the given map was the only
   * one.
   */
  Map findOtherMap(Map selectedMap) {
    List<Map> maps = CollectionUtils.listFrom(mapRepository.findAll());
    maps.remove(selectedMap);

    final Map map;
    if (maps.isEmpty()) {
      map = NullMap.INSTANCE;
    } else {
      map = maps.get(0);
    }
    return map;
  }

  /**
   * True when either the height or the width differs; image content is not compared.
   */
  static boolean hasDifferentSize(ImageResource oldImage, ImageResource newImage) {
    return
        oldImage.getHeight() != newImage.getHeight() ||
        oldImage.getWidth() != newImage.getWidth();
  }

  @Override
  public Map duplicateMap(Map  mapToDuplicate) throws RecordNotFoundException, IOException, ImageManagerException, ImageLoaderException {
    final Map newMap = mapToDuplicate.copy();
    newMap.setName(MessageFormat.format(Messages.getString("DefaultMapService.MapCopyName"), newMap.getName()));
    mapRepository.add(newMap);
    ImageResource newImageResource = copyImage(mapToDuplicate.getImageResource(), newMap, activeProject.getBinaryStore());
    newMap.setImageResource(newImageResource);
    mapSelection.select(newMap);
    return newMap;
  }

  /**
   * Writes the source bytes under the new map's image component and closes that stream. The
   * returned resource is then built by the image manager from the stored bytes.
   */
  private ImageResource copyImage(ImageResource imageResource, Map newMap, BinaryStore binaryStore) throws RecordNotFoundException, IOException, ImageManagerException, ImageLoaderException {
    String imageData = ProjectComponent.getImageDataComponent(newMap.getImage().getId());
    try (final OutputStream out = binaryStore.openRootComponentDataOutputStream(imageData)) {
      IOUtils.copy(imageResource.openInputStream(), out);
    }
    return imageManager.newImageFromStream(binaryStore.openRootComponentDataInputStream(imageData));
  }

  @Override
  public ActiveMapSelection getActiveMapSelection() {
    return mapSelection;
  }

  @Override
  public MapRepository getMapRepository() {
    return mapRepository;
  }

  @Override
  public Map importMapFrom(WcsFloor wcsFloor) throws IOException {
    final Map map = createMap(wcsFloor.getName(), wcsFloor.scaleFromWidth(), wcsFloor.getImageResource());
    selectMap(map);
    return map;
  }

  public boolean isCadFile(File file) {
    return FileUtils.hasExtension(file, "dwg") || FileUtils.hasExtension(file, "dxf");
  }

  public boolean isPdfFile(File file) {
    return FileUtils.hasExtension(file, "pdf");
  }

  @Override
  public void selectMap(Map newMap) {
    Map oldMap = mapSelection.getSelectedObject();
    try {
      mapSelection.select(newMap);
      AtomicOperation.current().addUndoable(new MapSelectionUndo(this, newMap, oldMap));
    } catch (RuntimeException e) {
      mapSelection.select(oldMap);
    }
  }

  @Override
  public void startAnalyticsUsageTask(String usageType) {
    analyticsService.onSelectionChanged(usageType);
  }

  @Override
  public void endAnalyticsUsageTask(String usageType) {
    analyticsService.onLabelChanged(usageType);
  }

  @Override
  public void trackUsageForAnalytics(String usageType, String actionType, String extraInfo) {
    analyticsService.onProjectSaved(usageType, actionType, extraInfo, null, null, null, null);
  }

}
