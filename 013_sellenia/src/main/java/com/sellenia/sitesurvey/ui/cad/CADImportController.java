package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.progress.Task;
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
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.UnknownWallType;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.ui.cad.oda.CADToJpegConvertorUtil;
import com.sellenia.sitesurvey.ui.cad.oda.ODADatabaseUtils;
import com.sellenia.sitesurvey.ui.cad.oda.ODALoggingUtils;
import com.sellenia.sitesurvey.ui.cad.oda.ODAServices;
import com.sellenia.sitesurvey.ui.cad.oda.ODAServicesException;
import com.sellenia.sitesurvey.ui.cad.svg.SVGEdge;
import com.sellenia.sitesurvey.ui.cad.svg.SVGEdgePath;
import com.sellenia.sitesurvey.ui.cad.svg.SVGElementExtractor;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandCallback;
import com.sellenia.accesspoint.WallService;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.CommandHistory;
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
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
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

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.paint.Color;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * handles the conversion of a *.dwg/*.dxf file to a floor map and planned design walls
 */
public class CADImportController
{
    static final Logger LOGGER = Logger
        .getLogger(CADImportController.class);
    
    //------------------
    // CONFIG
    //------------------
    
    private static final boolean TEIGHA_DEBUG = false;
    
    /** number of length units of our current default digest scale */
    private static final double ESS_SCALE_LINE_LENGTH_UNITS = 1000;
    public static final short SCALE_LINE_R = 158;
    public static final short SCALE_LINE_G = 202;
    public static final short SCALE_LINE_B = 72;
    /**
     * SVG_WIDTH and SVG_HEIGHT are used by the SVGOUT command, by the root resize in
     * changeStrokeRecursive and by SVGElementExtractor. All three must agree, or the layer images
     * and the extracted edges stop lining up.
     */
    public static final int SVG_WIDTH = 1024;
    public static final int SVG_HEIGHT = 768;
    
    /** the minimal width of one of the side walls of a building in meters */
    public static final double MIN_BUILDING_WIDTH_ON_MAP = 20;
    /** the upper boundary for plausible scale values, larger values get corrected */
    public static final double MAX_SCALE_VALUE = 51.2;
    
    //------------------
    // LAYOUT ID's
    //------------------
    
    /** "Model" space id */
    public static final String MODEL_SPACE_ID = "Model";
    public static final String DEFAULT_LAYOUT = "default";
    
    /**
     * ############################<br/>
     * ### CAD FILE RELATED #######<br/>
     * ###########################<br/>
     */
    
    private final ObservableList<CADLayerRow> layersListModel = FXCollections
        .observableArrayList();
        
    private final Optional<WindowContext> parent;
    private final AnalyticsHandler analyticsService;
    
    public static final String tool = "CAD_IMPORT";
        
    /**
     * ############################<br/>
     * ### CONTROLLER RELATED #####<br/>
     * ###########################<br/>
     */
    
    private MapRepository mapRepository;
    ActiveMapSelection mapSelection;
    
    private ImageManager imageManager;
    private WallService wallService;
    private Executor backgroundExecutor;
    private TaskService taskService;
    
    private LengthUnit lengthUnit;
    private HashMap<String, WallType> wallTypes;
    
    /**
     * the view is dropped after the wall creation was started
     */
    CADImportView cadImportView;
    
    /**
     * layers which are not of interest for the user and which should not be listed in the dialog at all
     * these layers are discarded because:<br/>
     * <br/>
     * Defpoints => fully unused / invisible layer<br/>
     * ess.* => scale helper layers which should not be included on next import<br />
     * 
     */
    Set<String> layersExcludeSet = new TreeSet<String>()
    {
        {
            add("Defpoints");
            add("ess-scale-layer-limits");
            add("ess-scale-layer-limits-existing-layer-line");
            add("ess-scale-layer-extents");
            add("ess-scale-layer-extents-existing-line");
            add("ess-scale-layer-extents-existing-layer-line");
        }
    };
    
    /** a row without a wall type == NO detection */
    public static final String NO_WALL_TYPE = " ";
    
    /**
     * the absolute path where the extracted and converted SVG files will be stored
     */
    public static final String WORKING_DIR_PATH = getWorkingDirectoryPath();
    /** supported CAD file extensions */
    public static final String DWG_FILE_EXTENSION = "dwg";
    public static final String DXF_FILE_EXTENSION = "dxf";
    /** the point set delimiter in the XML file */
    public static final String SVG_POINT_SEPARATOR = " ";
    /** the coordinate separator within a point */
    public static final String SVG_COORD_SEPARATOR = ",";
    
    //------------------
    // FILE PATHS
    //------------------
    
    /** the output for the GNUPLOT edge and path dump */
    private static final String GNUPLOT_DUMP_FILE_NAME = "edge_dump";
    private static final String GNUPLOT_PATH_DUMP_FILE_NAME = "path_dump";
    private static final String GNUPLOT_DUMP_FILE_EXT = ".dat";
    private static final String DWG_FILE_EXT = "." + DWG_FILE_EXTENSION;
    private static final String DXF_FILE_EXT = "." + DXF_FILE_EXTENSION;
    private static final String SVG_FILE_EXT = ".svg";
    private static final String FLOOR_MAP_IMAGE_FILE_NAME = "floor_map";
    
    private static final String SVG_FILE_FLAG_COLORED = "_col";
    private static final String SVG_FILE_FLAG_MERGED = "merged";
    private static final String SVG_FILE_FLAG_REPAIRED = "_rep";
    
    private static int mergeCounter = 0;
    
    //------------------
    // DB DATA
    //------------------
    
    private OdDbDatabase db;
    String cadFileName;
    
    private HeatmapSystem heatmapSystem;
    
    private CommandHistory commandExecutor;
    
    /* Constructor */
    public CADImportController(Optional<WindowContext> parent,
        WallService wallService,
        MapRepository mapRepository,
        ActiveMapSelection mapSelection,
        ImageManager imageManager,
        Executor backgroundExecutor,
        TaskService taskService,
        HeatmapSystem heatmapSystem,
        CommandHistory commandExecutor,
        LengthUnitSetting lengthUnitSelection,
        AnalyticsHandler analyticsService)
    {
        this.parent = parent;
        this.mapRepository = mapRepository;
        this.mapSelection = mapSelection;
        this.imageManager = imageManager;
        this.wallService = wallService;
        this.backgroundExecutor = backgroundExecutor;
        this.taskService = taskService;
        this.heatmapSystem = heatmapSystem;
        this.commandExecutor = commandExecutor;
        this.lengthUnitSelection = lengthUnitSelection;
        this.analyticsService = analyticsService;
        
        createOrCleanWorkingDir();
        
        processingAlternateLayoutFlag = false;
        
        // log ODA versioning
        LOGGER.info("ODA info: " + ODAServices.INSTANCE.getVersionInfo());
    }
    
    private static String getWorkingDirectoryPath()
    {
        // Evaluated once at class initialisation. If the directory cannot be created, the path is
        // null.
        String workingDirPathTmp = null;
        try
        {
            workingDirPathTmp = FilePathsUtil
                .createTemporaryDirectory(
                    ".ess_cad")
                .toString();
        }
        catch(IOException e)
        {
            LOGGER.fatal(
                "ERROR: can't create working directory for CAD import: ",
                e);
        }
        return workingDirPathTmp;
    }
    
    private boolean processingAlternateLayoutFlag;
    
    private File currentCadFile;
    
    public File getCurrentCadFile()
    {
        return currentCadFile;
    }
    
    public void setCurrentCadFile(File _currentCadFile)
    {
        this.currentCadFile = _currentCadFile;
    }
    
    private String layoutViewName;
    
    public String getLayoutViewName()
    {
        return layoutViewName;
    }
    
    public void setLayoutViewName(String _layoutViewName)
    {
        this.layoutViewName = _layoutViewName;
    }
    
    private String currentLayoutName;
    
    public String getCurrentLayoutName()
    {
        return currentLayoutName;
    }
    
    public void setCurrentLayoutName(String _currentLayoutName)
    {
        this.currentLayoutName = _currentLayoutName;
    }
    
    private boolean getProcessingAlternateLayoutFlag()
    {
        return processingAlternateLayoutFlag;
    }
    
    private void resetProcessingAlternateLayoutFlag()
    {
        processingAlternateLayoutFlag = false;
    }
    
    private void setProcessingAlternateLayoutFlag()
    {
        processingAlternateLayoutFlag = true;
    }
    
