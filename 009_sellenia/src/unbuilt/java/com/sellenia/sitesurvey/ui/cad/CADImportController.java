/*
 * Imports a DWG or DXF drawing as a floor map and, for new maps, as wall segments. start either
 * runs a preconfigured import straight through or opens CADImportView. Both paths go through
 * openCADFile, which runs on a task thread: it loads the drawing, detects or defaults a scale,
 * lists the layers that hold wall candidates, and exports each layer to SVG files in a shared
 * working directory. Public steps such as createRasterImageResource,
 * createFloorMapFromSelectedLayers, extractEdgesAndCreateWalls and createWallsFromLayers build the
 * map and the walls, and the preconfigured path calls them in that order. Fields such as db,
 * layersListModel, currentResult and currentCreatedMap carry state between these steps, and stop
 * clears the files and reports the outcome.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.commons.data.ByteData;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.geometry2d.Edge2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.locale.Messages;
import com.sellenia.math.IDPoint;
import com.sellenia.model.wall.detection.cad.EdgeWallDetector;
import com.sellenia.model.wall.detection.cad.EdgeWallDetectorWorkspace;
import com.sellenia.model.wall.detection.cad.WallEdge;
import com.sellenia.model.wall.detection.cad.config.CadImportConfig;
import com.sellenia.model.wall.detection.cad.layer.MapEdgeLayers;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.UnknownWallType;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.ui.cad.oda.ODADatabaseUtils;
import com.sellenia.sitesurvey.ui.cad.oda.ODAImageConversionUtils;
import com.sellenia.sitesurvey.ui.cad.oda.ODALoggingUtils;
import com.sellenia.sitesurvey.ui.cad.oda.ODAServices;
import com.sellenia.sitesurvey.ui.cad.oda.ODAServicesException;
import com.sellenia.sitesurvey.ui.cad.svg.SVGEdge;
import com.sellenia.sitesurvey.ui.cad.svg.SVGEdgePath;
import com.sellenia.sitesurvey.ui.cad.svg.SVGElementExtractor;
import com.sellenia.sitesurvey.ui.progress.DoubleProgressBarDialog;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.sitesurvey.util.SVGImageTransformationUtil;
import com.sellenia.survey.image.DefaultSvgImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.SvgImageResource;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.WallService;
import com.sellenia.support.MapCreationRequest;
import com.sellenia.support.MapCallback;
import com.sellenia.support.LengthUnitSetting;
import com.opendesign.core.Globals;
import com.opendesign.core.OdEdCommandStack;
import com.opendesign.core.OdGsModule;
import com.opendesign.td.ExDbCommandContext;
import com.opendesign.td.ExStringIO;
import com.opendesign.td.OdDb2dPolyline;
import com.opendesign.td.OdDbArc;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbCommandContext;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbPolyline;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OdDbText;
import com.opendesign.td.OpenMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.paint.Color;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-import state in instance fields. start resets the result callback, the undoable
 * request, the created map and the length unit before each import, while db, the layer table and
 * the working directory are refilled as the next file is opened.
 */
public class CADImportController {

    private static final Logger LOGGER = LoggerFactory.getLogger(CADImportController.class);

    /**
     * Name of the drawing's base layer. toLayerSelection and setAllLayerSelections force it to
     * hidden whatever else is chosen.
     */
    private static final String ZERO_LAYER = "0";

    /**
     * Marker strings stored in place of a wall type name when a layer mapping is serialized by
     * selectionToSerializedWallType and read back by serializedWallTypeToLayerSelection; they
     * stand for layers that are hidden or only drawn on the map.
     */
    public static final String HIDDEN_LAYER_IDENTIFIER = "[HIDDEN]";
    public static final String VISIBLE_LAYER_IDENTIFIER  = "[VISIBLE]";

    private static final boolean TEIGHA_DEBUG = false;

    /**
     * Length in drawing units handed to every scale detection strategy in detectScale.
     */
    private static final double ESS_SCALE_LINE_LENGTH_UNITS = 1000.0;

    // color of the line used for scale reference
    public static final short SCALE_LINE_R = 158;
    public static final short SCALE_LINE_G = 202;
    public static final short SCALE_LINE_B = 72;

    /**
     * Page size in pixels. It is passed to the SVGOUT export, forced onto svg root elements by
     * changeStrokeRecursive, used as the wall detector canvas, and used as the reference width
     * when the map scale is adjusted to the raster width.
     */
    public static final int SVG_WIDTH =1024;
    public static final int SVG_HEIGHT =768;

    // 20m long scale
    public static final double MIN_BUILDING_WIDTH_ON_MAP = 20.0; // 20 meters

    // upper limit for a detected scale in pixels per meter
    public static final double MAX_SCALE_VALUE = 51.2;

    /**
     * Sentinel layout name. loadDbFromCadFile leaves the drawing's own current layout untouched
     * when it receives this value.
     */
    public static final String DEFAULT_LAYOUT = "default";

    public static final String CAD_IMPORT = "CAD_IMPORT";

    /**
     * Computed once when the class loads. It is null if the temporary directory can't be created,
     * because getWorkingDirectoryPath then only logs. All exported, recolored and merged SVG files
     * are written here.
     */
    public static final String WORKING_DIR_PATH = getWorkingDirectoryPath();

    // name of the active layout of the loaded drawing
    private String currentLayoutName;

    public static final String DWG_FILE_EXTENSION = "dwg";
    public static final String DXF_FILE_EXTENSION = "dxf";

    public static final String SVG_POINT_SEPARATOR = " ";
    public static final String SVG_COORD_SEPARATOR = ",";

    /**
     * Lower-case extensions searched for in the lower-cased file name to cut the floor name out of
     * it in openCADFile.
     */
    private static final String DWG_FILE_EXT = ".dwg";
    private static final String DXF_FILE_EXT = ".dxf";
    private static final String SVG_FILE_EXT = ".svg";

    /**
     * Base name of the SVG that holds all non-hidden layers. Its recolored copy adds
     * SVG_FILE_FLAG_COLORED, giving floor_map_col.svg.
     */
    private static final String FLOOR_MAP_IMAGE_FILE_NAME = "floor_map";

    private static final String SVG_FILE_FLAG_COLORED = "_col";
    /**
     * Prefix of preview files, which mergeSVGFiles names merged_<counter>.svg.
     */
    private static final String SVG_FILE_FLAG_MERGED="merged";
    /**
     * Suffix appended by toValidFileName when the cleaned layer name is reserved by the file
     * system.
     */
    private static final String SVG_FILE_FLAG_REPAIRED = "_rep";

    public static final String UTF_8 = "UTF-8";

    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";

    /**
     * Static, so the export module is loaded once for all controllers. getCommandStack retries the
     * load only while this is still null.
     */
    private static OdGsModule module;

    /**
     * Grows with every mergeSVGFiles call and is never reset, so each preview written by one
     * controller gets a new file name.
     */
    private int mergeCounter =0;

    /**
     * Drop-down options for the SVG Resolution used for JPEG background
     * Higher Resolution == Higher quality == Slower to generate / More memory used
     */
    public static RasterImageResolution RASTERIZED_RESOLUTION = RasterImageResolution.PERFORMANCE;

    static {
        // A load failure is only logged, so errors surface later, at the first native call into
        // the CAD classes.
        try {
            System.loadLibrary("TeighaJavaCore");
            System.loadLibrary("TeighaJavaDwg");
        } catch (final UnsatisfiedLinkError localUnsatisfiedLinkError) {
            LOGGER.error("ERROR: can't load library: ", localUnsatisfiedLinkError);
        }
    }

    private final Optional<WindowContext> parent;
    private final ReportingHooks analyticsService;
    /**
     * Built from the layer name cache given to the constructor. It suggests initial selections in
     * toLayerSelection and receives the final mapping in extractEdgesAndCreateWalls.
     */
    private final AutomaticLayerDetection automaticLayerDetection;
    private final HeatmapSystem heatmapSystem;
    private final CommandHistory commandExecutor;
    private final LengthUnitSetting lengthUnitSelection;
    private final MapRepository mapRepository;
    private final WallService wallService;
    /**
     * Runs wall detection in createWallsFromLayers; opening the file uses taskService instead.
     */
    private final Executor backgroundExecutor;
    private final TaskService taskService;

    // model of the layers table
    private final ObservableList<CADLayerRow> layersListModel = FXCollections.observableArrayList();

    /**
     * Layer row listeners do nothing while this is above zero. It starts at 1, and
     * setAllLayerSelections raises it during its bulk change and redraws once itself afterwards.
     */
    private final AtomicInteger lockItemUpdateCounter = new AtomicInteger(1);

    // selection from map view:
    final ActiveMapSelection mapSelection;

    // length unit used for wall type descriptions
    private LengthUnit lengthUnit;
    /**
     * Snapshot of the repository's wall types taken by populateWallTypeListModel on each start.
     * serializedWallTypeToLayerSelection resolves names against this list, so the list must be
     * filled before a mapping is read back.
     */
    private List<WallType> wallTypes;
    /**
     * Set by startWithLayout. It is set to null by disposeViewAndRestartWithLayout and once
     * createWallsFromLayers has queued its task, and it is never set on the preconfigured path.
     * updateMergedImages and mergeSVGFiles read it, so they need the editor path.
     */
    private CADImportView cadImportView;

    // layers that are meta-data and should be ignored in the selection list
    Set<String> layersExcludeSet = new TreeSet<>();
    /**
     * Currently loaded drawing. detectScale replaces it several times, the export steps enable and
     * disable its layers, and stop sets it to null.
     */
    private OdDbDatabase db;
    /**
     * Bare file name of the opened drawing. The view shows it, and it is written into the
     * CadImportConfig built during wall detection.
     */
    private String cadFileName;
    private File currentCadFile;

