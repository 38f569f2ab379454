/*
 * Hooks the hole-in-floor feature into the map through the plugin manager. The constructor only
 * stores its dependencies. start() registers a drawing layer, a tool for drawing hole outlines,
 * and a handle source for editing existing holes. The layer, the tool and the handle source all
 * share one layer controller, so hiding the layer also affects the other two. Every registration
 * uses the same ID key, the plugin's fully qualified class name.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.ui.area.AreaTool;
import com.sellenia.sitesurvey.ui.area.AreaToolBehavior;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import java.util.Optional;

public class HoleInFloorPlugin implements Plugin {

    public static final String HOLE_IN_FLOOR_TOOL_ICON = "icon-hole-in-the-floor.png";

    public static final String HOLE_IN_FLOOR_TOOL_NAME = Messages.getString("HoleInFloorPlugin.HoleInFloorToolName");

    private static final String HOLE_IN_FLOOR_TOOL_CURSOR = "cursor_hitf";

    /**
     * Fully qualified class name, used as the manager key for each layer, tool and handle source
     * this plugin adds.
     */
    public static final String ID = HoleInFloorPlugin.class.getName();

    private final HoleInFloorRepository holeInFloorRepository;

    private final CommandHistory commandExecutor;

    private final DefaultLayerController layerController;

    private final MapPresentationModel mapPresentationModel;

    private final SnapperController snapperController;

    private final MapModel mapModel;

    private final AnalyticsHandler analyticsService;

    public HoleInFloorPlugin(final HoleInFloorRepository holeInFloorRepository, final MapPresentationModel mapPresentationModel,
        final CommandHistory commandExecutor, final SnapperController snapperController, final MapModel mapModel,
        final AnalyticsHandler analyticsService) {
        this.holeInFloorRepository = holeInFloorRepository;
        this.mapPresentationModel = mapPresentationModel;
        this.commandExecutor = commandExecutor;
        // One controller per plugin instance, shared by the layer, the tool and the handle source
        // set up in start.
        this.layerController = new DefaultLayerController();
        this.snapperController = snapperController;
        this.mapModel = mapModel;
        this.analyticsService = analyticsService;
    }

    @Override
    public void start(final PluginManager pluginManager) {
        HoleInFloorLayer holeInFloorLayer =
            new HoleInFloorLayer(mapModel, holeInFloorRepository, Optional.<Runnable>empty(), Optional.<Double>empty());
        // The layer is passed through the controller so the layer's visibility follows the
        // controller's state.
        pluginManager.addLayer(ID, layerController.bindVisibilityToLayer(holeInFloorLayer));
        pluginManager.addLayerController(ID, layerController);

        AreaToolBehavior<HoleInFloor> holeInFloorToolBehavior =
            new AreaToolBehavior<>(mapPresentationModel, commandExecutor, new HoleInFloorBehaviorSupport(holeInFloorRepository), snapperController);
        AreaTool<HoleInFloor> holeInFloorTool =
            new AreaTool<>(holeInFloorToolBehavior, layerController, HOLE_IN_FLOOR_TOOL_NAME, Messages.getString(
                "HoleInFloorPlugin.HoleInFloorToolDescription"), HOLE_IN_FLOOR_TOOL_ICON, HOLE_IN_FLOOR_TOOL_CURSOR, analyticsService);
        pluginManager.addTool(ID, holeInFloorTool);
        pluginManager.addHandleSource(ID, createHandleSource());
    }

    private HandleSource createHandleSource() {
        // Wraps the hole handle source with the layer controller, so handles follow the same
        // controller as the layer.
        return new LayerHandleController(layerController).create(new HoleInFloorHandleSource(holeInFloorRepository));
    }
}
