/*
 * Assembles the map view's layers from the plugin manager. It builds a LayersSelectionModel of
 * named, toggleable layer controllers, and it can add the JavaFX drawing layers to a
 * JfxLayeredView in a fixed sequence. Some layer entries depend on a licensed feature: when that
 * feature is off, the entry is left out of the selection model and its controller is forced
 * invisible. It also creates and exposes the access-point location association from the coordinate
 * model's presentation model and point converter.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPlugin;
import com.sellenia.sitesurvey.ui.cabletool.CablePlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperPlugin;
import com.sellenia.sitesurvey.ui.customnote.CustomNotePluginHelper;
import com.sellenia.sitesurvey.ui.edit.EditPlugin;
import com.sellenia.sitesurvey.ui.gps.GPSPlugin;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapsPlugin;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorPlugin;
import com.sellenia.sitesurvey.ui.inspection.InspectorPlugin;
import com.sellenia.sitesurvey.ui.interferer.InterfererPlugin;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredView;
import com.sellenia.sitesurvey.ui.map.jfx.Layer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.ScrollBarLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropPlugin;
import com.sellenia.sitesurvey.ui.map.jfx.layers.map.MapImageLayer;
import com.sellenia.sitesurvey.ui.picturenote.PictureNotePlugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.survey.ReferencePointTool;
import com.sellenia.sitesurvey.ui.survey.SurveyDataPlugin;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.graphics.layers.LayersSelectionModel;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

public class MapViewModel {
    /**
     * Each constant is passed as the persistentName argument of LayersSelectionModel.addLayer,
     * next to the localized title. Titles change with the locale; these strings do not.
     */
    public static final String LAYER_PERSISTENT_NAME_ACCESS_POINTS = "AccessPoints";
    public static final String LAYER_PERSISTENT_NAME_ACCESS_POINT_NAMES = "AccessPointNames";
    public static final String LAYER_PERSISTENT_NAME_ACCESS_POINT_ANTENNAS = "AccessPointAntennas";
    public static final String LAYER_PERSISTENT_NAME_ACCESS_POINT_RADIOS = "AccessPointRadios";
    public static final String LAYER_PERSISTENT_NAME_ACCESS_POINT_COVERAGE = "AccessPointCoverage";
    public static final String LAYER_PERSISTENT_NAME_BLUETOOTH_RADIOS = "AccessPointBluetoothRadios";

    public static final String LAYER_PERSISTENT_NAME_ATTENUATION_AREAS = "AttenuationAreas";
    public static final String LAYER_PERSISTENT_NAME_ATTENUATION_AREA_LABELS = "AttenuationAreaLabels";

    public static final String LAYER_PERSISTENT_NAME_CAPACITY_AREAS = "CapacityAreas";
    public static final String LAYER_PERSISTENT_NAME_CAPACITY_AREA_LABELS = "CapacityAreaLabels";
    public static final String LAYER_PERSISTENT_NAME_EXCLUSION_AREAS = "ExclusionAreas";

    public static final String LAYER_PERSISTENT_NAME_FLOOR_ALIGNMENT_POINTS = "FloorAlignmentPoints";
    public static final String LAYER_PERSISTENT_NAME_GPS_REFERENCE_POINTS = "GpsReferencePoints";
    public static final String LAYER_PERSISTENT_NAME_HOLE_IN_FLOORS = "HoleInFloors";
    public static final String LAYER_PERSISTENT_NAME_NOTES = "Notes";
    public static final String LAYER_PERSISTENT_NAME_NOTE_LABELS = "NoteLabels";
    public static final String LAYER_PERSISTENT_NAME_SURVEY_BOOKMARKS = "SurveyBookmarks";
    public static final String LAYER_PERSISTENT_NAME_SURVEY_BOOKMARK_LABELS = "SurveyBookmarksLabels";
    public static final String LAYER_PERSISTENT_NAME_SURVEYS = "Surveys";
    public static final String LAYER_PERSISTENT_NAME_SURVEYS_PRIMARY = "SurveysPrimary";
    public static final String LAYER_PERSISTENT_NAME_SURVEYS_SECONDARY = "SurveysSecondary";
    public static final String LAYER_PERSISTENT_NAME_WALLS = "Walls";

    public static final String LAYER_PERSISTENT_NAME_INTERFERERS = "Interferers";



    /**
     * Built from the coordinate model's presentation model and point converter; the getter hands
     * out this same instance on every call.
     */
    private final AccessPointLocationAssociation accessPointLocationAssociation;
    /**
     * Built once in the constructor from the plugins present at that moment. Later calls do not
     * add entries to it.
     */
    private final LayersSelectionModel layersSelectionModel;
    /**
     * Kept after construction because addLayersToView and getlayerController look up layers by id
     * through it.
     */
    private final PluginManager pluginManager;

    /**
     * The selection model is built first, using the display settings. The coordinate model is
     * needed only to build the access-point association.
     */
    public MapViewModel(MapCoordinateModel coordinateModel, PluginManager pluginManager, CurrentDisplaySettings displaySettings) {
        this.pluginManager = pluginManager;
        layersSelectionModel = createLayersSelectionModel(pluginManager, displaySettings);
        accessPointLocationAssociation =
                new AccessPointLocationAssociation(coordinateModel.getMapPresentationModel(), coordinateModel.getPointConverter());
    }


    /**
     * Every entry follows the same pattern: look up a layer controller by id, and if it exists,
     * add it with a title and a persistent name. Titles starting with six spaces are sub-layers,
     * such as names, antennas and labels. The padding offsets their text from the parent entry
     * passed just before them. Entries made through addFeatureToLayerSelectionModel also depend on
     * a license feature name.
     */
    private LayersSelectionModel createLayersSelectionModel(final PluginManager pluginManager, final CurrentDisplaySettings settings) {
        final LayersSelectionModel layersSelectionModel = new LayersSelectionModel(settings);
        addLayerSelectionModel(pluginManager, layersSelectionModel, AccessPointPlugin.ID,
                Messages.getString("MapViewModel.AccesspointsLayerText"), LAYER_PERSISTENT_NAME_ACCESS_POINTS);
        // Sub-layers of the access-point entry, each padded with six spaces: names, antenna
        // patterns, radios and Bluetooth.
        addLayerSelectionModel(pluginManager, layersSelectionModel, AccessPointPlugin.NAME_LAYER_ID,
                "      " + Messages.getString("MapViewModel.AccesspointNamesLayerText"),
                LAYER_PERSISTENT_NAME_ACCESS_POINT_NAMES);
        addLayerSelectionModel(pluginManager, layersSelectionModel, AccessPointPlugin.ANTENNAS_RADIATION_LAYER_ID,
                "      " + Messages.getString("MapViewModel.AntennaPatternsLayerText"),
                LAYER_PERSISTENT_NAME_ACCESS_POINT_ANTENNAS);
        addLayerSelectionModel(pluginManager, layersSelectionModel, AccessPointPlugin.RADIOS_LAYER_ID,
                "      " + Messages.getString("MapViewModel.RadiosLayerText"), LAYER_PERSISTENT_NAME_ACCESS_POINT_RADIOS);
        addLayerSelectionModel(pluginManager, layersSelectionModel, AccessPointPlugin.BLUETOOTH_LAYER_ID,
                "      " + Messages.getString("MapViewModel.BluetoothLayerText"), LAYER_PERSISTENT_NAME_BLUETOOTH_RADIOS);

        // The area layer and its labels layer are both gated by the same feature name. If the
        // feature is disabled, both are left out and both controllers are hidden together.
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Attenuation Areas Tool",
                AttenuationAreaPlugin.ID,
                Messages.getString("MapViewModel.AttenuationAreasLayerTitle"), LAYER_PERSISTENT_NAME_ATTENUATION_AREAS);
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Attenuation Areas Tool",
                AttenuationAreaPlugin.LABELS_LAYER_ID,
                "      " + Messages.getString("MapViewModel.AttenuationAreasLabelsLayerTitle"), LAYER_PERSISTENT_NAME_ATTENUATION_AREA_LABELS);

        // Capacity and exclusion area layers
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Capacity Planning",
                CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID,
                Messages.getString("MapViewModel.AreasLayerTitle"), LAYER_PERSISTENT_NAME_CAPACITY_AREAS);
        // Labels and exclusion areas are gated by the same "Capacity Planning" feature as the
        // capacity areas, so all three appear or vanish together.
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Capacity Planning",
                CapacityRelatedAreaPlugin.CAPACITY_AREA_LABELS_LAYER_ID,
                "      " + Messages.getString("MapViewModel.AreasLabelsLayerTitle"), LAYER_PERSISTENT_NAME_CAPACITY_AREA_LABELS);
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Capacity Planning",
                CapacityRelatedAreaPlugin.EXCLUSION_AREA_LAYER_ID,
                Messages.getString("MapViewModel.ExclusionAreasLayerTitle"), LAYER_PERSISTENT_NAME_EXCLUSION_AREAS);

        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Alignment Point Tool", AlignmentAxisPlugin.ID,
                Messages.getString("MapViewModel.ReferencepointsLayerText"), LAYER_PERSISTENT_NAME_FLOOR_ALIGNMENT_POINTS);
        // The GPS reference-point layer belongs to ReferencePointTool but is gated by the "GPS"
        // feature.
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "GPS", ReferencePointTool.ID,
                Messages.getString("MapViewModel.GpsReferencePointsLayerText"), LAYER_PERSISTENT_NAME_GPS_REFERENCE_POINTS);

        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Area tools", HoleInFloorPlugin.ID,
                Messages.getString("MapViewModel.HolesInFloorLayerTitle"), LAYER_PERSISTENT_NAME_HOLE_IN_FLOORS);
        // Interferers, custom notes, bookmarks and surveys are not gated by any feature. They
        // appear whenever their plugin registers a controller.
        addLayerSelectionModel(pluginManager, layersSelectionModel, InterfererPlugin.ID,
                Messages.getString("MapViewModel.InterferersText"), LAYER_PERSISTENT_NAME_INTERFERERS);

        addLayerSelectionModel(pluginManager, layersSelectionModel, CustomNotePluginHelper.ID_LAYER_ID,
                Messages.getString("MapViewModel.CustomNotesLayerTitle"), LAYER_PERSISTENT_NAME_NOTES);
        addLayerSelectionModel(pluginManager, layersSelectionModel, CustomNotePluginHelper.LABEL_LAYER_ID,
                "      " + Messages.getString("MapViewModel.CustomNotesLabelsLayerTitle"), LAYER_PERSISTENT_NAME_NOTE_LABELS);
        addLayerSelectionModel(pluginManager, layersSelectionModel, SurveyBookmarkPlugin.ID,
                Messages.getString("MapViewModel.SurveyBookmarksLayerTitle"),
                LAYER_PERSISTENT_NAME_SURVEY_BOOKMARKS);
        addLayerSelectionModel(pluginManager, layersSelectionModel, SurveyBookmarkPlugin.LABEL_LAYER_ID,
                "      " + Messages.getString("MapViewModel.SurveyBookmarksLabelsLayerTitle"),
                LAYER_PERSISTENT_NAME_SURVEY_BOOKMARK_LABELS);

        addLayerSelectionModel(pluginManager, layersSelectionModel, SurveyRoutePlugin.ID,
                Messages.getString("MapViewModel.SurveysLayerText"), LAYER_PERSISTENT_NAME_SURVEYS);
        // These two sub-entries of the surveys layer use literal layer ids rather than plugin
        // constants, so the ids must match exactly what the plugin manager registered, or the
        // entries are skipped.
        addLayerSelectionModel(pluginManager, layersSelectionModel, "SurveyTrainingVisibility",
                "      " + Messages.getString("MapViewModel.ess.CalibrationLayerText"),
                LAYER_PERSISTENT_NAME_SURVEYS_PRIMARY);
        addLayerSelectionModel(pluginManager, layersSelectionModel, "SurveyTestingVisibility",
                "      " + Messages.getString("MapViewModel.ess.TestLayerText"),
                LAYER_PERSISTENT_NAME_SURVEYS_SECONDARY);
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, "Wall Tool", WallPlugin.ID,
                Messages.getString("MapViewModel.WallsLayerText"), LAYER_PERSISTENT_NAME_WALLS);
        return layersSelectionModel;
    }

    /**
     * When FeatureManager reports the feature enabled, this behaves like addLayerSelectionModel.
     * Otherwise the layer gets no entry, and its controller, if one exists, is set invisible. A
     * hidden layer therefore has no list entry through which it could be shown again. The feature
     * name goes to isEnabled unchanged.
     */
    private void addFeatureToLayerSelectionModel(PluginManager pluginManager, final LayersSelectionModel layersSelectionModel,
                                                 final String featureName, final String layerId, String title, String persistendName) {
        if (FeatureManager.getInstance().isEnabled(featureName))
            addLayerSelectionModel(pluginManager, layersSelectionModel, layerId, title, persistendName);
        else
            disableVisibilityForPluginLayer(pluginManager, layerId);
    }

    /**
     * Does nothing when no plugin registered a controller under this id.
     */
    private void disableVisibilityForPluginLayer(final PluginManager pluginManager, final String layerID) {
        LayerController layer = pluginManager.getLayerController(layerID);
        if (layer != null) {
            layer.setLayerVisible(false);
        }
    }

    /**
     * A null controller, meaning no plugin registered this id, is skipped without error, so a
     * missing plugin just removes its entry from the selection model.
     */
    private void addLayerSelectionModel(PluginManager pluginManager, final LayersSelectionModel layersSelectionModel,
                                        final String layerID, final String title, String persistentName) {
        final LayerController layer = pluginManager.getLayerController(layerID);
        if (layer != null)
            layersSelectionModel.addLayer(title, persistentName, layer);
    }

    /**
     * The whole sequence is handed to JavaFXUtil.runLaterInJfxThread, so the layers are added from
     * the JavaFX thread rather than directly by the caller. Each call creates a new MapImageLayer
     * and a new ScrollBarLayer, while the other layers come from the plugin manager.
     */
    public void addLayersToView(JfxLayeredView layeredView) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Layers are passed to the view in call order: the base map image first, then the
            // area, wall, survey and access-point layers. After those come the label and name
            // layers, and the edit, crop and scroll-bar layers last. Moving a line changes the
            // order the view receives.
            addLayer(layeredView, new MapImageLayer(layeredView.getMapModel(), false, Optional.empty()));
            addLayer(layeredView, pluginManager.getJfxLayer(HeatmapsPlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(CablePlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(HoleInFloorPlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(AttenuationAreaPlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(WallPlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(CapacityRelatedAreaPlugin.EXCLUSION_AREA_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(SurveyRoutePlugin.ID));

            // Throughput and active-survey layers come straight after the main survey route layer,
            // followed by reference-point and scanning-data layers.
            addLayer(layeredView, pluginManager.getJfxLayer(SurveyRoutePlugin.THROUGHPUT_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(SurveyRoutePlugin.ACTIVE_SURVEY_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(ReferencePointTool.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(SurveyDataPlugin.SCANNING_DATA_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(SurveyDataPlugin.ACTIVE_SCANNING_DATA_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(InspectorPlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(GPSPlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(PictureNotePlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(SurveyBookmarkPlugin.ID));
            // The coverage perimeter is handed over before the access-point layer itself, and the
            // antenna, Bluetooth and radio layers after it.
            addLayer(layeredView, pluginManager.getJfxLayer(AccessPointPlugin.COVERAGE_PERIMETER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(AccessPointPlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(AccessPointPlugin.ANTENNAS_RADIATION_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(AccessPointPlugin.BLUETOOTH_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(AccessPointPlugin.RADIOS_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(AlignmentAxisPlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(SnapperPlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(ScalePlugin.ID));
            // Label and name layers are grouped after all of their shape layers, for example
            // capacity-area labels after capacity areas and access-point names after access
            // points.
            addLayer(layeredView, pluginManager.getJfxLayer(CapacityRelatedAreaPlugin.CAPACITY_AREA_LABELS_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(AttenuationAreaPlugin.LABELS_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(ReferencePointTool.LABEL_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(AccessPointPlugin.BLUETOOTH_NAME_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(AccessPointPlugin.NAME_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(CablePlugin.NAME_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(SurveyBookmarkPlugin.LABEL_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(AlignmentAxisPlugin.LABEL_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(InterfererPlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(InterfererPlugin.NAME_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(ScalePlugin.SCALE_TEXT_BOX_LAYER_ID));
            addLayer(layeredView, pluginManager.getJfxLayer(CablePlugin.TEXTBOX_ID));

            // The edit and crop tool layers are added after all content layers; only the
            // scroll-bar layer comes after them.
            addLayer(layeredView, pluginManager.getJfxLayer(EditPlugin.ID));
            addLayer(layeredView, pluginManager.getJfxLayer(CropPlugin.ID));
            addLayer(layeredView, new ScrollBarLayer(layeredView.getMapModel()));
        });
    }

    /**
     * getJfxLayer may yield null for a plugin that has no JavaFX layer under the given id; such a
     * layer is skipped so the view only receives real layers.
     */
    private void addLayer(final JfxLayeredView layeredView, Layer layer) {
        if (layer != null)
            layeredView.addLayer(layer);
    }

    public LayersSelectionModel getLayersSelectionModel() {
        return layersSelectionModel;
    }

    public AccessPointLocationAssociation getAccessPointToLocationAssociation() {
        return accessPointLocationAssociation;
    }

    /**
     * Delegates to the plugin manager, so any key that the plugin manager accepts works here. This
     * includes ids that were never added to the selection model, such as those filtered out by a
     * disabled feature.
     */
    public LayerController getlayerController(Object layerKey) {
        return pluginManager.getLayerController(layerKey);
    }

}
