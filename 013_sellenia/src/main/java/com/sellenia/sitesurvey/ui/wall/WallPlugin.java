/*
 * Registers the wall feature with the plugin manager under one ID: a WallLayer built from the wall
 * type, point and segment repositories, the wall tool, a handle source, a popup menu contributor
 * and the layer controller. A single DefaultLayerController is created per plugin and passed to
 * the layer binding, the tool and the LayerHandleController, so all three share the same
 * controller. Everything is registered in start; the constructor only stores its dependencies and
 * creates the controller.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.WallService;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.wall.WallLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import java.util.Optional;

public class WallPlugin implements Plugin {

    /**
     * The fully qualified class name, used as the key for every registration in start.
     */
    public static final String ID = WallPlugin.class.getName();

    private final WallService wallService;
    private final MapModel mapModel;
    private final MapCoordinateModel mapCoordinateModel;
    private final CommandHistory commandExecutor;
    private final IWallTypeSelectionViewFactory wallTypeSelectionViewFactory;
    private final LengthUnitSetting lengthUnitSelection;
    private final AnalyticsHandler analyticsService;

    /**
     * Created once in the constructor and handed to the layer, the tool and the handle controller
     * in start.
     */
    private DefaultLayerController layerController;

    public WallPlugin(WallService wallService, MapModel mapModel, MapCoordinateModel mapCoordinateModel,
            CommandHistory commandExecutor, IWallTypeSelectionViewFactory wallTypeSelectionViewFactory,
             LengthUnitSetting lengthUnitSelection, AnalyticsHandler analyticsService) {
        this.wallService = wallService;
        this.mapModel = mapModel;
        this.mapCoordinateModel = mapCoordinateModel;
        this.commandExecutor = commandExecutor;
        this.lengthUnitSelection = lengthUnitSelection;
        this.wallTypeSelectionViewFactory = wallTypeSelectionViewFactory;
        this.layerController = new DefaultLayerController();
        this.analyticsService = analyticsService;
    }

    @Override
    public void start(PluginManager pluginManager) {
        // The two empty Optionals leave the layer's optional inputs unset.
        pluginManager.addLayer(ID,
                layerController.bindVisibilityToLayer(
                        new WallLayer(mapModel,
                                wallService.getWallTypeRepository(),
                                wallService.getWallPointRepository(),
                                wallService.getWallSegmentRepository(),
                                Optional.empty(),
                                Optional.empty() )));

        // The factory is called inside createWallTool, so the selection view is created when start
        // runs.
        WallTool wallTool = createWallTool();
        pluginManager.addTool(ID, wallTool);

        WallHandleSource handleSource = new WallHandleSource(wallService);
        // The handle source is wrapped by a LayerHandleController built on the same layer
        // controller as the layer.
        pluginManager.addHandleSource(ID, new LayerHandleController(layerController).create(handleSource));

        // The contributor receives the command history and the length unit setting for the wall
        // type popup it creates.
        pluginManager.addHandlePopupMenuContributor(ID, new WallHandlePopupMenuContributor(wallService, commandExecutor,
                lengthUnitSelection));
        pluginManager.addLayerController(ID, layerController);
    }

    /**
     * The selection view is created with the same command history that the tool receives.
     */
    private WallTool createWallTool() {
        return new WallTool(wallService,
                mapCoordinateModel.getMapPresentationModel(),
                commandExecutor,
                wallTypeSelectionViewFactory.create(commandExecutor),
                layerController,
                analyticsService);
    }
}
