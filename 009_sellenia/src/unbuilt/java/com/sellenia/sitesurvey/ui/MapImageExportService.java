/*
 * Renders the active map with its heatmap and each visible overlay layer into a BufferedImage,
 * then hands that image to a consumer, optionally with a legend stacked below it. The
 * no-argument-heatmap createImage brackets the work with prepareForReporting and finishReporting.
 * On the normal path finishReporting runs inside the image callback; if an exception escapes
 * first, the finally block runs it instead. The three-argument createImage paints layers in a
 * fixed order, each gated by its plugin's LayerController being present and visible. It then
 * either composes the legend through LegendFactory or copies the map image into a fresh one.
 * includeLegend acts as a one-shot switch: an export without the legend resets it to true.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.report.ReportMapImageBuilder;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPlugin;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerPluginHelper;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorPlugin;
import com.sellenia.sitesurvey.ui.interferer.InterfererPlugin;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
import com.sellenia.sitesurvey.ui.survey.SurveyRoutePlugin;
import com.sellenia.sitesurvey.ui.surveybookmark.SurveyBookmarkPlugin;
import com.sellenia.sitesurvey.ui.wall.WallPlugin;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.support.OverridableDataSourcePredicates;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.LengthUnitSetting;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapImageExportService extends ImageExportService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MapImageExportService.class);

    private static final double REFERENCE_SCALE_IMAGE_WIDTH = 1280.0;
    /**
     * Used by prepareNewImage, so exported and combined images are 3-byte BGR with no alpha
     * channel.
     */
    private static final int BUFFERED_IMAGE_TYPE = BufferedImage.TYPE_3BYTE_BGR;
    public static final String IMAGE_TYPE_PNG = "png";
    public static final String IMAGE_TYPE_SVG = "svg";
    public static final String IMAGE_TYPE_BMP = "bmp";
    public static final String IMAGE_TYPE_GIF = "gif";
    public static final String IMAGE_TYPE_JPG = "jpg";

    private final HeatmapSystem heatmapSystem;
    private final ActiveMapSelection activeMapSelection;
    private final PluginManager pluginManager;
    private final SiteSurveyDomain domain;
    private final LengthUnitSetting lengthUnitSelection;
    private final Executor uiExecutor;
    private final OverridableDataSourcePredicates activeMeasurementSelectionProxy;
    /**
     * Defaults to true and is set back to true after each export that skipped the legend.
     */
    private boolean includeLegend = true;

    public MapImageExportService(HeatmapSystem heatmapSystem, ActiveMapSelection activeMapSelection, PluginManager pluginManager,
                                 SiteSurveyDomain domain, LengthUnitSetting lengthUnitSelection, Executor uiExecutor,
                                 OverridableDataSourcePredicates activeMeasurementSelectionProxy) {
        this.heatmapSystem = heatmapSystem;
        this.activeMapSelection = activeMapSelection;
        this.pluginManager = pluginManager;
        this.domain = domain;
        this.lengthUnitSelection = lengthUnitSelection;
        this.uiExecutor = uiExecutor;
        this.activeMeasurementSelectionProxy = activeMeasurementSelectionProxy;
    }

    /**
     * Map here is the imported survey map type, not java.util.Map, which is why the access point
     * code below has to spell out java.util.Map in full.
     */
    private Map getActiveMap() {
        return activeMapSelection.getSelectedObject();
    }

    /**
     * Checks whether this export component contains valid information to export heatmap image.
     *
     * @return true if heatmap selection is valid for report and map image is not null.
     */
    public boolean isValidForHeatmap() {
        // Calls isNull() on the selected map, so the selection is expected to return an object,
        // never a Java null; an empty heatmap type selection also makes the export invalid.
        return !getActiveMap().isNull() && !heatmapSystem.getTypeSelection().getSelectedObject().isEmpty();
    }

    @Override
    protected void createImage(Consumer<BufferedImage> consumer) {
        // Stays false unless the inner createImage returns normally, which tells the finally block
        // whether it must release the reporting state itself.
        boolean successfullyFinished = false;
        try {
            heatmapSystem.prepareForReporting();
            Map map = getActiveMap();
            HeatmapTypeSelection selection = heatmapSystem.getTypeSelection();
            Heatmap heatmap = heatmapSystem.getHeatmap(selection.getSelectedObject(), map);
            // Inside the callback, finishReporting runs before the image is delivered, and the
            // try/finally still delivers the image even if finishReporting throws.
            createImage(heatmap, map, (image) -> {
                try {
                    heatmapSystem.finishReporting();
                } finally {
                    consumer.accept(image);
                }
            });
            successfullyFinished = true;
        } finally {
            // If an exception escaped before the call returned, the callback may never run, so
            // reporting is finished here instead.
            if (!successfullyFinished) {
                heatmapSystem.finishReporting();
            }
        }
    }

    public void createImage(Heatmap heatmap, Map map, Consumer<BufferedImage> consumer) {
        ReportMapImageBuilder mapImageBuilder = new ReportMapImageBuilder(activeMapSelection.getSelectedObject(), lengthUnitSelection,
                -1.0, Optional.of(REFERENCE_SCALE_IMAGE_WIDTH), uiExecutor);
        mapImageBuilder.paintMapImage();
        // The alpha is kept as 0..255 and converted to a fraction for the builder; for example,
        // 128 becomes about 0.502.
        int visualizationAlpha = heatmapSystem.getVisualizationAlpha();
        mapImageBuilder.paintHeatmap(heatmap, heatmapSystem.getContourVisibilityModel().isContoursVisible(), visualizationAlpha / 255.0);

        if (isNotNullAndVisible(pluginManager.getLayerController(WallPlugin.ID))) { // Painted 2nd
            // Only wall segments whose first point lies on this map, compared by map id, are
            // painted.
            mapImageBuilder.paintWalls(
                    CollectionUtils.arrayListFrom(domain.getWallSegmentRepository().findAll(wallSegment ->
                            wallSegment.getP1().getPosition().getMap().getId().equals(map.getId()))));
        }

        if (isNotNullAndVisible(pluginManager.getLayerController(CapacityRelatedAreaPlugin.CAPACITY_AREA_PLUGIN_ID))) { // Painted 3rd
            LayerController labelLayerController = pluginManager.getLayerController(CapacityRelatedAreaPlugin.CAPACITY_AREA_LABELS_LAYER_ID);

            mapImageBuilder.paintAreas(new ArrayList<>(domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreasForMap(map)),
                    CapacityRelatedAreaService.isHeatmapEmpty(heatmap));

            // The label layer is checked only when the capacity area layer itself is visible.
            if (labelLayerController.isLayerVisible()) {
                // ListUtils.union appends the exclusion areas after the user-defined areas, so
                // both kinds get labels in one pass.
                List<? extends CapacityRelatedArea> capacityRelatedAreas = ListUtils.union(
                        domain.getCapacityRelatedAreaRepository().getAllUserDefinedAreasForMap(map),
                        domain.getCapacityRelatedAreaRepository().getAllExclusionAreasForMap(map));
                mapImageBuilder.paintLabels(capacityRelatedAreas);
            }
        }

        // Exclusion areas have their own layer switch and are painted even when the capacity area
        // layer is hidden.
        if (isNotNullAndVisible(pluginManager.getLayerController(CapacityRelatedAreaPlugin.EXCLUSION_AREA_LAYER_ID))) { // Painted 3rd also
            mapImageBuilder.paintExclusionAreas(new ArrayList<>(domain.getCapacityRelatedAreaRepository().getAllExclusionAreasForMap(map)),
                    CapacityRelatedAreaService.isHeatmapEmpty(heatmap));
        }
        if (isNotNullAndVisible(pluginManager.getLayerController(HoleInFloorPlugin.ID))) { // Painted 4th
            mapImageBuilder.paintHolesInFloor(
                    CollectionUtils.arrayListFrom(domain.getHoleInFloorRepository().findAll(holeInFloor -> holeInFloor.getMap().getId().equals(map.getId()))),
                    false);
        }
        if (isNotNullAndVisible(pluginManager.getLayerController(AttenuationAreaPlugin.ID))) { // Painted 5th
            LayerController labelLayerController = pluginManager.getLayerController(AttenuationAreaPlugin.LABELS_LAYER_ID);
            // Attenuation area labels follow their separate label layer; a missing label
            // controller counts as hidden.
            mapImageBuilder.paintAttenuationAreas(CollectionUtils.arrayListFrom(
                            domain.getAttenuationAreaRepository().findAll(attenuationArea -> attenuationArea.getMap().getId().equals(map.getId()))),
                    isNotNullAndVisible(labelLayerController));
        }

        if (isNotNullAndVisible(pluginManager.getLayerController(SurveyRoutePlugin.ID))) { // Painted 6th
            // These two controllers are looked up by fixed string ids rather than plugin
            // constants.
            LayerController testingLayerController = pluginManager.getLayerController("SurveyTestingVisibility");
            LayerController calibrationLayerController = pluginManager.getLayerController("SurveyTrainingVisibility");
            List<Survey> surveysContainingVisibleTracks = new ArrayList<>();
            for (Iterator<Survey> it = domain.getSurveyRepository().findAll(); it.hasNext(); ) {
                Survey survey = it.next();
                // Always paint the survey if one of these layers is missing.
                if (testingLayerController == null || calibrationLayerController == null) {
                    // If either controller is missing, every survey is included regardless of its
                    // track types.
                    surveysContainingVisibleTracks.add(survey);
                } else if (testingLayerController.isLayerVisible() && calibrationLayerController.isLayerVisible()) {
                    // Fast track: print all surveys with both point groups visible
                    surveysContainingVisibleTracks.add(survey);
                } else if (testingLayerController.isLayerVisible()) {
                    // Only testing tracks are visible, so a survey is kept only if it has some.
                    if (survey.containsTestingTracks()) {
                        surveysContainingVisibleTracks.add(survey);
                    }
                } else if (calibrationLayerController.isLayerVisible()) {
                    // Only calibration tracks are visible. When both layers are hidden, no branch
                    // matches and the survey is left out, so paintSurveys may get an empty list.
                    if (survey.containsCalibrationTracks()) {
                        surveysContainingVisibleTracks.add(survey);
                    }
                }
            }
            mapImageBuilder.paintSurveys(surveysContainingVisibleTracks);
        }
        if (isNotNullAndVisible(pluginManager.getLayerController(SurveyBookmarkPlugin.ID))) { // Painted 7th
            LayerController labelLayerController = pluginManager.getLayerController(SurveyBookmarkPlugin.LABEL_LAYER_ID);

            // Bookmarks without a position are dropped before the map id is read, so getMap is
            // never called on a null position.
            Iterator<SurveyBookmark> surveyBookmarkIterator = domain.getNoteContainerRepository().getAllSurveyBookmarks().stream()
                    .filter(surveyBookmark -> surveyBookmark.getPosition() != null && surveyBookmark.getPosition().getMap().getId().equals(map.getId()))
                    .iterator();
            List<SurveyBookmark> bookmarks = new ArrayList<>();
            while (surveyBookmarkIterator.hasNext()) {
                bookmarks.add(surveyBookmarkIterator.next());
            }
            mapImageBuilder.paintSurveyBookmarks(bookmarks, Collections.emptyMap(), isNotNullAndVisible(labelLayerController));
        }
        if (isNotNullAndVisible(pluginManager.getLayerController(NoteContainerPluginHelper.ID_LAYER_ID))) { // Painted 8th
            LayerController labelLayerController = pluginManager.getLayerController(NoteContainerPluginHelper.LABEL_LAYER_ID);
            // Cables are matched by the map of their first point, and map notes by the map of
            // their position.
            List<Cable> cables = domain.getNoteContainerRepository().getAllCables().stream()
                    .filter(cable -> cable.getFirstPointPosition().getMap().getId().equals(map.getId())).collect(Collectors.toList());
            List<MapNoteContainer> mapNotes = domain.getNoteContainerRepository().getAllMapNotes().stream()
                    .filter(mapNote -> mapNote.getPosition().getMap().getId().equals(map.getId()))
                    .collect(Collectors.toList());

            mapImageBuilder.paintNoteContainers(cables, Collections.emptyMap(), mapNotes, Collections.emptyMap(),
                    isNotNullAndVisible(labelLayerController), lengthUnitSelection.getLengthUnit());
        }
        if (isNotNullAndVisible(pluginManager.getLayerController(AccessPointPlugin.ID))) { // Painted 9th
            LayerController antennaRadiationLayerController = pluginManager.getLayerController(AccessPointPlugin.ANTENNAS_RADIATION_LAYER_ID);
            LayerController apLabelLayerController = pluginManager.getLayerController(AccessPointPlugin.NAME_LAYER_ID);
            LayerController radioLayerController = pluginManager.getLayerController(AccessPointPlugin.RADIOS_LAYER_ID);
            LayerController bleLayerController = pluginManager.getLayerController(AccessPointPlugin.BLUETOOTH_LAYER_ID);
            LayerController widechannelLayerController = pluginManager.getLayerController(AccessPointPlugin.WIDE_CHANNELS_LAYER_ID);
            LayerController myAccessPointLayerController = pluginManager.getLayerController(AccessPointPlugin.MY_ACCESS_POINTS_LAYER_ID);
            // Make iterator to get only access points with either selected type of wifi or bluetooth measurements. Also filter by map.
            Iterator<AccessPoint> accessPointIterator = domain.getAccessPointRepository().findAll((accessPoint) -> {
                // An access point is kept if any Wi-Fi measurement matches the active APM
                // specification or any BLE measurement matches the BLE specification. It must also
                // have a position on this map; the null check comes first so the && short-circuits
                // before getMap.
                return (accessPoint.accessPointMeasurements().anyMatch(apm -> activeMeasurementSelectionProxy.getApmSpecification().matches(apm)) ||
                        accessPoint.bleDeviceMeasurements().anyMatch(BleDeviceMeasurement -> activeMeasurementSelectionProxy.getBleSpecification().matches(BleDeviceMeasurement))) // There is some measurements belonging to the selection.
                        && accessPoint.getPosition() != null
                        && accessPoint.getPosition().getMap().getId().equals(map.getId());
            });

            List<AccessPoint> accessPoints = new ArrayList<>();
            // Only the key set matters here: it records which access point ids were included.
            java.util.Map<UUID, List<AccessPointMeasurement>> accessPointMeasurements = new HashMap<>(); // Each key has null as value
            while (accessPointIterator.hasNext()) {
                AccessPoint accessPoint = accessPointIterator.next();
                accessPointMeasurements.put(accessPoint.getId(), null);
                accessPoints.add(accessPoint);
            }

            mapImageBuilder.paintAccessPoints(accessPoints, accessPointMeasurements, 1.0,
                    isNotNullAndVisible(antennaRadiationLayerController),
                    isNotNullAndVisible(apLabelLayerController),
                    isNotNullAndVisible(radioLayerController),
                    true,
                    isNotNullAndVisible(bleLayerController),
                    isNotNullAndVisible(widechannelLayerController),
                    isNotNullAndVisible(myAccessPointLayerController));
        }
        if (isNotNullAndVisible(pluginManager.getLayerController(InterfererPlugin.ID))) { // Painted 10th
            // Both a non-null position and hasPosition() are required before the map comparison.
            mapImageBuilder.paintInterferers(domain.getInterfererRepository().stream()
                    .filter(i -> i.getPosition() != null && i.hasPosition() && i.getPosition().getMap().getId().equals(map.getId()))
                    .collect(Collectors.toList()));
        }
        // With the legend, the final image is the map and legend joined. Without it, the map image
        // is copied into a fresh 3-byte BGR image.
        if (includeLegend) {
            getImageAndAddLegendIntoImage(heatmap, mapImageBuilder, consumer);
        } else {
            mapImageBuilder.writeToImage(image -> consumer.accept(reDrawImage(image)));
            // Resets the one-shot switch, so the next export includes the legend unless
            // setIncludeLegend(false) is called again.
            setIncludeLegend(true);
        }
    }

    /**
     * A plugin with no registered controller is treated the same as a hidden layer.
     */
    private boolean isNotNullAndVisible(LayerController layerController) {
        return layerController != null && layerController.isLayerVisible();
    }

    private void getImageAndAddLegendIntoImage(Heatmap heatmap, ReportMapImageBuilder mapImageBuilder, Consumer<BufferedImage> consumer) {
        // A fresh LegendFactory is built per export; makeLegendImage rebuilds its area name map
        // from heatmapSystem each time.
        LegendFactory reportImageComposer = new LegendFactory(heatmapSystem);
        mapImageBuilder.writeToImage((mapBufferedImage) -> {
            // The legend is as wide as the map image, so the join is map width + 2 wide and map
            // height + legend height + 2 tall. The 2-pixel gap keeps the black background of
            // prepareNewImage.
            BufferedImage legendBufferedImage = reportImageComposer.makeLegendImage(heatmap, mapBufferedImage);
            BufferedImage bufferedImage = reportImageComposer.joinBufferedImagesVertically(mapBufferedImage, legendBufferedImage);
            consumer.accept(bufferedImage);
        });
    }

    public void setIncludeLegend(boolean b) {
        includeLegend = b;
    }

    /**
     * Drawing onto a new image converts any source type to TYPE_3BYTE_BGR; any transparent source
     * pixels end up over the black fill.
     */
    private static BufferedImage reDrawImage(BufferedImage imageToCopy) {
        BufferedImage image = prepareNewImage(imageToCopy.getWidth(), imageToCopy.getHeight());
        Graphics2D dest = image.createGraphics();
        dest.drawImage(imageToCopy, null, 0, 0);
        dest.dispose();
        return image;
    }

    /**
     * Package-private so LegendFactory.joinBufferedImagesVertically can build its combined image
     * on the same black background.
     */
    static BufferedImage prepareNewImage(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BUFFERED_IMAGE_TYPE);
        Graphics2D dest = image.createGraphics();
        Color oldColor = dest.getColor();
        // Color is itself a Paint, so restoring oldColor afterwards also resets the paint the
        // black fill replaced.
        dest.setPaint(Color.BLACK);
        dest.fillRect(0, 0, width, height);
        dest.setColor(oldColor);
        return image;
    }
}
