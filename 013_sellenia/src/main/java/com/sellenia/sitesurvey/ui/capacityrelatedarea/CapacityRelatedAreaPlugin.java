/*
 * Wires the capacity-area and exclusion-area drawing features into the map through the plugin
 * manager. The constructor stores its collaborators, builds one AreaSelection and one area finder,
 * creates a drawing behavior for each area kind and then two toolbar controllers. start must run
 * after construction. It creates three layer controllers, links the visibility of the area layer
 * and the label layer, and registers the layers, the two freeform tools, the two handle sources
 * and a popup-menu contributor. The behaviors, tools, toolbar controllers and handle finder all
 * share the same AreaSelection and HandleSystem, so a selection made through one is seen by the
 * others.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.area.AreaToolBehavior;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaHandleSource;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaHandleSource.AreaType;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.planning.PlanningController;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelPlanningController;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.ApplicationLockedState;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

public class CapacityRelatedAreaPlugin implements Plugin {

    public static final String DEFAULT_APPLICATION_PROFILE_KEY = "ApplicationProfile.LowSla";
    public static final String DEFAULT_USAGE_PROFILE_KEY = "UsageProfile.BackgroundUsage";
    public static final String DEFAULT_DEVICE_PROFILE_KEY = "DeviceProfile.GenericLaptop";

    /**
     * Built by appending a suffix to the fully qualified class name. The capacity id keys the
     * capacity layer controller, its layer, its handle source and the popup contributor. The
     * exclusion id keys only the exclusion handle source; the exclusion layer is registered under
     * EXCLUSION_AREA_LAYER_ID instead.
     */
    public static final String CAPACITY_AREA_PLUGIN_ID = CapacityRelatedAreaPlugin.class.getName() + "CapacityArea";
    public static final String EXCLUSION_AREA_PLUGIN_ID = CapacityRelatedAreaPlugin.class.getName() + "ExclusionArea";

    /**
     * These two ids are the enum constant names, so renaming a constant of AreaLayer changes the
     * key under which that layer is registered.
     */
    public static final String CAPACITY_AREA_LABELS_LAYER_ID =
            AreaLayer.AREA_NAME_LABEL_LAYER.name();
    public static final String EXCLUSION_AREA_LAYER_ID =
            AreaLayer.EXCLUSION_AREA_LAYER.name();

    public static final String CAPACITY_AREA_FREEFORM_TOOL_ID = "FreeFormCapacityAreaTool";
    public static final String CAPACITY_AREA_TOOL_ICON_NAME = "icon-area.png";
    /**
     * Being static final, this is resolved once when the class is initialized, so the tool name
     * keeps whatever locale text Messages returned at that moment.
     */
    public static final String CAPACITY_AREA_TOOL_NAME =
            Messages.getString("CapacityAreaPlugin.CapacityAreaToolName");

    public static final String EXCLUSION_AREA_FREEFORM_TOOL_ID = "ExclusionAreaTool";
    public static final String EXCLUSION_AREA_TOOL_NAME =
            Messages.getString("CapacityAreaPlugin.ExclusionAreaToolName");
    /**
     * Same value as CAPACITY_AREA_TOOL_ICON_NAME; the capacity tool is created with this constant.
     */
    public static final String CAPACITY_AREA_TOOL_ICON = "icon-area.png";
    public static final String EXCLUSION_AREA_TOOL_ICON = "icon-exclusion-area.png";
    public static final String AUTO_PLANNER_ICON = "icon-autoplanner.png";
    public static final String CHANNEL_OPTIMIZATION_ICON = "icon-channelplanner.png";

    public static final String CAPACITY_AREA_TOOL_CURSOR = "cursor_area";
    public static final String EXCLUSION_AREA_TOOL_CURSOR = "cursor_exclusion_area";

    public static final int DEFAULT_NUMBER_OF_DEVICES = 0;

    private final MapModel mapModel;
    private final HeatmapSystem heatmapSystem;
    private final MapPresentationModel presentationModel;
    private final HandleSystem handleSystem;
    private final CommandHistory commandExecutor;
    private final HoleInFloorRepository holeInFloorRepository;
    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
    private final CapacityRelatedAreaService capacityAreaService;
    private final CapacityRelatedAreaMapPositionEventFilter mouseEventFilter;
    /**
     * Package-private so the inner StartPlanningAction and ChannelPlanningAction can reach these
     * through the plugin reference they receive.
     */
    final PlanningController planningController;
    final ChannelPlanningController channelPlanningController;
    private final SnapperController snapperController;
    private final LengthUnitSetting lengthUnitSelection;
    /**
     * One instance handed to both behaviors, both tools and both toolbar controllers, so clearing
     * or completing an area in one place is visible to all of them.
     */
    private final AreaSelection areaSelection;
    private final CapacityRelatedAreaFinder capacityAreaFinder;
    private final CapacityRelatedAreaToolBarController toolBarController;
    /**
     * Built with exactly the same arguments as toolBarController but as a separate instance;
     * callers get it through getEditToolBarController, while the options toolbar always comes from
     * toolBarController.
     */
    private final CapacityRelatedAreaToolBarController editToolBarController;
    private final AnalyticsHandler analyticsService;
    final ApplicationLockedState applicationLockedState;

    /**
     * Not final because initializeBehaviors assigns these two during construction; the tools
     * created in start read them, so they are set before start can run.
     */
    private AreaToolBehavior<UserDefinedArea> areaToolBehavior;
    private AreaToolBehavior<ExclusionArea> exclusionAreaToolBehavior;
    /**
     * Starts as an empty box and is replaced by the toolbar controller's options toolbar when the
     * capacity tool is created.
     */
    private HBox optionsToolBar = new HBox();

    /**
     * Field order matters here. initializeBehaviors reads capacityAreaService, presentationModel,
     * areaSelection, handleSystem, commandExecutor and snapperController, and the toolbar
     * controllers need areaSelection. So all of these are assigned before either step runs.
     */
    public CapacityRelatedAreaPlugin(MapPresentationModel presentationModel,
                                     HandleSystem handleSystem,
                                     CommandHistory commandExecutor,
                                     HoleInFloorRepository holeInFloorRepository,
                                     CapacityRelatedAreaRepository capacityRelatedAreaRepository,
                                     CapacityRelatedAreaService capacityAreaService,
                                     RequirementsService requirementsService,
                                     CapacityRelatedAreaMapPositionEventFilter mouseEventFilter,
                                     PlanningController planningController,
                                     ChannelPlanningController channelPlanningController,
                                     VisualizationControl visualizationControl,
                                     SnapperController snapperController,
                                     LengthUnitSetting lengthUnitSelection,
                                     NoteImageHandler noteImageHandler,
                                     ProjectService projectService,
                                     MapModel mapModel,
                                     HeatmapSystem heatmapSystem,
                                     AnalyticsHandler analyticsService,
                                     ApplicationLockedState applicationLockedState) {
        this.presentationModel = presentationModel;
        this.handleSystem = handleSystem;
        this.commandExecutor = commandExecutor;
        this.holeInFloorRepository = holeInFloorRepository;
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
        this.capacityAreaService = capacityAreaService;
        this.mouseEventFilter = mouseEventFilter;
        this.planningController = planningController;
        this.channelPlanningController = channelPlanningController;
        this.snapperController = snapperController;
        this.lengthUnitSelection = lengthUnitSelection;
        this.heatmapSystem = heatmapSystem;
        this.applicationLockedState = applicationLockedState;
        this.areaSelection = new AreaSelection();
        this.capacityAreaFinder = new CapacityRelatedAreaFinder(capacityAreaService, handleSystem);
        this.mapModel = mapModel;
        this.analyticsService = analyticsService;

        // These repositories are looked up only to feed the user-defined area behavior;
        // requirementsService itself is not kept, and is passed on to the toolbar controllers.
        RequirementRepository requirementRepository = requirementsService.getRequirementRepository();
        DeviceProfileRepository deviceProfileRepository = capacityAreaService.getDeviceProfileRepository();
        UsageProfileRepository usageProfileRepository = capacityAreaService.getUsageProfileRepository();
        initializeBehaviors(requirementRepository, deviceProfileRepository, usageProfileRepository);

        this.toolBarController = new CapacityRelatedAreaToolBarController(
                handleSystem,
                capacityRelatedAreaRepository,
                capacityAreaService,
                requirementsService,
                visualizationControl,
                lengthUnitSelection,
                noteImageHandler,
                projectService,
                areaSelection,
                heatmapSystem.getAreaSelectionProvider()
        );

        this.editToolBarController = new CapacityRelatedAreaToolBarController(
                handleSystem,
                capacityRelatedAreaRepository,
                capacityAreaService,
                requirementsService,
                visualizationControl,
                lengthUnitSelection,
                noteImageHandler,
                projectService,
                areaSelection,
                heatmapSystem.getAreaSelectionProvider()
        );
    }

    /**
     * Wraps each area-specific support object in a generic AreaToolBehavior that shares the same
     * presentation model, command history and snapper. The user-defined support also receives the
     * requirement, device profile and usage profile repositories, while the exclusion support
     * receives only the service, presentation model, selection and handle system.
     */
    private void initializeBehaviors(RequirementRepository requirementRepository,
                                     DeviceProfileRepository deviceProfileRepository,
                                     UsageProfileRepository usageProfileRepository) {
        UserDefinedAreaBehaviorSupport userDefinedAreaBehavior = new UserDefinedAreaBehaviorSupport(
                capacityAreaService,
                presentationModel,
                areaSelection,
                handleSystem,
                requirementRepository,
                deviceProfileRepository,
                usageProfileRepository

        );
        areaToolBehavior = new AreaToolBehavior<>(
                presentationModel,
                commandExecutor,
                userDefinedAreaBehavior,
                snapperController
        );
        ExclusionAreaBehaviorSupport excludeAreaBehavior = new ExclusionAreaBehaviorSupport(
                capacityAreaService,
                presentationModel,
                areaSelection,
                handleSystem
        );
        exclusionAreaToolBehavior = new AreaToolBehavior<>(
                presentationModel,
                commandExecutor,
                excludeAreaBehavior,
                snapperController
        );
    }

    /**
     * Registration sequence: layer controllers first, then the layers bound to them, then tools
     * and handle sources that are given those same controllers. Each tool and handle source
     * therefore acts on the layer whose visibility its controller governs.
     */
    @Override
    public void start(PluginManager pluginManager) {
        DefaultLayerController capacityAreaLayerController = new DefaultLayerController();
        // Differs from the other two controllers only by its constructor argument false.
        DefaultLayerController areaNameLabelLayerController = new DefaultLayerController(false);
        DefaultLayerController exclusionAreaLayerController = new DefaultLayerController();

        // The visibility listeners are attached before the controllers are handed to the plugin
        // manager.
        initializeViewSelectionHandlers(capacityAreaLayerController, areaNameLabelLayerController);

        pluginManager.addLayerController(CAPACITY_AREA_PLUGIN_ID, capacityAreaLayerController);
        pluginManager.addLayerController(CAPACITY_AREA_LABELS_LAYER_ID, areaNameLabelLayerController);
        pluginManager.addLayerController(EXCLUSION_AREA_LAYER_ID, exclusionAreaLayerController);

        initializeGraphicsComponents(
                pluginManager,
                capacityAreaLayerController,
                areaNameLabelLayerController,
                exclusionAreaLayerController
        );

        // The automatic planning and channel planning buttons go only to the capacity-area tool;
        // the exclusion tool is created with no extra buttons.
        List<Button> planningButtons = new ArrayList<>();
        planningButtons.add(new StartPlanningAction(this).getButton());
        planningButtons.add(new ChannelPlanningAction(this).getButton());
        pluginManager.addTool(CAPACITY_AREA_FREEFORM_TOOL_ID,
                createFreeformCapacityAreaTool(capacityAreaLayerController, planningButtons));
        pluginManager.addTool(EXCLUSION_AREA_FREEFORM_TOOL_ID,
                createFreeformExclusionAreaTool(exclusionAreaLayerController));
        // Each area kind gets its own handle source, filtered by AreaType and tied to its own
        // layer controller.
        pluginManager.addHandleSource(CAPACITY_AREA_PLUGIN_ID,
                createHandleSource(capacityAreaLayerController, AreaType.USER_DEFINED_AREA));
        pluginManager.addHandleSource(EXCLUSION_AREA_PLUGIN_ID,
                createHandleSource(exclusionAreaLayerController, AreaType.EXCLUSION_AREA));
        // Only the capacity-area handle source gets a popup contributor; its menu action opens the
        // capacity-area options dialog through the main toolbar controller.
        UserDefinedAreaPopupMenuContributor popupMenuContributor = new UserDefinedAreaPopupMenuContributor(
                toolBarController.createLaunchCapacityAreaOptionsDialogListener()
        );
        pluginManager.addHandlePopupMenuContributor(CAPACITY_AREA_PLUGIN_ID, popupMenuContributor);

    }

    /**
     * Both area layers are CapacityAreaLayer instances built from identical arguments except the
     * ninth, a boolean that is false for the capacity layer and true for the exclusion layer. Each
     * layer is bound to its controller's visibility before it is registered.
     */
    private void initializeGraphicsComponents(PluginManager pluginManager,
            DefaultLayerController capacityAreaLayerController,
            DefaultLayerController areaNameLabelLayerController,
            DefaultLayerController exclusionAreaLayerController)
    {
        pluginManager.addLayer(CAPACITY_AREA_PLUGIN_ID, capacityAreaLayerController
                .bindVisibilityToLayer(new CapacityAreaLayer(
                        mapModel,
                        capacityRelatedAreaRepository,
                        Optional.of(capacityAreaService),
                        Optional.of(capacityAreaFinder),
                        Optional.of(handleSystem),
                        Optional.of(heatmapSystem),
                        true,
                        Optional.empty(),
                        false,
                        Optional.empty()
                )));
        // The label layer receives the hole-in-floor repository and the length unit setting, but
        // not the service, finder, handle system or heatmap that the area layers get.
        pluginManager.addLayer(CAPACITY_AREA_LABELS_LAYER_ID, areaNameLabelLayerController
                .bindVisibilityToLayer(new CapacityAreaLabelLayer(
                        mapModel,
                        capacityRelatedAreaRepository,
                        holeInFloorRepository,
                        lengthUnitSelection,
                        Optional.empty(),
                        Optional.empty()
                )));
        pluginManager.addLayer(EXCLUSION_AREA_LAYER_ID, exclusionAreaLayerController
                .bindVisibilityToLayer(new CapacityAreaLayer(
                        mapModel,
                        capacityRelatedAreaRepository,
                        Optional.of(capacityAreaService),
                        Optional.of(capacityAreaFinder),
                        Optional.of(handleSystem),
                        Optional.of(heatmapSystem),
                        true,
                        Optional.empty(),
                        true,
                        Optional.empty()
                )));
    }

    /**
     * Keeps labels from showing without their areas. Hiding the area layer hides the labels, and
     * showing it shows them again. Showing the labels while the areas are hidden turns the areas
     * on, but hiding the labels leaves the areas as they are. Trace: areas hidden, then the user
     * shows labels, and the second listener makes the areas visible. If that fires the first
     * listener, it finds the labels already visible and does nothing, so the chain stops after one
     * step.
     */
    private void initializeViewSelectionHandlers(DefaultLayerController capacityAreaLayerController,
                                                 DefaultLayerController areaNameLabelLayerController) {
        capacityAreaLayerController.addUpdateListener(() -> {
            if (!capacityAreaLayerController.isLayerVisible()) {
                areaNameLabelLayerController.setLayerVisible(false);
            } else if (!areaNameLabelLayerController.isLayerVisible()) {
                areaNameLabelLayerController.setLayerVisible(true);
            }
        });

        areaNameLabelLayerController.addUpdateListener(() -> {
            if (areaNameLabelLayerController.isLayerVisible() && !capacityAreaLayerController.isLayerVisible()) {
                capacityAreaLayerController.setLayerVisible(true);
            }
        });
    }

    /**
     * The exclusion tool has no extra buttons (null) and no options toolbar, unlike the capacity
     * tool.
     */
    private Tool createFreeformExclusionAreaTool(DefaultLayerController layer) {
        return new CapacityRelatedAreaTool<>(
                exclusionAreaToolBehavior,
                layer,
                EXCLUSION_AREA_TOOL_NAME,
                Messages.getString("CapacityRelatedAreaTool.Exclusion.ToolTip"),
                EXCLUSION_AREA_TOOL_ICON,
                EXCLUSION_AREA_TOOL_CURSOR,
                null,
                Optional.empty(),
                handleSystem,
                presentationModel,
                mouseEventFilter,
                areaSelection,
                analyticsService
        );
    }

    /**
     * Delegates to toolBarController rather than returning the optionsToolBar field, so it works
     * even before the capacity tool is created.
     */
    public HBox getOptionsToolBar() {
        return toolBarController.getOptionsToolBar();
    }

    public CapacityRelatedAreaToolBarController getEditToolBarController() {
        return editToolBarController;
    }

    /**
     * Besides building the tool, this replaces the optionsToolBar field with the controller's
     * toolbar, and the tool shows that same node as its options bar.
     */
    private Tool createFreeformCapacityAreaTool(DefaultLayerController layer, List<Button> customizedButtons) {
        optionsToolBar = getOptionsToolBar();
        return new CapacityRelatedAreaTool<>(
                areaToolBehavior,
                layer,
                CAPACITY_AREA_TOOL_NAME,
                Messages.getString("CapacityRelatedAreaTool.UserDefined.ToolTip"),
                CAPACITY_AREA_TOOL_ICON,
                CAPACITY_AREA_TOOL_CURSOR,
                customizedButtons,
                Optional.of(optionsToolBar),
                handleSystem,
                presentationModel,
                mouseEventFilter,
                areaSelection,
                analyticsService
            );
    }

    /**
     * The handle source looks up areas of the given type in the repository. LayerHandleController
     * adapts it to the given layer controller, so the handles belong to that layer.
     */
    private HandleSource createHandleSource(DefaultLayerController layer, AreaType type) {
        CapacityRelatedAreaHandleSource handleSource = new CapacityRelatedAreaHandleSource(capacityRelatedAreaRepository,
                capacityAreaService, type);
        LayerHandleController handleController = new LayerHandleController(layer);
        return handleController.create(handleSource);
    }

    /**
     * Builds the toolbar button that opens the automatic planning view. The button is disabled for
     * as long as the application lock property is true.
     */
    class StartPlanningAction {
        private final Button button;

        public StartPlanningAction(CapacityRelatedAreaPlugin plugin) {
            button = new Button();
            button.setTooltip(ToolTipUtil.createHtmlTooltipJfx(
                    Messages.getString("PlanningPlugin.AutomaticPlanningDescription"), Optional.empty()));
            button.setGraphic(IconManager.getIconImageViewForToolBar(AUTO_PLANNER_ICON));
            // The parent window is resolved when the button is clicked, when the button is already
            // placed in a scene, not when it is constructed.
            button.setOnAction(event -> plugin.planningController.showView(WindowContext.getWindowParentForNode(button)));
            button.disableProperty().bind(plugin.applicationLockedState.lockedProperty());
        }

        public Button getButton() {
            return button;
        }
    }

    class ChannelPlanningAction {
        private final Button button;

        public ChannelPlanningAction(CapacityRelatedAreaPlugin plugin) {
            button = new Button();
            button.setTooltip(ToolTipUtil.createHtmlTooltipJfx(
                    Messages.getString("PlanningPlugin.ChannelOptimizationDescription"), Optional.empty()));
            button.setGraphic(IconManager.getIconImageViewForToolBar(CHANNEL_OPTIMIZATION_ICON));
            // Same pattern as the planning button, but it opens the channel planning controller's
            // view.
            button.setOnAction(e -> plugin.channelPlanningController.showView(WindowContext.getWindowParentForNode(button)));
            button.disableProperty().bind(plugin.applicationLockedState.lockedProperty());
        }

        public Button getButton() {
            return button;
        }
    }

    /**
     * The names of these constants serve as layer ids; see CAPACITY_AREA_LABELS_LAYER_ID and
     * EXCLUSION_AREA_LAYER_ID.
     */
    public enum AreaLayer {
        USER_DEFINED_AREA_LAYER,
        AREA_NAME_LABEL_LAYER,
        EXCLUSION_AREA_LAYER
    }
}