    static
    {
        try
        {
            // Loaded once when the class initialises. A failure is only logged, so the class still
            // loads and the error surfaces when native code is first needed.
            System.loadLibrary("TeighaJavaCore");
            System.loadLibrary("TeighaJavaDwg");
            
        }
        catch(UnsatisfiedLinkError e)
        {
            LOGGER.fatal("ERROR: can't load library: ",e);  
        }
    }
    
    //---------------------
    ////////////////
    // UTILS
    ////////////////
    //---------------------
    
    private LengthUnitSetting lengthUnitSelection;
    
    public LengthUnitSetting getLengthUnitSelection()
    {
        return lengthUnitSelection;
    }
    
    public CADImportController getController()
    {
        return this;
    }
    
    public ObservableList<CADLayerRow> getLayersListModel()
    {
        return layersListModel;
    }
    
    /**
     * @return the wall types by their resolved name
     */
    protected HashMap<String, WallType> getWallTypes()
    {
        return wallTypes;
    }

    private CommandCallback<Map> currentResult;
    
    private Map currentCreatedMap;

    public void start(File file, CommandCallback<Map> result, Optional<CadImportConfig> config, LengthUnitSetting lengthUnit)
    {
        // Resets the state of any earlier import, so stop() cannot report a map created by a
        // previous run.
        setCurrentCadFile(file);
        this.currentResult = result;
        this.currentCreatedMap = null;
        
        this.lengthUnit = lengthUnit.getLengthUnit();
        
        // remove all already created layer files, a new CAD file may be imported
        clearCachedTmpFiles();
        
        if (config.isPresent())
        {
            startPreconfigured(file, config.get());
        }
        else
        {
            startWithLayout(DEFAULT_LAYOUT);
        }
    }
    
    private void startPreconfigured(File file, CadImportConfig config)
    {
        java.util.Map<String, String> wallTypeNamesByLayer = new HashMap<>();
        
        for (String layer : config.getLayerMap().keySet())
        {
            WallType wallType = selectWallType(config.getLayerMap().get(layer));
            
            if (wallType != null)
            {
                wallTypeNamesByLayer.put(layer, resolveWallTypeName(wallType));
            }
        }
        
        setLayoutViewName(DEFAULT_LAYOUT);
        openCADFile(file, new CadOpenedCallback()
        {
            @Override
            public void cadOpened(String cadFileExRightOfDot, Scale scale, boolean scaleFound, boolean scaleCorrected)
            {
                Scale realScale;
                // With auto scale the detected scale is used; otherwise the configured px/m value
                // is applied unchanged.
                if (config.isAutoScale())
                {
                    realScale = scale;
                }
                else
                {
                    realScale = new Scale(config.getScalePixelsPerMeter());
                }

                try
                {
                    // create the floor map from the selected layers
                    createFloorMapFromSelectedLayers(config.getDwgFileName(), realScale, CADImportView.CAD_FLOOR_BACKGROUND_MAP_COLOR);
                    
                    // import walls, blocking
                    List<CADLayer> walls = extractEdgesAndCreateWalls(wallTypeNamesByLayer);
                    
                    // create walls
                    if (!walls.isEmpty())
                    {
                        createWallsFromLayers(walls);
                    }
                    else
                    {
                        stop();
                    }
                }
                catch (Exception ex)
                {
                    LOGGER.error("Exception when importing CAD file", ex);
                    
                    stop();
                }
            }
        });
    }
    
    private void startWithLayout(String layoutViewName)
    {
        // set the requested view name
        setLayoutViewName(layoutViewName);
        
        // collect the available wall types
        populateWallTypeListModel(wallService.getWallTypeRepository());
        
        // create instance
        cadImportView = new CADImportView(parent, this, Optional.ofNullable(heatmapSystem));
        
        // clear model before creating it again
        clearModel();
        
        // start opening the CAD file and build the internal data structures
        openCADFile(getCurrentCadFile(), new CadOpenedCallback()
        {
            @Override
            public void cadOpened(String cadFileExRightOfDot, Scale detectedScale, boolean scaleFound, boolean scaleCorrected)
            {
                cadImportView.setDefaultFloorName(cadFileExRightOfDot);
                cadImportView.setScale(detectedScale.toPixelsPerMeter());
                cadImportView.showView(cadFileName, scaleFound, scaleCorrected);
            }
        });
    }
    
    public interface CadOpenedCallback
    {
        public void cadOpened(String cadFileExRightOfDot, Scale scale, boolean scaleFound, boolean scaleCorrected);
    }
    
