/*
 * Wires map-note support into the plugin manager. The constructor only stores collaborators and
 * builds the handle source, which starts listening to the note repository at that point. start
 * obtains the ID and name layer controllers and builds the popup contributor and the edit tool. It
 * then registers the tool, the map-note layer, both layer controllers, the handle source and the
 * popup contributor, using this plugin's ID or the layer IDs. The layer and the handles are tied
 * to the ID layer controller.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerPluginHelper;
import com.sellenia.sitesurvey.ui.handle.EditToolPopupMenu;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.note.MapNoteLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.MapNoteRemover;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import java.util.Optional;

public class MapNotePlugin implements Plugin {

    /**
     * Fully qualified class name, used as the key for the tool, layer, handle source and popup
     * contributor this plugin registers.
     */
    public static final String ID = MapNotePlugin.class.getName();

    /**
     * The name layer shares its ID with the label layer of NoteContainerPluginHelper.
     */
    public static final String NAME_LAYER_ID = NoteContainerPluginHelper.LABEL_LAYER_ID;
    
    private final MapNoteHandleSource handleSource;
    private final MapPresentationModel mapPresentationModel;
    private final MapNoteRemover mapNoteService;
    private final NoteContainerRepository noteContainerRepository;
    private final HandleSystem handleSystem;
    private final ProjectService projectService;
    private final NoteImageHandler imageHandler;
    private final MapModel mapModel;
    private final CommandHistory commandExecutor;
    private final ReportingHooks analyticsService;

    public MapNotePlugin(
        MapPresentationModel mapPresentationModel, NoteContainerRepository noteContainerRepository,
        MapNoteRemover mapNoteService, HandleSystem handleSystem, NoteImageHandler imageHandler,
        ProjectService projectService, MapModel mapModel, CommandHistory commandExecutor, ReportingHooks analyticsService
    ) {
        this.mapPresentationModel = mapPresentationModel;
        this.noteContainerRepository = noteContainerRepository;
        this.mapNoteService = mapNoteService;
        // Created here rather than in start, so its repository listener is active from
        // construction.
        this.handleSource = new MapNoteHandleSource(noteContainerRepository, mapNoteService);
        this.handleSystem = handleSystem;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.mapModel = mapModel;
        this.commandExecutor = commandExecutor;
        this.analyticsService = analyticsService;
    }

    @Override
    public void start(PluginManager manager) {

        // Both controllers must be obtained before anything that uses them; the ID controller
        // feeds the tool, the layer visibility and the handle controller.
        DefaultLayerController idLayerController = NoteContainerPluginHelper.checkHasLayerControllerBeenAdded(manager, NoteContainerPluginHelper.ID_LAYER_ID);
        DefaultLayerController nameLayerController = NoteContainerPluginHelper.checkHasLayerControllerBeenAdded(manager, NAME_LAYER_ID);
        
        NoteContainerPluginHelper.addUpdateListenersForLayers(idLayerController, nameLayerController);
        

        // create contributor
        MapNotePopupMenuContributor popupMenuContributor = new MapNotePopupMenuContributor(
                this.imageHandler, this.projectService, this.mapNoteService, this.mapPresentationModel, this.handleSystem
            );
        
        // create tool
        EditToolPopupMenu mapNoteEditToolPopupMenu = new EditToolPopupMenu(this.handleSystem, null, popupMenuContributor);
        // The same popup contributor instance is given to the tool's popup menu and, further down,
        // registered with the manager.
        MapNoteTool mapNoteTool = new MapNoteTool(this.mapPresentationModel, mapNoteEditToolPopupMenu, idLayerController,
            handleSystem, this.mapNoteService, this.imageHandler, this.projectService, this.commandExecutor, this.analyticsService);
        
        manager.addTool(ID, mapNoteTool);

        // add layers
        manager.addLayer(ID, idLayerController.bindVisibilityToLayer(new MapNoteLayer(this.mapModel, Optional.empty(), this.noteContainerRepository, Optional.empty(), Optional.empty())));

        // Both controllers are registered under their layer IDs, not under the plugin ID.
        manager.addLayerController(NoteContainerPluginHelper.ID_LAYER_ID, idLayerController);
        manager.addLayerController(NAME_LAYER_ID, nameLayerController);
        
        // create and add handle sources
        LayerHandleController layerHandleController = new LayerHandleController(idLayerController);
        // Wrapping the source in a LayerHandleController built on the ID layer controller links
        // the note handles to that layer controller.
        manager.addHandleSource(ID, layerHandleController.create(this.handleSource));
        
        // Adds the note-editing entry to point-based popup menus.
        manager.addPointBasedPopupMenuContributor(ID, popupMenuContributor);
        
        
    }

}