    /**
     * When non-null, the import replaces an existing map: createFloorMapFromSelectedLayers fills
     * in this request and runs it instead of adding a new map.
     */
    private MapCreationRequest currentUndoableRunnable;
    private boolean importWithWalls = true;

    /**
     * Switches between a map-change import, which makes only the image and sizes it to the active
     * map, and a new-map import with walls. After this call the two flags always hold opposite
     * values.
     */
    public void mapChangeImport(boolean importForMapChange) {
        this.importWithWalls = !importForMapChange;
        this.importForMapChange = importForMapChange;
    }

    /**
     * Read by getJpegImageResourceFromSvg to rasterize at the active map's width and height
     * instead of RASTERIZED_RESOLUTION.
     */
    private boolean importForMapChange = false;
    /**
     * Set by createMap and reset by start. stop reports it as the success result; null is reported
     * as a failure.
     */
    private Map currentCreatedMap;

    /**
     * Returns the registered command stack and loads the SVG export module on first use, so that
     * the SVGOUT command is available to exportAsSVG. A failed load throws ODAServicesException
     * and leaves module null, so the next call tries again.
     */
    public static OdEdCommandStack getCommandStack() throws ODAServicesException {
        OdEdCommandStack oded = Globals.odedRegCmds();

        if (module == null) {
            // load SVG export module
            module = (OdGsModule) Globals.odrxDynamicLinker().loadModule("TD_SvgExport");
            if (module == null)
                throw new ODAServicesException("can't load module: TD_SvgExport");
        }
        return oded;
    }

    /**
     * Empties or creates the working directory and fills the exclude set during construction, so
     * files from an earlier run are removed before any export.
     */
    public CADImportController(Optional<WindowContext> parent, WallService wallService, MapRepository mapRepository,
                               ActiveMapSelection mapSelection, Executor backgroundExecutor,
                               TaskService taskService, HeatmapSystem heatmapSystem,
                               CommandHistory commandExecutor, LengthUnitSetting lengthUnitSelection,
                               ReportingHooks analyticsService, CadLayerSelectionCache customLayerNameCache) {
        this.parent = parent;
        this.mapRepository = mapRepository;
        this.mapSelection = mapSelection;
        this.wallService = wallService;
        this.backgroundExecutor = backgroundExecutor;
        this.taskService = taskService;
        this.heatmapSystem = heatmapSystem;
        this.commandExecutor = commandExecutor;
        this.lengthUnitSelection = lengthUnitSelection;
        this.analyticsService = analyticsService;
        this.automaticLayerDetection = new AutomaticLayerDetection(customLayerNameCache);

        createOrCleanWorkingDir();
        processingAlternateLayoutFlag = false;

        fillLayersExcludeSetWithMetaData();

        LOGGER.info("ODA info: {}", ODAServices.INSTANCE.getVersionInfo());
    }

    public CADImportController getController() {
        return this;
    }

    public ObservableList<CADLayerRow> getLayersListModel() {
        return layersListModel;
    }

    protected List<WallType> getWallTypes() {
        return this.wallTypes;
    }

    /**
     * Starting of the CAD Import to ESS code.
     * Flow starts and editor is opened with the UI.
     * from this point on UI control is passed to the UI.
     * layersListModel - model for the layer table
     * @param cadFile
     * @param currentResult
     * @param preConfiguredImport - when the layer name / wall type mappings are provided up front. The import is performed fully
     *                            auto without the editor
     */
    public void start(File cadFile,
                      MapCallback<Map> currentResult,
                      Optional<CadImportConfig> preConfiguredImport,
                      LengthUnitSetting lengthUnitSetting,
                      MapCreationRequest currentUndoableRunnable) {

        setCurrentCadFile(cadFile);
        this.currentResult = currentResult;
        this.currentUndoableRunnable = currentUndoableRunnable;
        this.currentCreatedMap = null;
        this.lengthUnit = lengthUnitSetting.getLengthUnit();

        // Exported layer files are reused by name, so files from an earlier import are deleted
        // before this one starts.
        clearCachedTmpFiles();

        // With a config the import runs without the editor; without one the default layout opens
        // in the view with no earlier mapping.
        if (preConfiguredImport.isPresent()) {
            final CadImportConfig cadImportConfig = preConfiguredImport.get();
            startPreconfigured(cadFile, cadImportConfig);
        } else {
            startWithLayout(DEFAULT_LAYOUT, Optional.empty());
        }
    }

    /**
     * Names added here are skipped by addLayersToViewModel and by the per-layer export loop in
     * openCADFile, so they never appear as rows or produce layer SVG files.
     */
    private void fillLayersExcludeSetWithMetaData() {
        layersExcludeSet.add("Defpoints");
        // layers used by the scale detection
        layersExcludeSet.add("ess-scale-layer-limits");
        layersExcludeSet.add("ess-scale-layer-limits-existing-layer-line");
        layersExcludeSet.add("ess-scale-layer-extents");
        layersExcludeSet.add("ess-scale-layer-extents-existing-line");
        layersExcludeSet.add("ess-scale-layer-extents-existing-layer-line");
    }

    /**
     * Callback given to start. stop is its only caller: it reports success with currentCreatedMap
     * or failure with null, through executeResult.
     */
    private MapCallback<Map> currentResult;

    /**
     * Runs a whole import without the editor. Wall type names from the config are resolved before
     * the file opens, and names that match no wall type are dropped. The open callback then builds
     * the map and the walls. Each branch shown here ends in stop, either directly or through the
     * finally block of the task in createWallsFromLayers.
     */
    private void startPreconfigured(File cadFile, CadImportConfig cadImportConfig) {
        this.populateWallTypeListModel(wallService.getWallTypeRepository());

        final java.util.Map<String, LayerSelection> layerWallTypes = new HashMap<>();
        for (final String layerName : cadImportConfig.getLayerMap().keySet()) {
            final String wallTypeName = cadImportConfig.getLayerMap().get(layerName);
            final WallType wallType = selectWallType(wallTypeName);
            if (wallType != null) {
                layerWallTypes.put(layerName, LayerSelection.forWallType(wallType));
            }
        }

        setLayoutViewName(DEFAULT_LAYOUT);

        // open CAD file in ODA:
        openCADFile(cadFile,
                (floorName, scale, isScaleGeneratedByTool, isScaleCorrected) -> {
                    Scale scale1;
                    // With auto scale the scale from openCADFile is kept, whether it was detected,
                    // corrected or defaulted; otherwise the config's fixed pixels per meter is
                    // used.
                    if (cadImportConfig.isAutoScale()) {
                        scale1 = scale;
                    } else {
                        scale1 = new Scale(cadImportConfig.getScalePixelsPerMeter());
                    }
                    ImageResource imageResource;
                    try {
                        imageResource = createRasterImageResource();

                        // create floor map:
                        createFloorMapFromSelectedLayers(cadImportConfig.getDwgFileName(), scale1, imageResource);

                        // A map-change import sets importWithWalls to false, so it only swaps the
                        // image and then reports the result.
                        if (importWithWalls) {
                            // Import any walls
                            final List<CADLayer> cadLayers = extractEdgesAndCreateWalls(layerWallTypes);
                            // With no wall type layers no detection task runs, so stop must be
                            // called here for the result to be reported.
                            if (!cadLayers.isEmpty()) {
                                createWallsFromLayers(cadLayers, scale1);
                            } else {
                                stop();
                            }
                        } else {
                            stop();
                        }
                    } catch (CADImportException e) {
                        LOGGER.error("Exception when importing CAD file", e);
                        // end the import on failure
                        stop();
                    }
                });

    }

    /**
     * Opens the editor for one layout. When a mapping from an earlier layout is given, it is
     * applied by layer name to the rows once the file has loaded, and only when walls are being
     * imported.
     */
    private void startWithLayout(String layoutName, Optional<java.util.Map<String, String>> mapping) {
        // create/open view with layers
        setLayoutViewName(layoutName);

        // Wall types must be loaded before a mapping is turned back into selections in the
        // callback below.
        populateWallTypeListModel(wallService.getWallTypeRepository());

        this.cadImportView = new CADImportView(parent, this, Optional.ofNullable(heatmapSystem), this.importWithWalls);
        this.clearModel();

        openCADFile(getCurrentCadFile(), (filename, scale, isScaleGeneratedByTool, isScaleCorrected) -> {

            if (importWithWalls) {
                // Rows whose names are absent from the mapping keep the selection toLayerSelection
                // gave them; a name that maps to an unknown wall type becomes visible.
                mapping.ifPresent(layerMapping -> layersListModel.forEach(row -> {
                    String wallTypeName = layerMapping.get(row.getName());
                    if (wallTypeName != null) {
                        row.setLayerSelection(serializedWallTypeToLayerSelection(wallTypeName));
                    }
                }));
            }

            // The view gets the floor name, the scale and both flags before it opens, so it can
            // tell whether the scale was detected and whether it was divided down.
            this.cadImportView.setDefaultFloorName(filename);
            this.cadImportView.setScale(scale.toPixelsPerMeter());
            this.cadImportView.showView(cadFileName, isScaleGeneratedByTool, isScaleCorrected);
        });
    }

    /**
     * Called on the task thread once the drawing is loaded and every layer SVG has been exported.
     * floorName is the file name without its .dwg or .dxf extension.
     */
    interface CadOpenedCallback {
        void cadOpened(String floorName, Scale scale, boolean isScaleGeneratedByTool, boolean isScaleCorrected);
    }

