/*
 * Registers the survey bookmark map features with the plugin manager when started. These are a
 * bookmark layer and a label layer, each with its own layer controller, plus a handle source tied
 * to the bookmark controller and the popup menu contributor. The two controllers are linked, so
 * hiding bookmarks also hides their labels, and showing labels also shows the bookmarks. The
 * handle source is created in the constructor, so it subscribes to repository changes before start
 * is called. The layers and controllers, by contrast, are created on each start.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.note.CustomNoteLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyBookmarkLayer;
import com.sellenia.sitesurvey.ui.plugin.Plugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.handle.LayerHandleController;

import java.util.Optional;

public class SurveyBookmarkPlugin implements Plugin {

    /**
     * Serves as the key for the bookmark layer, its controller, its handle source and its popup
     * menu contributor.
     */
    public static final String ID = SurveyBookmarkPlugin.class.getName();
    /**
     * The label layer ID is the plugin ID plus "-Labels", giving
     * "com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPlugin-Labels".
     */
    public static final String LABEL_LAYER_ID = SurveyBookmarkPlugin.class.getName() + "-Labels";

    private final SurveyBookmarkHandleSource handleSource;
    private final CustomNoteRepository customNoteRepository;
    private final SurveyBookmarkPopupMenuContributor surveyBookmarkPopupMenuContributor;
    private final LengthUnitSetting lengthUnitSelection;
    private final MapModel mapModel;

    public SurveyBookmarkPlugin(CustomNoteRepository customNoteRepository,
            SurveyBookmarkPopupMenuContributor surveyBookmarkPopupMenuContributor, SurveyInspector surveyInspector,
            LengthUnitSetting lengthUnitSelection, MapModel mapModel) {

        // Creating the handle source here attaches its repository listener immediately, before
        // start runs.
        this.handleSource = new SurveyBookmarkHandleSource(customNoteRepository, surveyInspector);
        this.customNoteRepository = customNoteRepository;
        this.surveyBookmarkPopupMenuContributor = surveyBookmarkPopupMenuContributor;
        this.lengthUnitSelection = lengthUnitSelection;
        this.mapModel = mapModel;

    }

    @Override
    public void start(PluginManager pluginManager) {

        final var surveyBookmarkLayerController = new DefaultLayerController();
        final var noteLabelLayerController = new DefaultLayerController();

        pluginManager.addLayerController(ID, surveyBookmarkLayerController);
        pluginManager.addLayerController(LABEL_LAYER_ID, noteLabelLayerController);

        // Bookmark visibility drives label visibility: hidden bookmarks force the labels hidden,
        // and visible bookmarks turn the labels back on if they are off.
        surveyBookmarkLayerController.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                // For example, hiding the bookmarks sets the labels hidden. If that change reaches
                // the label listener, it sees the labels hidden and does nothing, so the pair
                // settles.
                if ( !surveyBookmarkLayerController.isLayerVisible() ) {
                    noteLabelLayerController.setLayerVisible(false);
                } else if ( !noteLabelLayerController.isLayerVisible() ) {
                    noteLabelLayerController.setLayerVisible(true);
                }
            }

        });

        // Labels can only pull the bookmarks up: showing labels makes the bookmarks visible, while
        // hiding labels leaves the bookmarks as they are. This lets labels be turned off on their
        // own. If the resulting change reaches the other listener, it finds its condition already
        // met, so the two listeners do not keep toggling each other.
        noteLabelLayerController.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                if ( noteLabelLayerController.isLayerVisible() ) {
                    if ( !surveyBookmarkLayerController.isLayerVisible() ) {
                        surveyBookmarkLayerController.setLayerVisible(true);
                    }
                }
            }

        });

        // Each layer goes through its own controller's bindVisibilityToLayer under the matching
        // ID. The bookmark layer pairs with the bookmark controller, and the label layer with the
        // label controller.
        pluginManager.addLayer(ID, surveyBookmarkLayerController
            .bindVisibilityToLayer(new SurveyBookmarkLayer(mapModel, Optional.empty(), customNoteRepository, Optional.empty(), Optional.empty())));
        pluginManager.addLayer(LABEL_LAYER_ID, noteLabelLayerController
            .bindVisibilityToLayer(new CustomNoteLabelLayer(mapModel, customNoteRepository, lengthUnitSelection, Optional.empty(), false, false, true, Optional.empty())));
        pluginManager.addLayerController(ID, surveyBookmarkLayerController);
        pluginManager.addLayerController(LABEL_LAYER_ID, noteLabelLayerController);

        // The handle controller is built on the bookmark layer's controller, not the label one, so
        // bookmark handles are tied to the bookmark layer.
        final LayerHandleController handleController = new LayerHandleController(surveyBookmarkLayerController);
        pluginManager.addHandleSource(ID, handleController.create(this.handleSource));
        pluginManager.addHandlePopupMenuContributor(ID, surveyBookmarkPopupMenuContributor);
    }

}
