/*
 * Plugin that puts survey bookmarks on the map. Its start method registers two layers, the
 * bookmark markers and their labels, each with its own controller, and links their visibility. It
 * then registers a handle source and a popup menu contributor under the plugin ID. The handle
 * source is created in the constructor, so its repository listener exists before start is called.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.note.NoteContainerLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyBookmarkLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import static java.util.Optional.empty;

public class SurveyBookmarkPlugin implements Plugin {

    public static final String ID = SurveyBookmarkPlugin.class.getName();
    /**
     * Label layer ID is the plugin ID plus a suffix, so the two layers and their controllers
     * register under separate keys.
     */
    public static final String LABEL_LAYER_ID = SurveyBookmarkPlugin.class.getName() + "-Labels";

    private final SurveyBookmarkHandleSource handleSource;
    private final NoteContainerRepository noteContainerRepository;
    private final SurveyBookmarkPopupMenuContributor surveyBookmarkPopupMenuContributor;
    private final LengthUnitSetting lengthUnitSelection;
    private final MapModel mapModel;

    public SurveyBookmarkPlugin(final NoteContainerRepository noteContainerRepository,
                                final SurveyBookmarkPopupMenuContributor surveyBookmarkPopupMenuContributor,
                                final SurveyInspector surveyInspector,
                                final LengthUnitSetting lengthUnitSelection,
                                final MapModel mapModel) {
        // Creating the source here registers its repository listener at construction time.
        handleSource = new SurveyBookmarkHandleSource(noteContainerRepository, surveyInspector);
        this.noteContainerRepository = noteContainerRepository;
        this.surveyBookmarkPopupMenuContributor = surveyBookmarkPopupMenuContributor;
        this.lengthUnitSelection = lengthUnitSelection;
        this.mapModel = mapModel;
    }

    @Override
    public void start(final PluginManager pluginManager) {
        final DefaultLayerController layerController = new DefaultLayerController();
        final DefaultLayerController labelLayerController = new DefaultLayerController();
        pluginManager.addLayerController(ID, layerController);
        pluginManager.addLayerController(LABEL_LAYER_ID, labelLayerController);
        // Hiding the bookmark layer also hides the labels. Any update while the bookmark layer is
        // visible turns the labels on again.
        layerController.addUpdateListener(() -> {
            if (!layerController.isLayerVisible()) {
                labelLayerController.setLayerVisible(false);
            } else if (!labelLayerController.isLayerVisible()) {
                labelLayerController.setLayerVisible(true);
            }
        });
        // Showing the labels forces the bookmark layer visible. Hiding the labels alone leaves the
        // bookmark layer as it is.
        labelLayerController.addUpdateListener(() -> {
            if (labelLayerController.isLayerVisible()) {
                if (!layerController.isLayerVisible()) {
                    layerController.setLayerVisible(true);
                }
            }
        });
        // The empty optionals and boolean flags are passed as they stand to the layer
        // constructors. Each layer's visibility is bound to its own controller.
        pluginManager.addLayer(ID, layerController.bindVisibilityToLayer(new SurveyBookmarkLayer(mapModel, empty(), noteContainerRepository, empty(), empty())));
        pluginManager.addLayer(LABEL_LAYER_ID, labelLayerController.bindVisibilityToLayer(new NoteContainerLabelLayer(mapModel, noteContainerRepository, lengthUnitSelection, empty(), false, false, true, empty())));
        pluginManager.addLayerController(ID, layerController);
        pluginManager.addLayerController(LABEL_LAYER_ID, labelLayerController);
        // The handle source is wrapped by a controller built on the bookmark layer's controller,
        // so the handles are tied to that layer.
        LayerHandleController layerHandleController = new LayerHandleController(layerController);
        pluginManager.addHandleSource(ID, layerHandleController.create(handleSource));
        pluginManager.addHandlePopupMenuContributor(ID, surveyBookmarkPopupMenuContributor);
    }
}