    /**
     * The whole load runs as the task OPEN-CAD, so the callback also runs off the JavaFX thread.
     * On error an alert is shown through parent, when one is present, and stop ends the import;
     * the callback is not called in that case.
     */
    private void openCADFile(File cadFile, CadOpenedCallback cadOpenedCallback) {
        this.taskService.executeTask("OPEN-CAD", () -> {

            // reporting:
            AnalyticsExecutor.getInstance().submit(() -> startAnalyticsUsageTask(CAD_IMPORT));

            // The flags start as "detected, not corrected" and are changed only by the default and
            // correction branches below.
            boolean isScaleGeneratedByTool = true;
            boolean isScaleCorrected = false;
            String cadFileName = null;
            try {
                // load offered file into ODA
                cadFileName = cadFile.getAbsolutePath();
                LOGGER.info("loading CAD file: {}", cadFileName);

                // load file as specific layout
                db = loadDbFromCadFile(cadFileName, getLayoutViewName());
                currentLayoutName = db.findActiveLayout(true);
                ODAImageConversionUtils.exportLayoutsAsBmp(cadFileName, WORKING_DIR_PATH);

                if (db != null) {
                    ODALoggingUtils.dumpBasicInfo(db);

                    // ------------------------------------------------------
                    // detect scale, save image
                    // ------------------------------------------------------
                    // scale detection - strategy pattern
                    Scale scale = detectScale(cadFileName);

                    if (scale == null) {
                        // Without a detected scale the map gets 10 pixels per meter and the view
                        // is told the scale was not produced by detection.
                        scale = new Scale(10.0); // 10 Pixels/Meter default scale
                        isScaleGeneratedByTool = false;
                    } else {
                        double preScaleValue = scale.toPixelsPerMeter();

                        // Values above the limit are divided by 10 until they no longer exceed it.
                        // Example: a detected 600 px/m becomes 60, then 6, the first value not
                        // above 51.2, so the map uses 6 px/m and is flagged as corrected.
                        if (preScaleValue > MAX_SCALE_VALUE) {
                            double postScaleValue = preScaleValue;
                            while (postScaleValue > MAX_SCALE_VALUE) {
                                postScaleValue = postScaleValue / 10.0;
                            }
                            LOGGER.warn("scale exceeds max scale, corrected to plausible value: {} --> {}", scale.toPixelsPerMeter(), postScaleValue);

                            scale = new Scale(postScaleValue);
                            isScaleCorrected = true;
                        }
                    }

                    // find appropriate filename for Map
                    int fileNameLength = cadFile.getName().toLowerCase().lastIndexOf(DWG_FILE_EXT);
                    if (fileNameLength == -1) {
                        // no ".dwg" extension, look for ".dxf"
                        fileNameLength = cadFile.getName().toLowerCase().lastIndexOf(DXF_FILE_EXT);
                    }
                    String strippedFileName = cadFile.getName().substring(0, fileNameLength);
                    // Qualified because a local variable of the same name hides the field. The
                    // field gets the bare file name, while the local holds the absolute path used
                    // for logging.
                    CADImportController.this.cadFileName = cadFile.getName();

                    // visible layers that contain lines, arcs or texts
                    List<String> visibleLayers = ODADatabaseUtils.getVisibleLayers(db);
                    // Narrows the visible layers to those with a line, polyline, 2D polyline, arc
                    // or text on them; this list drives both the table and the exports.
                    visibleLayers = getLayerNamesContainingWallCandidates(db, visibleLayers);

                    // populate layers table view
                    this.addLayersToViewModel(db, visibleLayers);

                    // enable and export layer as SVG file
                    for (String layerName : visibleLayers) {
                        // Each layer is written to its own base SVG plus one recolored copy per
                        // color mode. addLayersToViewModel has already switched every listed layer
                        // off in the drawing.
                        if (!this.layersExcludeSet.contains(layerName)) {
                            enableAndExportLayerAsSVG(db, layerName);
                        }
                    }

                    // open callback
                    cadOpenedCallback.cadOpened(strippedFileName, scale, isScaleGeneratedByTool, isScaleCorrected);
                }
            } catch (ODAServicesException e) {
                // Load failures show the CAD file alert. The alert is built on the JavaFX thread,
                // while stop runs right away on the task thread.
                LOGGER.error("can't load from file: " + cadFileName, e);
                JavaFXUtil.runLaterInJfxThread(() -> {
                    final ContextAlert contextAlert = AlertUtil.createAlertWithWebView(AlertType.ERROR, Optional.of(Messages.getString("CADImportController.cadFileError.title")), Messages.getString("CADImportController.cadFileError.message"), 300d, 100d);
                    this.parent.ifPresent(p ->p.showAlert(contextAlert));
                });
                this.stop();

            } catch (Exception ex) {
                LOGGER.error("Unexpected exception", ex);
                JavaFXUtil.runLaterInJfxThread(() -> {
                    final ContextAlert contextAlert = AlertUtil.createAlertWithWebView(AlertType.ERROR, Optional.of(Messages.getString("CADImportController.cadGeneralError.title")), Messages.getString("CADImportController.cadGeneralError.message"), 300d, 100d);
                    this.parent.ifPresent(p -> p.showAlert(contextAlert));
                });
                this.stop();
            }
        });
    }

    /**
     * True only while the old view is disposed during a layout switch. If stop is reached during
     * that window, it cleans files without reporting to currentResult.
     */
    private boolean processingAlternateLayoutFlag;

    /**
     * Serializes each row's current selection by layer name before the view is dropped, then
     * restarts on the new layout and reapplies those selections to rows with the same names. The
     * flag must be set around disposal so that a stop during it does not end the import with a
     * result.
     */
    public void disposeViewAndRestartWithLayout(String layoutName) {
        HashMap<String, String> mapping = new HashMap<>();
        layersListModel.forEach(row -> mapping.put(row.getName(), selectionToSerializedWallType(row.getLayerSelection())));

        setProcessingAlternateLayoutFlag();
        this.cadImportView.disposeViewAndCleanUp();
        this.cadImportView = null;
        resetProcessingAlternateLayoutFlag();

        startWithLayout(layoutName, Optional.of(mapping));
    }

    /**
     * Ends an import: it deletes the working files, reports through currentResult unless a layout
     * switch is in progress, and drops the drawing. It runs on whichever thread reached it, such
     * as the open task or the wall detection task.
     */
    public void stop() {
        clearCachedTmpFiles();

        if (!getProcessingAlternateLayoutFlag()) {
            if (currentCreatedMap != null) {
                currentResult.executeResult(() -> currentResult.onSuccess(Collections.singleton(currentCreatedMap)));
            } else {
                currentResult.executeResult(() -> currentResult.onFailure(null));
            }
        }

        db = null;
    }

    private boolean getProcessingAlternateLayoutFlag() {
        return this.processingAlternateLayoutFlag;
    }


    private void resetProcessingAlternateLayoutFlag() {
        this.processingAlternateLayoutFlag = false;
    }

    private void setProcessingAlternateLayoutFlag() {
        this.processingAlternateLayoutFlag = true;
    }

    public File getCurrentCadFile() {
        return currentCadFile;
    }

    public void setCurrentCadFile(File currentCadFile) {
        this.currentCadFile = currentCadFile;
    }

    private String layoutViewName;

    public String getLayoutViewName() {
        return layoutViewName;
    }

    public void setLayoutViewName(String layoutViewName) {
        this.layoutViewName = layoutViewName;
    }

    public String getCurrentLayoutName() {
        return currentLayoutName;
    }

    public LengthUnitSetting getLengthUnitSelection() {
        return this.lengthUnitSelection;
    }

    /**
     * Loads the file with the drawing's own current layout left as saved.
     */
    public static OdDbDatabase loadDbFromCadFile(String cadFileName) throws ODAServicesException {
        return loadDbFromCadFile(cadFileName, DEFAULT_LAYOUT);
    }

    /**
     * Loads the offered DWG or DXF file into the Teigha database class.
     * This class is later on used for all file handlings
     *
     * @param cadFile
     * @param layoutName
     * @return
     * @throws ODAServicesException
     */
    private static OdDbDatabase loadDbFromCadFile(String cadFile, String layoutName) throws ODAServicesException {
        OdDbDatabase dbRes;

        if (ODAServices.INSTANCE.getHostAppServices().findFile(cadFile).isEmpty()) {
            throw new ODAServicesException("file not found: " + cadFile);
        }
        // Runtime errors from reading or from choosing the layout, and a null result, are all
        // turned into ODAServicesException, so callers handle one checked type.
        try {
            // load from file
            dbRes = ODAServices.INSTANCE.getHostAppServices().readFile(cadFile);

            // Only a layout name other than the default is applied; any runtime error from
            // setCurrentLayout is reported as "file can't be loaded".
            if (dbRes != null && !DEFAULT_LAYOUT.equals(layoutName)) {
                dbRes.setCurrentLayout(layoutName);
            }
        } catch (RuntimeException ex) {
            throw new ODAServicesException("file can't be loaded: " + ex.getMessage());
        }
        if (dbRes == null) {
            throw new ODAServicesException("can't load DB");
        }
        return dbRes;
    }

    /**
     * To export the given layerName as SVG (using openDeSign-Svg libraries)
     *
     * @param db
     * @param layerName
     * @return
     */
    protected String exportLayerAsSVG(OdDbDatabase db, String layerName) throws ODAServicesException {
        // The file name depends only on the cleaned layer name, so two layer names that clean to
        // the same string share one file and the later export overwrites it. Example: "A B" and
        // "A_B" both write A_B.svg.
        String fileName = WORKING_DIR_PATH + File.separator + toValidFileName(layerName) + SVG_FILE_EXT;
        printStringDebugMessageIfDebugEnabled("export layer to SVG", fileName);
        CADImportController.exportAsSVG(fileName, db);
        return fileName;
    }

