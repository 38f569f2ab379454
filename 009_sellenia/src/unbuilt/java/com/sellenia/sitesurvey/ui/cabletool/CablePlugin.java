/*
 * Installs the cable feature into the plugin manager when started. It obtains two layer
 * controllers, one for the cable layer and one for its label layer, and links their updates. It
 * then registers the cable layer, the cable drawing tool, the handle source, the popup menu
 * contributor, the label layer and the text box layer. One CableHandlePopupMenuContributor
 * instance serves both the tool's edit popup and the manager's handle menu. The stored layer
 * controller is shared by the tool, the handle controller and the cable layer's visibility
 * binding.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.core.AnalyticsService;
import com.sellenia.core.CableService;
import com.sellenia.core.CommandExecutor;
import com.sellenia.core.LengthUnitSelection;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.colorchooser.ColorChooser;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerPluginHelper;
import com.sellenia.sitesurvey.ui.handle.EditToolPopupMenu;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.cable.CableLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.cable.CableTextBoxLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.note.NoteContainerLabelLayer;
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
     * The class name is the key for the cable layer, tool, handle source and popup contributor,
     * and for fetching the main layer controller.
     */
    public static final String ID = CablePlugin.class.getName();
    /**
     * Equal to the note container label layer identifier, so the label layer and its controller
     * are registered under that shared key.
     */
    public static final String NAME_LAYER_ID = NoteContainerPluginHelper.LABEL_LAYER_ID;
    public static final String TEXTBOX_ID = CableTextBoxLayer.ID;

    private final CableService cableService;
    private final MapCoordinateModel mapCoordinateModel;
    private final CommandExecutor commandExecutor;
    private final HandleSystem handleSystem;
    private final ProjectService projectService;
    private final NoteImageHandler imageHandler;
    private final LengthUnitSelection lengthUnitSelection;
    private final MapModel mapModel;
    private final AnalyticsService analyticsService;
    /**
     * Not final because it is assigned only in start; createLineTool reads it, so start must set
     * it before building the tool.
     */
    private DefaultLayerController layerController;

    public CablePlugin(CableService cableService,
                       MapCoordinateModel mapCoordinateModel,
                       CommandExecutor commandExecutor,
                       LengthUnitSelection lengthUnitSelection,
                       HandleSystem handleSystem,
                       NoteImageHandler imageHandler,
                       ProjectService projectService,
                       MapModel mapModel,
                       AnalyticsService analyticsService) {
        this.cableService = cableService;
        this.mapCoordinateModel = mapCoordinateModel;
        this.commandExecutor = commandExecutor;
        this.lengthUnitSelection = lengthUnitSelection;
        this.handleSystem = handleSystem;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.mapModel = mapModel;
        this.analyticsService = analyticsService;
    }

    @Override
    public void start(PluginManager manager) {

        this.layerController = NoteContainerPluginHelper.checkHasLayerControllerBeenAdded(manager, ID);
        DefaultLayerController labelLayerController = NoteContainerPluginHelper.checkHasLayerControllerBeenAdded(manager, NAME_LAYER_ID);
        // Links update listeners between the cable controller and the label controller before any
        // layer is registered.
        NoteContainerPluginHelper.addUpdateListenersForLayers(layerController, labelLayerController);

        CableHandlePopupMenuContributor cablePopupMenuContributor =
                new CableHandlePopupMenuContributor(lengthUnitSelection, cableService.getCableSegmentRepository(), imageHandler, projectService);
        // The same contributor instance is also registered with the manager below, so the edit
        // popup and the handle menu offer the same cable entry.
        EditToolPopupMenu popupMenu = new EditToolPopupMenu(handleSystem, cablePopupMenuContributor, null);

        // The cable layer's visibility follows the cable layer controller, and its optional
        // arguments are all left empty.
        manager.addLayer(ID, layerController.bindVisibilityToLayer(new CableLayer(mapModel,
                cableService.getNoteContainerRepository(), Optional.empty(), Optional.empty(), Optional.empty(), handleSystem, cableService)));
        manager.addTool(ID, createLineTool(popupMenu));

        CableHandleSource cableHandleSource = new CableHandleSource(cableService, handleSystem);
        // The handle source is wrapped by a LayerHandleController built on the same layer
        // controller, which ties the cable handles to that controller.
        manager.addHandleSource(ID, new LayerHandleController(layerController).create(cableHandleSource));
        manager.addHandlePopupMenuContributor(ID, cablePopupMenuContributor);

        // The cable controller is registered under the helper's id-layer key rather than under ID.
        manager.addLayerController(NoteContainerPluginHelper.ID_LAYER_ID, layerController);
        manager.addLayer(NAME_LAYER_ID, labelLayerController.bindVisibilityToLayer(new NoteContainerLabelLayer(mapModel,
                cableService.getNoteContainerRepository(), lengthUnitSelection, Optional.empty(), true, true, false, Optional.empty())));
        manager.addLayerController(NAME_LAYER_ID, labelLayerController);

        // The text box layer is added without a visibility binding to either controller.
        manager.addLayer(TEXTBOX_ID,
                new CableTextBoxLayer(mapModel, cableService.getNoteContainerRepository(), projectService, commandExecutor));
    }

    private CableTool createLineTool(EditToolPopupMenu popupMenu) {

        // One colour property, starting at black, is shared by the chooser pane and the tool, so a
        // colour picked in the chooser reaches the tool through that same property.
        ObjectProperty<Color> lineColorProperty = new SimpleObjectProperty<>();
        lineColorProperty.set(Color.BLACK);
        Pane colorChooser = ColorChooser.createForJfx(lineColorProperty);
                                
        return new CableTool(cableService, mapCoordinateModel.getMapPresentationModel(), commandExecutor,
                layerController, handleSystem, popupMenu, colorChooser, lineColorProperty, analyticsService);
    }
}
