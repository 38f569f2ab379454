/*
 * Wires the zone feature into the plugin manager. `start` builds one graphics factory, a mapper
 * for saved zones, a mapper for the zone under construction and a composite for rectangle drawing.
 * It stacks them under one root element and registers that layer, its controller, two tools, a
 * handle source and a popup contributor. One `DefaultZoneBuilder` is shared by the freehand zone
 * tool, the active-zone mapper and the rectangle shape, so all three see the same zone under
 * construction. The zone layer controller is created once and shared by the layer, both tools and
 * the handle controller. `RectangleZone` turns a finished rectangle into a zone stored through the
 * command executor.
 */
package com.sellenia.sitesurvey.ui.zone;

import com.sellenia.commons.geometry.Polygon;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.model.zone.problems.ZoneProblemDetector;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.mask.Mask;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.rails.DefaultRectangularGraphicsMapper;
import com.sellenia.sitesurvey.ui.rails.RectangleShape;
import com.sellenia.sitesurvey.ui.rails.RectangleShapeActions;
import com.sellenia.sitesurvey.ui.zone.handle.ZoneHandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.zone.handle.ZoneHandleSource;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Area;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;
import com.sellenia.ui.graphics.LazyMapperGraphicsElement;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.pointpair.PointPairTool;

public class ZonePlugin implements Plugin {

    /**
     * The fully qualified class name; used as the key for the layer, layer controller, handle
     * source and popup contributor.
     */
    public static final String ID = ZonePlugin.class.getName();

    public static final String TOOL_ID = "Zone Tool";

    public static final String RECTANGLE_TOOL_ID = "Rectangle Zone Tool";

    /**
     * Looked up once when the class loads; both tools get this same description.
     */
    private static final String HTML_DESCRIPTION = Messages.getString("ZoneTool.htmlDescription");

    private final ZoneRepository zoneRepository;

    private final GraphicsUpdater graphicsUpdater;

    private final MapPresentationModel mapPresentationModel;

    private final DefaultLayerController zoneLayerController;

    private final Mask mask;

    private final CommandExecutor commandExecutor;

    private final ZoneProblemDetector zoneProblemDetector;

    public ZonePlugin(ZoneRepository zoneRepository,
                      GraphicsUpdater graphicsUpdater,
                      MapPresentationModel mapPresentationModel,
                      Mask mask,
                      ZoneProblemDetector zoneProblemDetector,
                      CommandExecutor commandExecutor) {
        this.zoneRepository = zoneRepository;
        this.graphicsUpdater = graphicsUpdater;
        this.mapPresentationModel = mapPresentationModel;
        this.zoneProblemDetector = zoneProblemDetector;
        this.commandExecutor = commandExecutor;
        // Created here, not injected, so one controller instance is shared by the layer, both
        // tools and the handle controller.
        this.zoneLayerController = new DefaultLayerController();
        this.mask = mask;
    }

    @Override
    public void start(PluginManager pluginManager) {
        // One factory, built on the map transform and the mask, serves both zone mappers and the
        // rectangle mapper.
        ZoneGraphicsElementFactory graphicsFactory = new DefaultZoneGraphicsElementFactory(
                mapPresentationModel.getTransform(), mask);

        // This single builder is passed to the active-zone mapper, the rectangle shape and the
        // freehand tool, so they all share the zone under construction.
        ZoneBuilder zoneBuilder = new DefaultZoneBuilder(zoneRepository, mapPresentationModel);
        ActiveZoneGraphicsMapper activeZoneGraphicsMapper = new ActiveZoneGraphicsMapper(
                graphicsFactory, mapPresentationModel, zoneBuilder);
        activeZoneGraphicsMapper.start();

        ZoneGraphicsMapper zoneGraphicsMapper = new ZoneGraphicsMapper(graphicsFactory,
                zoneRepository, mapPresentationModel, mask, zoneProblemDetector);
        zoneGraphicsMapper.start();
        CompositeGraphicsElement rectangularGraphicsElement = new CompositeGraphicsElement();
        // Root holds, in this order, the saved zones, the zone under construction and the
        // rectangle preview.
        CompositeGraphicsElement pluginRoot = new CompositeGraphicsElement();
        pluginRoot.add(LazyMapperGraphicsElement.create(zoneGraphicsMapper, graphicsUpdater));
        pluginRoot.add(LazyMapperGraphicsElement.create(activeZoneGraphicsMapper, graphicsUpdater));
        pluginRoot.add(rectangularGraphicsElement);

        // Draws into `rectangularGraphicsElement`, which is already a child of `pluginRoot`, so
        // rectangle output shows up inside the zone layer.
        DefaultRectangularGraphicsMapper graphicsMapper = new DefaultRectangularGraphicsMapper(
                rectangularGraphicsElement, graphicsFactory, graphicsUpdater);
        RectangleShape rectangleZone = new RectangleZone(zoneBuilder, mapPresentationModel, graphicsMapper,
                commandExecutor, zoneLayerController);

        ZoneHandlePopupMenuContributor handlePopupMenuContributor =
                new ZoneHandlePopupMenuContributor();

        // The layer element is built by the same controller that is registered on the next line.
        pluginManager.addLayer(ID, zoneLayerController.createElement(pluginRoot, graphicsUpdater));
        pluginManager.addLayerController(ID, zoneLayerController);
        // The two tools are registered under separate IDs, so each can be selected on its own.
        pluginManager.addTool(RECTANGLE_TOOL_ID, createRectangleZoneTool(rectangleZone));
        pluginManager.addTool(TOOL_ID, createZoneTool(zoneBuilder));
        pluginManager.addHandleSource(ID, createHandleSource());
        pluginManager.addHandlePopupMenuContributor(ID, handlePopupMenuContributor);
    }

