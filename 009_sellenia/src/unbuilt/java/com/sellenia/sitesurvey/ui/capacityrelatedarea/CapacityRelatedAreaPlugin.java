/*
 * Wires capacity-area and exclusion-area editing into the map. The constructor builds the area
 * finder, the two drawing behaviors and two toolbar controllers from the injected services. start
 * then registers three layer controllers, their layers, two freeform tools, two handle sources and
 * a popup menu contributor with the PluginManager. Update listeners keep the capacity-area layer
 * and its label layer in step. The two planner buttons are static and shared by every instance,
 * and each constructor rebinds their actions to its own planning controllers. start relies on the
 * behaviors that construction creates.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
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
import com.sellenia.sitesurvey.ui.planning.AutoPlanningController;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelPlanningController;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.LengthUnitSetting;

import java.util.Optional;

import javafx.scene.layout.HBox;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.tool.ToolKeyboardShortcut;
import com.sellenia.ui.util.ToolTipUtil;
import javafx.scene.control.Button;

public class CapacityRelatedAreaPlugin implements Plugin {

    /**
     * Locale keys handed to the tools as their tool-name keys; the tooltips are resolved through
     * separate Messages keys.
     */
    private static final String CAPACITY_AREA_TOOL_NAME_LOCALE_KEY = "CapacityAreaPlugin.CapacityAreaToolName";
    private static final String EXCLUSION_AREA_TOOL_NAME_LOCALE_KEY = "CapacityAreaPlugin.ExclusionAreaToolName";
    public static final String DEFAULT_APPLICATION_PROFILE_KEY = "ApplicationProfile.LowSla";
    public static final String DEFAULT_USAGE_PROFILE_KEY = "UsageProfile.BackgroundUsage";
    public static final String DEFAULT_DEVICE_PROFILE_KEY = "DeviceProfile.GenericLaptop";
    /**
     * IDs are the class name with a suffix and no separator, e.g.
     * "com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPluginCapacityArea". The
     * capacity-area layer, layer controller and handle source are all registered under this one
     * key.
     */
    public static final String CAPACITY_AREA_PLUGIN_ID = CapacityRelatedAreaPlugin.class.getName() + "CapacityArea";
    /**
     * The exclusion handle source is registered under this key, while the exclusion layer and its
     * controller use EXCLUSION_AREA_LAYER_ID, so lookups must pick the key that matches what they
     * need.
     */
    public static final String EXCLUSION_AREA_PLUGIN_ID = CapacityRelatedAreaPlugin.class.getName() + "ExclusionArea";
    /**
     * These IDs are enum constant names ("AREA_NAME_LABEL_LAYER", "EXCLUSION_AREA_LAYER"), so
     * renaming an AreaLayer constant changes the registration key.
     */
    public static final String CAPACITY_AREA_LABELS_LAYER_ID = AreaLayer.AREA_NAME_LABEL_LAYER.name();
    public static final String EXCLUSION_AREA_LAYER_ID = AreaLayer.EXCLUSION_AREA_LAYER.name();
    /**
     * Keys under which start registers the two freeform tools.
     */
    public static final String CAPACITY_AREA_FREEFORM_TOOL_ID = "FreeFormCapacityAreaTool";
    public static final String EXCLUSION_AREA_FREEFORM_TOOL_ID = "ExclusionAreaTool";
    /**
     * Single instances shared across all plugin instances; each constructor replaces the button
     * handlers, so clicks reach the controllers of the most recently built plugin.
     */
    public static final StartPlanningAction AUTO_PLANNER_ACTION = new StartPlanningAction();
    public static final ChannelPlanningAction CHANNEL_PLANNER_ACTION = new ChannelPlanningAction();
    private final MapModel mapModel;
    private final HeatmapSystem heatmapSystem;
    private final MapPresentationModel mapPresentationModel;
    private final HandleSystem handleSystem;
    private final CommandHistory commandExecutor;
    private final HoleInFloorRepository holeInFloorRepository;
    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
    private final CapacityRelatedAreaService capacityAreaService;
    private final CapacityRelatedAreaMapPositionEventFilter mouseEventFilter;
    private final SnapperController snapperController;
    private final LengthUnitSetting lengthUnitSelection;
    private final CapacityRelatedAreaFinder capacityAreaFinder;
    /**
     * Two separate controllers built from identical arguments: this one supplies the options
     * toolbar shown by the capacity tool and the popup menu's dialog listener.
     */
    private final CapacityRelatedAreaToolBarController toolBarController;
    /**
     * This one is handed to the area service and exposed through getEditToolBarController.
     */
    private final CapacityRelatedAreaToolBarController editToolBarController;
    private final ReportingHooks analyticsService;
    /**
     * Non-final because initializeBehaviors assigns it, during construction, before any tool is
     * created.
     */
    private AreaToolBehavior<UserDefinedArea> areaToolBehavior;
    private AreaToolBehavior<ExclusionArea> exclusionAreaToolBehavior;

    public CapacityRelatedAreaPlugin(MapPresentationModel mapPresentationModel, HandleSystem handleSystem, CommandHistory commandExecutor,
                              HoleInFloorRepository holeInFloorRepository, CapacityRelatedAreaRepository capacityRelatedAreaRepository,
                              CapacityRelatedAreaService capacityAreaService, RequirementsService requirementsService,
                              CapacityRelatedAreaMapPositionEventFilter mouseEventFilter, AutoPlanningController autoPlanningController,
                              ChannelPlanningController channelPlanningController, VisualizationControl visualizationControl,
                              SnapperController snapperController, LengthUnitSetting lengthUnitSelection, NoteImageHandler noteImageHandler,
                              ProjectService projectService, MapModel mapModel, HeatmapSystem heatmapSystem, ReportingHooks analyticsService,
                              UserDefinedAreaSelectionService userDefinedAreaSelectionService) {
        this.mapPresentationModel = mapPresentationModel;
        this.handleSystem = handleSystem;
        this.commandExecutor = commandExecutor;
        this.holeInFloorRepository = holeInFloorRepository;
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
        this.capacityAreaService = capacityAreaService;
        this.mouseEventFilter = mouseEventFilter;
        this.snapperController = snapperController;
        this.lengthUnitSelection = lengthUnitSelection;
        this.heatmapSystem = heatmapSystem;
        // One finder is shared by both CapacityAreaLayer instances created in start.
        this.capacityAreaFinder = new CapacityRelatedAreaFinder(capacityAreaService, handleSystem);
        this.mapModel = mapModel;
        this.analyticsService = analyticsService;
        // initializeBehaviors reads mapPresentationModel, handleSystem, commandExecutor,
        // snapperController and capacityAreaService from fields, so it must stay after those
        // assignments or the behaviors would receive nulls.
        initializeBehaviors(userDefinedAreaSelectionService, requirementsService, capacityAreaService);
        toolBarController = new CapacityRelatedAreaToolBarController(capacityRelatedAreaRepository, capacityAreaService, requirementsService, visualizationControl, lengthUnitSelection, noteImageHandler, projectService, userDefinedAreaSelectionService, commandExecutor);
        editToolBarController = new CapacityRelatedAreaToolBarController(capacityRelatedAreaRepository, capacityAreaService, requirementsService, visualizationControl, lengthUnitSelection, noteImageHandler, projectService, userDefinedAreaSelectionService, commandExecutor);
        // The service gets the edit controller, not the one whose toolbar appears in the capacity
        // tool.
        this.capacityAreaService.setToolBarController(this.editToolBarController);
        // Replaces any handler set by an earlier plugin instance on the shared static button.
        AUTO_PLANNER_ACTION.getButton().setOnAction((event) -> {
            autoPlanningController.showView();
        });
        CHANNEL_PLANNER_ACTION.getButton().setOnAction((event) -> {
            channelPlanningController.showView();
        });
    }

    private void initializeBehaviors(UserDefinedAreaSelectionService userDefinedAreaSelectionService, RequirementsService requirementsService, CapacityRelatedAreaService areaService) {
        // When called from the constructor, the areaService parameter and the capacityAreaService
        // field are the same object; the user-defined support also needs the requirement,
        // device-profile and usage-profile repositories that exclusion support does without.
        UserDefinedAreaBehaviorSupport support = new UserDefinedAreaBehaviorSupport(this.capacityAreaService, this.mapPresentationModel, userDefinedAreaSelectionService, this.handleSystem, requirementsService.getRequirementRepository(), areaService.getDeviceProfileRepository(), areaService.getUsageProfileRepository());
        this.areaToolBehavior = new AreaToolBehavior<>(this.mapPresentationModel, this.commandExecutor, support, this.snapperController);
        ExclusionAreaBehaviorSupport support1 = new ExclusionAreaBehaviorSupport(this.capacityAreaService, this.mapPresentationModel, userDefinedAreaSelectionService, this.handleSystem);
        this.exclusionAreaToolBehavior = new AreaToolBehavior<>(this.mapPresentationModel, this.commandExecutor, support1, this.snapperController);
    }

    @Override
    public void start(PluginManager manager) {
        // The label controller is the only one built with an argument.
        DefaultLayerController areaController = new DefaultLayerController();
        DefaultLayerController labelController = new DefaultLayerController(false);
        DefaultLayerController exclusionController = new DefaultLayerController();
        // The visibility listeners are attached before the controllers are registered, so the
        // coupling is in place before any layer is added.
        this.initializeViewSelectionHandlers(areaController, labelController);
        manager.addLayerController(CAPACITY_AREA_PLUGIN_ID, areaController);
        manager.addLayerController(CAPACITY_AREA_LABELS_LAYER_ID, labelController);
        manager.addLayerController(EXCLUSION_AREA_LAYER_ID, exclusionController);
        // Layers are added after their controllers are registered, each passed through its
        // controller's bindVisibilityToLayer.
        this.initializeGraphicsComponents(manager, areaController, labelController, exclusionController);
        manager.addTool(CAPACITY_AREA_FREEFORM_TOOL_ID, this.createFreeformCapacityAreaTool(areaController));
        manager.addTool(EXCLUSION_AREA_FREEFORM_TOOL_ID, this.createFreeformExclusionAreaTool(exclusionController));
        // Both handle sources use the same class, distinguished only by AreaType, and each is tied
        // to its own layer controller.
        manager.addHandleSource(CAPACITY_AREA_PLUGIN_ID, this.createHandleSource(areaController, CapacityRelatedAreaHandleSource.AreaType.USER_DEFINED_AREA));
        manager.addHandleSource(EXCLUSION_AREA_PLUGIN_ID, this.createHandleSource(exclusionController, CapacityRelatedAreaHandleSource.AreaType.EXCLUSION_AREA));
        // The contributor is registered only under the capacity-area key, so exclusion-area
        // handles get no popup entries from this plugin.
        UserDefinedAreaPopupMenuContributor contributor = new UserDefinedAreaPopupMenuContributor(this.toolBarController.createLaunchCapacityAreaOptionsDialogListener());
        manager.addHandlePopupMenuContributor(CAPACITY_AREA_PLUGIN_ID, contributor);
    }

    private void initializeGraphicsComponents(PluginManager manager, DefaultLayerController areaController, DefaultLayerController labelController, DefaultLayerController exclusionController) {
        // The two CapacityAreaLayer instances share the same repository, service, finder, handle
        // system and heatmap system, and differ only in the ninth argument: false here, true for
        // the exclusion layer.
        manager.addLayer(CAPACITY_AREA_PLUGIN_ID, areaController.bindVisibilityToLayer(new CapacityAreaLayer(this.mapModel, this.capacityRelatedAreaRepository, Optional.of(this.capacityAreaService), Optional.of(this.capacityAreaFinder), Optional.of(this.handleSystem), Optional.of(this.heatmapSystem), true, Optional.empty(), false, Optional.empty())));
        // The label layer receives no service, finder or handle system, but does read the
        // hole-in-floor repository and the length-unit setting.
        manager.addLayer(CAPACITY_AREA_LABELS_LAYER_ID, labelController.bindVisibilityToLayer(new CapacityAreaLabelLayer(this.mapModel, this.capacityRelatedAreaRepository, this.holeInFloorRepository, this.lengthUnitSelection, Optional.empty(), Optional.empty())));
        manager.addLayer(EXCLUSION_AREA_LAYER_ID, exclusionController.bindVisibilityToLayer(new CapacityAreaLayer(this.mapModel, this.capacityRelatedAreaRepository, Optional.of(this.capacityAreaService), Optional.of(this.capacityAreaFinder), Optional.of(this.handleSystem), Optional.of(this.heatmapSystem), true, Optional.empty(), true, Optional.empty())));
    }

    private void initializeViewSelectionHandlers(DefaultLayerController areaController, DefaultLayerController labelController) {
        // Hiding the area layer always hides the labels, and showing it shows the labels again if
        // they were hidden.
        areaController.addUpdateListener(() -> {
            if (!areaController.isLayerVisible()) {
                labelController.setLayerVisible(false);
            } else if (!labelController.isLayerVisible()) {
                labelController.setLayerVisible(true);
            }

        });
        // Showing labels forces the area layer visible, but hiding labels never hides areas, so
        // labels can be off while areas are on, but not the reverse.
        labelController.addUpdateListener(() -> {
            if (labelController.isLayerVisible() && !areaController.isLayerVisible()) {
                areaController.setLayerVisible(true);
            }

        });
    }

    private Tool createFreeformExclusionAreaTool(DefaultLayerController controller) {
        // Unlike the capacity tool, the exclusion tool is given no options toolbar.
        return new CapacityRelatedAreaTool<>(this.exclusionAreaToolBehavior, controller, EXCLUSION_AREA_TOOL_NAME_LOCALE_KEY, Messages.getString("CapacityRelatedAreaTool.Exclusion.ToolTip"), ThemeIcon.TOOL_EXCLUSION_AREA, ThemeIcon.TOOL_EXCLUSION_AREA_WHITE, ThemeIcon.CURSOR_EXCLUSION_AREA, Optional.empty(), this.handleSystem, this.mapPresentationModel, this.mouseEventFilter, this.analyticsService);
    }

    public HBox getOptionsToolBar() {
        return this.toolBarController.getOptionsToolBar();
    }

    public CapacityRelatedAreaToolBarController getEditToolBarController() {
        return this.editToolBarController;
    }

    private Tool createFreeformCapacityAreaTool(DefaultLayerController controller) {
        // The capacity tool shows the options toolbar of toolBarController as its compact options
        // node.
        return new CapacityRelatedAreaTool<>(this.areaToolBehavior, controller, CAPACITY_AREA_TOOL_NAME_LOCALE_KEY, Messages.getString("CapacityRelatedAreaTool.UserDefined.ToolTip"), ThemeIcon.TOOL_CAPACITY_AREA_TOOL, ThemeIcon.TOOL_CAPACITY_AREA_TOOL_WHITE, ThemeIcon.CURSOR_AREA, Optional.of(this.getOptionsToolBar()), this.handleSystem, this.mapPresentationModel, this.mouseEventFilter, this.analyticsService);
    }

    private HandleSource createHandleSource(DefaultLayerController controller, CapacityRelatedAreaHandleSource.AreaType areaType) {
        CapacityRelatedAreaHandleSource source = new CapacityRelatedAreaHandleSource(this.capacityRelatedAreaRepository, this.capacityAreaService, areaType);
        // The LayerHandleController ties the handle source to the given layer controller.
        return (new LayerHandleController(controller)).create(source);
    }

    public enum AreaLayer {
        USER_DEFINED_AREA_LAYER,
        AREA_NAME_LABEL_LAYER,
        EXCLUSION_AREA_LAYER
    }

    /**
     * Builds the auto-planner button with a tooltip and icon only; its click action is set by the
     * plugin constructor.
     */
    public static class StartPlanningAction {
        private final String tooltipDescription;
        private final Button button;

        public StartPlanningAction() {
            tooltipDescription = Messages.getString("PlanningPlugin.AutomaticPlanningDescription");
            button = new Button();
            // The shortcut label is wrapped in its own HTML paragraph so that it appears on a
            // separate line below the description.
            String shortcutPrefixText = "<p>" + ShortcutKeyUtility.getLabelPrefix(ToolKeyboardShortcut.SHORTCUT_9.getCombinationKeysString()) + "</p>";
            button.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tooltipDescription + shortcutPrefixText, Optional.empty()));
            button.setGraphic(ThemeIcon.TOOL_AUTOPLANNER.getToolSizedImageView());
        }

        public Button getButton() {
            return this.button;
        }
    }

    /**
     * Same construction as StartPlanningAction, using the channel-optimization description,
     * SHORTCUT_0 and the channel-planner icon.
     */
    public static class ChannelPlanningAction {
        private final String tooltipDescription;
        private final Button button;

        public ChannelPlanningAction() {
            tooltipDescription = Messages.getString("PlanningPlugin.ChannelOptimizationDescription");
            button = new Button();
            String shortcutPrefixText = "<p>" + ShortcutKeyUtility.getLabelPrefix(ToolKeyboardShortcut.SHORTCUT_0.getCombinationKeysString()) + "</p>";
            button.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tooltipDescription + shortcutPrefixText, Optional.empty()));
            button.setGraphic(ThemeIcon.TOOL_CHANNELPLANNER.getToolSizedImageView());
        }

        public Button getButton() {
            return this.button;
        }
    }
}