    private void openCADFile(File file, CadOpenedCallback cadOpenedCallback)
    {
        // start background task to not block
        backgroundExecutor.execute(() -> 
        {
        	// Submitted to a separate executor, so the analytics call never delays opening the
        	// file.
        	AnalyticsExecutor.getInstance().submit(() -> {
	        	startAnalyticsUsageTask(tool);
        	});
        	
            // scale detection results
            boolean scaleFound = true;
            boolean scaleCorrected = false;
            
            // visible layers which contain edges/arcs/texts
            List<String> layersWithEntities;
            
            Object taskEntity = new Object();
            Task task = taskService.start(taskEntity, Messages.getString("CADImportController.openingCadFile"));
            
            try
            {
                String fileName = file.getAbsolutePath();
                
                LOGGER.info("loading CAD file: " + fileName);
                
                try
                {
                    task.update(0, 100, 20, Messages.getString("CADImportController.loadingCadFile"));
                    
                    this.db = loadDbFromCadFile(fileName, getLayoutViewName());
                    
                    // store the currently active layout name for the further processing 
                    currentLayoutName = this.db.findActiveLayout(true);
                    
                    // export all available layouts as bitmaps
                    CADToJpegConvertorUtil.exportLayoutsAsBmp(fileName, WORKING_DIR_PATH);
                
                    if(this.db != null)
                    {
                        ODALoggingUtils.dumpBasicInfo(this.db);
                        
                        // --------------------------------
                        // scale detection
                        // --------------------------------
                        
                        Scale scale = detectScale(Optional.of(task), db, fileName);
                        
                        if (scale == null)
                        {
                            scaleFound = false;
                            // Fallback of 10 px/m. scaleFound=false tells the view that this value
                            // was not detected.
                            scale = new Scale(10.0);
                        }
                        else
                        {
                            double pixelsPerMeter = scale.toPixelsPerMeter();
                            
                            if (pixelsPerMeter > MAX_SCALE_VALUE)
                            {
                                double newScale = pixelsPerMeter;
                                
                                // Divides by ten until the value is at most MAX_SCALE_VALUE, keeping the
                                // digits and only shifting the decimal place. For example, 2400
                                // px/m becomes 240 and then 24.0.
                                while (newScale > MAX_SCALE_VALUE)
                                {
                                    newScale /= 10;
                                }
                                
                                LOGGER.warn("scale exceeds max scale, corrected to plausible value: " + scale.toPixelsPerMeter() + " --> " + newScale);
                                scale = new Scale(newScale);
                                scaleCorrected = true;
                            }
                        }
                        
                        int extensionIndex = file.getName().toLowerCase().lastIndexOf(".dwg");
                        
                        if (extensionIndex == -1)
                        {
                            extensionIndex = file.getName().toLowerCase().lastIndexOf(".dxf");
                        }
                        
                        // The floor name is the file name without its CAD extension; for example,
                        // "Floor1.DWG" gives "Floor1". With neither extension present the index is
                        // -1, substring throws, and the outer catch shows the general error and
                        // calls stop().
                        String cadFileExRightOfDot = file.getName().substring(0, extensionIndex);
                        
                        // set the cad import file name including its ending, e.g. "file.dwg"
                        cadFileName = file.getName();
                        
                        // --------------------------------
                        // LAYERS
                        // --------------------------------
                        
                        // get the visible layers
                        List<String> visibleLayers = ODADatabaseUtils.getVisibleLayers(this.db);
                        
                        // remove the layers without content
                        List<String> layersWithEntitiesWrong = getLayerNamesContainingWallCandidates(this.db, visibleLayers);
                        
                        layersWithEntities = layersWithEntitiesWrong;
                        
                        // --------------------------------
                        // SHOW ENTRIES IN UI AS LIST + need to store the data "temporarily" for walls
                        // --------------------------------
                        
                        // add the layers with data to the model
                        addLayersToViewModel(this.db, layersWithEntities);
                        
                        // --------------------------------
                        // CREATE SVG FILES (one for each layer with data)
                        // --------------------------------
                        
                        int exportLayerAsSVGProgressBase = 50;
                        int exportLayerAsSVGProgressX = 50;
                        // Progress runs from 50 to 100, split evenly across the layers. With 5
                        // layers each step is 10, giving updates at 50, 60, 70, 80 and 90.
                        double x = ((double)exportLayerAsSVGProgressX / (double)layersWithEntities.size());
                        
                        int layerCount = 0;
                        
                        // Excluded layers get no SVG at all, so nothing later may expect files for
                        // them.
                        for(String visibleLayerName : layersWithEntities)
                        {
                            // if the layer should be excluded ignore
                            if(layersExcludeSet.contains(visibleLayerName))
                            {
                                continue;
                            }
                            
                            // layerCount only advances for layers that are actually exported, so
                            // excluded layers leave no gap in the progress.
                            task.update(0, 100, (int)(exportLayerAsSVGProgressBase + (x * layerCount++)), Messages.getString("CADImportController.exportingSVG") + " " + visibleLayerName);
                            enableAndExportLayerAsSVG(this.db, visibleLayerName);
                        }
                        
                        // if everything was OK 
                        task.complete();
                        
                        // set the instances for the callback method call 
                        cadOpenedCallback.cadOpened(cadFileExRightOfDot, scale, scaleFound, scaleCorrected);
                    }
                }
                catch(ODAServicesException e)
                {
                    // Every error path completes the progress task, shows an alert only when a
                    // parent window exists, and calls stop() so the caller receives onFailure.
                    task.complete();
                    LOGGER.error("can't load from file: " + fileName, e);
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        Alert alert = UIUtil.createAlertWithWebView(Alert.AlertType.ERROR, Optional.of(Messages.getString("CADImportController.cadFileError.title")),
                            Messages.getString("CADImportController.cadFileError.message"),
                            300, 100);
                        
                        parent.ifPresent(window -> {
                        	window.showAlert(alert);
                        });
                    });
    
                    stop();
                }
            }
            catch (Exception e)
            {
                task.complete();
                LOGGER.error("Unexpected exception", e);
                JavaFXUtil.runLaterInJfxThread(() -> {
                    Alert alert = UIUtil.createAlertWithWebView(Alert.AlertType.ERROR, Optional.of(Messages.getString("CADImportController.cadGeneralError.title")),
                        Messages.getString("CADImportController.cadGeneralError.message"),
                        300, 100);
                    parent.ifPresent(window -> {
                    	window.showAlert(alert);
                    });
                });
                
                // we ended up with an exception => send user back to import dialog and show error message
                stop();
            }
        });
    }
    
    public void disposeViewAndRestartWithLayout(String layoutViewName)
    {
        // The flag is set only while the current view is being disposed. Any stop() reached
        // synchronously during the dispose therefore skips the result callback, and the import
        // continues with the new layout instead of ending.
        setProcessingAlternateLayoutFlag();
        
        // dispose current dialog
        cadImportView.disposeViewAndCleanUp();
        
        cadImportView = null;
        
        // reset flag
        resetProcessingAlternateLayoutFlag();
        
        // set and start importing with the given layout
        startWithLayout(layoutViewName);
    }
    
    /**
     * Export DWG/DXF file to SVG format without wall detection
     *
     * @param dwgDxfFile
     * @param outputFilename (SVG to be written)
     */
    public boolean importCADWithoutWalls(File dwgDxfFile, String outputFilename)
    {
        boolean success = true;
        
        String fileName = dwgDxfFile.getAbsolutePath();
        
        setLayoutViewName(DEFAULT_LAYOUT);
        
        try 
        {
            db = loadDbFromCadFile(fileName, getLayoutViewName());
            // get the default view name
            currentLayoutName = db.findActiveLayout(true);
            
        } 
        catch (ODAServicesException ex)
        {
            LOGGER.error("Failed to load cad file", ex);
            return false;
        }
        
        try 
        {
            // export to SVG format
            exportAsSVG(outputFilename, db);
            LOGGER.info("Successfully converted to SVG");
        }
        catch (Exception ex) 
        {
            LOGGER.error("Failed to convert od database to svg", ex);
            success = false;
        }
        
        return success;
    }
    
    /**
     * exit the CAD import dialogs and cleanup temporary files
     */
    public void stop()
    {
        // remove all already created layer files
        clearCachedTmpFiles();
        
        // Reports success with the created map if one exists, and otherwise onFailure(null). This
        // is skipped while a layout switch is in progress.
        if (!getProcessingAlternateLayoutFlag())
        {
            if (currentCreatedMap != null)
            {
                currentResult.executeResult(() -> {
                    currentResult.onSuccess(Collections.singleton(currentCreatedMap));                
                });
            }
            else
            {
                currentResult.executeResult(() -> {
                    currentResult.onFailure(null); 
                });
            }
        }
        
        
        // also release the handle for the DWG/*DXF file!
        db = null;
    }
    
    /** loads the database from the *.dwg/*.dxf file using the default layout */
    public static OdDbDatabase loadDbFromCadFile(String fileName) throws ODAServicesException
    {
        return loadDbFromCadFile(fileName, DEFAULT_LAYOUT);
    }
    
    private static OdDbDatabase loadDbFromCadFile(String fileName, String _layoutViewName) throws ODAServicesException
    {
        OdDbDatabase dbs = null;
        
        if(ODAServices.INSTANCE.getHostAppServices().findFile(fileName).isEmpty())
        {
            throw new ODAServicesException("file not found: " + fileName);
        }
        
        try
        {
            dbs = ODAServices.INSTANCE.getHostAppServices().readFile(fileName);
            
            if (dbs != null)
            {
                // "default" is a sentinel meaning the file's own active layout is kept. Any other
                // name is made the current layout before use.
                if (!DEFAULT_LAYOUT.equals(_layoutViewName))
                {
                    dbs.setCurrentLayout(_layoutViewName);
                }
            }
        }
        catch(RuntimeException e)
        {
            // Runtime errors from the reader are wrapped, so callers only need to handle
            // ODAServicesException.
            throw (new ODAServicesException("file can't be loaded: " + e.getMessage()));
        }
        
        if(dbs == null)
        {
            throw (new ODAServicesException("can't load DB"));
        }
        return (dbs);
    }
    
    /**
     * can only be used from the thread which instantiated the ODA objects
     */
    protected String exportLayerAsSVG(OdDbDatabase db, String visibleLayerName) throws ODAServicesException
    {
        String fileName = WORKING_DIR_PATH + File.separator + toValidFileName(visibleLayerName) + SVG_FILE_EXT;
        
        LOGGER.debug("export layer to SVG: " + fileName);
        
        // --------------------------------
        // EXPORT SVG
        // --------------------------------
        exportAsSVG(fileName, db);
        
        return fileName;
    }


    /**
     *
     * @param color
     * @throws ODAServicesException
     * @return
     *      new file name of colored SVG
     */
    private String exportAsSVGFromSelectedLayers(Color color) throws ODAServicesException
    {
        String convertedFile = null;
        
        String fileName = WORKING_DIR_PATH + File.separator + FLOOR_MAP_IMAGE_FILE_NAME + SVG_FILE_EXT;
        
        ArrayList<String> selectedLayers = new ArrayList<String>();
        // collect the layers included in the background map
        for (CADLayerRow row : this.layersListModel)
        {
            if (row.isIncludedInBackgroundMap())
            {
                selectedLayers.add(row.getName());
            }
        }
        
        // enable selected layers
        ODADatabaseUtils.enableCadLayers(selectedLayers, this.db);
        
        LOGGER.debug("export selected layers to SVG: " + fileName);

        // export as SVG
        exportAsSVG(fileName, db);
        
        // 0.1 side line for map area only
        convertedFile = createSVGWithChangedStrokeAttributes(FLOOR_MAP_IMAGE_FILE_NAME, color, 0.1);
        
        LOGGER.debug("SVG for selected layers created: " + convertedFile);
        
        return convertedFile;
    }
    
    /**
     * @return a SAX builder which does not resolve external entities
     */
    private static SAXBuilder createSAXBuilder()
    {
        SAXBuilder sax = new SAXBuilder();
        // The exported SVGs are parsed without resolving external general or parameter entities.
        sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return sax;
    }
    
    /**
     * modify the exported SVG of the given layer according to the supplied mode flag
     *
     * @param layerName
     * @param mode
     * @return the produced SVG file with name only (not the absolute path)
     */
    private String transformLayerSVGToColor(String layerName, CADImportView.CADColorMode mode)
    {
        // put the name together
        String originalFileName = WORKING_DIR_PATH + File.separator + toValidFileName(layerName) + SVG_FILE_EXT;
        // get the SVG
       String convertedFile = toValidFileName(layerName) + mode.name() + SVG_FILE_EXT;
       convertedFile = WORKING_DIR_PATH + File.separator + convertedFile;
        
        // the out stream where the parsed XML is "written" to
        OutputStream os = null;
        try
        {
            // the out stream where the parsed XML is "written" to
            os = new java.io.FileOutputStream(convertedFile);
            // Errors are only logged here. The returned name is the same whether or not the file
            // was written.
            SAXBuilder sax = createSAXBuilder();
            
            File xmlFile = new File(originalFileName);
            Document doc = sax.build(xmlFile);
            
            switch(mode)
            {
                case _CURR_SEL:
                {
                    changeStrokeRecursive(doc, doc.getRootElement(), CADImportView.CAD_LAYER_CURRENT_SELECTED_COLOR, 1.5);
                    break;
                }
                case _HAS_WALL:
                {
                    changeStrokeRecursive(doc, doc.getRootElement(), CADImportView.CAD_LAYER_HAS_WALL_ASSIGNED, 2.0);
                    break;
                }
                case _INC_MAP:
                {
                    changeStrokeRecursive(doc, doc.getRootElement(), CADImportView.CAD_LAYER_SELECTED_FOR_MAP_COLOR, 0.1);
                    break;
                }
            }
            
            // set encoding here
            Format xmlFormat = org.jdom.output.Format.getPrettyFormat();
            xmlFormat.setEncoding("UTF-8");
            XMLOutputter xmou = new XMLOutputter();
            xmou.output(doc, os);
        }
        catch(Exception e)
        {
            LOGGER.error("Can't read/write XML: ",e);
        }
        finally
        {
            try
            {
                if(os != null)
                {
                    os.flush();
                    os.close();
                }
            }
            catch(IOException e)
            {
                LOGGER.error("IO Exception ",e);
            }
        }
        
        // return the filename only
        return (toValidFileName(layerName) + mode.name() + SVG_FILE_EXT);
    }
    
    /**
     * @param layerShortName
     *      filename with correct replacement for invalid symbols but WITHOUT extension
     * @param color
     * @param strokePoints
     * @return the produced SVG file with name only (not the absolute path)
     */
    private String createSVGWithChangedStrokeAttributes(
        String layerShortName, Color color, double strokePoints)
    {
        // put the name together
        String originalFileName = WORKING_DIR_PATH + File.separator + toValidFileName(layerShortName) + SVG_FILE_EXT;
        // get the SVG
        String convertedFile = toValidFileName(layerShortName) + SVG_FILE_FLAG_COLORED + SVG_FILE_EXT;
        convertedFile = WORKING_DIR_PATH + File.separator + convertedFile;
        
        // the out stream where the parsed XML is "written" to
        OutputStream os = null;
        try
        {
            // the out stream where the parsed XML is "written" to
            os = new java.io.FileOutputStream(convertedFile);
            SAXBuilder sax = createSAXBuilder();
            
            File xmlFile = new File(originalFileName);
            Document doc = sax.build(xmlFile);
            
            changeStrokeRecursive(doc, doc.getRootElement(), color, strokePoints);
            
            // set encoding here
            Format xmlFormat = org.jdom.output.Format.getPrettyFormat();
            xmlFormat.setEncoding("UTF-8");
            XMLOutputter xmou = new XMLOutputter();
            xmou.output(doc, os);
        }
        catch(Exception e)
        {
            LOGGER.error("Can't read/write XML: ",e);
        }
        finally
        {
            try
            {
                if(os != null)
                {
                    os.flush();
                    os.close();
                }
            }
            catch(IOException e)
            {
                LOGGER.error("IO Exception",e);
            }
        }
        
        LOGGER.debug("created SVG with changed stroke: " + toValidFileName(layerShortName) + SVG_FILE_FLAG_COLORED + SVG_FILE_EXT + ", stroke color: " + color + ", stroke width: " + strokePoints);
        
        // return the filename only
        return (toValidFileName(layerShortName) + SVG_FILE_FLAG_COLORED + SVG_FILE_EXT);
    }
    
    /**
     * a recursive helper method for the {@link #createSVGWithChangedStrokeAttributes(String, Color, double)}
     * method.
     *
     * @param doc
     * @param node
     * @param color
     * @param width
     */
    private void changeStrokeRecursive(Document doc, Element node, Color color, double width)
    {
        // do this only for G elements
        if(node.getName().equals("g"))
        {
            Attribute colorAttr = node.getAttribute("stroke");
            
            if(colorAttr != null)
            {
                // JavaFX color channels range from 0 to 1 and are scaled to 0–255 and truncated;
                // 0.5 becomes 127.
                colorAttr.setValue("rgb(" + (int)(color.getRed() * 255) + "," + (int)(color.getGreen() * 255) + "," + (int)(color.getBlue() * 255) + ")");
            }
            
            Attribute width_attr = node.getAttribute("stroke-width");
            
            if(width_attr != null)
            {
                width_attr.setValue(Double.toString(width));
            }
            
            Attribute fill_attr = node.getAttribute("fill");
            
            if(fill_attr != null)
            {
                fill_attr.setValue("none");
            }
        }
        // change width
        else if(node.getName().equals("svg"))
        {
            // Forces every exported SVG to the 1024x768 size used for the SVGOUT export and by
            // SVGElementExtractor. This keeps all per-layer images and extracted coordinates in
            // one common frame.
            node.setAttribute("width", Integer.toString(SVG_WIDTH));
            node.setAttribute("height", Integer.toString(SVG_HEIGHT));
        }
        // fix strange values representation using the "values" attribute
        else if(node.getName().equals("feColorMatrix"))
        {
            // clear the values
            node.setAttribute("values", "");
        }
        // filter possibly contained unparsable text element font-family values
        else if(node.getName().equals("text"))
        {
            Attribute fontFamily = node.getAttribute("font-family");
            
            // Replaces any font-family that starts with a backslash or contains characters other
            // than letters, digits, space and hyphen. For example, "Arial Bold" is kept, while
            // "Arial,Helvetica" becomes sans-serif because of the comma.
            if (fontFamily != null && 
                fontFamily.getValue() != null &&
                fontFamily.getValue().getBytes() != null &&
                // to unparsable font-family name found to be used
                (fontFamily.getValue().getBytes()[0] == (byte)'\\' || 
                    (!fontFamily.getValue().matches("^[a-zA-Z0-9 -]*$"))))
            {
                node.setAttribute("font-family", "sans-serif");
            }
        }
        
        // recursive call
        @SuppressWarnings("unchecked")
        List<Element> children = node.getChildren();
        
        for(int i = 0; i < children.size(); i++)
        {
            // call it with the type of child to be able to identify the node
            changeStrokeRecursive(doc, children.get(i), color, width);
        }
    }

    /**
     *
     * @param layerName
     * @param wallTypeName
     * @return
     *      newly created layer data from extracted shape/path/stroke data
     */
    private CADLayer extractPolylinesFromSVG(String layerName, String wallTypeName)
    {
        // put the name together
        String convertedFile = WORKING_DIR_PATH + File.separator + toValidFileName(layerName) + SVG_FILE_EXT;
        
        LOGGER.debug("extracting lines from: " + convertedFile);
        
        List<SVGEdge> lines = new ArrayList<>();
        List<SVGEdgePath> paths = new ArrayList<>();
        
        // get the XML structure
        SAXBuilder sax;
        try
        {
            sax = createSAXBuilder();
            
            File xmlFile = new File(convertedFile);
            Document doc = sax.build(xmlFile);
            
            // recursively extract line information from the XML structure and add this to the object
            extractPolylinesFromSVGRecursive(doc.getRootElement(), lines, paths, layerName);
        }
        catch (Exception e)
        {
            LOGGER.error("can't instantiate sax parser: ", e);
        }
        
        // extract path elements
        SVGElementExtractor svgExtractor = null;
        
        try
        {
            svgExtractor = new SVGElementExtractor(WORKING_DIR_PATH, toValidFileName(layerName) + SVG_FILE_EXT, SVG_WIDTH, SVG_HEIGHT);
        }
        catch (Exception e)
        {
            LOGGER.error("can't extract path elements from SVG file: " + convertedFile + ", ", e);
        }
        
        // create an object associated with the selected layer 
        CADLayer layer = new CADLayer(layerName, getWallTypeFromRepositoryByName(wallTypeName), lines, paths,
            svgExtractor != null ? svgExtractor.getPathNodes() : null);
        
        return layer;
    }
    
    /**
     * <h1>Content to extract from the SVG</h1><br/>
     * The content we want is the coordinates of each polyline.<br />
     * 
     * <pre>
     * &lt;svg>
     *   &lt;svg class="svg-content" width="609" height="580" version="1.1" viewBox="0 0 609 580" id="my-svg">
     *      &lt;g id="layer:_0">
     *      .....
     *      &lt;/g>
     *      &lt;g id="layer:coolWall">
     *      ...
     *   &lt;polyline class="polyline_0" 
     *             points="19,14 19,82 100,82 100,13 45,13 45,48 73,48 73,117 603,117 603,115 139,115 139,70 206,70 206,15 19,14"
     *             style="display: none;" />
     * </pre>
     * 
     * @param e
     *            element which is parsed in respective steps
     * @param lines
     *            reference which is used to add and to store the edges extracted
     * @param paths
     *            reference which is used to add and to store the paths extracted
     * @param layerName
     *            name of the layer we want to extract
     */
    private void extractPolylinesFromSVGRecursive(Element e, List<SVGEdge> lines, List<SVGEdgePath> paths,
        String layerName)
    {
        // handle the root node: log the view area parameters
        if("svg".equals(e.getName()))
        {
            String str = e.getAttributeValue("viewBox");
            
            LOGGER.debug("svg viewBox: " + str);
        }
        // just handle the poly line arrays
        else if("polyline".equals(e.getName()))
        {
            convertSVGPolylinePointsToEdges(lines, paths, e, layerName);
        }
        
        @SuppressWarnings("unchecked")
        List<Element> children = e.getChildren();
        
        for (Element child : children)
        {
            extractPolylinesFromSVGRecursive(child, lines, paths, layerName);
        }
    }
    
    /**
     * Extracts the location of the coordinate points from the "points" attribute. Polylines with more than two
     * points are added as paths, otherwise the simple line segments are added to the edges.<br/>
     * 
     * <pre>
     * points="19,14 19,82 100,82 100,13 45,13 45,48 73,48 73,117 603,117 603,115 139,115 139,70 206,70 206,15 19,14"
     * </pre>
     * 
     * @param lines
     *            the list the extracted edges are added to
     * @param paths
     *            the list the extracted paths are added to
     * @param e
     *            the SVG polyline element
     * @param layerName
     *            name of the layer the polyline belongs to
     */
    private void convertSVGPolylinePointsToEdges(List<SVGEdge> lines, List<SVGEdgePath> paths,
        Element e, String layerName)
    {
        if(lines != null)
        {
            String points = e.getAttributeValue("points");
            
            if(points != null)
            {
                // 19,144 19,82 100,82 100,13 45,13 45,48 73,48 73,117 ...
                points = points.trim();
                
                // Tokens must be "x,y" separated by single spaces. A token without a comma makes
                // substring throw, which ends parsing of the file in extractPolylinesFromSVG.
                String[] pnts = points.split(SVG_POINT_SEPARATOR);
                
                double x0 = 0;
                double y0 = 0;
                double x1 = 0;
                double y1 = 0;
                int idx = 0;
                Point2D firstPoint = null;
                Point2D secondPoint = null;
                
                // With more than two points, the polyline is kept as one path; for example, "19,14
                // 19,82 100,82" becomes a single path of 3 points. With two points it becomes one
                // edge, and a single point produces nothing.
                if (paths != null && pnts.length > 2)
                {
                    List<Point2D> pathPoints = new ArrayList<>();
                    
                    for(int i = 0; i < pnts.length; i++)
                    {
                        idx = pnts[i].indexOf(SVG_COORD_SEPARATOR);
                        String x = pnts[i].substring(0, idx);
                        String y = pnts[i].substring(idx + 1, pnts[i].length());
                        x0 = Double.parseDouble(x);
                        y0 = Double.parseDouble(y);
                        
                        pathPoints.add(new Point2D(x0, y0));
                    }
                    
                    paths.add(new SVGEdgePath(pathPoints, layerName));
                }
                else
                {
                    for(int i = 0; i < pnts.length; i++)
                    {
                        // Each point after the first closes an edge from the previous point, so n
                        // points produce n-1 chained edges.
                        if(firstPoint == null)
                        {
                            x0 = x1;
                            y0 = y1;
                            
                            idx = pnts[i].indexOf(SVG_COORD_SEPARATOR);
                            String x = pnts[i].substring(0, idx);
                            String y = pnts[i].substring(idx + 1, pnts[i].length());
                            
                            x1 = Double.parseDouble(x);
                            y1 = Double.parseDouble(y);
                            
                            // generates the first point
                            firstPoint = new Point2D(x1, y1);
                            
                            // invalidate the second point
                            secondPoint = null;
                        }
                        else
                        {
                            idx = pnts[i].indexOf(SVG_COORD_SEPARATOR);
                            String x = pnts[i].substring(0, idx);
                            String y = pnts[i].substring(idx + 1, pnts[i].length());
                            
                            // generates the second point
                            secondPoint = new Point2D(Double.parseDouble(x), Double.parseDouble(y));
                            
                            // add it to the layer line segments
                            lines.add(new SVGEdge(firstPoint, secondPoint, layerName));
                            
                            // set the second as an new first for the next iteration
                            firstPoint = secondPoint;
                        }
                    }
                }
            }
        }
        else
        {
            LOGGER.warn("lines are null for given layer: " + layerName);
        }
    }
    
    /**
     * extracts the edges of the given layers from their SVG files
     * 
     * @param wallTypeNames
     *            the wall type names by layer name
     * @return the layers prepared for the wall creation
     */
    public List<CADLayer> extractEdgesAndCreateWalls(java.util.Map<String, String> wallTypeNames)
    {
        LOGGER.debug("extracting edges...");
        List<CADLayer> reservedWallCandidateLayers = new ArrayList<>();
        
        // collect the layers prepared to create walls
        for (String layerName : wallTypeNames.keySet())
        {
            CADLayer layer = extractEdgesFromLayerSVG(layerName, wallTypeNames.get(layerName));
            
            reservedWallCandidateLayers.add(layer);
            
            LOGGER.debug("layer added to wall detection list: " + layer);
        }
        
        return reservedWallCandidateLayers;
    }
    
    /**
     * extracts the edges of the given layer from its SVG file
     * 
     * @param cadLayerName
     * @return new CADLayer data with extracted x, y values
     */
    private CADLayer extractEdgesFromLayerSVG(String cadLayerName, String wallTypeName)
    {
        LOGGER.info("extract edges from layer: " + cadLayerName);
        
        CADLayer layer = extractPolylinesFromSVG(cadLayerName, wallTypeName);
        
        return layer;
    }
    
    /**
     * LOGIC 1)<br/>
     * <br/>
     * Priority from HIGH to LOW in determining the importance of the layer: use cascading filters to determine the
     * merge ability and its priority. The method works with strings and does not compare concrete values of the colors.<br/>
     * <br/>
     * 
     * Selection modified by the user DOES ALWAYS GET THE HIGHEST PRIORITY AND OVERWRITE ALL OTHER STUFF<br/>
     * wall detection assigned<br/>
     * include by the user
     * <br/>
     */
    public void updateMergedSVG()
    {
        // get the currently selected layer table element
        CADLayerRow cadLayerRowSelected = cadImportView.getLayerTableView().getSelectionModel().getSelectedItem();
        
        // an own collection for each priority
        List<String> layersCurrentlySelected = new ArrayList<>();
        List<String> layersWallDetectionAssigned = new ArrayList<>();
        List<String> layersIncludedByUser = new ArrayList<>();
        
        // Each row contributes at most one file, chosen from the highest-priority case that
        // applies.
        for(CADLayerRow cadLayerRow : layersListModel)
        {
            // CASE 1: the current selection ALWAYS GETS SELECTED
            if(cadLayerRowSelected != null &&
                cadLayerRow.getName().equals(cadLayerRowSelected.getName()))
            
            {
                layersCurrentlySelected.add(toValidFileName(cadLayerRow.getName()) + CADImportView.CADColorMode._CURR_SEL + SVG_FILE_EXT);
                LOGGER.debug("layer currently selected, added file to merging: " + toValidFileName(cadLayerRow.getName()) + CADImportView.CADColorMode._CURR_SEL + SVG_FILE_EXT);
            }
            // CASE 2: wall detection assigned
            else if (cadLayerRow.getWallTypeName() != null && !NO_WALL_TYPE.equals(cadLayerRow.getWallTypeName()))
            {
                layersWallDetectionAssigned.add(toValidFileName(cadLayerRow.getName()) + CADImportView.CADColorMode._HAS_WALL + SVG_FILE_EXT);
                LOGGER.debug("layer wall type assigned, added file to merging: " + toValidFileName(cadLayerRow.getName()) + CADImportView.CADColorMode._HAS_WALL + SVG_FILE_EXT);
            }
            // CASE 3: floor map image background enabled
            else if(cadLayerRow.isIncludedInBackgroundMap())
            {
                layersIncludedByUser.add(toValidFileName(cadLayerRow.getName()) + CADImportView.CADColorMode._INC_MAP + SVG_FILE_EXT);
                LOGGER.debug("layer included to background map, added file to merging: " + toValidFileName(cadLayerRow.getName()) + CADImportView.CADColorMode._INC_MAP + SVG_FILE_EXT);
            }
            // CASE 4: disabled for map & no walls -> ignored
        }
        
        List<String> layersToBeMerged = new ArrayList<>();
        
        // In SVG, later elements are painted over earlier ones. Appending in this order draws
        // background layers first, wall layers above them, and the currently selected layer on
        // top.
        layersToBeMerged.addAll(layersIncludedByUser);
        layersToBeMerged.addAll(layersWallDetectionAssigned);
        layersToBeMerged.addAll(layersCurrentlySelected);
        
        
        // create a single final SVG 
        SwingUtilities.invokeLater(() ->
        {
            try
            {
                cadImportView.showSVGFile(mergeSVGFiles(layersToBeMerged));
            } 
            catch (MalformedURLException ex)
            {
                LOGGER.error("Exception while merge - " ,ex);
            } 
        });
    }
    
    private String mergeSVGFiles(List<String> files)
    {
        // The static counter gives every merge a new file name, such as merged_0.svg and then
        // merged_1.svg. It is shared by all instances and is not reset when the working directory
        // is cleared.
        Path mergedPath = Paths.get(WORKING_DIR_PATH, SVG_FILE_FLAG_MERGED + "_" + mergeCounter++ + SVG_FILE_EXT);
        
        // The merged document uses the view's current size. Every layer image is stretched to the
        // same size, which keeps the layers aligned.
        String fileWidth = Integer.toString(cadImportView.getMapViewWidth());
        String fileHeight = Integer.toString(cadImportView.getMapViewHeight());
        
        String svgNamespace = "http://www.w3.org/2000/svg";
        Namespace xlinkNamespace = Namespace.getNamespace("x", "http://www.w3.org/1999/xlink");
        
        try
        {
            Document doc = new Document();
            Element svgEl = new Element("svg", svgNamespace);
            // Attributes without a namespace are written without a prefix.
            svgEl.setAttribute("width", fileWidth);
            svgEl.setAttribute("height", fileHeight);
            
            doc.addContent(svgEl);
            
            for(String fileName : files)
            {
                String fullPathFileName = WORKING_DIR_PATH + File.separator + fileName;
                
                Element img = new Element("image", svgNamespace);
                // href is set in the xlink namespace and points at the layer file by file URI.
                img.setAttribute("href", new File(fullPathFileName).toURI().toString(), xlinkNamespace);
                img.setAttribute("width", fileWidth);
                img.setAttribute("height", fileHeight);
                
                svgEl.addContent(img);
            }
            
            try (OutputStream os = Files.newOutputStream(mergedPath))
            {
                // set encoding here
                Format xmlFormat = org.jdom.output.Format.getPrettyFormat();
                xmlFormat.setEncoding("UTF-8");
                
                // output and write to file using the JDOM library function
                XMLOutputter xmou = new XMLOutputter();
                xmou.output(doc, os);
            }
        } 
        catch (Exception ex)
        {
            LOGGER.error("Unknown error", ex);
        }
        
        return mergedPath.toFile().getAbsolutePath();
    }
    
    private void enableAndExportLayerAsSVG(OdDbDatabase db, String visibleLayerName) throws ODAServicesException
    {
        if(visibleLayerName != null)
        {
            ODADatabaseUtils.enableSingleCadLayer(db, visibleLayerName);
            
            // --------------------------------
            // EXPORT SVG
            // --------------------------------
            exportLayerAsSVG(db, visibleLayerName);
            
            // Each layer ends up with its base SVG plus one recolored copy per color mode. The
            // file names built here must match the ones assembled in updateMergedSVG.
            for (CADImportView.CADColorMode mode : CADImportView.CADColorMode.values())
            {
                transformLayerSVGToColor(visibleLayerName, mode);
            }
            
        }
    }

    /**
     * can only be used from the thread which instantiated the ODA objects!
     *
     * @param fileName
     * @throws ODAServicesException
     *             if thrown by any part of the call stack
     */
    public static void exportAsSVG(String fileName, OdDbDatabase db) throws ODAServicesException
    {
        // The scripted input answers the SVGOUT command's prompts one after another, so the order
        // of the tokens matters. The file name comes first, and the output height precedes the
        // width. Any change to SVG_HEIGHT or SVG_WIDTH must keep the same positions.
        OdDbCommandContext pCtx = ExDbCommandContext.createObject(ExStringIO.create("" +
            fileName + "\n 1 6 \n\n" +
            // output height and width of the SVG
            ".svg sans-serif 0 " + SVG_HEIGHT + " " + SVG_WIDTH + " Yes Yes\n"), db);
        ODALoggingUtils.getCommandStack().executeCommand("SVGOUT", pCtx);
    }
    
    /**
     * try to detect the scale, using a sequence of different strategies that
     * we try one after the other, one if the other fails.
     */
    private Scale detectScale(Optional<com.sellenia.commons.progress.Task> task, OdDbDatabase db, String originalFilename) throws ODAServicesException
    {
        // Before each strategy runs, the database is loaded fresh from the file, so every strategy
        // starts from the unmodified drawing rather than from what an earlier strategy left
        // behind. Reassigning the parameter only changes the local reference; the caller's this.db
        // stays the database it loaded.
        db = loadDbFromCadFile(originalFilename, getLayoutViewName());
        
        if (task.isPresent())
        {
            task.get().update(0, 100, 35, Messages.getString("CADImportController.scaleExtents_1"));
        }
        
        CADScaleDetectionExtentsStrategy strategy1 = new CADScaleDetectionExtentsStrategy(db, WORKING_DIR_PATH, SVG_FILE_EXT);
        
        // Strategies run in order (extents, extents with an existing line, extents with an
        // existing layer line, then limits with an existing layer line), and the first non-null
        // scale wins.
        Scale scale = strategy1.detectScale(ESS_SCALE_LINE_LENGTH_UNITS);
        
        if (scale == null)
        {
            db = loadDbFromCadFile(originalFilename, getLayoutViewName());
            
            if (task.isPresent())
            {
                task.get().update(0, 100, 40, Messages.getString("CADImportController.scaleExisitingLines"));
            }
            
            CADScaleDetectionExtentsExistingLineStrategy strategy2 = new CADScaleDetectionExtentsExistingLineStrategy(db, WORKING_DIR_PATH, SVG_FILE_EXT);
            
            // try Strategy 2
            scale = strategy2.detectScale(ESS_SCALE_LINE_LENGTH_UNITS);
            
            if (scale == null)
            {
                db = loadDbFromCadFile(originalFilename, getLayoutViewName());

                if (task.isPresent())
                {
                    task.get().update(0, 100, 45, Messages.getString("CADImportController.scaleExisitingLayerLines"));
                }
                
                CADScaleDetectionExtentsExistingLayerLineStrategy strategy3 = new CADScaleDetectionExtentsExistingLayerLineStrategy(db, WORKING_DIR_PATH, SVG_FILE_EXT);
                
                // try Strategy 3
                scale = strategy3.detectScale(ESS_SCALE_LINE_LENGTH_UNITS);
                
                if (scale == null)
                {
                    db = loadDbFromCadFile(originalFilename, getLayoutViewName());

                    if (task.isPresent())
                    {
                        task.get().update(0, 100, 50, Messages.getString("CADImportController.scaleExisitingLayerLines"));
                    }
                    
                    CADScaleDetectionLimitsExistingLayerLineStrategy strategy4 = new CADScaleDetectionLimitsExistingLayerLineStrategy(db, WORKING_DIR_PATH, SVG_FILE_EXT);
                    
                    // try Strategy 4
                    scale = strategy4.detectScale(ESS_SCALE_LINE_LENGTH_UNITS);
                }
            }
        }
        
        // reload the database from the file
        db = loadDbFromCadFile(originalFilename, getLayoutViewName());
        
        return scale;
    }
    
    /**
     * create the working directory for the imported CAD data (if not already present)
     */
    private void createOrCleanWorkingDir()
    {
        // create the working directory
        File dir = new File(WORKING_DIR_PATH);
        
        if(dir.exists() == false)
        {
            // Creates only the last directory level. An existing directory is emptied instead.
            dir.mkdir();
            LOGGER.info("created working directory: " + dir);
        }
        else
        {
            // remove all already created files
            clearCachedTmpFiles();
        }
    }
    
    /**
     * clear all cached/temp data
     */
    private void clearCachedTmpFiles()
    {
        try
        {
            // remove all already created layer files
            FileUtils.cleanDirectory(new File(WORKING_DIR_PATH));
        }
        catch (IOException e)
        {
            LOGGER.error("clearing CAD cache failed: ", e);
        }
    }
    
    /**
     * Replaces all not [a-zA-Z0-9\.\-] with the character '_'.
     * 
     * @param given_name
     *            original filename string
     * @return well formed filename string where all replacements are done
     */
    private String toValidFileName(String given_name)
    {
        // replace all non word characters using _ as replacement token
        String exportFileName = given_name.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
        
        // handle reserved file names under Windows
        if (ReservedFileNamesUtil.isReservedFileName(exportFileName))
        {
            exportFileName += SVG_FILE_FLAG_REPAIRED;
        }
        
        return exportFileName;
    }
    
    /**
     * create the floor map from the layers included in the background map
     *
     * @param floorMapName
     * @param scale
     * @param backgroundMapColor
     * @throws CADImportException
     */
    public void createFloorMapFromSelectedLayers(String floorMapName, Scale scale, Color backgroundMapColor) throws CADImportException
    {
        LOGGER.info("creating floor map, name: " + floorMapName + ", scale: " + scale);
        try
        {
            // create SVG file
            String fileName = exportAsSVGFromSelectedLayers(CADImportView.CAD_FLOOR_BACKGROUND_MAP_COLOR);
            
            // create map
            createMap(floorMapName, scale, imageManager.newImageFromCADSVGFile(new File(WORKING_DIR_PATH + File.separator + fileName)));
        } 
        catch (ODAServicesException | IOException | ImageManagerException | ImageLoaderException e)
        {
            LOGGER.error("export to SVG failed: ", e);
            throw new CADImportException("export to SVG failed", e);
        }
    }
    
    private void createMap(String name, Scale scale, ImageResource imageResource) throws IOException 
    {
        final Map map = new DefaultMap(name, scale, imageResource);
        // Stored before the command runs. stop() reports this map to the callback as the import
        // result.
        currentCreatedMap = map;
        
        // Captured before the add, because the command's action selects the new map. Undo needs
        // the selection as it was before the import.
        final Map previousSelection = mapSelection.getSelectedObject();
        
        final AtomicOperationCommand command = new AtomicOperationCommand(() ->
        {
            // do the actual add
            mapRepository.add(map);
            mapSelection.select(map);
        }) {
            @Override
            public void redo()
            {
                super.redo();
                mapSelection.select(map);
            }
            
            @Override
            public void undo()
            {
                // Selection moves back before the map is removed, so the selection never points at
                // a map that is no longer in the repository. Redo re-adds the map first and then
                // selects it.
                mapSelection.select(previousSelection);
                super.undo();
            }
        };
        commandExecutor.executeAndRecordQuietly(command);
    }
    
    /**
     *
     * @param db
     * @param visibleLayers
     * @return the layer names for possible wall detection
     */
    private List<String> getLayerNamesContainingWallCandidates(OdDbDatabase db, List<String> visibleLayers)
    {
        // iterate over ALL block table records and collect possible names
        
        List<String> layerNames = new ArrayList<String>();
        
        // Walks every block table record, not only the model space, so entities defined inside
        // blocks also mark their layer.
        OdDbBlockTable blockTable = OdDbBlockTable.cast(db.getBlockTableId().safeOpenObject());
        OdDbSymbolTableIterator blockTableIter = OdDbSymbolTableIterator.cast(blockTable.newIterator());
        
        blockTableIter.start();
        while(blockTableIter.done() == false)
        {
            OdDbBlockTableRecord btr = OdDbBlockTableRecord.cast(blockTableIter.getRecordId().safeOpenObject());
            OdDbObjectIterator it = OdDbObjectIterator.cast(btr.newIterator());
            
            String currLayerName = null;
            
            while(it.done() == false)
            {
                OdDbObject obj = it.objectId().openObject();
                
                // instantiate only types of interest, compare with instanceof first, than instantiate explicitly
                if(obj.isKindOf(OdDbLine.desc()))
                {
                    currLayerName = OdDbLine.cast(obj).layer();
                }
                else if(obj.isKindOf(OdDbPolyline.desc()))
                {
                    currLayerName = OdDbPolyline.cast(obj).layer();
                }
                else if(obj.isKindOf(OdDb2dPolyline.desc()))
                {
                    currLayerName = OdDb2dPolyline.cast(obj).layer();
                }
                else if(obj.isKindOf(OdDbArc.desc()))
                {
                    currLayerName = OdDbArc.cast(obj).layer();
                }
                // TEXT objects
                else if(obj.isKindOf(OdDbText.desc()))
                {
                    currLayerName = OdDbText.cast(obj).layer();
                }
                
                // A name is added only if its layer is visible. Each name appears once, in the
                // order it was first seen.
                if(currLayerName != null && 
                    visibleLayers.contains(currLayerName) == true && 
                    layerNames.contains(currLayerName) == false)
                {
                    layerNames.add(currLayerName);
                    LOGGER.debug("added visible layer containing lines/arcs/texts: " + currLayerName);
                }
                
                // move to the next object
                it.step();
            }
            
            // move to the next block table record
            blockTableIter.step();
        }
        return layerNames;
    }
    
    private void populateWallTypeListModel(WallTypeRepository wallTypeRepository)
    {
        // Keyed by the resolved description, so two types with the same description collapse into
        // one entry, with the later one kept.
        wallTypes = new HashMap<String, WallType>();
        for(Iterator<WallType> it = wallTypeRepository.iterator(); it.hasNext();)
        {
            WallType wallType = it.next();
            wallTypes.put(resolveWallTypeName(wallType), wallType);
        }
    }
    
    private void clearModel()
    {
        Platform.runLater(()-> layersListModel.clear());
    }
    
    /**
     * TABLE to get filled - layer elements
     * 
     * @param db
     * @param layerNames
     */
    private void addLayersToViewModel(OdDbDatabase db, List<String> layerNames)
    {
        OdDbLayerTable layerTable = OdDbLayerTable.cast(db.getLayerTableId().safeOpenObject());
        OdDbSymbolTableIterator it = layerTable.newIterator();
        
        String currLayerName = null;
        String currLayerNameDesc = null;
        
        // index
        int i = 0;
        
        List<CADLayerRow> newLayersListModel = new ArrayList<CADLayerRow>();
        
        it.start();
        while(it.done() == false)
        {
            // Opened for write because the layer is switched off below.
            OdDbLayerTableRecord record = OdDbLayerTableRecord.cast(it.getRecordId().safeOpenObject(OpenMode.kForWrite));
            
            // get the name
            currLayerName = record.getName();
            currLayerNameDesc = record.description();
            
            // include only the given layers which are not excluded
            if(layerNames.contains(currLayerName) == true && layersExcludeSet.contains(currLayerName) == false)
            {
                // The row records the layer's original off and locked state, color and so on,
                // before the layer is switched off.
                CADLayerRow newLayer = new CADLayerRow(currLayerName, currLayerNameDesc, NO_WALL_TYPE, true, record.isOff(), record.isLocked(), record.color());
                
                // switch the layer off initially
                record.setIsOff(true);
                
                newLayer.isIncludedInBackgroundMapProperty().addListener((obs, oldVal, newVal) ->
                {
                    cadImportView.setInProgress(true);
                    
                    // update the merged SVG only once the pending item updates are done
                    if (cadImportView.getLockItemUpdateCounter().decrementAndGet() <= 1)
                    {
                        updateMergedSVG();
                    }
                });
                
                newLayersListModel.add(newLayer);
                
                if(LOGGER.isDebugEnabled())
                {
                    // The index only increases when debug logging is enabled.
                    LOGGER.debug("adding layer row [" + i++ + "]: " + newLayer.toString());
                }
            }
            else
            {
                LOGGER.debug("skipping filtered layer: " + currLayerName);
            }
            
            it.step();
        }
        
        // replace the model content with the new rows
        Platform.runLater(()-> {
            layersListModel.clear();
            layersListModel.addAll(newLayersListModel);
        });        
    }
    
    protected String resolveWallTypeName(WallType wallType)
    {
        // The result depends on lengthUnit, which is set in start(). Names resolved under one unit
        // do not match names resolved under another.
        return wallType.getDescriptionString(lengthUnit);
    }
    
    protected String selectWallTypeIdentifier(WallType wallType)
    {
        // Prefers the stable name key over the unit-dependent description. selectWallType accepts
        // either form, so a config written by createWallsFromLayers can be read back by
        // startPreconfigured.
        String name = wallType.getName().getKey();
        
        if (name != null)
        {
            return name;
        }
        
        return resolveWallTypeName(wallType);
    }

    /**
     *
     * @param requestedWallType
     * @return
     *      a similar wall type from the repository or the unknown wall type
     */
    private WallType getWallTypeFromRepository(WallType requestedWallType)
    {
        // Never returns null. A type with no similar match in the repository falls back to the
        // unknown wall type singleton.
        Iterator<WallType> existingWalls = this.wallService.getWallTypeRepository().findAll(type -> type.isSimilar(requestedWallType));
        
        if (existingWalls.hasNext())
        {
            return existingWalls.next();
        }
        else
        {
            return UnknownWallType.getInstance();
        }
    }

    /**
     *
     * @param wallTypeName
     * @return
     *      wall type containing existing name
     */
    protected WallType getWallTypeFromRepositoryByName(String wallTypeName)
    {
        // The blank-row sentinel means no wall detection, so no type is looked up.
        if (wallTypeName.equals(CADImportController.NO_WALL_TYPE))
        {
            return null;
        }
        
        // The name is compared against descriptions resolved with the current length unit, and the
        // first match wins.
        Iterator<WallType> existingWalls = this.wallService.getWallTypeRepository().findAll(type -> resolveWallTypeName(type).equals(wallTypeName));
        
        if (existingWalls.hasNext())
        {
            return existingWalls.next();
        }
        
        return null;
    }
    
    /**
     * 
     * @param wallTypeStr
     * @return
     */
    protected WallType selectWallType(String wallTypeStr)
    {
        Iterator<WallType> existingWalls = this.wallService.getWallTypeRepository().findAll(type -> Objects.equals(type.getName().getKey(), wallTypeStr)
            || resolveWallTypeName(type).equals(wallTypeStr));
        
        if (existingWalls != null && existingWalls.hasNext())
        {
            return existingWalls.next();    
        }
        
        return null;
    }

    /**
     *
     * @param cadLayerList
     */
    public void createWallsFromLayers(List<CADLayer> cadLayerList)
    {
        LOGGER.info("creating walls from layers...");
        
        EdgeWallDetector detector = WallDetectorController.getInstance().createAndConfigure();
        DoubleProgressBarDialog dialog = new DoubleProgressBarDialog(parent, detector, Optional.empty(), Optional.empty(), Optional.empty());
        
        // Detection and wall creation run off the caller's thread. The dialog is shown on the
        // JavaFX thread.
        backgroundExecutor.execute(() ->
        {
            JavaFXUtil.runLaterInJfxThread(() -> {
                dialog.createAndShow();
            });
            
            // Registered before processing starts, so the dialog receives progress even if it
            // appears a moment later.
            detector.addProgressListener(dialog);
            final EdgeWallDetectorWorkspace workspace = detector.createWorkspace();
            try
            {
                MapEdgeLayers mapEdgeLayers = detector.createMapEdgeLayers();
                
                // Walls are placed on whichever map is currently selected. createMap selects the
                // new map, so createFloorMapFromSelectedLayers must run before this.
                final Map map = (mapSelection.getSelectedObject());
                final CadImportConfig config = new CadImportConfig(cadFileName, map.getScale().toPixelsPerMeter(), true);
                
                // create the map layers instance
                for (CADLayer cadLayer : cadLayerList)
                {
                    // Records each layer with the identifier that selectWallType can resolve
                    // later.
                    config.addLayer(cadLayer.getName(), selectWallTypeIdentifier(cadLayer.getWallType()));
                    
                    List<Edge2D> edges = toEdges(cadLayer.getExtractedEdges());
                    List<List<Point2D>> edgePaths = toEdgePaths(cadLayer.getExtractedEdgePaths());
                    mapEdgeLayers.addLayer(cadLayer.getName(), edges, edgePaths, cadLayer, cadLayer.getWallType());
                }
                
                LOGGER.info(System.lineSeparator() + config.toString());
                
                detector.processEdges(mapEdgeLayers, map.getWidth(), map.getHeight(), map.getScale().toPixelsPerMeter(), workspace);
                
                // If threading was cancelled, then exit
                if(workspace.wasCanceled())
                {
                    dialog.dispose();
                    return;
                }
                
                // Blocks the background thread until the walls have been added on the Swing
                // thread. Because of this, the finally block's stop() and cleanup run only after
                // the walls exist.
                SwingUtilities.invokeAndWait(() -> {
                    final AtomicOperationCommand command = new AtomicOperationCommand(() ->
                    {
                        java.util.Map<IDPoint, SegmentPoint> segmentPoints = new HashMap<>();
                        
                        // All link points are created before any wall is built, because each wall
                        // looks up both endpoints in this map. Walls that share an IDPoint share a
                        // single SegmentPoint.
                        for (final IDPoint idp : workspace.getWallLinkPoints())
                        {
                            // Check if this segment point already exists, if not create a new one
                            SegmentPoint segmentPoint = segmentPoints.get(idp);
                            
                            if(segmentPoint == null)
                            {
                                // Create a new segment point to add
                                segmentPoint = new SegmentPoint(new Position(map, new Point(idp.getX(), idp.getY())));
                                segmentPoints.put(idp, segmentPoint);
                                wallService.getWallPointRepository().add(segmentPoint);
                            }
                        }
                        
                        // Recreate wall segments from the workspace
                        for(final WallEdge edge : workspace.getWalls())
                        {
                            // retrieve the wall link points
                            final SegmentPoint point1 = segmentPoints.get(edge.getLinkPoint1());
                            final SegmentPoint point2 = segmentPoints.get(edge.getLinkPoint2());
                            
                            // Try to lookup the wall type in our repository
                            final WallType wallType = getWallTypeFromRepository(edge.getWallType());
                            
                            // Create the actual wall
                            final WallSegment segment =	new WallSegment(point1, point2, wallType);
                            wallService.getWallSegmentRepository().add(segment);
                        }
                        
                        dialog.dispose();
                    });
                    commandExecutor.executeAndRecordQuietly(command); 
                });
            }
            catch (InvocationTargetException ex)
            {
                LOGGER.warn("Adding walls was interrupted", ex);
            }
            catch (InterruptedException ex)
            {
                LOGGER.warn("Adding walls was interrupted", ex);
            }
            catch (Throwable t)
            {
                LOGGER.warn("Unexpected exception when adding walls", t);
            }
            finally
            {
                LOGGER.info("Imported " + workspace.getNumberOfWalls() + " walls and " + workspace.getNumberOfWallPoints() + " wall points");
                detector.cleanup();
                // Runs on every outcome, including cancel and failure. This clears the working
                // directory and completes the result callback.
                stop();
                
                // end the analytics usage task without blocking the import UI
            	AnalyticsExecutor.getInstance().submit(() -> {
            		endAnalyticsUsageTask(tool);
            	});

            }
        });

        // free memory reference
        cadImportView = null;
    }


    /**
     * Converts format for interface compatibility
     *
     * @param originalEdges
     * @return
     *      edges as edge2D instances
     */
    private List<Edge2D> toEdges(List<SVGEdge> originalEdges)
    {
        List<Edge2D> edges = new ArrayList<>(originalEdges.size());

        for (SVGEdge original : originalEdges)
        {
            edges.add(new Edge2D(original.getStart(), original.getEnd()));
        }

        return edges;
    }

    /**
     * Converts format for interface compatibility
     *
     * @param edgePaths
     * @return
     *      edges paths as list of points
     */
    private List<List<Point2D>> toEdgePaths(List<SVGEdgePath> edgePaths)
    {
        List<List<Point2D>> paths = new ArrayList<>();

        for (SVGEdgePath edgePath : edgePaths)
        {
            // We are interested in real paths
            if (edgePath.getCount() > 1)
            {
                paths.add(edgePath.getPoints());
            }
        }

        return paths;
    }

    public void startAnalyticsUsageTask(String label)
    {
        analyticsService.onSelectionChanged(label);
    }
    
    public void endAnalyticsUsageTask(String label)
    {
        analyticsService.onLabelChanged(label);
    }
    
    public void trackUsageForAnalytics(String label)
    {
        analyticsService.onProjectSaved(label, null, null, null, null, null, null);
    }
}