    /**
     * Wraps the rectangle shape in `RectangleShapeActions` and drives it with a two-point
     * `PointPairTool` that carries a name, a 24px icon and the shared description.
     */
    private Tool createRectangleZoneTool(RectangleShape rectangularZone) {
        RectangleShapeActions actions = new RectangleShapeActions(rectangularZone);
        return new PointPairTool(Messages.getString("ZonePlugin.rectangleToolName"),
                IconManager.getIcon("rectangular_zone_24x24px.png"),
                actions,
                HTML_DESCRIPTION);
    }

    /**
     * `ZoneBehavior` gets the shared builder and the command executor.
     * `ZonePointInsertionBehavior` works on the repository and the presentation model only.
     */
    private ZoneTool createZoneTool(ZoneBuilder zoneBuilder) {
        return new ZoneTool(new ZoneBehavior(zoneRepository,
                mapPresentationModel,
                zoneBuilder,
                commandExecutor),
                new ZonePointInsertionBehavior(zoneRepository, mapPresentationModel),
                zoneLayerController,
                HTML_DESCRIPTION);
    }

    /**
     * Handles come from zone points in the repository. Wrapping the source in a
     * `LayerHandleController` ties them to the zone layer controller.
     */
    private HandleSource createHandleSource() {
        ZoneHandleSource zoneHandleSource = new ZoneHandleSource(zoneRepository);
        LayerHandleController controller = new LayerHandleController(zoneLayerController);
        return controller.create(zoneHandleSource);
    }

    /**
     * Inner, non-static class, so `finishUp` reads the outer plugin's `mapPresentationModel`,
     * `zoneRepository` and `commandExecutor`.
     */
    private class RectangleZone extends RectangleShape {

        private final ZoneBuilder zoneBuilder;

        public RectangleZone(ZoneBuilder zoneBuilder,
                             MapPresentationModel mapPresentationModel,
                             DefaultRectangularGraphicsMapper graphicsMapper,
                             CommandExecutor commandExecutor,
                             DefaultLayerController zoneLayerController) {
            super(mapPresentationModel, graphicsMapper, commandExecutor, zoneLayerController);
            this.zoneBuilder = zoneBuilder;
        }

        @Override
        protected void finishUp(Polygon rectangle) {
            Area area = mapPresentationModel.getMap().createArea(rectangle);
            zoneBuilder.add(area);
            if (zoneBuilder.isCurrentAreaValid()) {
                try {
                    // The zone is fetched before the command runs and captured as final, so the
                    // runnable adds exactly this zone.
                    final Zone zone = zoneBuilder.getCurrentPolygonZone();
                    commandExecutor.execute(
                            new AtomicOperationCommand(new Runnable() {

                                @Override
                                public void run() {
                                    zoneRepository.add(zone);
                                }

                            }));
                } catch (CommandException ex) {
                    // A failed command is rethrown unchecked as a programming error. In that case
                    // the `endPolygonZoneBuilding` call below is not reached.
                    throw new RuntimeException("Programming error", ex); // NOSONAR
                }
            }
            // Reached for valid and invalid areas alike, so building ends whether or not a zone
            // was added.
            zoneBuilder.endPolygonZoneBuilding();
        }
    }
}