    /**
     * Builds the floor map image from every row not marked hidden, so wall layers and visible
     * layers both appear. It returns the recolored file's name without a directory.
     */
    private String exportAsSVGFromSelectedLayers() throws ODAServicesException {
        String fileName = WORKING_DIR_PATH + File.separator + FLOOR_MAP_IMAGE_FILE_NAME + SVG_FILE_EXT;
        List<String> layerNames = new ArrayList<>();

        for (CADLayerRow cadRow : layersListModel) {
            // Wall type layers count as non-hidden, so walls are drawn into the map image as well
            // as detected.
            if (cadRow.getLayerSelection().getType() != LayerSelection.Type.HIDDEN) {
                layerNames.add(cadRow.getName());
            }
        }

        // enable selected layers only
        ODADatabaseUtils.enableCadLayers(layerNames, this.db);

        printStringDebugMessageIfDebugEnabled("export selected layers to SVG", fileName);
        CADImportController.exportAsSVG(fileName, this.db);

        // create new SVG file with changed colors and stroke weight
        String createdMapFileName = createSVGWithChangedStrokeAttributes(CADImportView.CAD_FLOOR_BACKGROUND_MAP_COLOR);

        printStringDebugMessageIfDebugEnabled("SVG for selected layers created", fileName);
        return createdMapFileName;
    }

    /**
     * creates new SVG file with changed colors and stroke weight
     *
     * @param layerName
     */
    private void transformLayerSVGToColor(String layerName, CADImportView.CADColorMode colorMode) {
        // Reads the layer's base SVG and writes <layer><mode>.svg. Example: layer "Walls 1" with
        // _HAS_WALL gives Walls_1_HAS_WALL.svg. updateMergedImages later refers to these files by
        // layer and mode.
        String fileName = WORKING_DIR_PATH + File.separator + toValidFileName(layerName) + SVG_FILE_EXT;
        String screenViewFileName = toValidFileName(layerName) + colorMode.name() + SVG_FILE_EXT;
        String outputFileName = WORKING_DIR_PATH + File.separator + screenViewFileName;

        // The output file is opened before parsing and failures are only logged, so a missing or
        // unreadable base SVG leaves an empty file for this color mode.
        try (OutputStream os = new FileOutputStream(outputFileName)) {
            SAXBuilder saxBuilder = createSaxBuilder();

            // create shadow SVG file in memory
            Document doc = saxBuilder.build(new File(fileName));
            // change style/color of line segments based on color mode
            switch (colorMode) {
                // Stroke widths: 1.5 for the selected layer, 2 for wall layers and 0.1 for layers
                // only drawn on the map, so wall layers are drawn thicker in the merged preview.
                case _CURR_SEL:
                    changeStrokeRecursive(doc, doc.getRootElement(), CADImportView.CAD_LAYER_CURRENT_SELECTED_COLOR, 1.5d);
                    break;
                case _HAS_WALL:
                    changeStrokeRecursive(doc, doc.getRootElement(), CADImportView.CAD_LAYER_HAS_WALL_ASSIGNED, 2);
                    break;
                case _INC_MAP:
                    changeStrokeRecursive(doc, doc.getRootElement(), CADImportView.CAD_LAYER_SELECTED_FOR_MAP_COLOR, 0.1);
                    break;
            }

            Format rawFormat = Format.getPrettyFormat();
            rawFormat.setEncoding(UTF_8);
            XMLOutputter outp = new XMLOutputter();
            outp.output(doc, os);
        } catch (Exception ex) {
            LOGGER.error("Can't read/write XML: ", ex);
        }
    }

    /**
     * creates new SVG file with changed colors and stroke weight
     * @param colorForFloorMap
     * @return
     */
    private String createSVGWithChangedStrokeAttributes(Color colorForFloorMap) {
        // Reads floor_map.svg, which exportAsSVGFromSelectedLayers has just written, and writes
        // floor_map_col.svg. The name is returned even when writing failed and was only logged.
        String fileName = WORKING_DIR_PATH + File.separator + toValidFileName(FLOOR_MAP_IMAGE_FILE_NAME) + SVG_FILE_EXT;
        String createdMapFileName = toValidFileName(FLOOR_MAP_IMAGE_FILE_NAME) + SVG_FILE_FLAG_COLORED + SVG_FILE_EXT;
        String outputFileName = WORKING_DIR_PATH + File.separator + createdMapFileName;

        try (OutputStream os = new FileOutputStream(outputFileName)) {
            SAXBuilder saxBuilder = createSaxBuilder();

            // create shadow SVG file in memory
            Document doc = saxBuilder.build(new File(fileName));

            // change style/color of line segments
            changeStrokeRecursive(doc, doc.getRootElement(), colorForFloorMap, 0.1);

            Format rawFormat = Format.getPrettyFormat();
            rawFormat.setEncoding(UTF_8);
            XMLOutputter outp = new XMLOutputter();
            outp.output(doc, os);
        } catch (Exception ex) {
            LOGGER.error("Can't read/write XML: ", ex);
        }
        LOGGER.debug("created SVG with changed stroke: {}, stroke color: {}, stroke width:  {}", createdMapFileName, colorForFloorMap, 0.1);
        return createdMapFileName;
    }

    /**
     * SAX builder that loads no external DTDs or entities
     */
    private static SAXBuilder createSaxBuilder() {
        // Used for every SVG read in this class. With external DTDs and both kinds of external
        // entities turned off, the parser reads nothing beyond the SVG file itself.
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return saxBuilder;
    }

    /**
     * changes the stroke color of the lines (path-s) in SVG. Removes other image styles.
     * @param doc
     * @param element
     * @param strokeColor
     * @param strokeWidth
     */
    @SuppressWarnings("rawtypes")
    private void changeStrokeRecursive(Document doc, Element element, Color strokeColor, double strokeWidth) {
        // Only g elements get new stroke and fill values, and only for attributes already present;
        // a g without a stroke attribute is left without one. Fill is cleared so that only
        // outlines remain.
        if (element.getName().equals("g")) {
            {
                Attribute attr = element.getAttribute("stroke");
                if (attr != null) {
                    // JavaFX color channels run from 0.0 to 1.0 and are cut to integers. Example:
                    // a red channel of 0.62 gives (int) 158.1 = 158.
                    String strokeColorRGB = "rgb(" + (int) (strokeColor.getRed() * 255) + "," +
                            (int) (strokeColor.getGreen() * 255) + "," +
                            (int) (strokeColor.getBlue() * 255) + ")";
                    attr.setValue(strokeColorRGB);
                }
            }
            {
                Attribute attr = element.getAttribute("stroke-width");
                if (attr != null) {
                    attr.setValue(Double.toString(strokeWidth));
                }
            }
            {
                Attribute attr = element.getAttribute("fill");
                if (attr != null) {
                    attr.setValue("none");
                }
            }
        } else if (element.getName().equals("svg")) {
            // Every svg element, including nested ones, is forced to the fixed export size.
            element.setAttribute(WIDTH, Integer.toString(SVG_WIDTH));
            element.setAttribute(HEIGHT, Integer.toString(SVG_HEIGHT));
        } else if (element.getName().equals("feColorMatrix")) {
            element.setAttribute("values", "");
        } else if (element.getName().equals("text")) {
            Attribute attr = element.getAttribute("font-family");
            if (attr != null && attr.getValue() != null) {
                String val = attr.getValue();
                // A font family starting with a backslash, or holding characters other than ASCII
                // letters, digits, spaces and hyphens, is replaced by sans-serif. Example: "Arial
                // Narrow" is kept, while "Arial_Bold" is replaced.
                byte[] valBytes = val.getBytes();
                if (valBytes[0] == '\\' || !val.matches("^[a-zA-Z0-9 -]*$")) {
                    element.setAttribute("font-family", "sans-serif");
                }
            }
        }

        // Recurses into every child, so the rules above apply at any depth.
        for (Object child : element.getChildren()) {
            changeStrokeRecursive(doc, (Element) child, strokeColor, strokeWidth);
        }
    }

    /**
     * Reads the layer's base SVG twice: once here for polylines, and once through
     * SVGElementExtractor for path nodes at the fixed export size. A parse failure leaves both
     * edge lists empty, and an extractor failure passes null path nodes, so a CADLayer is still
     * returned.
     */
    private CADLayer extractPolylinesFromSVG(String layerName, WallType selectedWallType) {
        String svgFileName = WORKING_DIR_PATH + File.separator + toValidFileName(layerName) + SVG_FILE_EXT;

        printStringDebugMessageIfDebugEnabled("extracting lines from", svgFileName);

        List<SVGEdge> lines = new ArrayList<>();
        List<SVGEdgePath> edgePaths = new ArrayList<>();

        try {
            SAXBuilder saxBuilder = createSaxBuilder();

            Document doc = saxBuilder.build(new File(svgFileName));
            extractPolylinesFromSVGRecursive(doc.getRootElement(), lines, edgePaths, layerName);
        } catch (Exception ex) {
            LOGGER.error("can't instantiate sax parser: ", ex);
        }

        SVGElementExtractor elementExtractor = null;
        try {
            elementExtractor = new SVGElementExtractor(WORKING_DIR_PATH, toValidFileName(layerName) + SVG_FILE_EXT, SVG_WIDTH, SVG_HEIGHT);
        } catch (Exception e) {
            LOGGER.error("can't extract path elements from SVG file: " + svgFileName + ", ", e);
        }

        return new CADLayer(
                layerName,
                selectedWallType,
                lines,
                edgePaths,
                elementExtractor != null ? elementExtractor.getPathNodes() : null);
    }

