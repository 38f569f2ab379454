/*
 * Registers the hole-in-floor feature with the plugin manager when started: a map layer, its layer
 * controller, an area tool for drawing holes and a handle source for their corner points. The
 * constructor only stores dependencies and creates one DefaultLayerController, which is then
 * handed to the layer's visibility binding, the tool and the handle source. All four registrations
 * use the same ID. The layer is built with no update listener and no stroke scale limit, and it
 * shares the repository and handle system with the tool and the handle source.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.ui.area.AreaTool;
import com.sellenia.sitesurvey.ui.area.AreaToolBehavior;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;

import java.util.Optional;

/**
 * HoleInFloorPlugin
 * ======================
 */
public class HoleInFloorPlugin
    implements Plugin {

    /**
     * The fully qualified class name, used as the key for every registration made in start.
     */
    public static final String ID = HoleInFloorPlugin.class.getName();

    /**
     * The tool receives this key unresolved, while the description is looked up through Messages
     * before it is passed.
     */
    private static final String HOLE_IN_FLOOR_PLUGIN_HOLE_IN_FLOOR_TOOL_NAME_LOCALE_KEY =
        "HoleInFloorPlugin.HoleInFloorToolName";

    private final HoleInFloorRepository holeInFloorRepository;
    private final CommandHistory commandExecutor;
    private final DefaultLayerController layerController;
    private final MapPresentationModel mapPresentationModel;
    private final SnapperController snapperController;
    private final MapModel mapModel;
    private final ReportingHooks analyticsService;
    private final HandleSystem handleSystem;

    /**
     * Construct HoleInFloorPlugin object.
     *
     * @param holeInFloorRepository the holeInFloorRepository
     * @param mapPresentationModel the mapPresentationModel
     * @param commandExecutor the commandExecutor
     * @param snapperController the snapperController
     * @param mapModel the mapModel
     * @param analyticsService the analyticsService
     * @param handleSystem the handleSystem
     */
    public HoleInFloorPlugin(final HoleInFloorRepository holeInFloorRepository,
            final MapPresentationModel mapPresentationModel,
            final CommandHistory commandExecutor,
            SnapperController snapperController,
            MapModel mapModel,
            ReportingHooks analyticsService, HandleSystem handleSystem) {

        this.holeInFloorRepository = holeInFloorRepository;
        this.mapPresentationModel = mapPresentationModel;
        this.commandExecutor = commandExecutor;
        // The only object created here rather than injected.
        this.layerController = new DefaultLayerController();
        this.snapperController = snapperController;
        this.mapModel = mapModel;
        this.analyticsService = analyticsService;
        this.handleSystem = handleSystem;
    }

    /**
     * @see com.sellenia.sitesurvey.ui.plugin.Plugin#start(com.sellenia.sitesurvey.ui.plugin.PluginManager)
     */
    @Override
    public void start(PluginManager pluginManager) {
        // The layer is created only when the plugin starts, so it subscribes to repository and
        // handle updates from that point.
        pluginManager.addLayer(ID, layerController.bindVisibilityToLayer(new HoleInFloorLayer(
            mapModel,
            holeInFloorRepository,
            Optional.empty(),
            Optional.empty(),
            handleSystem
        )));
        pluginManager.addLayerController(ID, layerController);

        // Combines the map presentation model, the command history and the snapper with repository
        // access through HoleInFloorBehaviorSupport.
        final AreaToolBehavior<HoleInFloor> behaviorSupport =
            new AreaToolBehavior<>(
                mapPresentationModel, commandExecutor,
                new HoleInFloorBehaviorSupport(holeInFloorRepository), snapperController);
        final AreaTool<HoleInFloor> holeInFloorTool = new AreaTool<>(
            behaviorSupport,
            layerController,
            HOLE_IN_FLOOR_PLUGIN_HOLE_IN_FLOOR_TOOL_NAME_LOCALE_KEY,
            Messages.getString("HoleInFloorPlugin.HoleInFloorToolDescription"),
            ThemeIcon.TOOL_HOLE_IN_THE_FLOOR,
            ThemeIcon.TOOL_HOLE_IN_THE_FLOOR_WHITE,
            ThemeIcon.CURSOR_HOLE_IN_THE_FLOOR,
            analyticsService);

        pluginManager.addTool(ID, holeInFloorTool);
        // The handle source is wrapped through a LayerHandleController built on the same layer
        // controller as the layer and the tool.
        pluginManager.addHandleSource(ID, createHandleSource());
    }

    private HandleSource createHandleSource() {
        return new LayerHandleController(layerController).create(new HoleInFloorHandleSource(holeInFloorRepository));
    }
}
