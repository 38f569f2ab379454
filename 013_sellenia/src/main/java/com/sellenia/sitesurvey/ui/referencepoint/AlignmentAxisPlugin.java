/*
 * Wires alignment axis support into the plugin manager. start builds a handle source over the axis
 * repository and model, wraps it with a layer handle controller, and registers it together with
 * this plugin's layer controller. It then registers the floor alignment tool, whose options panel
 * is created at that point. It also adds an axis layer and a label layer whose visibility is bound
 * to the same layer controller, plus a popup menu contributor that uses the rename controller. The
 * constructor only stores dependencies and creates the layer controller, so nothing is registered
 * until start runs.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.alignment.AlignmentAxisLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.alignment.AlignmentAxisLayer;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import java.util.Optional;

public class AlignmentAxisPlugin implements Plugin {

    /**
     * The fully qualified class name is the registration key. The label layer key appends
     * "-Labels" so that both layers can be registered under separate keys.
     */
    public static final String ID = AlignmentAxisPlugin.class.getName();
    public static final String LABEL_LAYER_ID = ID + "-Labels";

    private final MapPresentationModel mapPresentationModel;
    private final DefaultLayerController layerController;
    private final AlignmentAxisRepository repository;
    private final AlignmentAxisModel alignmentAxisModel;
    private final CommandHistory commandExecutor;
    private final AlignmentAxisRenameController alignmentAxisRenameController;
    private final IAlignmentAxisOptionsView alignmentAxisOptionsView;
    private final MapModel mapModel;
    private final AnalyticsHandler analyticsService;

    public AlignmentAxisPlugin(MapPresentationModel mapPresentationModel, AlignmentAxisRepository repository,
            AlignmentAxisModel alignmentAxisModel, CommandHistory commandExecutor,
            AlignmentAxisRenameController alignmentAxisRenameController,
            IAlignmentAxisOptionsView alignmentAxisOptionsView, MapModel mapModel, AnalyticsHandler analyticsService) {
        this.mapPresentationModel = mapPresentationModel;
        this.repository = repository;
        this.alignmentAxisModel = alignmentAxisModel;
        this.commandExecutor = commandExecutor;
        this.alignmentAxisRenameController = alignmentAxisRenameController;
        this.alignmentAxisOptionsView = alignmentAxisOptionsView;
        this.mapModel = mapModel;
        // This single layer controller is passed to the handle controller, the tool and both
        // layers.
        this.layerController = new DefaultLayerController();
        this.analyticsService = analyticsService;
    }

    @Override
    public void start(PluginManager pluginManager) {
        ReferencePointProjectionHandleSource handleSource = new ReferencePointProjectionHandleSource(this.repository,
                this.alignmentAxisModel);
        pluginManager.addHandleSource(ID, new LayerHandleController(this.layerController).create(handleSource));
        pluginManager.addLayerController(ID, this.layerController);

        // The options view's create is called here on each start, and each call builds a new node
        // and registers more model listeners.
        pluginManager.addTool(ID,
                new FloorAlignmentTool(this.mapPresentationModel, Optional.of(this.alignmentAxisOptionsView.create()),
                        this.alignmentAxisModel, this.commandExecutor, this.layerController,
                        this.analyticsService));
        // Both layers draw from the same repository and map model. Only their keys differ.
        pluginManager.addLayer(ID,
                this.layerController.bindVisibilityToLayer(new AlignmentAxisLayer(this.mapModel, this.repository)));
        pluginManager.addLayer(LABEL_LAYER_ID,
                this.layerController
                        .bindVisibilityToLayer(new AlignmentAxisLabelLayer(this.mapModel, this.repository)));

        AlignmentAxisHandlePopupMenuContributor contributor = new AlignmentAxisHandlePopupMenuContributor(
                this.alignmentAxisRenameController);
        pluginManager.addHandlePopupMenuContributor(ID, contributor);
    }
}
