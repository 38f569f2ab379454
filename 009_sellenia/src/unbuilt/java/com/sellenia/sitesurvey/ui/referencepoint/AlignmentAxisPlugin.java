/*
 * Wires the alignment axis feature into the plugin manager. The constructor only stores its
 * collaborators and creates a layer controller of its own. start registers a handle source over
 * the repository and manager, the layer controller, the floor alignment tool with the options
 * view's node, the axis layer and its label layer, and a popup menu contributor for renaming.
 * Everything is registered under ID except the label layer, which uses LABEL_LAYER_ID. The single
 * layer controller is given to the handle controller and the tool, and both layers have their
 * visibility bound to it.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.alignment.AlignmentAxisLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.alignment.AlignmentAxisLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.support.AlignmentAxisManager;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import java.util.Optional;

public class AlignmentAxisPlugin implements Plugin {
    /**
     * The fully qualified class name serves as the plugin's registration key.
     */
    public static final String ID = AlignmentAxisPlugin.class.getName();
    /**
     * A separate key is needed because the label layer is registered next to the main layer, which
     * already uses ID.
     */
    public static final String LABEL_LAYER_ID = ID + "-Labels";

    private final MapPresentationModel mapPresentationModel;
    private final DefaultLayerController layerController;
    private final AlignmentAxisRepository repository;
    private final AlignmentAxisManager alignmentAxisModel;
    private final CommandHistory commandExecutor;
    private final AlignmentAxisRenameController alignmentAxisRenameController;
    private final IAlignmentAxisOptionsView alignmentAxisOptionsView;
    private final MapModel mapModel;
    private final ReportingHooks analyticsService;

    public AlignmentAxisPlugin(MapPresentationModel mapPresentationModel,
            AlignmentAxisRepository repository,
            AlignmentAxisManager alignmentAxisModel,
            CommandHistory commandExecutor,
            AlignmentAxisRenameController alignmentAxisRenameController,
            IAlignmentAxisOptionsView alignmentAxisOptionsView,
            MapModel mapModel,
            ReportingHooks analyticsService) {
        this.mapPresentationModel = mapPresentationModel;
        this.repository = repository;
        this.alignmentAxisModel = alignmentAxisModel;
        this.commandExecutor = commandExecutor;
        this.alignmentAxisRenameController = alignmentAxisRenameController;
        this.alignmentAxisOptionsView = alignmentAxisOptionsView;
        this.mapModel = mapModel;
        // Created here rather than injected, so each plugin instance has its own controller,
        // shared only by what start registers.
        this.layerController = new DefaultLayerController();
        this.analyticsService = analyticsService;
    }

    @Override
    public void start(PluginManager manager) {
        // Handles are derived from the repository's axes together with the manager.
        ReferencePointProjectionHandleSource handleSource = new ReferencePointProjectionHandleSource(repository, alignmentAxisModel);
        manager.addHandleSource(ID, new LayerHandleController(layerController).create(handleSource));
        manager.addLayerController(ID, layerController);
        // create is called on each start. For AlignmentAxisOptionsView each call builds a new node
        // and registers more update listeners on the manager.
        manager.addTool(ID, new FloorAlignmentTool(mapPresentationModel, Optional.of(alignmentAxisOptionsView.create()),
                alignmentAxisModel, commandExecutor, layerController, analyticsService));
        manager.addLayer(ID, layerController.bindVisibilityToLayer(new AlignmentAxisLayer(mapModel, repository)));
        manager.addLayer(LABEL_LAYER_ID, layerController.bindVisibilityToLayer(new AlignmentAxisLabelLayer(mapModel, repository)));
        // The rename controller passes straight through; it is used only by the popup menu
        // entries.
        HandlePopupMenuContributor handlePopupMenuContributor =
                new AlignmentAxisHandlePopupMenuContributor(alignmentAxisRenameController);
        manager.addHandlePopupMenuContributor(ID, handlePopupMenuContributor);

    }

}