    /**
     * Goes through one SVG file and extracts all the Lines in them as a single array
     *
     * @param element
     * @param lineSegments - output parameter
     */
    @SuppressWarnings("unchecked")
    private void extractPolylinesFromSVGRecursive(Element element, List<SVGEdge> lineSegments, List<SVGEdgePath> edgePaths, String layerName) {
        // Walks the whole tree depth first. Only polyline elements add edges; the viewBox is read
        // only for debug output.
        if ("svg".equals(element.getName())) {
            String viewBox = element.getAttributeValue("viewBox"); // 0 0 60 21.6
            printStringDebugMessageIfDebugEnabled("svg viewBox", viewBox);
        } else if ("polyline".equals(element.getName())) {
            convertSVGPolylinePointsToEdges(lineSegments, edgePaths, element, layerName);
        }

        for (Element child : (List<Element>)element.getChildren()) {
            extractPolylinesFromSVGRecursive(child, lineSegments, edgePaths, layerName);
        }
    }

    /**
     * Converting one path.points (input) to SVGEdge-s (output).
     * assumes, that the input is a one-connected line (not disjoint) from start-to-end
     *
     * @param lineSegments - all the SVGEdge-s previously extracted
     * @param element      - element containing the "points" array
     */
    private void convertSVGPolylinePointsToEdges(List<SVGEdge> lineSegments, List<SVGEdgePath> edgePaths, Element element, String layerName) {
        if (lineSegments == null) {
            LOGGER.warn("lines are null for given layer: {}", layerName);
            return;
        }

        // Points are "x,y" pairs split on single spaces, such as "0,0 10,0 10,5". A polyline with
        // more than two points becomes one SVGEdgePath and adds no SVGEdge. Two points give one
        // edge, and one point gives none.
        String points = element.getAttributeValue("points");
        if (points != null) {
            String[] pointArray = points.trim().split(SVG_POINT_SEPARATOR);
            Point2D lastPoint = null;

            // Paths keep the original point order, so toEdgePaths and the detector receive them as
            // drawn.
            if (edgePaths != null && pointArray.length > 2) {
                // add all into one edge path
                List<Point2D> currentPath = new ArrayList<>();
                for (String s : pointArray) {
                    int sepPos = s.indexOf(SVG_COORD_SEPARATOR);

                    String valX = s.substring(0, sepPos);
                    String valY = s.substring(sepPos + 1);

                    double x = Double.parseDouble(valX);
                    double y = Double.parseDouble(valY);
                    currentPath.add(new Point2D(x, y));
                }
                edgePaths.add(new SVGEdgePath(currentPath, layerName));
            } else {
                // create edges from each two points
                for (String s : pointArray) {
                    int sepPos = s.indexOf(SVG_COORD_SEPARATOR);

                    String valX = s.substring(0, sepPos);
                    String valY = s.substring(sepPos + 1);

                    double x = Double.parseDouble(valX);
                    double y = Double.parseDouble(valY);

                    // Consecutive points are chained, so n points would give n-1 edges, each
                    // starting where the previous one ended.
                    if (lastPoint == null) {
                        // from-point
                        lastPoint = new Point2D(x, y);
                    } else {
                        // to-point
                        Point2D nextPoint = new Point2D(x, y);
                        SVGEdge svgLine = new SVGEdge(lastPoint, nextPoint, layerName);
                        lineSegments.add(svgLine);
                        lastPoint = nextPoint;
                    }
                }
            }
        }
    }

