/*
 * Wires the wall feature into the plugin manager. The constructor stores the services and creates
 * a DefaultLayerController owned by this plugin. start then registers a wall layer, three drawing
 * tools, a handle source, a popup menu contributor and that controller, all under class-name IDs.
 * The one controller is shared by the layer's visibility binding, the three tools and the handle
 * controller.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.wall.WallLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.WallService;

import java.util.Optional;

public class WallPlugin implements Plugin {

    /**
     * The IDs come from class names, so each is unique per class and changes if the class is
     * renamed or moved to another package.
     */
    public static final String ID = WallPlugin.class.getName();
    public static final String RECTANGULAR_WALL_TOOL_ID = RectangularWallTool.class.getName();
    public static final String PREDEFINED_LENGTH_WALL_TOOL_ID = PredefinedLengthWallTool.class.getName();

    private final SiteSurveyDomain domain;
    private final BinaryStore binaryStore;
    private final MapCoordinateModel mapCoordinateModel;
    private final WallService wallService;
    private final AccessPointEditor accessPointService;
    private final MapModel mapModel;
    private final CommandHistory commandExecutor;
    private final AttenuativeElementTypeSettingsView<WallType, WallSegment> wallTypeSettingsView;
    private final ReportingHooks analyticsService;
    private final DefaultLayerController layerController;
    private final HandleSystem handleSystem;

    public WallPlugin(SiteSurveyDomain domain,
                      BinaryStore binaryStore,
                      WallService wallService,
                      AccessPointEditor accessPointService,
                      MapModel mapModel,
                      MapCoordinateModel mapCoordinateModel,
                      CommandHistory commandExecutor,
                      AttenuativeElementTypeSettingsView<WallType, WallSegment> wallTypeSettingsView,
                      ReportingHooks analyticsService,
                      HandleSystem handleSystem) {
        this.domain = domain;
        this.binaryStore = binaryStore;
        this.wallService = wallService;
        this.accessPointService = accessPointService;
        this.mapModel = mapModel;
        this.mapCoordinateModel = mapCoordinateModel;
        this.commandExecutor = commandExecutor;
        this.wallTypeSettingsView = wallTypeSettingsView;
        // The controller is created here rather than passed in. start depends on this single
        // instance being the one used everywhere it is registered.
        this.layerController = new DefaultLayerController();
        this.analyticsService = analyticsService;
        this.handleSystem = handleSystem;
    }

    @Override public void start(PluginManager pluginManager) {

        // The layer reads segments, points and the segment store from wallService. The two
        // Optional.empty arguments leave those optional inputs unset.
        pluginManager.addLayer(ID, layerController.bindVisibilityToLayer(new WallLayer(mapModel,
                wallService.getWallSegments(), wallService.getWallPoints(), wallService.getSegmentStore(),
                Optional.empty(), Optional.empty(), handleSystem)));

        // The plain wall tool is registered under the plugin's own ID. The other two tools use
        // their class-based IDs.
        pluginManager.addTool(ID, createWallTool());
        pluginManager.addTool(RECTANGULAR_WALL_TOOL_ID, createRectangularWallTool());
        pluginManager.addTool(PREDEFINED_LENGTH_WALL_TOOL_ID, createPredefinedLengthWallTool());
        // Each call of start builds a new source, and its constructor adds another listener to the
        // wall point repository.
        WallHandleSource handleSource = new WallHandleSource(wallService);
        // The source is wrapped by a LayerHandleController on the same layer controller that
        // governs the layer's visibility.
        pluginManager.addHandleSource(ID, new LayerHandleController(layerController).create(handleSource));
        pluginManager.addHandlePopupMenuContributor(ID, new WallHandlePopupMenuContributor(domain, binaryStore,
                mapCoordinateModel, wallService, accessPointService, analyticsService, commandExecutor,
                wallTypeSettingsView));
        pluginManager.addLayerController(ID, layerController);
    }

    /**
     * The three factory methods pass identical arguments; only the tool class differs.
     */
    private WallTool createWallTool() {
        return new WallTool(wallService, mapCoordinateModel.getMapPresentationModel(), commandExecutor,
                wallTypeSettingsView, layerController, analyticsService);
    }

    private RectangularWallTool createRectangularWallTool() {
        return new RectangularWallTool(wallService, mapCoordinateModel.getMapPresentationModel(), commandExecutor,
                wallTypeSettingsView, layerController, analyticsService);
    }

    private PredefinedLengthWallTool createPredefinedLengthWallTool() {
        return new PredefinedLengthWallTool(wallService, mapCoordinateModel.getMapPresentationModel(), commandExecutor,
                wallTypeSettingsView, layerController, analyticsService);
    }

}
