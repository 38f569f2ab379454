/*
 * Wires the cable tool into the plugin manager when started. It obtains layer controllers for the
 * cable layer and for the name-label layer, then registers the cable drawing layer, the cable
 * tool, a handle source, a popup menu contributor, a name-label layer and a text-box layer. The
 * same popup contributor instance serves both the edit tool's menu and the manager's handle menu.
 * The dependencies are stored by the constructor, and start must run before the tool is built
 * because the tool needs the layer controller.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CableService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.colorchooser.ColorChooser;
import com.sellenia.sitesurvey.ui.customnote.CustomNotePluginHelper;
import com.sellenia.sitesurvey.ui.handle.EditToolPopupMenu;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.cable.CableLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.cable.CableTextBoxLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.note.CustomNoteLabelLayer;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import java.util.Optional;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

public class CablePlugin implements Plugin {
    /**
     * The class name serves as the key for the layer, tool, handle source and popup contributor
     * registered below.
     */
    public static final String ID = CablePlugin.class.getName();
    /**
     * Reuses the label layer ID from the custom note helper, so cable name labels are registered
     * under that same key.
     */
    public static final String NAME_LAYER_ID = CustomNotePluginHelper.LABEL_LAYER_ID;
    public static final String TEXTBOX_ID = CableTextBoxLayer.ID;
    
    private final CableService cableService;
    private final MapCoordinateModel mapCoordinateModel;
    private final CommandHistory commandExecutor;
    private final HandleSystem handleSystem;
    private final LengthUnitSetting lengthUnitSelection;
    private final MapModel mapModel;
    /**
     * Not final because it is assigned in start. createLineTool reads it, so it is only valid
     * after the assignment at the top of start.
     */
    private DefaultLayerController layerController;
    private final AnalyticsHandler analyticsService;
    private final NoteImageHandler imageHandler;
    private final ProjectService projectService;
    
    public CablePlugin(CableService cableService, MapCoordinateModel mapCoordinateModel, CommandHistory commandExecutor, LengthUnitSetting lengthUnitSelection, HandleSystem handleSystem, NoteImageHandler imageHandler, ProjectService projectService, MapModel mapModel, AnalyticsHandler analyticsService) {
        this.cableService = cableService;
        this.mapCoordinateModel = mapCoordinateModel;
        this.commandExecutor = commandExecutor;
        this.lengthUnitSelection =  lengthUnitSelection;
        this.handleSystem = handleSystem;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.mapModel = mapModel;
        this.analyticsService = analyticsService;
    }

    @Override
    public void start(PluginManager pluginController) {
        layerController = CustomNotePluginHelper.checkHasLayerControllerBeenAdded(pluginController, ID);
        DefaultLayerController nameLabelLayerController = CustomNotePluginHelper.checkHasLayerControllerBeenAdded(pluginController, NAME_LAYER_ID);
        // Links the two controllers' update listeners as the helper defines, before any layer is
        // bound to them.
        CustomNotePluginHelper.addUpdateListenersForLayers(layerController, nameLabelLayerController);
        CableHandlePopupMenuContributor contextMenuContributor = new CableHandlePopupMenuContributor(commandExecutor, lengthUnitSelection, cableService.getCableSegmentRepository(), imageHandler, projectService);
        EditToolPopupMenu editToolDefaultPopupMenu = new EditToolPopupMenu(handleSystem, contextMenuContributor, null);

        // The cable layer's visibility follows the layer controller, and the same controller also
        // gates the handle source below.
        pluginController.addLayer(ID, layerController.bindVisibilityToLayer(new CableLayer(mapModel ,cableService.getCustomNoteRepository(), Optional.empty(),  Optional.empty(), Optional.empty())));
        pluginController.addTool(ID, createLineTool(editToolDefaultPopupMenu));
        CableHandleSource cableHandleSource = new CableHandleSource(cableService, handleSystem);
        // Wrapping the handle source with the same layer controller ties handle availability to
        // that controller.
        pluginController.addHandleSource(ID,new LayerHandleController(layerController).create(cableHandleSource));
        pluginController.addHandlePopupMenuContributor(ID, contextMenuContributor);
        
        // The cable layer controller is registered a second time under the helper's ID layer key,
        // in addition to being used under ID.
        pluginController.addLayerController(CustomNotePluginHelper.ID_LAYER_ID, layerController);
        pluginController.addLayer(NAME_LAYER_ID, nameLabelLayerController.bindVisibilityToLayer(new CustomNoteLabelLayer(
                mapModel,
                cableService.getCustomNoteRepository(),
                lengthUnitSelection,
                Optional.empty(),
                true,
                true,
                false,
                Optional.empty())));
        pluginController.addLayerController(NAME_LAYER_ID, nameLabelLayerController);
        // The text-box layer is added without binding its visibility to a layer controller, unlike
        // the other two layers.
        pluginController.addLayer(TEXTBOX_ID, new CableTextBoxLayer(mapModel, cableService.getCustomNoteRepository(), projectService, commandExecutor));
    }

    /**
     * The tool and the color chooser pane share one color property that starts as black, so a
     * choice made in the pane is what the tool reads.
     */
    private CableTool createLineTool(EditToolPopupMenu editToolPopupMenu) {
        ObjectProperty<Color> colorSelection = new SimpleObjectProperty<>();
        colorSelection.set( Color.BLACK);
        
        Pane javaFxColorChooser = ColorChooser.createForJfx(colorSelection);
        return new CableTool(
                cableService,
                mapCoordinateModel.getMapPresentationModel(),
                commandExecutor,
                layerController,
                handleSystem,
                editToolPopupMenu,
                javaFxColorChooser,
                colorSelection,
                analyticsService);
    }
}
