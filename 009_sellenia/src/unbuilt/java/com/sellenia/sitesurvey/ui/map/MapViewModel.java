/*
 * Builds the map screen's layer setup from the plugin manager's layer controllers and JavaFX
 * layers. The constructor builds the layer selection model right away. It looks up a controller
 * for each fixed plugin id and pairs it with localized display text and a persistent name.
 * addLayersToView collects each plugin's JavaFX layer into an insertion-ordered map keyed by id.
 * It then adds them to the view on the JavaFX thread, between a map image layer and a scroll bar
 * layer. Any plugin without a controller or layer is skipped rather than failing.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPlugin;
import com.sellenia.sitesurvey.ui.cabletool.CablePlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperPlugin;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerPluginHelper;
import com.sellenia.sitesurvey.ui.edit.EditPlugin;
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
import com.sellenia.sitesurvey.ui.mapnote.MapNotePlugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisPlugin;
import com.sellenia.sitesurvey.ui.survey.SurveyDataPlugin;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.graphics.layers.LayersSelectionModel;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.LinkedHashMap;
import java.util.Optional;

public class MapViewModel {

    /**
     * Persistent names are passed to LayersSelectionModel.addLayer next to the display text. They
     * are separate from the plugin ids used for lookup, so a layer keeps the same persistent name
     * even if its plugin id changes.
     */
    public static final String LAYER_PERSISTENT_NAME_ACCESS_POINTS = "AccessPoints";
    public static final String LAYER_PERSISTENT_NAME_ACCESS_POINT_NAMES = "AccessPointNames";
    public static final String LAYER_PERSISTENT_NAME_ACCESS_POINT_ANTENNAS = "AccessPointAntennas";
    public static final String LAYER_PERSISTENT_NAME_ACCESS_POINT_RADIOS = "AccessPointRadios";

    public static final String LAYER_PERSISTENT_NAME_MY_ACCESS_POINTS = "MyAccessPoints";
    public static final String LAYER_PERSISTENT_NAME_ACCESS_POINT_COVERAGE = "AccessPointCoverage";
    public static final String LAYER_PERSISTENT_NAME_ACCESS_POINT_WIDE_CHANNELS = "AccessPointWideChannels";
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
    /**
     * Primary goes with the calibration sub-entry and secondary with the test sub-entry; see the
     * two string-keyed lookups in createLayersSelectionModel.
     */
    public static final String LAYER_PERSISTENT_NAME_SURVEYS_PRIMARY = "SurveysPrimary";
    public static final String LAYER_PERSISTENT_NAME_SURVEYS_SECONDARY = "SurveysSecondary";

    public static final String LAYER_PERSISTENT_NAME_WALLS = "Walls";

    public static final String LAYER_PERSISTENT_NAME_INTERFERERS = "Interferers";

    public static final String LAYER_PERSISTENT_NAME_FLOOR = "Floors";

    private final AccessPointLocationAssociation accessPointLocationAssociation;
    private final LayersSelectionModel layersSelectionModel;
    /**
     * Keyed by plugin id; insertion order is the order in which addLayersToView adds layers to the
     * view. A value is null when the plugin manager returned no layer for that id; addLayer skips
     * it.
     */
    private final LinkedHashMap<Object, Layer> jfxLayersByIdMap = new LinkedHashMap<>();
    private final PluginManager pluginManager;

    /**
     * pluginManager is stored before the selection model is built, so the field and the argument
     * name the same manager. The location association gets the coordinate model's presentation
     * model and point converter.
     */
    public MapViewModel(MapCoordinateModel mapCoordinateModel, PluginManager pluginManager,
            CurrentDisplaySettings currentDisplaySettings) {
        this.pluginManager = pluginManager;
        this.layersSelectionModel = createLayersSelectionModel(pluginManager, currentDisplaySettings);
        this.accessPointLocationAssociation
                = new AccessPointLocationAssociation(mapCoordinateModel.getMapPresentationModel(), mapCoordinateModel
                        .getPointConverter());
    }

    private LayersSelectionModel createLayersSelectionModel(PluginManager pluginManager,
            CurrentDisplaySettings currentDisplaySettings) {
        // Each call below adds at most one entry, in this sequence; an id with no registered
        // controller adds nothing.
        final LayersSelectionModel layersSelectionModel = new LayersSelectionModel(currentDisplaySettings);
        addLayerSelectionModel(pluginManager, layersSelectionModel, AccessPointPlugin.ID, Messages
                        .getString("MapViewModel.AccesspointsLayerText"), LAYER_PERSISTENT_NAME_ACCESS_POINTS);
        // The six leading spaces indent a sub-entry's text under the preceding unindented entry.
        // Here "my access points", names, antennas, radios, Bluetooth and wide channels sit under
        // access points.
        addLayerSelectionModel(pluginManager, layersSelectionModel, AccessPointPlugin.MY_ACCESS_POINTS_LAYER_ID,
                "      " + Messages.getString("MapViewModel.MyAccessPointsLayerTitle"),
                LAYER_PERSISTENT_NAME_MY_ACCESS_POINTS);
        addLayerSelectionModel(pluginManager, layersSelectionModel, AccessPointPlugin.NAME_LAYER_ID,
                "      " + Messages.getString("MapViewModel.AccesspointNamesLayerText"),
                LAYER_PERSISTENT_NAME_ACCESS_POINT_NAMES);
        addLayerSelectionModel(pluginManager, layersSelectionModel, AccessPointPlugin.ANTENNAS_RADIATION_LAYER_ID,
                "      " + Messages.getString("MapViewModel.AntennaPatternsLayerText"),
                LAYER_PERSISTENT_NAME_ACCESS_POINT_ANTENNAS);
        addLayerSelectionModel(pluginManager, layersSelectionModel, AccessPointPlugin.RADIOS_LAYER_ID,
                "      " + Messages.getString("MapViewModel.RadiosLayerText"),
                LAYER_PERSISTENT_NAME_ACCESS_POINT_RADIOS);
        addLayerSelectionModel(pluginManager, layersSelectionModel, AccessPointPlugin.BLUETOOTH_LAYER_ID,
                "      " + Messages.getString("MapViewModel.BluetoothLayerText"),
                LAYER_PERSISTENT_NAME_BLUETOOTH_RADIOS);

        addLayerSelectionModel(pluginManager, layersSelectionModel, AccessPointPlugin.WIDE_CHANNELS_LAYER_ID,
                "      " + Messages.getString("MapViewModel.WideChannelsLayerText"),
                LAYER_PERSISTENT_NAME_ACCESS_POINT_WIDE_CHANNELS);

        // Goes through addFeatureToLayerSelectionModel, which behaves exactly like
        // addLayerSelectionModel.
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, AttenuationAreaPlugin.ID, Messages
                .getString("MapViewModel.AttenuationAreasLayerTitle"), LAYER_PERSISTENT_NAME_ATTENUATION_AREAS);
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, AttenuationAreaPlugin.LABELS_LAYER_ID,
                "      " + Messages.getString("MapViewModel.AttenuationAreasLabelsLayerTitle"),
                LAYER_PERSISTENT_NAME_ATTENUATION_AREA_LABELS);

        // Capacity areas and their indented labels form one group; exclusion areas follow as their
        // own top-level entry with no labels sub-entry.
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, CapacityRelatedAreaPlugin
                .CAPACITY_AREA_PLUGIN_ID, Messages.getString("MapViewModel.AreasLayerTitle"),
                LAYER_PERSISTENT_NAME_CAPACITY_AREAS);
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, CapacityRelatedAreaPlugin
                .CAPACITY_AREA_LABELS_LAYER_ID, "      " + Messages.getString("MapViewModel.AreasLabelsLayerTitle"),
                LAYER_PERSISTENT_NAME_CAPACITY_AREA_LABELS);
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, CapacityRelatedAreaPlugin
                .EXCLUSION_AREA_LAYER_ID, Messages.getString("MapViewModel.ExclusionAreasLayerTitle"),
                LAYER_PERSISTENT_NAME_EXCLUSION_AREAS);

        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, AlignmentAxisPlugin.ID, Messages
                .getString("MapViewModel.ReferencepointsLayerText"), LAYER_PERSISTENT_NAME_FLOOR_ALIGNMENT_POINTS);

        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, HoleInFloorPlugin.ID, Messages
                .getString("MapViewModel.HolesInFloorLayerTitle"), LAYER_PERSISTENT_NAME_HOLE_IN_FLOORS);

        addLayerSelectionModel(pluginManager, layersSelectionModel, InterfererPlugin.ID,
                Messages.getString("MapViewModel.InterferersText"), LAYER_PERSISTENT_NAME_INTERFERERS);

        // Notes use the layer ids from NoteContainerPluginHelper rather than a plugin class id;
        // the lookup is the same.
        addLayerSelectionModel(pluginManager, layersSelectionModel, NoteContainerPluginHelper.ID_LAYER_ID,
                Messages.getString("MapViewModel.CustomNotesLayerTitle"), LAYER_PERSISTENT_NAME_NOTES);
        addLayerSelectionModel(pluginManager, layersSelectionModel, NoteContainerPluginHelper.LABEL_LAYER_ID,
                "      " + Messages.getString("MapViewModel.CustomNotesLabelsLayerTitle"),
                LAYER_PERSISTENT_NAME_NOTE_LABELS);

        addLayerSelectionModel(pluginManager, layersSelectionModel, SurveyBookmarkPlugin.ID,
                Messages.getString("MapViewModel.SurveyBookmarksLayerTitle"), LAYER_PERSISTENT_NAME_SURVEY_BOOKMARKS);
        addLayerSelectionModel(pluginManager, layersSelectionModel, SurveyBookmarkPlugin.LABEL_LAYER_ID,
                "      " + Messages.getString("MapViewModel.SurveyBookmarksLabelsLayerTitle"),
                LAYER_PERSISTENT_NAME_SURVEY_BOOKMARK_LABELS);

        addLayerSelectionModel(pluginManager, layersSelectionModel, SurveyRoutePlugin.ID, Messages
                .getString("MapViewModel.SurveysLayerText"), LAYER_PERSISTENT_NAME_SURVEYS);

        // These two ids are plain strings, not constants, but are looked up in the plugin manager
        // the same way. If no controller is registered under the string, the indented entry is
        // left out.
        addLayerSelectionModel(pluginManager, layersSelectionModel, "SurveyTrainingVisibility", "      " + Messages
                .getString("MapViewModel.ess.CalibrationLayerText"), LAYER_PERSISTENT_NAME_SURVEYS_PRIMARY);
        addLayerSelectionModel(pluginManager, layersSelectionModel, "SurveyTestingVisibility", "      " + Messages
                .getString("MapViewModel.ess.TestLayerText"), LAYER_PERSISTENT_NAME_SURVEYS_SECONDARY);

        // Walls come last and are added as a top-level entry.
        addFeatureToLayerSelectionModel(pluginManager, layersSelectionModel, WallPlugin.ID,
                Messages.getString("MapViewModel.WallsLayerText"), LAYER_PERSISTENT_NAME_WALLS);
        return layersSelectionModel;
    }

    /**
     * Passes every argument unchanged to addLayerSelectionModel, so both paths give the same
     * result for the same arguments.
     */
    private void addFeatureToLayerSelectionModel(PluginManager pluginManager,
            LayersSelectionModel layersSelectionModel, String pluginId, String displayName, String persistentName) {
        addLayerSelectionModel(pluginManager, layersSelectionModel, pluginId, displayName,
                persistentName);
    }

    /**
     * A null controller means that id has nothing registered. The entry is then omitted without
     * error, so the list can be shorter than the number of calls.
     */
    private void addLayerSelectionModel(PluginManager pluginManager, LayersSelectionModel layersSelectionModel,
            String pluginId, String displayName, String persistentName) {
        // The controller is fetched once here and handed to the selection model.
        // getlayerController repeats the same lookup on demand.
        LayerController layerController = pluginManager.getLayerController(pluginId);
        if (layerController != null) {
            layersSelectionModel.addLayer(displayName, persistentName, layerController);
        }
    }

    /**
     * The calls below fix the order in which layers reach the view. Heatmaps and cables come
     * first, then areas, walls, surveys, notes and access point layers. Labels, names and text
     * boxes follow, and inspector, edit and crop come last. Collecting runs on the calling thread;
     * only changes to the view are deferred to the JavaFX thread.
     */
    public void addLayersToView(JfxLayeredView jfxLayeredView) {
        addLayerToJfxLayerMap(HeatmapsPlugin.ID);
        addLayerToJfxLayerMap(CablePlugin.ID);
        addLayerToJfxLayerMap(HoleInFloorPlugin.ID);
        addLayerToJfxLayerMap(AttenuationAreaPlugin.ID);
        addLayerToJfxLayerMap(WallPlugin.ID);
        addLayerToJfxLayerMap(CapacityRelatedAreaPlugin.EXCLUSION_AREA_LAYER_ID);
        addLayerToJfxLayerMap(CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID);
        addLayerToJfxLayerMap(SurveyRoutePlugin.ID);
        addLayerToJfxLayerMap(SurveyRoutePlugin.THROUGHPUT_LAYER_ID);
        addLayerToJfxLayerMap(SurveyRoutePlugin.ACTIVE_SURVEY_LAYER_ID);
        addLayerToJfxLayerMap(SurveyDataPlugin.SCANNING_DATA_ID);
        addLayerToJfxLayerMap(SurveyDataPlugin.ACTIVE_SCANNING_DATA_ID);
        addLayerToJfxLayerMap(MapNotePlugin.ID);
        addLayerToJfxLayerMap(SurveyBookmarkPlugin.ID);
        addLayerToJfxLayerMap(AccessPointPlugin.COVERAGE_PERIMETER_ID);
        addLayerToJfxLayerMap(AccessPointPlugin.NEAREST_FLOOR_AP_LAYER_ID);
        addLayerToJfxLayerMap(AccessPointPlugin.ID);
        addLayerToJfxLayerMap(AccessPointPlugin.ANTENNAS_RADIATION_LAYER_ID);
        addLayerToJfxLayerMap(AccessPointPlugin.BLUETOOTH_LAYER_ID);
        addLayerToJfxLayerMap(AccessPointPlugin.RADIOS_LAYER_ID);
        addLayerToJfxLayerMap(AccessPointPlugin.WIDE_CHANNELS_LAYER_ID);
        addLayerToJfxLayerMap(AccessPointPlugin.MY_ACCESS_POINTS_LAYER_ID);
        addLayerToJfxLayerMap(AlignmentAxisPlugin.ID);
        addLayerToJfxLayerMap(SnapperPlugin.ID);
        addLayerToJfxLayerMap(ScalePlugin.ID);
        addLayerToJfxLayerMap(CapacityRelatedAreaPlugin.CAPACITY_AREA_LABELS_LAYER_ID);
        addLayerToJfxLayerMap(AttenuationAreaPlugin.LABELS_LAYER_ID);
        addLayerToJfxLayerMap(AccessPointPlugin.BLUETOOTH_NAME_LAYER_ID);
        addLayerToJfxLayerMap(AccessPointPlugin.NAME_LAYER_ID);
        addLayerToJfxLayerMap(CablePlugin.NAME_LAYER_ID);
        addLayerToJfxLayerMap(SurveyBookmarkPlugin.LABEL_LAYER_ID);
        addLayerToJfxLayerMap(AlignmentAxisPlugin.LABEL_LAYER_ID);
        addLayerToJfxLayerMap(InterfererPlugin.ID);
        addLayerToJfxLayerMap(InterfererPlugin.NAME_LAYER_ID);
        addLayerToJfxLayerMap(ScalePlugin.SCALE_TEXT_BOX_LAYER_ID);
        addLayerToJfxLayerMap(CablePlugin.TEXTBOX_ID);
        addLayerToJfxLayerMap(InspectorPlugin.ID);
        addLayerToJfxLayerMap(AccessPointPlugin.AP_DISTANCES_LAYER_ID);
        addLayerToJfxLayerMap(EditPlugin.ID);
        addLayerToJfxLayerMap(CropPlugin.ID);

        // The lambda runs later on the JavaFX thread and reads jfxLayersByIdMap only then. Any
        // change made to the map before it runs is reflected in what gets added.
        JavaFXUtil.runLaterInJfxThread(() -> {
            // The map image layer is added before every plugin layer, so it is always first in the
            // view's add order.
            addLayer(jfxLayeredView, new MapImageLayer(jfxLayeredView.getMapModel(), false, Optional.empty()));
            // Keys are visited in insertion order, so for example the heatmap layer goes in before
            // the crop layer. A null value is skipped by addLayer.
            for (Object id : jfxLayersByIdMap.keySet()) {
                addLayer(jfxLayeredView, jfxLayersByIdMap.get(id));
            }
            // The scroll bar layer and then the zoom buttons go in after all plugin layers.
            addLayer(jfxLayeredView, new ScrollBarLayer(jfxLayeredView.getMapModel()));
            jfxLayeredView.addZoomButtons();
        });
    }

    /**
     * put replaces the value for an id that is already present but keeps its first position.
     * Adding an id twice therefore does not move it. A null from getJfxLayer is stored as is.
     */
    private void addLayerToJfxLayerMap(Object pluginId) {
        jfxLayersByIdMap.put(pluginId, pluginManager.getJfxLayer(pluginId));
    }

    /**
     * Returns the live map rather than a copy, so callers see later additions and any change they
     * make affects later iteration.
     */
    public LinkedHashMap<Object, Layer> getJfxLayersMap() {
        return jfxLayersByIdMap;
    }

    /**
     * Null guard for plugins that supplied no JavaFX layer; the view's addLayer is never called
     * with null from here.
     */
    private void addLayer(final JfxLayeredView jfxLayeredView, final Layer layer) {
        if (layer != null) {
            jfxLayeredView.addLayer(layer);
        }
    }

    public LayersSelectionModel getLayersSelectionModel() {
        return layersSelectionModel;
    }

    /**
     * The association is built once in the constructor and the same instance is returned on every
     * call.
     */
    public AccessPointLocationAssociation getAccessPointToLocationAssociation() {
        return accessPointLocationAssociation;
    }

    /**
     * Asks the plugin manager on each call; it can return null for an id with no registered
     * controller, the same case addLayerSelectionModel skips.
     */
    public LayerController getlayerController(Object pluginId) {
        return pluginManager.getLayerController(pluginId);
    }

}
