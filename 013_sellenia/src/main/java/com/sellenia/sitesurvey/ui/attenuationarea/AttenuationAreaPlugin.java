/*
 * Registers attenuation-area editing with the plugin manager. The constructor only stores
 * collaborators and creates the two layer controllers; everything the manager sees is wired in
 * start. There, an area layer and a label layer are added with their controllers, along with a
 * rectangle tool, a freeform tool, a handle source over the repository and a popup-menu
 * contributor. Listeners link the two layers' visibility so labels do not stay shown while areas
 * are hidden. Both tools receive the options node built in start and use the manager's type
 * selection through their behavior supports.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.ui.area.AreaTool;
import com.sellenia.sitesurvey.ui.area.AreaToolBehavior;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.handle.HandleSource;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.attenuationarea.AttenuationAreaLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.attenuationarea.AttenuationAreaLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.rails.RectangleShapeActions;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.pointpair.PointPairTool;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;

public class AttenuationAreaPlugin implements Plugin {

    public static final String ID = AttenuationAreaPlugin.class.getName();
    /**
     * The label layer's key is derived from the plugin ID, so the two layer registrations stay
     * distinct under one plugin.
     */
    public static final String LABELS_LAYER_ID = ID + "-Labels";
    public static final String ATTENUATION_AREA_TOOL_ID = "Attenuation Area Tool";
    public static final String RECTANGLE_TOOL_ID = "RectangleAttenuationAreaTool";
    public static final String FREEFORM_TOOL_ID = "FreeFormAttenuationAreaTool";

    public final static String ATTENUATION_AREA_TOOL_ICON_FREEFORM = "icon-freeform-attenuation-area.png";
    public final static String ATTENUATION_AREA_TOOL_CURSOR_FREEFORM = "cursor_freeform_atten_area";

    public final static String ATTENUATION_AREA_TOOL_ICON_RECTANGLE = "icon-attenuation-area.png";
    public final static String ATTENUATION_AREA_TOOL_CURSOR_RECTANGLE = "cursor_rec_atten_area";

    public static final String ATTENUATION_AREA_TOOL_NAME = Messages
            .getString( "AttenuationAreaPlugin.AttenuationAreaToolName" );
    public static final String ATTENUATION_AREA_TOOL_NAME_RECTANGLE = Messages
                    .getString( "AttenuationAreaPlugin.AttenuationAreaToolNameRectangle" );
    public static final String ATTENUATION_AREA_TOOL_NAME_FREEFORM = Messages
            .getString( "AttenuationAreaPlugin.AttenuationAreaToolNameFreeform" );

    private final AttenuationAreaRepository attenuationAreaRepository;
    private final MapPresentationModel mapPresentationModel;
    private final CommandHistory commandExecutor;
    /**
     * Package-visible controllers: layerController drives the area layer, the freeform tool and
     * the handle source, while labelLayerController drives only the label layer.
     */
    final DefaultLayerController layerController;
    final DefaultLayerController labelLayerController;
    private final IAttenuationAreaTypeSelectionViewFactory attenuationAreaTypeSelectionViewFactory;
    private final AttenuationAreaManager attenuationAreaService;
    private final LengthUnitSetting lengthUnitSelection;
    private final SnapperController snapperController;
    private final MapModel mapModel;
    private final AnalyticsHandler analyticsService;

    /**
     * Empty until start builds the type-selection view; the tools read it only after it has been
     * set.
     */
    private Optional<Node> optionsNode = Optional.empty();

    public AttenuationAreaPlugin( final AttenuationAreaManager attenuationAreaService,
            MapPresentationModel mapPresentationModel, CommandHistory commandExecutor,
            IAttenuationAreaTypeSelectionViewFactory attenuationAreaTypeSelectionViewFactory,
            LengthUnitSetting lengthUnitSelection, SnapperController snapperController, MapModel mapModel,
            AnalyticsHandler analyticsService ) {
        this.lengthUnitSelection = lengthUnitSelection;
        this.attenuationAreaService = attenuationAreaService;
        this.attenuationAreaRepository = attenuationAreaService.getAreaRepository();
        this.mapPresentationModel = mapPresentationModel;
        this.commandExecutor = commandExecutor;
        this.attenuationAreaTypeSelectionViewFactory = attenuationAreaTypeSelectionViewFactory;
        // Each plugin instance creates its own controllers, so their visibility state belongs to
        // this plugin alone.
        this.layerController = new DefaultLayerController();
        this.labelLayerController = new DefaultLayerController();
        this.snapperController = snapperController;
        this.mapModel = mapModel;
        this.analyticsService = analyticsService;
    }

    @Override
    public void start( PluginManager pluginManager ) {
        pluginManager.addLayerController( ID, layerController );
        pluginManager.addLayerController( LABELS_LAYER_ID, labelLayerController );

        // One property instance is passed both to the area layer and to the rectangle tool, so
        // both see the same current bounds; it starts out empty.
        ObjectProperty<Optional<Rectangle2D>> visibleMapBounds = new SimpleObjectProperty<Optional<Rectangle2D>>(
                Optional.empty() );

        // The label layer is built first because the area layer takes it as a constructor
        // argument.
        AttenuationAreaLabelLayer labelLayer = new AttenuationAreaLabelLayer( mapModel, Optional.empty(),
                Optional.empty() );

        AttenuationAreaLayer attenuationAreaLayer = new AttenuationAreaLayer( mapModel, Optional.empty(),
                attenuationAreaRepository, attenuationAreaService.getTypeRepository(), visibleMapBounds, labelLayer,
                lengthUnitSelection, Optional.empty() );

        // Layers are registered through bindVisibilityToLayer so each controller's visibility flag
        // governs its layer.
        pluginManager.addLayer( ID, layerController.bindVisibilityToLayer( attenuationAreaLayer ) );
        pluginManager.addLayer( LABELS_LAYER_ID, labelLayerController.bindVisibilityToLayer( labelLayer ) );

        AttenuationAreaPopupMenuContributor contextMenuContributor = new AttenuationAreaPopupMenuContributor(
                attenuationAreaService, commandExecutor, lengthUnitSelection );

        // This must come before the tool factories below, which capture the Optional held in
        // optionsNode at that moment. Tools created earlier would keep the empty Optional.
        optionsNode = Optional.of( attenuationAreaTypeSelectionViewFactory.create( commandExecutor ) );

        pluginManager.addTool( RECTANGLE_TOOL_ID, createRectangleAttenuationAreaTool( visibleMapBounds ) );
        pluginManager.addTool( FREEFORM_TOOL_ID, createFreeformAttenuationAreaTool() );

        pluginManager.addHandleSource( ID, createHandleSource() );
        // Hiding areas hides labels, and showing areas shows labels again. The visibility check
        // skips a redundant set when the labels are already visible.
        layerController.addUpdateListener( new UpdateListener() {
            @Override
            public void stateUpdated() {
                if ( !layerController.isLayerVisible() ) {
                    labelLayerController.setLayerVisible( false );
                } else if ( !labelLayerController.isLayerVisible() )
                    labelLayerController.setLayerVisible( true );
            }
        } );
        // Turning labels on while areas are hidden turns areas on too. Together with the listener
        // above, the pair settles after one round. For example, hiding areas hides labels, and the
        // label listener then finds the labels hidden and does nothing.
        labelLayerController.addUpdateListener( new UpdateListener() {
            @Override
            public void stateUpdated() {
                if ( labelLayerController.isLayerVisible() && !layerController.isLayerVisible() )
                    layerController.setLayerVisible( true );
            }
        } );
        // The contributor is registered under the same ID as the area layer and the handle source.
        pluginManager.addHandlePopupMenuContributor( ID, contextMenuContributor );
    }


    private Tool createRectangleAttenuationAreaTool( ObjectProperty<Optional<Rectangle2D>> visibleMapBounds) {
        // Each tool gets its own behavior support instance. The two instances hold no state of
        // their own beyond the manager and its repository.
        AttenuationAreaBehaviorSupport attenuationAreaBehaviorSupport = new AttenuationAreaBehaviorSupport(attenuationAreaService);
        RectangleAttenuationArea rectangleAttenuationArea = new RectangleAttenuationArea(this.mapPresentationModel, visibleMapBounds,
                this.commandExecutor, this.layerController, this.attenuationAreaRepository, attenuationAreaBehaviorSupport);

        RectangleShapeActions rectangleTool = new RectangleShapeActions(rectangleAttenuationArea);
        // The same behavior support instance is handed both to the rectangle shape and to the tool
        // itself.
        return new PointPairTool(ATTENUATION_AREA_TOOL_NAME_RECTANGLE,
                ATTENUATION_AREA_TOOL_ICON_RECTANGLE, ATTENUATION_AREA_TOOL_CURSOR_RECTANGLE, rectangleTool,
                Messages.getString("AttenuationAreaPlugin.RectangleAttenuationAreaToolDescription"), optionsNode,
                analyticsService, attenuationAreaBehaviorSupport);

    }
    
    private Tool createFreeformAttenuationAreaTool() {
        // Only the freeform tool is given the snapper controller; the rectangle tool receives
        // none.
        AreaToolBehavior<AttenuationArea> freeFormAttenuationAreaAreaToolBehavior = new AreaToolBehavior<AttenuationArea>(
                mapPresentationModel, commandExecutor, new AttenuationAreaBehaviorSupport(attenuationAreaService), snapperController);

        return new AreaTool<AttenuationArea>(freeFormAttenuationAreaAreaToolBehavior, layerController,
                ATTENUATION_AREA_TOOL_NAME_FREEFORM, Messages.getString("AttenuationAreaPlugin.AttenuationAreaToolDescription"),
                ATTENUATION_AREA_TOOL_ICON_FREEFORM, ATTENUATION_AREA_TOOL_CURSOR_FREEFORM, null, optionsNode,
                analyticsService );

     }

    private HandleSource createHandleSource() {
        AttenuationAreaHandleSource handleSource = new AttenuationAreaHandleSource( attenuationAreaRepository );
        // The source is wrapped by a LayerHandleController built on the area layer's controller,
        // which ties the handles to that controller.
        return new LayerHandleController( layerController ).create( handleSource );
    }

    
}