    /**
     * Populate the view list with all the available layers
     *
     * @param db
     */
    private void addLayersToViewModel(OdDbDatabase db, List<String> layerNames) {
        // Walks the whole layer table and keeps layers that are in the given list and not
        // excluded. Each kept layer's original off, locked and color state is recorded in its row,
        // and then the layer is switched off in the drawing.
        OdDbLayerTable layerTable = OdDbLayerTable.cast(db.getLayerTableId().safeOpenObject());

        // go through all layers and collect the names
        OdDbSymbolTableIterator it = layerTable.newIterator();
        int layerCounter = 0;

        List<CADLayerRow> rows = new ArrayList<>();
        for (it.start(); !it.done(); it.step()) {
            // Opened for write because the record is changed below.
            OdDbLayerTableRecord rec = OdDbLayerTableRecord.cast(it.getRecordId().safeOpenObject(OpenMode.kForWrite));

            String layerName = rec.getName();
            String layerDesc = rec.description();

            if (!layerNames.contains(layerName) || layersExcludeSet.contains(layerName)) {
                printStringDebugMessageIfDebugEnabled("skipping filtered layer", layerName);
            } else {
                CADLayerRow row = new CADLayerRow(layerName, layerDesc, toLayerSelection(automaticLayerDetection, layerName), rec.isOff(), rec.isLocked(), rec.color());

                // turn layer off in CAD:
                rec.setIsOff(true);

                // Redraws only when a row moves between hidden and not hidden; a change between
                // visible and a wall type, or between two wall types, returns early. Nothing
                // happens while lockItemUpdateCounter is above zero.
                row.layerSelectionProperty().addListener((l, o, n) -> {
                    if (lockItemUpdateCounter.get() > 0)
                        return;

                    if (LayerSelection.hiddenInstance().equals(o) == LayerSelection.hiddenInstance().equals(n)) {
                        return;
                    }

                    cadImportView.setInProgress(true);
                    updateMergedImages();
                });

                rows.add(row);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("adding layer row [ {} ]: {}", layerCounter++, row);
                }
            }
        }
        // The table is bound to this list, so the list is replaced on the JavaFX thread rather
        // than on the task thread that built the rows.
        Platform.runLater(() -> {
            layersListModel.clear();
            layersListModel.addAll(rows);
        });
    }

    /**
     * Initial selection for a layer. "0" is always hidden. A name that automatic detection matches
     * goes through serializedWallTypeToLayerSelection, so a hidden or visible marker, or a known
     * wall type, is applied, and an unknown wall type name becomes visible. Every other layer
     * starts visible.
     */
    private LayerSelection toLayerSelection(AutomaticLayerDetection automaticLayerDetection, String layerName) {
        if (layerName.equals(ZERO_LAYER))
            return LayerSelection.hiddenInstance();

        Optional<String> fromAuto = automaticLayerDetection.tryMatch(layerName);

        if (fromAuto.isPresent()) {
            return serializedWallTypeToLayerSelection(fromAuto.get());
        }

        return LayerSelection.visibleInstance();
    }

    /**
     * Applies one selection to every row except "0", which stays hidden. Row listeners are muted
     * during the loop, and the finally block redraws once even if a row update throws; this needs
     * the editor view.
     */
    public void setAllLayerSelections(LayerSelection selection) {
        this.lockItemUpdateCounter.getAndIncrement();
        try {
            layersListModel.forEach(row -> {
                row.setLayerSelection(ZERO_LAYER.equals(row.getName()) ? LayerSelection.hiddenInstance() : selection);
            });
        } finally {
            this.lockItemUpdateCounter.decrementAndGet();
            this.updateMergedImages();
        }

    }

    /**
     * Passes the full mapping, including hidden and visible layers, to saveLayerToWallTypeMapping.
     * It then builds a CADLayer, with edges read from the layer's SVG, only for layers whose
     * selection is WALLTYPE and carries a wall type. The result follows the map's key order, and
     * createWallsFromLayers makes the walls from it.
     */
    public List<CADLayer> extractEdgesAndCreateWalls(java.util.Map<String, LayerSelection> layerWallTypes) {
        printStringDebugMessageIfDebugEnabled("extracting edges...", "extractEdgesAndCreateWalls");

        HashMap<String, String> mapping = new HashMap<>();
        layerWallTypes.forEach( (layerName, selection) -> {
            mapping.put(layerName, selectionToSerializedWallType(selection));
        });
        automaticLayerDetection.saveLayerToWallTypeMapping(mapping);

        final List<CADLayer> cadLayers = new ArrayList<>();
        for (String layerName : layerWallTypes.keySet()) {
            LayerSelection layerSelection = layerWallTypes.get(layerName);

            Optional<WallType> wallTypeOptional = layerSelection.getWallType();

            if (wallTypeOptional.isPresent() && layerSelection.getType() == LayerSelection.Type.WALLTYPE) {
                CADLayer cadLayer = extractEdgesFromLayerSVG(layerName, wallTypeOptional.get());
                cadLayers.add(cadLayer);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("{}: {}","layer added to wall detection list", cadLayer);
                }
            }
        }
        return cadLayers;
    }

    private void printStringDebugMessageIfDebugEnabled(String messagePrefix, String debugStringValue) {
        LOGGER.debug("{}: {}", messagePrefix, debugStringValue);
    }

    private CADLayer extractEdgesFromLayerSVG(String layerName, WallType wallType) {
        LOGGER.info("extract edges from layer: {}", layerName);
        return extractPolylinesFromSVG(layerName, wallType);
    }

    public void updateMergedImages() {
        // Reads the table selection from the view, so it works only while the editor view exists.
        CADLayerRow selectedRow = cadImportView.getLayerTableView().getSelectionModel().getSelectedItem();
        List<String> selectedScreenViewFiles = new ArrayList<>();
        List<String> wallAssignedFiles = new ArrayList<>();
        List<String> remainingFiles = new ArrayList<>();

        for (CADLayerRow l : layersListModel) {
            // The selected row is checked first, so it always uses its _CURR_SEL file, even when
            // it is a wall layer or hidden. Other wall layers use _HAS_WALL, other non-hidden
            // layers use _INC_MAP, and hidden layers add no file.
            if (selectedRow != null && l.getName().equals(selectedRow.getName())) {
                String selectedScreenViewFile = toValidFileName(l.getName()) + CADImportView.CADColorMode._CURR_SEL + SVG_FILE_EXT;
                selectedScreenViewFiles.add(selectedScreenViewFile);

                printStringDebugMessageIfDebugEnabled("layer currently selected, added file to merging", selectedScreenViewFile);
            } else if (l.getLayerSelection().getType() == LayerSelection.Type.WALLTYPE) {
                String wallAssignedFile = toValidFileName(l.getName()) + CADImportView.CADColorMode._HAS_WALL + SVG_FILE_EXT;
                wallAssignedFiles.add(wallAssignedFile);

                printStringDebugMessageIfDebugEnabled("layer wall type assigned, added file to merging", wallAssignedFile);
            } else if (l.getLayerSelection().getType() != LayerSelection.Type.HIDDEN) {
                String includedLayerFile = toValidFileName(l.getName()) + CADImportView.CADColorMode._INC_MAP + SVG_FILE_EXT;
                remainingFiles.add(includedLayerFile);

                printStringDebugMessageIfDebugEnabled("layer background included to background map, added file to merging", includedLayerFile);
            }
        }

        // Order of stacking: map layers, then wall layers, then the selected layer. Later images
        // are drawn over earlier ones, so the selected layer ends up on top.
        List<String> totalFileList = new ArrayList<>(remainingFiles);
        totalFileList.addAll(wallAssignedFiles);
        totalFileList.addAll(selectedScreenViewFiles);

        // Merging and display run on the JavaFX thread because mergeSVGFiles reads the view's
        // current size.
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                String displayPath = mergeSVGFiles(totalFileList);
                cadImportView.showSVGFile(displayPath);
            } catch (MalformedURLException e) {
                LOGGER.error("Exception while merge - ", e);
            }
        });
    }

    /**
     * Generates a single merged SVG file and returns the absolute path for said file
     * @param totalFileList
     * @return
     */
    private String mergeSVGFiles(List<String> totalFileList) {
        // Each call writes a new file, such as merged_0.svg and then merged_1.svg. Older files
        // stay until clearCachedTmpFiles empties the directory.
        Path targetPath = Paths.get(WORKING_DIR_PATH, SVG_FILE_FLAG_MERGED + "_" + mergeCounter++ + SVG_FILE_EXT);

        String widthVal = Integer.toString(cadImportView.getMapViewWidth());
        String heightVal = Integer.toString(cadImportView.getMapViewHeight());

        String svgNamespaceStr = "http://www.w3.org/2000/svg";
        Namespace imageNameSpace = Namespace.getNamespace("xlink", "http://www.w3.org/1999/xlink");

        // The merged document holds no drawing of its own: it has one image element per file, each
        // pointing at the layer SVG by file URI through xlink:href and stretched to the view size,
        // in list order.
        try {
            Element svgRootEl;
            Document doc = new Document();

            // create svg root-object
            svgRootEl = new Element("svg", svgNamespaceStr);

            svgRootEl.setAttribute(WIDTH, widthVal, null);
            svgRootEl.setAttribute(HEIGHT, heightVal, null);

            doc.addContent(svgRootEl);

            for (String f : totalFileList) {
                Element imageEl = new Element("image", svgNamespaceStr);
                String imagePath = new File(WORKING_DIR_PATH + File.separator + f).toURI().toString();

                imageEl.setAttribute("href", imagePath, imageNameSpace);
                imageEl.setAttribute(WIDTH, widthVal, null);
                imageEl.setAttribute(HEIGHT, heightVal, null);

                svgRootEl.addContent(imageEl);
            }

            try (OutputStream os = Files.newOutputStream(targetPath)) {
                Format rawFormat = Format.getPrettyFormat();
                rawFormat.setEncoding(UTF_8);
                XMLOutputter outp = new XMLOutputter();
                outp.output(doc, os);
            }
        } catch (Exception ex) {
            LOGGER.error("Unknown error", ex);
        }
        // The path is returned even if writing failed and was only logged.
        return targetPath.toFile().getAbsolutePath();
    }

    /**
     * To enable the layerName and export the result to SVG
     *
     * @param db
     * @param layerName
     */
    private void enableAndExportLayerAsSVG(OdDbDatabase db, String layerName) throws ODAServicesException {
        // A null name is ignored. The base SVG must be written before the color modes, because
        // each colored copy is read from it.
        if (layerName != null) {
            ODADatabaseUtils.enableSingleCadLayer(db, layerName);

            exportLayerAsSVG(db, layerName);

            // convert to screen-view
            for (CADImportView.CADColorMode colorMode : CADImportView.CADColorMode.values()) {
                transformLayerSVGToColor(layerName, colorMode);
            }
        }
    }

    /**
     * Using External execution of command "SVGOUT"
     * @param fileName
     * @param db
     * @throws ODAServicesException
     */
    public static void exportAsSVG(String fileName, OdDbDatabase db) throws ODAServicesException {
        // Feeds the SVGOUT command its answers from a string stream, starting with the output file
        // name. Height is given before width here.
        OdDbCommandContext ctx = ExDbCommandContext.createObject(ExStringIO.create(fileName + "\n" +
                " 1 6 \n\n" +
                // answers to SVGOUT: extension, sans-serif default font, 0 margin, image size
                ".svg sans-serif 0 " + SVG_HEIGHT + " " + SVG_WIDTH + " Yes Yes\n")
                , db);
        getCommandStack().executeCommand("SVGOUT", ctx);

        // Links are escaped right after each export, so later XML parsing of this file sees
        // escaped href values.
        sanitizeHyperlinks(fileName);
    }

    /**
     * escapes illegal characters in the xlink:href values of an ODA generated SVG file
     * @param fileName
     */
    private static void sanitizeHyperlinks(String fileName) {
        // Reads and rewrites the whole file as UTF-8. The file is written back only when at least
        // one link matches, and an I/O error while reading leaves it unchanged.
        try {
            Path path = Paths.get(fileName);
            Charset charset = StandardCharsets.UTF_8;

            String content = new String(Files.readAllBytes(path), charset);

            // The group is greedy, so on a line with several quoted attributes it runs to the last
            // quote on that line. Each found value is unescaped and then escaped again, so
            // existing entities are not doubled: "&amp;" stays "&amp;" while a bare "&" becomes
            // "&amp;".
            Pattern linkPattern = Pattern.compile("<a xlink:href=\"(.+)\"");
            final Matcher linkMatcher = linkPattern.matcher(content);
            // The first find only checks that a match exists; reset restarts the scan so that the
            // loop also handles the first match. The matcher keeps scanning the original text
            // while content collects the replacements.
            if (linkMatcher.find()) {
                linkMatcher.reset();
                while (linkMatcher.find()) {
                    final String group = linkMatcher.group(1);
                    // String.replace swaps every occurrence of the captured text anywhere in the
                    // file, not only inside this link.
                    content = content.replace(group, StringEscapeUtils.escapeXml(StringEscapeUtils.unescapeXml(group)));
                }

                Files.write(path, content.getBytes(charset));
            }
        } catch (IOException e) {
            LOGGER.error("Error escaping illegal characters in ODA generated SVG file", e);
        }
    }

    /**
     * Tries four strategies in a fixed order and keeps the first result that isn't null. The
     * drawing is reloaded from the file before each strategy and once more at the end, so each
     * strategy starts from the saved file. A load error at any step throws out of detection, and a
     * null result means no strategy succeeded.
     */
    private Scale detectScale(String cadFileName) throws ODAServicesException {
        db = loadDbFromCadFile(cadFileName, getLayoutViewName());

        Scale scale = new CADScaleDetectionExtentsStrategy(db, WORKING_DIR_PATH, SVG_FILE_EXT).detectScale(ESS_SCALE_LINE_LENGTH_UNITS);

        if (scale == null) {
            db = loadDbFromCadFile(cadFileName, getLayoutViewName());

            scale = new CADScaleDetectionExtentsExistingLineStrategy(db, WORKING_DIR_PATH, SVG_FILE_EXT).detectScale(ESS_SCALE_LINE_LENGTH_UNITS);

            if (scale == null) {
                db = loadDbFromCadFile(cadFileName, getLayoutViewName());

                scale = new CADScaleDetectionExtentsExistingLayerLineStrategy(db, WORKING_DIR_PATH, SVG_FILE_EXT).detectScale(ESS_SCALE_LINE_LENGTH_UNITS);

                if (scale == null) {
                    db = loadDbFromCadFile(cadFileName, getLayoutViewName());

                    scale = new CADScaleDetectionLimitsExistingLayerLineStrategy(db, WORKING_DIR_PATH, SVG_FILE_EXT).detectScale(ESS_SCALE_LINE_LENGTH_UNITS);
                }
            }
        }

        // resulting scale - reload original, affected by detection process
        db = loadDbFromCadFile(cadFileName, getLayoutViewName());
        return scale;
    }

    /**
     * Directory for all temporary files
     *
     * @return
     */
    private static String getWorkingDirectoryPath() {
        // Creates a new temporary directory with the given prefix; on failure it logs and returns
        // null.
        String tmp = null;
        try {
            final Path temporaryDirectory = FilePathsUtil.createTemporaryDirectory(".ess_cad");
            tmp = temporaryDirectory.toString();
        } catch (IOException e) {
            LOGGER.error("ERROR: can't create working directory for CAD import: ", e);
        }

        return tmp;
    }

    /**
     * Called from the constructor. The directory normally already exists, since
     * getWorkingDirectoryPath created it, so this usually just empties it.
     */
    private void createOrCleanWorkingDir() {
        File f = new File(WORKING_DIR_PATH);
        if (!f.exists()) {
            f.mkdir();
            LOGGER.info("created working directory: {}", f);
        } else {
            // clean working dir before use
            clearCachedTmpFiles();
        }
    }

    /**
     * Deletes everything inside the directory but keeps the directory itself. Errors are logged
     * and the import continues.
     */
    private void clearCachedTmpFiles() {
        try {
            FileUtils.cleanDirectory(new File(WORKING_DIR_PATH));
        } catch (IOException e) {
            LOGGER.error("clearing CAD cache failed: ", e);
        }
    }

    /**
     * Layer can contain any sort of symbols and spaces - all have to be replaced with allowed ones
     *
     * @param originalFileName
     * @return
     */
    private String toValidFileName(String originalFileName) {
        // Every character other than ASCII letters, digits, dots and hyphens becomes an
        // underscore. Example: "Wände 1/2" gives "W_nde_1_2". A result that ReservedFileNamesUtil
        // flags as reserved gets "_rep" appended.
        String fileName = originalFileName.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
        if (ReservedFileNamesUtil.isReservedFileName(fileName)) {
            fileName += SVG_FILE_FLAG_REPAIRED;
        }
        return fileName;
    }

    /**
     * Exports the selected layers to SVG and rasterizes the result.
     *
     * @throws CADImportException
     */
    public ImageResource createRasterImageResource() throws CADImportException {
        // Needs db and a filled layer table from an opened file. Export errors and rasterizing
        // errors both come back as CADImportException.
        try {
            String svgFileName = exportAsSVGFromSelectedLayers();

            // The export returns a bare file name, so the working directory is added here.
            return getJpegImageResourceFromSvg(WORKING_DIR_PATH + File.separator + svgFileName);
        } catch (ODAServicesException | CADImportException e) {
            throw new CADImportException("export to JPEG failed", e);
        }
    }

    /**
     * Adjusts the scale for the raster's width against SVG_WIDTH before using it. It then either
     * fills and runs a pending map-change request or creates and selects a new map.
     */
    public void createFloorMapFromSelectedLayers(String floorMapName, Scale scale, ImageResource imageResource) {
        int imageWidth = imageResource.getWidth();
        scale = ODAImageConversionUtils.getNewScaleForMap(imageWidth, scale, SVG_WIDTH);

        LOGGER.debug("importing floor map, name: {}, scale: {}, raster image width: {}", floorMapName, scale, imageWidth);

        if (currentUndoableRunnable != null) {
            // cad import triggered by "change map"
            currentUndoableRunnable.setImageResource(imageResource);
            currentUndoableRunnable.setScale(scale);
            currentUndoableRunnable.setMapName(floorMapName);
            currentUndoableRunnable.run();
        } else {
            createMap(floorMapName, scale, imageResource);
        }
    }

    private ImageResource getJpegImageResourceFromSvg(String absoluteSvgFileName) throws CADImportException {
        try {
            SvgImageResource svgImageResource = getSVGImageResource(absoluteSvgFileName);

            // null comes from getSVGImageResource when the file is missing or can't be read.
            if (svgImageResource == null) {
                throw new CADImportException("Temporal SVG image was null @" + absoluteSvgFileName);
            }

            // A map-change import rasterizes to the active map's width and height; other imports
            // use the size set by RASTERIZED_RESOLUTION.
            if (this.importForMapChange) {
                Map activeMap = mapSelection.getSelectedObject();
                return SVGImageTransformationUtil.getRasterizedImage(svgImageResource, activeMap.getWidth(), activeMap.getHeight());
            }

            return SVGImageTransformationUtil.getRasterizedImage(svgImageResource, RASTERIZED_RESOLUTION.getResolution());
        } catch (IOException ioe) {
            throw new CADImportException("Unable to get JPEG from SVG image @" + absoluteSvgFileName);
        }
    }

    /**
     * Reads the whole file into memory. A missing or unreadable file is logged and gives null
     * instead of an exception.
     */
    protected static SvgImageResource getSVGImageResource(String fileName) {
        File file = new File(fileName);

        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            return new DefaultSvgImageResource(ByteData.read(fileInputStream));
        } catch (FileNotFoundException e) {
            LOGGER.error("Image File Not Found: {}", fileName);
            return null;
        } catch (IOException e) {
            LOGGER.error("IOException Occurred for file: {}", fileName, e);
            return null;
        }
    }

    /**
     * Records the map before running the command, so stop can report it. The command runs quietly
     * through the command history. Undo first reselects the map that was selected before the
     * import and then calls the base undo; redo calls the base redo and then reselects the new
     * map.
     */
    private void createMap(final String floorMapName, final Scale scale, final ImageResource imageResource) {
        final DefaultMap map = new DefaultMap(floorMapName, scale, imageResource);

        currentCreatedMap = map;
        final Map selectedMap = mapSelection.getSelectedObject();

        commandExecutor.executeQuietly(new AtomicOperationCommand(() -> {
            mapRepository.add(map);
            mapSelection.select(map);
        }) {
            @Override
            public void redo() {
                super.redo();
                mapSelection.select(map);
            }

            @Override
            public void undo() {
                mapSelection.select(selectedMap);
                super.undo();
            }
        });
    }

    /**
     * Scans every entity of every block table record, so layers used only inside block definitions
     * count too. A visible layer is kept once a line, polyline, 2D polyline, arc or text on it is
     * found, and the result follows the order in which layers are first found.
     */
    private List<String> getLayerNamesContainingWallCandidates(OdDbDatabase db, List<String> currentlyVisibleLayerNames) {
        List<String> visibleLayerNames = new ArrayList<>();

        OdDbSymbolTableIterator blockTabIterator = OdDbSymbolTableIterator.cast(
                OdDbBlockTable.cast(db.getBlockTableId().safeOpenObject()).newIterator()
        );
        for (blockTabIterator.start(); !blockTabIterator.done(); blockTabIterator.step()) {
            OdDbBlockTableRecord blockRec =
                    OdDbBlockTableRecord.cast(blockTabIterator.getRecordId().safeOpenObject());

            OdDbObjectIterator entityIterator = OdDbObjectIterator.cast(blockRec.newIterator());

            String layerName = null;
            for (; !entityIterator.done(); entityIterator.step()) {
                OdDbObject entity = entityIterator.objectId().openObject();
                if (entity.isKindOf(OdDbLine.desc())) {
                    layerName = OdDbLine.cast(entity).layer();
                } else if (entity.isKindOf(OdDbPolyline.desc())) {
                    layerName = OdDbPolyline.cast(entity).layer();
                } else if (entity.isKindOf(OdDb2dPolyline.desc())) {
                    layerName = OdDb2dPolyline.cast(entity).layer();
                } else if (entity.isKindOf(OdDbArc.desc())) {
                    layerName = OdDbArc.cast(entity).layer();
                } else if (entity.isKindOf(OdDbText.desc())) {
                    layerName = OdDbText.cast(entity).layer();
                }
                if (layerName != null && currentlyVisibleLayerNames.contains(layerName)) {
                    if (!visibleLayerNames.contains(layerName)) {
                        visibleLayerNames.add(layerName);
                        printStringDebugMessageIfDebugEnabled("added visible layer containing lines/arcs/texts", layerName);
                    }
                }
            }
        }
        return visibleLayerNames;
    }

    private void populateWallTypeListModel(WallTypeRepository wallTypeRepository) {
        // Copies the repository into a new list on each start, so wall types added later are not
        // seen until the next start.
        this.wallTypes = new ArrayList<>();
        wallTypeRepository.stream().forEach(wallType -> wallTypes.add(wallType));
    }

    private void clearModel() {
        // Cleared on the JavaFX thread because the table is bound to the list.
        Platform.runLater(layersListModel::clear);
    }

    /**
     * Runs wall detection on backgroundExecutor with a progress dialog. It then adds segment
     * points and wall segments as one quiet command on the JavaFX thread and waits for that
     * command. The finally block logs the counts, cleans up the detector and calls stop on every
     * path out of the task, including cancel and error.
     */
    public void createWallsFromLayers(List<CADLayer> cadLayers, Scale scaleForAlignment) {
        final double scalePixelsPerMeter = scaleForAlignment.toPixelsPerMeter();

        LOGGER.info("creating walls from layers...");

        final EdgeWallDetector edgeWallDetector = WallDetectorController.getInstance().createAndConfigure();
        final DoubleProgressBarDialog doubleProgressBarDialog = new DoubleProgressBarDialog(edgeWallDetector, Optional.empty(), Optional.empty(), Optional.empty());

        // execute background task
        this.backgroundExecutor.execute(() -> {
            JavaFXUtil.runLaterInJfxThread(doubleProgressBarDialog::createAndShow);
            edgeWallDetector.addProgressListener(doubleProgressBarDialog);
            EdgeWallDetectorWorkspace edgeWallWorkspace = edgeWallDetector.createWorkspace();

            try {
                MapEdgeLayers mapEdgeLayers = edgeWallDetector.createMapEdgeLayers();
                // Read from the selection when the task runs. After createMap, this is the map
                // that was just selected.
                final Map activeMap = mapSelection.getSelectedObject();

                // Rebuilt here from the layers actually used, with auto scale set to true, and
                // logged at debug level.
                CadImportConfig cadImportConfig = new CadImportConfig(cadFileName, scaleForAlignment.toPixelsPerMeter(), true);

                for (CADLayer cadLayer : cadLayers) {
                    final String wallTypeName = selectWallTypeIdentifier(cadLayer.getWallType());
                    cadImportConfig.addLayer(cadLayer.getName(), wallTypeName);

                    String layerName = cadLayer.getName();
                    List<Edge2D> edges = toEdges(cadLayer.getExtractedEdges());
                    List<List<Point2D>> edgePaths = toEdgePaths(cadLayer.getExtractedEdgePaths());

                    mapEdgeLayers.addLayer(layerName, edges, edgePaths, cadLayer, cadLayer.getWallType());
                }

                LOGGER.debug("{}{}", System.lineSeparator(), cadImportConfig);

                // add lines to detector
                int heightPixels = SVG_HEIGHT;
                int widthPixels = SVG_WIDTH;

                // The detector canvas follows the active map's orientation: a portrait map gives a
                // canvas 768 wide and 1024 high.
                if (activeMap.getHeight() > activeMap.getWidth()) {
                    int auxHeight = heightPixels;
                    heightPixels = widthPixels;
                    widthPixels = auxHeight;
                }

                edgeWallDetector.processEdges(
                        mapEdgeLayers,
                        widthPixels,
                        heightPixels,
                        scalePixelsPerMeter,
                        edgeWallWorkspace
                );

                // A cancelled run only closes the dialog; no command is executed, and the finally
                // block still calls stop.
                if (edgeWallWorkspace.wasCanceled()) {
                    doubleProgressBarDialog.dispose();
                    return;
                }

                // Factor from detector coordinates to map positions: the active map's scale
                // divided by the alignment scale. Example: a map at 40 px/m and an alignment scale
                // of 20 px/m give 2, so a link point at (100, 50) lands at (200, 100).
                double origImageWidth = activeMap.getScale().toPixelsPerMeter() / scaleForAlignment.toPixelsPerMeter();

                JavaFXUtil.runInJavaFXThreadAndWait(() -> {
                    commandExecutor.executeQuietly(new AtomicOperationCommand(() -> {

                        java.util.Map<IDPoint, SegmentPoint> selleniaPoints = new HashMap<>();
                        for (IDPoint cadPoint : edgeWallWorkspace.getWallLinkPoints()) {

                            // Link points are deduplicated through the map's key equality, so each
                            // distinct IDPoint gives one SegmentPoint, shared by every wall that
                            // ends there.
                            if (selleniaPoints.get(cadPoint) == null) {
                                SegmentPoint segmentPoint = new SegmentPoint(new Position(activeMap, new Point(cadPoint.getX() * origImageWidth, cadPoint.getY() * origImageWidth)));
                                selleniaPoints.put(cadPoint, segmentPoint);
                                wallService.getSegmentPoints().add(segmentPoint);
                            }
                        }

                        for (WallEdge wall : edgeWallWorkspace.getWalls()) {
                            // retrieve SegmentPoint 1
                            IDPoint linkPoint1 = wall.getLinkPoint1();
                            SegmentPoint point1 = selleniaPoints.get(linkPoint1);

                            // retrieve SegmentPoint 2
                            IDPoint linkPoint2 = wall.getLinkPoint2();
                            SegmentPoint point2 = selleniaPoints.get(linkPoint2);

                            WallType importedWallType = wall.getWallType();
                            // A detected wall type is replaced by the first similar one in the
                            // repository, or by UnknownWallType when none is similar.
                            WallType wallType = getWallTypeFromRepository(importedWallType);

                            WallSegment wallSegment = new WallSegment(point1, point2, wallType);
                            wallSegment.setOriginType(CAD_IMPORT);

                            wallService.getWallSegments().add(wallSegment);
                        }
                        // On success the dialog closes inside the command, on the JavaFX thread.
                        doubleProgressBarDialog.dispose();
                    }));
                });
            } catch (Exception e) {
                LOGGER.warn("Unexpected exception when adding walls", e);
            } finally {
                LOGGER.info(String.format("Imported %d walls and %d wall points",
                        edgeWallWorkspace.getNumberOfWalls(),
                        edgeWallWorkspace.getNumberOfWallPoints())
                );
                edgeWallDetector.cleanup();
                // Reached after runInJavaFXThreadAndWait returns, so stop reports a result only
                // once the walls have been added.
                this.stop();

                // reporting:
                AnalyticsExecutor.getInstance().submit(() -> endAnalyticsUsageTask(CAD_IMPORT));
            }
        });

        // Dropped as soon as the task is queued; the task does not use the view.
        this.cadImportView = null;
    }

    /**
     * One Edge2D per SVGEdge with the same endpoints, in the same order.
     */
    private List<Edge2D> toEdges(List<SVGEdge> svgLines) {
        List<Edge2D> edges = new ArrayList<>(svgLines.size());
        for (SVGEdge svgLine : svgLines) {
            edges.add(new Edge2D(svgLine.getStart(), svgLine.getEnd()));
        }
        return edges;
    }

    /**
     * Paths with fewer than two points are dropped; the rest are passed on as returned by
     * getPoints.
     */
    private List<List<Point2D>> toEdgePaths(List<SVGEdgePath> svgPaths) {
        List<List<Point2D>> paths = new ArrayList<>();
        for (SVGEdgePath path : svgPaths) {
            if (path.getCount() > 1) {
                paths.add(path.getPoints());
            }
        }
        return paths;
    }

    /**
     * The inverse of serializedWallTypeToLayerSelection. Hidden and visible become the marker
     * strings, and a wall type becomes its name key, or its display name when the key is null. A
     * WALLTYPE selection must carry a wall type.
     */
    private String selectionToSerializedWallType(LayerSelection selection) {
        String wallTypeValue;

        if (selection.getType() == LayerSelection.Type.HIDDEN) {
            wallTypeValue = HIDDEN_LAYER_IDENTIFIER;
        } else if (selection.getType() == LayerSelection.Type.VISIBLE) {
            wallTypeValue = VISIBLE_LAYER_IDENTIFIER;
        } else {
            WallType wallType = null;
            Optional<WallType> optionalWallType = selection.getWallType();
            if (optionalWallType.isPresent()) {
                wallType = optionalWallType.get();
            }
            assert wallType != null;
            if (wallType.getName().getKey() != null) {
                wallTypeValue = wallType.getName().getKey();
            } else {
                wallTypeValue = wallType.getName().getDisplayName();
            }
        }

        return wallTypeValue;
    }

    private LayerSelection serializedWallTypeToLayerSelection(String wallTypeSerialized) {
        LayerSelection selection;

        // Null or the visible marker means visible, and the hidden marker means hidden. Any other
        // string is matched first against the keys in wallTypes and then against display names,
        // and an unknown name falls back to visible. Example: "[HIDDEN]" gives hidden, while a key
        // not present in wallTypes gives visible.
        if (wallTypeSerialized == null || VISIBLE_LAYER_IDENTIFIER.equals(wallTypeSerialized)) {
            selection = LayerSelection.visibleInstance();
        } else if (HIDDEN_LAYER_IDENTIFIER.equals(wallTypeSerialized)) {
            selection = LayerSelection.hiddenInstance();
        } else {
            selection = wallTypes
                    .stream()
                    .filter(wt -> Objects.equals(wt.getName().getKey(), wallTypeSerialized))
                    .findAny()
                    .or(()->wallTypes
                            .stream()
                            .filter(wt -> Objects.equals(wt.getName().getDisplayName(), wallTypeSerialized))
                            .findAny())
                    .map((Function<WallType, LayerSelection>) LayerSelection::forWallType)
                    .orElseGet(LayerSelection::visibleInstance);

        }

        return selection;
    }

    /**
     * Uses the length unit set by start, so the same wall type can give different strings in
     * imports that use different units.
     */
    protected String resolveWallTypeName(WallType wallType) {
        return wallType.getDescriptionString(this.lengthUnit);
    }

    /**
     * Prefers the wall type's key, which doesn't depend on the unit, and falls back to the
     * unit-dependent description.
     */
    protected String selectWallTypeIdentifier(WallType wallType) {
        String key = wallType.getName().getKey();
        if (key != null) {
            return key;
        }
        return resolveWallTypeName(wallType);
    }

    private WallType getWallTypeFromRepository(WallType wallType) {
        // Returns the first similar wall type found in the repository, or the shared unknown wall
        // type when none is similar.
        final Iterator<WallType> wallTypeIterator = wallService.getWallTypeRepository().findAll(wt -> wt.isSimilar(wallType));
        if (wallTypeIterator.hasNext()) {
            return wallTypeIterator.next();
        } else {
            return UnknownWallType.getInstance();
        }
    }

    protected WallType selectWallType(String wallTypeString) {
        // Matches a config name against each repository wall type's key or its unit-dependent
        // description and returns the first match, or null. startPreconfigured drops layers whose
        // name gives null.
        final Iterator<WallType> wallTypeIterator = wallService.getWallTypeRepository().findAll(wt -> Objects.equals(wt.getName().getKey(), wallTypeString) || resolveWallTypeName(wt).equals(wallTypeString));

        if (wallTypeIterator != null) {
            while (wallTypeIterator.hasNext()) {
                return wallTypeIterator.next();
            }
        }

        return null;
    }

    public void startAnalyticsUsageTask(String taskName) {
        // The start of a tracked task is reported through onWarning and its end through onInfo.
        // openCADFile and createWallsFromLayers submit these calls to AnalyticsExecutor.
        this.analyticsService.onWarning(taskName);
    }

    public void endAnalyticsUsageTask(String taskName) {
        this.analyticsService.onInfo(taskName);
    }

    public void trackUsageForAnalytics(final String taskName, final List<Object> metadatas) {
        final TaskParams taskParams = new TaskParams.Builder().metadatas(metadatas).build();
        // Passes the metadata list in TaskParams and null as the second argument.
        this.analyticsService.onTask(taskName, null, taskParams);
    }

    /**
     * Drop-down options for the SVG Resolution used for JPEG background
     * Higher Resolution == Higher quality == Slower to generate / More memory used
     */
    enum RasterImageResolution {
        /**
         * The resolution value is passed to SVGImageTransformationUtil.getRasterizedImage.
         * PERFORMANCE is the default held in RASTERIZED_RESOLUTION.
         */
        PERFORMANCE(5000, "CADImportController.Resolution.Performance"),
        HIGH_QUALITY(10000, "CADImportController.Resolution.HighQuality");

        private final int resolution;
        private final String description;

        RasterImageResolution(int resolution, String descriptionKey) {
            this.resolution = resolution;
            // The localized label is looked up once, when the constants are created, and toString
            // returns it.
            this.description = Messages.getString(descriptionKey);
        }

        public int getResolution() {
            return resolution;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
