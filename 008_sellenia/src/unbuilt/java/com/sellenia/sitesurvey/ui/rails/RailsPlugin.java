/*
 * Wires the rail and open-space editing features into the map editor when the plugin manager
 * starts it. One graphics factory, built from the map transform and mask, is shared by the
 * committed-rail graphics, the in-progress rail plotter and the rectangle tool's drawing layer.
 * These three graphics trees are gathered under one root and exposed as a single layer. Three
 * tools, the layer, its controller and a combined rail and open-space handle source are then
 * registered with the plugin manager. A single layer controller, made in the constructor, is
 * shared by the layer, every tool and the handle source.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.problems.RailModelProblemDetector;
import com.sellenia.sitesurvey.ui.area.AreaTool;
import com.sellenia.sitesurvey.ui.area.AreaToolBehavior;
import com.sellenia.sitesurvey.ui.area.Segment;
import com.sellenia.sitesurvey.ui.handle.CompositeHandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.mask.Mask;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;
import com.sellenia.ui.graphics.LazyMapperGraphicsElement;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;
import com.sellenia.ui.tool.pointpair.PointPairTool;

public class RailsPlugin implements Plugin {
    
    /**
     * Resolved from the messages bundle when the class is loaded and reused as the open-space
     * tool's display name.
     */
    public static final String OPEN_SPACE_TOOL_NAME = Messages.getString("OpenSpaceTool.Name");
    
    public static final String ID = RailsPlugin.class.getName();
    /**
     * Keys under which start registers the three tools with the plugin manager.
     */
    public static final Object RAIL_TOOL = "RailTool";
    public static final Object OPEN_SPACE_TOOL = "OpenSpaceTool";
    public static final Object RECTANGLE_OPEN_SPACE_TOOL = "RectangleOpenSpaceTool";
    private final RailModel railModel;
    private final GraphicsUpdater graphicsUpdater;
    private final MapPresentationModel mapPresentationModel;
    private final DefaultLayerController layerController;
    private final Mask mask;
    private final CommandExecutor commandExecutor;
    private final RailModelProblemDetector railModelProblemDetector;
    
    /**
     * No argument is checked for null; a failure would surface later, in start or in the objects
     * it builds.
     */
    public RailsPlugin(RailModel railModel, GraphicsUpdater graphicsUpdater, MapPresentationModel mapPresentationModel, Mask mask,
            RailModelProblemDetector railModelProblemDetector, CommandExecutor commandExecutor) {
        this.railModel = railModel;
        this.graphicsUpdater = graphicsUpdater;
        this.mapPresentationModel = mapPresentationModel;
        this.railModelProblemDetector = railModelProblemDetector;
        layerController = new DefaultLayerController();
        this.mask = mask;
        this.commandExecutor = commandExecutor;
    }

    @Override
    public void start(PluginManager pluginManager) {
        // The transform is read once here, so everything built in start shares this factory and
        // this transform object.
        RailGraphicsElementFactory railGraphicsElementFactory = new DefaultRailGraphicsElementFactory2(mapPresentationModel.getTransform(), mask);

        CompositeGraphicsElement activeRailRoot = new CompositeGraphicsElement();
        // The active plotter draws into activeRailRoot and is later handed to the rail tool's
        // behavior, which links tool input to that drawing.
        ActiveRailSegmentPlotter activePlotter = ActiveRailSegmentPlotter.activate(railModel, activeRailRoot, graphicsUpdater,
                railGraphicsElementFactory, mapPresentationModel);
        CompositeGraphicsElement railsRootRoot = new CompositeGraphicsElement();
        CompositeGraphicsElement rectangularOpenSpaceToolLayer = new CompositeGraphicsElement();

        // Committed rails, the active rail and the rectangle tool layer are added to the root in
        // this order.
        railsRootRoot.add(createRailsGraphics(railGraphicsElementFactory));
        railsRootRoot.add(activeRailRoot);
        railsRootRoot.add(rectangularOpenSpaceToolLayer);
        // Only this wrapped root becomes the plugin's layer, so all three children are managed by
        // the one layer controller.
        GraphicsElement railsLayer = layerController.createElement(railsRootRoot, graphicsUpdater);

        // The rectangle tool layer starts empty; this mapper fills it with shapes made by the
        // shared factory.
        DefaultRectangularGraphicsMapper graphicsMapper = new DefaultRectangularGraphicsMapper(rectangularOpenSpaceToolLayer, railGraphicsElementFactory, graphicsUpdater);
        RectangleShape rectangleOpenSpace = new RectangleOpenSpace(railModel, mapPresentationModel, graphicsMapper, commandExecutor, layerController);

        // Tools are registered under the fixed keys declared above.
        pluginManager.addTool(RAIL_TOOL, createRailTool(activePlotter));
        pluginManager.addTool(OPEN_SPACE_TOOL, createOpenSpaceTool());
        pluginManager.addTool(RECTANGLE_OPEN_SPACE_TOOL, createPointPairRectangleOpenSpaceTool(rectangleOpenSpace));

        // The layer, its controller and the handle source all share the plugin ID as their key.
        pluginManager.addLayer(ID, railsLayer);
        pluginManager.addLayerController(ID, layerController);
        pluginManager.addHandleSource(ID, createHandleSource());
    }

    private GraphicsElement createRailsGraphics(RailGraphicsElementFactory railGraphicsElementFactory) {
        RailModelGraphicsMapper railPlotter = new RailModelGraphicsMapper(railModel, railGraphicsElementFactory, mapPresentationModel, railModelProblemDetector,
                mask);
        // The mapper is started before it is wrapped, then drawn through a lazy element driven by
        // the graphics updater.
        railPlotter.start();
        return LazyMapperGraphicsElement.create(railPlotter, graphicsUpdater);
    }
    
    private RailTool createRailTool(ActiveRailSegmentPlotter activePlotter) {
        return new RailTool(new DefaultRailBehavior(railModel, activePlotter, mapPresentationModel, commandExecutor), layerController);
    }
    
    private HandleSource createHandleSource() {
        // Rail handles need the map transform to place their points, while open-space handles are
        // built from the rail model only.
        RailHandleSource railHandleSource = new RailHandleSource(railModel, mapPresentationModel.getTransform());
        OpenSpaceHandleSource openSpaceHandleSource = new OpenSpaceHandleSource(railModel);
        CompositeHandleSource railModelHandleSource = new CompositeHandleSource(railHandleSource, openSpaceHandleSource);
        // Both handle sources are combined and then tied to the same layer controller that manages
        // the rails layer.
        LayerHandleController controller = new LayerHandleController(layerController);
        return controller.create(railModelHandleSource);
    }

    private AreaTool<OpenSpace> createOpenSpaceTool() {
        // The generic area tool is specialized for open spaces through a support object that has
        // access to the rail model.
        AreaToolBehavior<OpenSpace, Segment<OpenSpace>> behavior =
                new AreaToolBehavior<OpenSpace, Segment<OpenSpace>>(mapPresentationModel, commandExecutor, new OpenSpaceAreaBehaviorSupport(mapPresentationModel, railModel));
        return new AreaTool<OpenSpace>(behavior, layerController,
                OPEN_SPACE_TOOL_NAME,
                Messages.getString("OpenSpaceTool.Description"),
                IconManager.getIcon("open_space2_24x24px.png"));
    }

    private PointPairTool createPointPairRectangleOpenSpaceTool(RectangleShape rectangleOpenSpace) {
        // The tooltip comes from the RailsPlugin.Description key, while the name comes from the
        // rectangle tool's own key.
        String tooltip = Messages.getString("RailsPlugin.Description");
        return new PointPairTool(Messages.getString("RectangleOpenSpaceTool.Name"), IconManager.getIcon("open_space_24x24px.png"), new RectangleShapeActions(rectangleOpenSpace),
                tooltip);
    }

}
