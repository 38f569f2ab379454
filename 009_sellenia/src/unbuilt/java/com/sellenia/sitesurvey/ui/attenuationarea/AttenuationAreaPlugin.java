/*
 * Wires attenuation-area editing into the plugin manager. The constructor only stores
 * collaborators and creates two layer controllers. start registers an area layer and a label
 * layer, a rectangle tool and a freeform tool, a handle source and a popup menu contributor, plus
 * listeners that keep the two layers' visibility linked. The rectangle tool and the area layer
 * share one property holding an optional rectangle. Each tool gets its own
 * AttenuationAreaBehaviorSupport.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.ui.area.AreaTool;
import com.sellenia.sitesurvey.ui.area.AreaToolBehavior;
import com.sellenia.sitesurvey.ui.attenuationsettings.AttenuativeElementTypeSettingsView;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.attenuationarea.AttenuationAreaLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.attenuationarea.AttenuationAreaLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.pointpair.PointPairTool;
import com.sellenia.ui.tool.pointpair.RectangleShapeActions;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.LengthUnitSetting;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Rectangle2D;

public class AttenuationAreaPlugin
    implements Plugin
{
    public static final String ID = AttenuationAreaPlugin.class.getName();
    /**
     * The fully qualified class name with "-Labels" appended, so the label layer is registered
     * apart from the area layer.
     */
    public static final String LABELS_LAYER_ID = ID + "-Labels";

    /**
     * IDs under which start registers the two tools.
     */
    public static final String RECTANGLE_TOOL_ID = "RectangleAttenuationAreaTool";
    public static final String FREEFORM_TOOL_ID = "FreeFormAttenuationAreaTool";

    /**
     * Passed to the tools as name keys; the rectangle key stays private, while the freeform key is
     * public.
     */
    private static final String ATTENUATION_AREA_TOOL_NAME_RECTANGLE_LOCALE_KEY =
            "AttenuationAreaPlugin.AttenuationAreaToolNameRectangle";

    public static final String ATTENUATION_AREA_TOOL_NAME_FREEFORM_LOCALE_KEY =
            "AttenuationAreaPlugin.AttenuationAreaToolNameFreeform";

    private final AttenuationAreaRepository attenuationAreaRepository;
    private final MapPresentationModel mapPresentationModel;
    private final CommandHistory commandExecutor;
    private final DefaultLayerController layerController;
    private final DefaultLayerController labelLayerController;
    private final AttenuativeElementTypeSettingsView<AttenuationAreaType, AttenuationArea> attenuationAreaTypeSettingsView;
    private final AttenuationAreaTypeManager attenuationAreaService;
    private final LengthUnitSetting lengthUnitSelection;
    private final SnapperController snapperController;
    private final MapModel mapModel;
    private final ReportingHooks analyticsService;
    private final HandleSystem handleSystem;

    public AttenuationAreaPlugin(AttenuationAreaTypeManager attenuationAreaService,
                                 MapPresentationModel mapPresentationModel,
                                 CommandHistory commandExecutor,
                                 AttenuativeElementTypeSettingsView<AttenuationAreaType, AttenuationArea> attenuationAreaTypeSettingsView,
                                 LengthUnitSetting lengthUnitSelection,
                                 SnapperController snapperController,
                                 MapModel mapModel,
                                 ReportingHooks analyticsService,
                                 HandleSystem handleSystem)
    {
        this.lengthUnitSelection = lengthUnitSelection;
        this.attenuationAreaService = attenuationAreaService;
        // Fetched once and shared by the area layer, the rectangle tool and the handle source.
        this.attenuationAreaRepository = attenuationAreaService.getAttenuationAreaRepository();
        this.mapPresentationModel = mapPresentationModel;
        this.commandExecutor = commandExecutor;
        this.attenuationAreaTypeSettingsView = attenuationAreaTypeSettingsView;
        // Two independent controllers; start links their visibility through update listeners.
        this.layerController = new DefaultLayerController();
        this.labelLayerController = new DefaultLayerController();
        this.snapperController = snapperController;
        this.mapModel = mapModel;
        this.analyticsService = analyticsService;
        this.handleSystem = handleSystem;
    }

    @Override
    public void start(PluginManager pluginManager) {
        pluginManager.addLayerController(ID, layerController);
        pluginManager.addLayerController(LABELS_LAYER_ID, labelLayerController);
        // Starts empty and is given to both the area layer and the rectangle tool, which is what
        // connects them.
        ObjectProperty<Optional<Rectangle2D>> currentRectangleToolArea = new SimpleObjectProperty<>(Optional.empty());
        // Built first because it is passed into the area layer and also registered as a layer of
        // its own.
        AttenuationAreaLabelLayer attenuationAreaLabelLayer = new AttenuationAreaLabelLayer(mapModel, Optional.empty(), Optional.empty());
        pluginManager.addLayer(ID, layerController.bindVisibilityToLayer(new AttenuationAreaLayer(
                mapModel,
                Optional.empty(),
                attenuationAreaRepository,
                attenuationAreaService.getAttenuationAreaTypeRepository(),
                currentRectangleToolArea,
                attenuationAreaLabelLayer,
                lengthUnitSelection,
                Optional.empty(),
                handleSystem
        )));
        pluginManager.addLayer(LABELS_LAYER_ID, labelLayerController.bindVisibilityToLayer(attenuationAreaLabelLayer));
        // Built here but registered only at the end of start.
        AttenuationAreaPopupMenuContributor attenuationAreaPopupMenuContributor = new AttenuationAreaPopupMenuContributor(
                commandExecutor, attenuationAreaTypeSettingsView);

        pluginManager.addTool(RECTANGLE_TOOL_ID, createRectangleAttenuationAreaTool(currentRectangleToolArea));

        pluginManager.addTool(FREEFORM_TOOL_ID, createFreeformAttenuationAreaTool());

        // Handles are offered through a wrapper that ties them to the area layer's controller.
        pluginManager.addHandleSource(ID, createHandleSource());

        // Hiding the area layer hides the labels; showing it shows the labels again if they are
        // hidden.
        layerController.addUpdateListener(() -> {
            if(! layerController.isLayerVisible())
                labelLayerController.setLayerVisible(false);
            else if(! labelLayerController.isLayerVisible())
                labelLayerController.setLayerVisible(true);
        });

        // Showing the labels while the area layer is hidden forces the area layer visible; hiding
        // the labels leaves the area layer as it is. When the area layer becomes visible, the
        // first listener finds the labels already visible, so the two listeners do not keep
        // toggling each other.
        labelLayerController.addUpdateListener(() -> {
            if(labelLayerController.isLayerVisible() && ! layerController.isLayerVisible())
                layerController.setLayerVisible(true);
        });

        pluginManager.addHandlePopupMenuContributor(ID, attenuationAreaPopupMenuContributor);
    }

    private Tool createRectangleAttenuationAreaTool(ObjectProperty<Optional<Rectangle2D>> currentRectangleToolArea) {
        // The same support instance goes to the rectangle area object and to PointPairTool.
        AttenuationAreaBehaviorSupport behaviorSupport = new AttenuationAreaBehaviorSupport(attenuationAreaService);

        RectangleAttenuationArea rectangleAttenuationArea = new RectangleAttenuationArea(
            mapPresentationModel,
            currentRectangleToolArea,
            commandExecutor,
            layerController,
            attenuationAreaRepository,
            behaviorSupport);

        RectangleShapeActions rectangleAreaActions = new RectangleShapeActions(rectangleAttenuationArea);

        // The tool name is passed as a locale key, while the description is resolved through
        // Messages right away.
        return new PointPairTool(ATTENUATION_AREA_TOOL_NAME_RECTANGLE_LOCALE_KEY,
                rectangleAreaActions,
                Messages.getString("AttenuationAreaPlugin.RectangleAttenuationAreaToolDescription"),
                attenuationAreaTypeSettingsView, analyticsService, behaviorSupport, commandExecutor);
    }

    private Tool createFreeformAttenuationAreaTool() {
        // The freeform tool uses its own support instance and the shared snapper controller.
        AreaToolBehavior<AttenuationArea> behavior = new AreaToolBehavior<>(
                mapPresentationModel,
                commandExecutor,
                new AttenuationAreaBehaviorSupport(attenuationAreaService),
                snapperController);

        return new AreaTool<>(
                behavior,
                layerController,
                ATTENUATION_AREA_TOOL_NAME_FREEFORM_LOCALE_KEY,
                Messages.getString("AttenuationAreaPlugin.AttenuationAreaToolDescription"),
                ThemeIcon.TOOL_ATTENUATION_AREA_FREEFORM,
                ThemeIcon.TOOL_ATTENUATION_AREA_FREEFORM_WHITE,
                ThemeIcon.CURSOR_FREEFORM_ATTENUATION_AREA,
                Optional.of(attenuationAreaTypeSettingsView),
                analyticsService,
                commandExecutor);
    }

    /**
     * The repository-backed source is wrapped by a LayerHandleController bound to the area layer
     * controller.
     */
    private HandleSource createHandleSource() {
        AttenuationAreaHandleSource delegate = new AttenuationAreaHandleSource(attenuationAreaRepository);
        return new LayerHandleController(layerController).create(delegate);
    }


}
