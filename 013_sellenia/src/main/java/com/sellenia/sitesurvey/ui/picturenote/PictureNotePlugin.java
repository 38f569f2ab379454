/*
 * Wires the picture note feature into the plugin manager. The constructor stores its collaborators
 * and builds the handle source, whose repository listener is active from then on. start obtains
 * the id and label layer controllers through the custom note helper, then builds the popup
 * contributor, the popup menu and the PictureNoteTool. It registers the tool, the picture note
 * layer, both layer controllers, the handle source wrapped by a layer handle controller, and the
 * popup contributor. The same contributor instance serves both the tool's popup menu and the
 * manager's handle popup.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.PictureNoteManager;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.customnote.CustomNotePluginHelper;
import com.sellenia.sitesurvey.ui.handle.EditToolPopupMenu;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.note.PictureNoteLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import java.util.Optional;

public class PictureNotePlugin implements Plugin {
    private final MapPresentationModel mapPresentationModel;
    private final PictureNoteHandleSource handleSource;
    private final HandleSystem handleSystem;
    private final PictureNoteManager pictureNoteService;
    private final NoteImageHandler imageHandler;
    private final ProjectService projectService;
    private final MapModel mapModel;
    private final CustomNoteRepository customNoteRepository;
    /**
     * Null until start runs, and assigned anew on each call to start.
     */
    private PictureNoteTool pictureNoteTool;
    /**
     * The fully qualified class name, used as the key when registering the tool, the layer, the
     * handle source and the popup contributor.
     */
    public static final String ID = PictureNotePlugin.class.getName();
    private final CommandHistory commandExecutor;
    /**
     * Same value as the helper's label layer ID; start registers the label layer controller under
     * it.
     */
    public static final String NAME_LAYER_ID = CustomNotePluginHelper.LABEL_LAYER_ID;
    private final AnalyticsHandler analyticsService;

    public PictureNotePlugin(MapPresentationModel mapPresentationModel,
            CustomNoteRepository customNoteRepository,
            PictureNoteManager pictureNoteService, HandleSystem handleSystem,
            NoteImageHandler imageHandler, ProjectService projectService, MapModel mapModel,
            CommandHistory commandExecutor, AnalyticsHandler analyticsService) {
        this.mapPresentationModel = mapPresentationModel;
        this.customNoteRepository = customNoteRepository;
        this.pictureNoteService = pictureNoteService;
        // Built here rather than in start, so the repository listener exists from construction on.
        handleSource = new PictureNoteHandleSource(customNoteRepository, pictureNoteService);
        this.handleSystem = handleSystem;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.mapModel = mapModel;
        this.commandExecutor = commandExecutor;
        this.analyticsService = analyticsService;
    }

    @Override
    public void start(PluginManager pluginManager) {
        DefaultLayerController layerController = CustomNotePluginHelper
                .checkHasLayerControllerBeenAdded(pluginManager,
                        CustomNotePluginHelper.ID_LAYER_ID);
        DefaultLayerController nameLayerController = CustomNotePluginHelper
                .checkHasLayerControllerBeenAdded(pluginManager,
                        CustomNotePluginHelper.LABEL_LAYER_ID);

        CustomNotePluginHelper
                .addUpdateListenersForLayers(layerController, nameLayerController);

        final PictureNotePopupMenuContributor contributor = new PictureNotePopupMenuContributor(
                imageHandler,
                projectService,
                pictureNoteService);

        EditToolPopupMenu popupMenu = new EditToolPopupMenu(handleSystem, contributor, null);

        pictureNoteTool = new PictureNoteTool(mapPresentationModel,
                popupMenu,
                layerController,
                handleSystem,
                pictureNoteService,
                imageHandler,
                projectService,
                commandExecutor,
                analyticsService);

        pluginManager.addTool(ID, pictureNoteTool);

        // The layer's visibility is bound to the id layer controller, not to the label one.
        pluginManager.addLayer(ID,
                layerController.bindVisibilityToLayer(
                        new PictureNoteLayer(mapModel,
                                Optional.empty(),
                                customNoteRepository,
                                Optional.empty(),
                                Optional.empty())));

        pluginManager.addLayerController(CustomNotePluginHelper.ID_LAYER_ID, layerController);
        pluginManager.addLayerController(NAME_LAYER_ID, nameLayerController);

        // Wraps the handle source using the same id layer controller that governs the layer
        // registered above.
        LayerHandleController layerHandleController = new LayerHandleController(layerController);

        pluginManager.addHandleSource(ID, layerHandleController.create(handleSource));
        pluginManager.addHandlePopupMenuContributor(ID, contributor);
    }
}
