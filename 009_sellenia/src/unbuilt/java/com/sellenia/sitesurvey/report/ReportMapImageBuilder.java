/*
 * Renders a survey map plus chosen overlay layers into an offscreen JavaFX scene and hands the
 * result to a caller as a BufferedImage. The constructor works out the output pixel size and the
 * scale factors, copies the map into a private repository and sets up the view transform shared by
 * every layer. Each paint method copies its entities into fresh repositories, registers a Latch,
 * and schedules creation of its layer on the JavaFX thread; the layer counts the latch down once
 * it has rendered. writeToImage then waits on every registered latch under one time budget,
 * snapshots the scene (in tiles when large) and passes the image to the consumer.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.heatmap.HeatmapState;
import com.sellenia.sitesurvey.heatmap.MockContourVisibilityModel;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeRepository;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItemRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.survey.DefaultSurveyRepository;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityAreaLabelLayer;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityAreaLayer;
import com.sellenia.sitesurvey.ui.holeinfloor.HoleInFloorLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointNameLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AntennaLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.RadioLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.attenuationarea.AttenuationAreaLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.attenuationarea.AttenuationAreaLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.cable.CableLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap.HeatmapLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.interferer.InterfererLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.interferer.InterfererNameLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.map.MapImageLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.note.MapNoteLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.note.NoteContainerLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyBookmarkLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyThroughputLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.wall.WallLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMapRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.support.TrackLayerState;
import com.sellenia.support.LengthUnitSetting;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Dimension2D;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Pane;
import javafx.scene.transform.Translate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance builds one image: call the paint methods first, then writeToImage once. A latch
 * registered after writeToImage has started its wait loop is not waited for. Layers are stacked in
 * the order their runnables add nodes to root, so later nodes are drawn on top of earlier ones.
 */
public class ReportMapImageBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReportMapImageBuilder.class);

    /**
     * Labels are drawn 1.33 times larger than objects. With objectScale 2.0, label text is scaled
     * by 2.66.
     */
    private static final double LABEL_SCALE_MULTIPLIER = 1.33;
    /**
     * Used in the constructor together with objectScale to shrink the map copy's scale value, so
     * scale-dependent map content is drawn relative to the object scale.
     */
    private static final double MAP_NODE_MULTIPLIER = 1.5;

    /**
     * A single budget shared by all latches in writeToImage, not a per-layer limit. It is kept as
     * a long so 600 seconds in nanoseconds does not overflow int.
     */
    private static final long RENDER_TIMEOUT_NANOS = 10 * 60 * 1_000_000_000L; // 10 minutes

    /**
     * Used only for SVG maps when no width limit is given. Both are set once in the static
     * initializer below.
     */
    public static final int SVG_EXPORT_RESOLUTION_WIDTH_MIN;
    public static final int SVG_EXPORT_RESOLUTION_HEIGHT_MIN;

    /**
     * Hard upper bounds on output size. The constructor shrinks both dimensions proportionally
     * whenever either one exceeds its bound.
     */
    public static final int EXPORT_RESOLUTION_MAX_WIDTH = 8000;
    public static final int EXPORT_RESOLUTION_MAX_HEIGHT = 8000;
    /**
     * When either scene dimension exceeds this, writeToImage snapshots in tiles of
     * SNAPSHOT_TILING_SIZE instead of taking one full snapshot.
     */
    public static final int USE_TILING_THRESHOLD = 4000;
    /**
     * Tile edge in pixels. One tile buffer of this size is reused for every tile.
     */
    public static final int SNAPSHOT_TILING_SIZE = 2000;

    /**
     * World-to-output pixel factor, after any clamping to the maximum resolution. It also scales
     * the crop offset.
     */
    private final double baseScale;
    /**
     * Always present once the constructor finishes, and never below 1.0. Multiplied into the icon
     * and line sizes of every layer.
     */
    private final Optional<Double> objectScale;
    /**
     * Always objectScale times LABEL_SCALE_MULTIPLIER. It is passed directly to the text-label
     * layers.
     */
    private final Optional<Double> labelScale;
    /**
     * A private copy built from the caller's unit, so later changes to the caller's setting do not
     * reach this render.
     */
    private final LengthUnitSetting lengthUnitSelection;

    /**
     * Offscreen scene sized to the final output width and height. writeToImage snapshots it.
     */
    private final Scene scene;
    private final MapModel mapModel;
    /**
     * Every layer node is appended here. Child order sets drawing order.
     */
    private final Pane root;

    // each Latch tracks layers that must finish rendering before the snapshot is taken
    private final List<Latch> latches = new ArrayList<>();

    // minimum SVG export resolution can be overridden by system properties; invalid values fall back to the defaults
    static {
        // Read once when the class loads. Values set later have no effect on the constants.
        String widthProperty = System.getProperty("svg.export.resolution.width.min");
        String heightProperty = System.getProperty("svg.export.resolution.height.min");
        // A missing property keeps the default. A property that does not parse as an int is caught
        // and also keeps the default.
        int widthMin = 4064;
        if (widthProperty != null) {
            try {
                widthMin = Integer.parseInt(widthProperty);
            } catch (NumberFormatException e) {
                // keep default
            }
        }
        int heightMin = 2704;
        if (heightProperty != null) {
            try {
                heightMin = Integer.parseInt(heightProperty);
            } catch (NumberFormatException e) {
                // keep default
            }
        }
        // Final static fields must be assigned exactly once, so the parsed-or-default locals are
        // assigned here.
        SVG_EXPORT_RESOLUTION_WIDTH_MIN = widthMin;
        SVG_EXPORT_RESOLUTION_HEIGHT_MIN = heightMin;
    }

    /**
     * @param outputResolutionWidthMax maximum width of the exported map image
     *                                 if not specified, the viewport size of the map is used
     * @param referenceScale           used to determine the scale of labels and items in the map; if not specified, 1.0 is
     *                                 used
     */
    public ReportMapImageBuilder(Map map, LengthUnitSetting lengthUnitSelection, double outputResolutionWidthMax, Optional<Double> referenceScale, Executor executor) {

        // apply Map operations without changing original Map:
        // * setting the object scale in Scale object
        Map mapCopy = map.copyWithId(map.getId());

        // Only the length unit is carried over, into a new setting object owned by this builder.
        this.lengthUnitSelection = new LengthUnitSetting(lengthUnitSelection.getLengthUnit());

        // output image dimensions
        double outputResolutionWidthMaxEffective = -1;
        double outputResolutionHeightMaxEffective = -1;
        // A positive explicit width always wins. Zero or a negative value means no limit was
        // given, and only then is the SVG minimum considered.
        if (outputResolutionWidthMax > 0) {
            outputResolutionWidthMaxEffective = outputResolutionWidthMax;
        } else if ("svg".equals(map.getImageResource().getImageFormatSuffix())) {
            // The SVG minimum applies only when both viewport sides are below their minimums. A
            // viewport of 5000x1000 stays at its own size, because its width already reaches the
            // minimum.
            if (map.getViewportWidth() < SVG_EXPORT_RESOLUTION_WIDTH_MIN && map.getViewportHeight() < SVG_EXPORT_RESOLUTION_HEIGHT_MIN) {
                outputResolutionWidthMaxEffective = SVG_EXPORT_RESOLUTION_WIDTH_MIN;
                outputResolutionHeightMaxEffective = SVG_EXPORT_RESOLUTION_HEIGHT_MIN;
            }
        }

        // For a sideways map, the output's width and height are the viewport's height and width.
        // The scale factors below still divide by the unrotated viewport sides.
        boolean isRotated = map.isSideways();
        double viewportWidth = isRotated ? map.getViewportHeight() : map.getViewportWidth();
        double viewportHeight = isRotated ? map.getViewportWidth() : map.getViewportHeight();

        double transformScaleFactor;
        // With both limits set, the larger ratio is taken, so both minimums are met. For a
        // 1000x800 SVG viewport this gives max(4064/1000, 2704/800) = max(4.064, 3.38) = 4.064,
        // for an output of 4064x3251.
        if (outputResolutionWidthMaxEffective > 0 && outputResolutionHeightMaxEffective > 0) {
            // both width and height specified
            transformScaleFactor = Math.max(
                    outputResolutionWidthMaxEffective / map.getViewportWidth(),
                    outputResolutionHeightMaxEffective / map.getViewportHeight());
        } else {
            // For an explicit width of 2000 on a 1000x500 viewport, the factor is 2.0 and the
            // output is 2000x1000. With no limit at all, the viewport size is used unchanged.
            if (outputResolutionWidthMaxEffective > 0) {
                transformScaleFactor = outputResolutionWidthMaxEffective / map.getViewportWidth();
            } else if (outputResolutionHeightMaxEffective > 0) {
                transformScaleFactor = outputResolutionHeightMaxEffective / map.getViewportHeight();
            } else {
                transformScaleFactor = 1.0;
            }
        }

        // Rounding to whole pixels means width divided by viewport width can differ slightly from
        // transformScaleFactor.
        int width = (int) Math.round(viewportWidth * transformScaleFactor);
        int height = (int) Math.round(viewportHeight * transformScaleFactor);

        // scaledown to fit resolution_max
        if (width > EXPORT_RESOLUTION_MAX_WIDTH) {
            // For 10000x6000, the scaledown is 0.8, giving 8000x4800, and the factor is multiplied
            // by 0.8 so drawn content matches the smaller canvas. Floor keeps the other side from
            // rounding past its limit.
            double scaledown = (double) EXPORT_RESOLUTION_MAX_WIDTH / width;
            width = EXPORT_RESOLUTION_MAX_WIDTH;
            height = (int) Math.floor(height * scaledown);
            transformScaleFactor *= scaledown;
        }
        // Checked after the width clamp, so a tall image that was already narrowed can be shrunk a
        // second time. Both scaledowns accumulate in the factor.
        if (height > EXPORT_RESOLUTION_MAX_HEIGHT) {
            double scaledown = (double) EXPORT_RESOLUTION_MAX_HEIGHT / height;
            height = EXPORT_RESOLUTION_MAX_HEIGHT;
            width = (int) Math.floor(width * scaledown);
            transformScaleFactor *= scaledown;
        }

        // From here on, baseScale is the single factor used for the crop offset, the view
        // transform and objectScale.
        this.baseScale = transformScaleFactor;

        // objectScale is the oriented viewport width times baseScale, divided by the reference
        // scale, with a floor of 1.0. For example, a width of 1000, a baseScale of 2.0 and a
        // reference of 1000 give 2.0. A result below 1.0 is raised to 1.0, so objects are never
        // drawn smaller than their nominal size. Without a reference, the divisor is 1.0.
        double referenceScaleValue = referenceScale.orElse(1.0);
        // scale up: output image is larger, items need to be scaled up
        // scale down: output image is smaller, items need to be scaled down
        objectScale = Optional.of(Math.max(
                1.0,
                // ruler: compute object scale ratio in output image relative to ratio of screen display
                (isRotated ? map.getViewportHeight() : map.getViewportWidth()) * baseScale / referenceScaleValue));
        // With objectScale 2.0, labelScale is 2.66.
        labelScale = Optional.of(objectScale.get() * LABEL_SCALE_MULTIPLIER);

        // objects are provided with scaling parameter which will be applied to size property inside each layer
        // beware rounding errors with cast to int in many places

        DefaultMapRepository mapRepo = new DefaultMapRepository();
        // The MapModel reads the map from this one-entry repository, which holds the copy and not
        // the caller's map.
        mapRepo.add(mapCopy);

        // With objectScale 2.0, mapScale is 0.5 × 1.5 = 0.75. The copy's scale is rebuilt from
        // 0.75 times its original pixels-per-meter value, while the original map keeps its scale.
        double mapScale = 1. / objectScale.get() * MAP_NODE_MULTIPLIER;
        double origLengthUnitToPixel = mapCopy.getScale().toPixelsPerMeter();
        mapCopy.setScale(new Scale(mapScale * origLengthUnitToPixel));

        // The executor is handed to the MapModel, and no selection beyond the copied map is
        // supplied.
        this.mapModel = new MapModel(mapRepo, new ActiveMapSelection(mapCopy), Optional.empty(), executor);
        // The view size must match the scene size so that layers lay themselves out over the whole
        // output image.
        this.mapModel.getMapTransformModel().setViewSize(new Dimension2D(width, height));

        this.root = new Pane();

        // The crop origin is in unscaled map units, so it is multiplied by baseScale to become
        // output pixels and negated to shift the cropped area to the top-left corner.
        double cropTranslateX = -map.getCropMinX() * baseScale;
        double cropTranslateY = -map.getCropMinY() * baseScale;

        // For an unrotated map, the view translation is only the crop shift.
        Translate translate = new Translate(cropTranslateX, cropTranslateY);
        // For a sideways map, half the width-height difference is added to X and subtracted from
        // Y. For a 3000x2000 output, that is +500 on X and −500 on Y.
        if (isRotated) {
            double squareTransformDeltaX = (width - height) / 2.0;
            double squareTransformDeltaY = -(width - height) / 2.0;
            translate = new Translate(squareTransformDeltaX + cropTranslateX, squareTransformDeltaY + cropTranslateY);
        }
        // The translation is appended before the scale. Its values are already in output pixels,
        // because the crop offset was multiplied by baseScale above.
        this.mapModel.getMapTransformModel().appendWorldToView(translate);
        this.mapModel.getMapTransformModel().appendWorldToView(new javafx.scene.transform.Scale(baseScale, baseScale));
        // Built without a depth buffer and with balanced antialiasing. Its size equals the clamped
        // width and height, which writeToImage uses as the snapshot size.
        this.scene = new Scene(root, width, height, false, SceneAntialiasing.BALANCED);
        scene.getStylesheets().add(JavaFXStyle.Theme.LIGHT.getStyleSheet());
        scene.getStylesheets().add("/com/sellenia/ui/javafx/stylesheets/map.css");
    }

    /**
     * Blocks the calling thread until every registered layer has counted down its latch, then
     * schedules the snapshot on the JavaFX thread. The consumer is therefore called later, on that
     * thread, and possibly after this method has returned. Do not call it from the JavaFX thread:
     * the layers need that thread to finish rendering, so the wait could only end by timeout.
     */
    public void writeToImage(Consumer<BufferedImage> dst) {
        final var startTime = System.nanoTime();
        for (Latch latch : this.latches) {
            // The budget counts from the first wait. If three layers take four minutes each, the
            // third has only two minutes left and times out.
            long remainingTimeoutNanos = RENDER_TIMEOUT_NANOS - (System.nanoTime() - startTime);
            if (remainingTimeoutNanos <= 0) {
                throw new RuntimeException("Timed out while waiting for " + latch.layerName + " image to be rendered");
            }

            try {
                LOGGER.debug("Waiting for layer: " + latch.layerName);
                // await returns false when the time runs out before the count reaches zero. A
                // layer that never counts down therefore ends in the timeout exception, naming
                // that layer.
                if (!latch.latch.await(remainingTimeoutNanos, TimeUnit.NANOSECONDS)) {
                    throw new RuntimeException("Timed out while waiting for " + latch.layerName + " image to be rendered");
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting is reported with the same message as a timeout.
                throw new RuntimeException("Timed out while waiting for " + latch.layerName + " image to be rendered");
            }
        }

        // The snapshot must run on the JavaFX thread. It runs after the layers have signalled that
        // they are rendered.
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Casting to int truncates, but the scene was created with whole-number sizes, so
            // nothing is lost.
            WritableImage image = new WritableImage((int) scene.getWidth(), (int) scene.getHeight());

            // large scenes are snapshotted in tiles
            if (scene.getWidth() > USE_TILING_THRESHOLD || scene.getHeight() > USE_TILING_THRESHOLD) {
                // A single 2000x2000 buffer is reused, and each tile is copied out before the next
                // snapshot overwrites it.
                WritableImage sceneSnapshotTile = new WritableImage(SNAPSHOT_TILING_SIZE, SNAPSHOT_TILING_SIZE);

                // For a width of 5000, x takes the values 0, 2000 and 4000. The last column is
                // 1000 pixels wide, and the min() below trims the copy to it.
                for (int x = 0; x < scene.getWidth(); x += SNAPSHOT_TILING_SIZE) {
                    for (int y = 0; y < scene.getHeight(); y += SNAPSHOT_TILING_SIZE) {
                        // Shifting root by −x, −y brings the tile's region to the scene origin, so
                        // a fixed-size snapshot captures just that tile.
                        scene.getRoot().setTranslateX(-x);
                        scene.getRoot().setTranslateY(-y);

                        // When given an image, the snapshot renders into it and sizes it to that
                        // image, so only the top-left 2000x2000 of the shifted scene is captured.
                        scene.snapshot(sceneSnapshotTile);

                        // Each tile is copied to its own offset in the full image. Edge tiles copy
                        // only the part that lies inside the scene.
                        image.getPixelWriter().setPixels(x, y, Math.min(SNAPSHOT_TILING_SIZE, (int) scene.getWidth() - x),
                                Math.min(SNAPSHOT_TILING_SIZE, (int) scene.getHeight() - y), sceneSnapshotTile.getPixelReader(), 0, 0);
                    }
                }
            } else {
                scene.snapshot(image);
            }
            // A null target lets SwingFXUtils create a new BufferedImage of matching size.
            dst.accept(SwingFXUtils.fromFXImage(image, null));
        });
    }

    /**
     * The base map image layer. Like the other paint methods, it registers its latch on the
     * caller's thread and creates the layer on the JavaFX thread.
     */
    public void paintMapImage() {
        Latch mapImageLatch = new Latch(1, "MapImage");
        latches.add(mapImageLatch);

        JavaFXUtil.runLaterInJfxThread(() -> {
            // The layer receives the countDown callback and counts the latch down once the map
            // image has been drawn.
            MapImageLayer mapImageLayer = new MapImageLayer(mapModel, true, Optional.of(mapImageLatch.latch::countDown));
            root.getChildren().add(mapImageLayer.getNode());
        });
    }

    /**
     * Renders the heatmap through a fresh HeatmapState and opacity control owned by this layer,
     * instead of any interactive state.
     */
    public void paintHeatmap(Heatmap heatmap, boolean showContour, double heatmapOpacity) {
        Latch heatmapLatch = new Latch(1, "Heatmap");
        latches.add(heatmapLatch);

        JavaFXUtil.runLaterInJfxThread(() -> {
            // The heatmap is published into the new state before the layer is built, so the layer
            // has data to draw.
            HeatmapState heatmapState = new HeatmapState();
            heatmapState.publishNewHeatmap(heatmap);

            OpacitySlider opacitySlider = new OpacitySlider();
            // The opacity is converted from a fraction to a 0–100 integer. For example, 0.65
            // becomes 65, and fractional percents are truncated.
            int opacityValue = (int) (100 * heatmapOpacity);
            opacitySlider.setOpacity(opacityValue);

            // The constant 1.0 property keeps the heatmap shown, and the contour visibility comes
            // from the showContour argument.
            HeatmapLayer heatmapLayer = new HeatmapLayer(
                    mapModel,
                    Optional.of(heatmapLatch.latch::countDown),
                    new SimpleDoubleProperty(1.0), // show heatmap
                    heatmapState,
                    new MockContourVisibilityModel(showContour),
                    opacitySlider);
            // The node is added in the order this runnable runs, which places the heatmap above
            // earlier layers.
            root.getChildren().add(heatmapLayer.getNode());
        });
    }

    /**
     * Paints all the access points and, if enabled, their labels and antenna, name, and radio layers.
     */
    public void paintAccessPoints(List<AccessPoint> accessPoints, java.util.Map<ID, Integer> accessPointNumberMap, double apSizeScaleFactor, boolean showApLabels,
                                  boolean showNameLabels, boolean showRadioLabels, boolean showNumberLabels, boolean apLayerVisibility, boolean radioLayerVisibility,
                                  boolean apLayerControllerVisibility) {

        // separate copies of the Bluetooth-only beacons and the other access points
        AccessPointRepository beaconRepository = new AccessPointRepository();
        accessPoints.stream().filter(AccessPoint::isOnlyBluetooth).forEach(ap -> beaconRepository.add(ap.copyWithId(ap.getId())));
        AccessPointRepository accessPointRepository = new AccessPointRepository();
        accessPoints.stream().filter(ap -> ap.isOnlyBluetooth() == false).forEach(ap -> accessPointRepository.add(ap.copyWithId(ap.getId())));

        // Every layer below reads this combined repository of copies, so the layers never touch
        // the caller's access points.
        AccessPointRepository apAndBeaconRepository = new AccessPointRepository();
        accessPoints.forEach(ap -> apAndBeaconRepository.add(ap.copyWithId(ap.getId())));

        // This controller follows apLayerVisibility and is shared by the antenna and radio label
        // layers. The radio controller and the access point icon controller each take their own
        // flag.
        DefaultLayerController apAndBeaconLayerController = new DefaultLayerController();
        apAndBeaconLayerController.setLayerVisible(apLayerVisibility);
        DefaultLayerController radioLayerController = new DefaultLayerController();
        radioLayerController.setLayerVisible(radioLayerVisibility);
        DefaultLayerController apLayerController = new DefaultLayerController();
        apLayerController.setLayerVisible(apLayerControllerVisibility);

        // One latch covers the icon layer. The number label layer created with it has no callback,
        // so it is not waited for.
        final var apObjectLatch = new Latch(1, "AccessPoints & Bluetooth beacons");
        latches.add(apObjectLatch);

        /**
         * This is the actual building of the access point layer. This is purposed to the access point icon shown on the plan. After this we do the
         * labels, antenna, ap name label, and rf radio label layers.
         */
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Icon size is the caller's per-report factor times objectScale. For example, 1.0 ×
            // 2.0 gives 2.0.
            final var scaledSizeFactor = apSizeScaleFactor * objectScale.get();
            final var sizeFactor = Optional.of(scaledSizeFactor);
            // The number label layer is created first because the access point layer takes it as
            // an argument. Its node is then added after the icons so the numbers draw on top.
            final var labelLayer = new ObjectNumberLabelLayer<>(mapModel, Optional.empty(), sizeFactor, accessPointNumberMap);

            // The repository is passed as a raw EntityRepository to fit the layer's constructor.
            // An empty radio group is supplied, so no radio group state comes from elsewhere.
            final var accessPointLayer = new AccessPointLayer(mapModel, Optional.of(apObjectLatch.latch::countDown), (EntityRepository) apAndBeaconRepository,
                new EmptyRadioGroup(), apLayerVisibility, true, sizeFactor, Optional.of(labelLayer), showNumberLabels, apLayerController);
            // Adding both nodes in one call keeps the icons directly below their number labels.
            root.getChildren().addAll(accessPointLayer.getNode(), labelLayer.getNode());
        });

        if (showApLabels) {
            // adds the antenna layer on top of the ap layer on the map
            Latch antennaLayerLatch = new Latch(1, "Antennas");
            latches.add(antennaLayerLatch);

            JavaFXUtil.runLaterInJfxThread(() -> {
                // Antennas use the same icon size factor as the access points, and visibility
                // comes from the shared controller.
                AntennaLayer layer = new AntennaLayer(mapModel, apAndBeaconRepository,
                    Optional.of(antennaLayerLatch.latch::countDown), apAndBeaconLayerController, Optional.of(apSizeScaleFactor * objectScale.get()));
                root.getChildren().add(layer.getNode());
            });
        }

        if (showNameLabels) {
            // adds the labels on top of the ap layer on the map
            Latch nameLabelLatch = new Latch(apLayerVisibility ? 2 : 1, "Ap names");
            // The count is 2 when apLayerVisibility is set, because two name label layers are then
            // built and each counts the same latch down once. With a count of 1 and two layers,
            // the wait could end before the second layer renders.
            latches.add(nameLabelLatch);

            JavaFXUtil.runLaterInJfxThread(() -> {
                // ap name labels
                AccessPointNameLabelLayer nameLabelLayerNotSelected =
                    new AccessPointNameLabelLayer(mapModel, apAndBeaconRepository,
                        Optional.of(nameLabelLatch.latch::countDown), false, new DefaultLayerController(), Optional.of(apSizeScaleFactor * labelScale.get()));

                root.getChildren().add(nameLabelLayerNotSelected.getNode());

                // The second name label layer differs only in its true flag. It exists only while
                // the access point layer is visible, matching the latch count chosen above.
                if (apLayerVisibility) {
                    AccessPointNameLabelLayer nameLabelLayerSelected =
                        new AccessPointNameLabelLayer(mapModel, apAndBeaconRepository,
                            Optional.of(nameLabelLatch.latch::countDown), true, new DefaultLayerController(), Optional.of(apSizeScaleFactor * labelScale.get()));

                    root.getChildren().add(nameLabelLayerSelected.getNode());
                }
            });
        }

        if (showRadioLabels) {
            // Radio labels have their own latch, and this method adds it only when they are
            // requested.
            Latch radioLayerLatch = new Latch(1, "Radios");
            latches.add(radioLayerLatch);

            JavaFXUtil.runLaterInJfxThread(() -> {
                // Radio labels use the object scale, not the label scale, and read both the shared
                // access point controller and the radio controller.
                RadioLabelLayer radioLayer =
                    new RadioLabelLayer(mapModel, apAndBeaconRepository, apAndBeaconLayerController, radioLayerController, new EmptyRadioGroup(),
                        Optional.of(radioLayerLatch.latch::countDown), Optional.of(apSizeScaleFactor * objectScale.get()));
                root.getChildren().add(radioLayer.getNode());
            });
        }
    }

    /**
     * Surveys are copied with copy() into a fresh repository, so the layer draws copies and not
     * the caller's objects.
     */
    public void paintSurveys(List<Survey> surveys) {
        DefaultSurveyRepository surveyRepository = new DefaultSurveyRepository();
        // The lambda parameter named map holds a Survey, not a Map.
        surveys.forEach(map -> surveyRepository.add(map.copy()));

        final var surveyLatch = new Latch(1, "Surveys");
        latches.add(surveyLatch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            // A fresh TrackLayerState is passed, so the layer starts from a new state object
            // rather than an editor's state.
            final TrackLayerState planEditorStateDummy = new TrackLayerState();

            SurveyLayer surveyLayer =
                new SurveyLayer(mapModel, Optional.of(surveyLatch.latch::countDown), (EntityRepository) surveyRepository, planEditorStateDummy, Optional.ofNullable(objectScale.get()));
            root.getChildren().add(surveyLayer.getNode());
        });
    }

    /**
     * Wall segments reference a wall type and two points, which live in separate repositories that
     * the segment repository is built on. Each type and point is therefore copied in once by ID
     * before the segments are added.
     */
    public void paintWalls(List<WallSegment> walls) {
        HashSet<ID> seenWallTypes = new HashSet<>();
        HashSet<ID> seenWallPoints = new HashSet<>();

        WallTypeRepository wallTypeRepository = new WallTypeRepository();
        WallPointRepository wallPointRepository = new WallPointRepository();
        // The point repository is passed as an UndoableBaseEntityRepository to fit the segment
        // repository's constructor.
        WallSegmentRepository wallSegmentRepository = new WallSegmentRepository((UndoableBaseEntityRepository) wallPointRepository, wallTypeRepository);

        // collect references
        walls.forEach(w -> {
            // A shared type or point is copied only the first time its ID appears. Two segments
            // meeting at one corner yield three points, not four.
            if (!seenWallTypes.contains(w.getWallType().getId())) {
                seenWallTypes.add(w.getWallType().getId());
                wallTypeRepository.add(w.getWallType().copyWithId(w.getWallType().getId()));
            }
            if (!seenWallPoints.contains(w.getP1().getId())) {
                seenWallPoints.add(w.getP1().getId());
                wallPointRepository.add(w.getP1().copyWithId(w.getP1().getId()));
            }
            if (!seenWallPoints.contains(w.getP2().getId())) {
                seenWallPoints.add(w.getP2().getId());
                wallPointRepository.add(w.getP2().copyWithId(w.getP2().getId()));
            }

            // The segment itself goes in through copyShallow, after its type and points are
            // already registered.
            wallSegmentRepository.add(w.copyShallow());
        });

        // One latch covers the whole wall layer.
        final var wallLatch = new Latch(1, "Walls");
        latches.add(wallLatch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            // The final argument is passed as null.
            WallLayer wallLayer = new WallLayer(mapModel, wallTypeRepository, wallPointRepository, wallSegmentRepository, Optional.of(wallLatch.latch::countDown),
                    Optional.ofNullable(objectScale.get()), null);
            root.getChildren().add(wallLayer.getNode());
        });
    }

    /**
     * Draws every capacity area except exclusion areas, which paintExclusionAreas draws
     * separately. The area repository needs four supporting repositories, so new ones are created
     * alongside it.
     */
    public void paintAreas(List<CapacityRelatedArea> areasOrig, boolean showAreaNumbers) {
        UserDefinedAreaItemRepository itemRepository = new UserDefinedAreaItemRepository();
        HoleInFloorRepository holeInFloorRepository = new HoleInFloorRepository();
        NoteContainerRepository noteRepository = new NoteContainerRepository();
        RequirementRepository requirementRepository = new RequirementRepository();
        CapacityRelatedAreaRepository areaRepository = new CapacityRelatedAreaRepository(itemRepository,
                holeInFloorRepository, noteRepository, requirementRepository);
        areasOrig.forEach(a -> {
            // The instanceof test is the exact complement of the one in paintExclusionAreas, so
            // each area goes to exactly one of the two methods.
            if (!(a instanceof ExclusionArea)) {
                CapacityRelatedArea area = a.copyWithId(a.getId());
                areaRepository.add(area);
            }
        });

        final var areaLatch = new Latch(1, "Area");
        latches.add(areaLatch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            // The four empty Optionals pass no extra models. The false flag marks this as the
            // non-exclusion layer, and number display follows showAreaNumbers.
            CapacityAreaLayer areaLayer = new CapacityAreaLayer(
                    mapModel,
                    areaRepository,
                    Optional.empty(),
                    Optional.empty(),
                    Optional.empty(),
                    Optional.empty(),
                    showAreaNumbers,
                    Optional.of(areaLatch.latch::countDown),
                    false,
                    Optional.ofNullable(objectScale.get()));
            root.getChildren().add(areaLayer.getNode());
        });
    }

    /**
     * Draws text labels for all areas in the list. Unlike paintAreas and paintExclusionAreas, this
     * method applies no exclusion filter.
     */
    public void paintLabels(List<CapacityRelatedArea> areasOrig) {
        UserDefinedAreaItemRepository itemRepository = new UserDefinedAreaItemRepository();
        HoleInFloorRepository holeInFloorRepository = new HoleInFloorRepository();
        NoteContainerRepository noteRepository = new NoteContainerRepository();
        RequirementRepository requirementRepository = new RequirementRepository();
        CapacityRelatedAreaRepository areaRepository = new CapacityRelatedAreaRepository(itemRepository,
                holeInFloorRepository, noteRepository, requirementRepository);

        // Every area is copied by ID, so exclusion areas receive labels as well.
        areasOrig.forEach(a -> {
            CapacityRelatedArea area = a.copyWithId(a.getId());
            areaRepository.add(area);
        });

        final var areaLatch = new Latch(1, "AreaLabels");
        latches.add(areaLatch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            // The labels use the builder's length unit and labelScale, and the layer also receives
            // the hole-in-floor repository built here.
            CapacityAreaLabelLayer areaLabelLayer =
                    new CapacityAreaLabelLayer(mapModel, areaRepository, holeInFloorRepository, this.lengthUnitSelection, Optional.of(areaLatch.latch::countDown),
                            labelScale);
            root.getChildren().add(areaLabelLayer.getNode());
        });
    }

    /**
     * The counterpart of paintAreas: it keeps only exclusion areas and builds the area layer with
     * its exclusion flag set.
     */
    public void paintExclusionAreas(List<CapacityRelatedArea> areasOrig, boolean showAreaNumbers) {
        UserDefinedAreaItemRepository itemRepository = new UserDefinedAreaItemRepository();
        HoleInFloorRepository holeInFloorRepository = new HoleInFloorRepository();
        NoteContainerRepository noteRepository = new NoteContainerRepository();
        RequirementRepository requirementRepository = new RequirementRepository();
        CapacityRelatedAreaRepository areaRepository = new CapacityRelatedAreaRepository(itemRepository,
                holeInFloorRepository, noteRepository, requirementRepository);

        areasOrig.forEach(a -> {
            // Only exclusion areas are copied, and the rest are left to paintAreas.
            if (a instanceof ExclusionArea) {
                CapacityRelatedArea area = a.copyWithId(a.getId());
                areaRepository.add(area);
            }
        });

        final var areaLatch = new Latch(1, "ExclusionAreas");
        latches.add(areaLatch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            // This is identical to the layer in paintAreas apart from the true flag, which marks
            // the exclusion layer.
            CapacityAreaLayer areaLayer = new CapacityAreaLayer(
                    mapModel,
                    areaRepository,
                    Optional.empty(),
                    Optional.empty(),
                    Optional.empty(),
                    Optional.empty(),
                    showAreaNumbers,
                    Optional.of(areaLatch.latch::countDown),
                    true,
                    Optional.ofNullable(objectScale.get()));
            root.getChildren().add(areaLayer.getNode());
        });
    }

    /**
     * Holes are copied by ID into a repository of their own, separate from the ones built in the
     * area methods.
     */
    public void paintHolesInFloor(List<HoleInFloor> holesOrig, boolean showHoleInFloorNumbers) {
        HoleInFloorRepository holeInFloorRepository = new HoleInFloorRepository();
        holesOrig.forEach(h -> {
            HoleInFloor hole = h.copyWithId(h.getId());
            holeInFloorRepository.add(hole);
        });

        final var holeLatch = new Latch(1, "HoleInFloors");
        latches.add(holeLatch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            // The holes are drawn at objectScale, and the final argument is passed as null.
            HoleInFloorLayer holesLayer = new HoleInFloorLayer(
                    mapModel, holeInFloorRepository, Optional.of(holeLatch.latch::countDown), Optional.ofNullable(objectScale.get()), null);
            root.getChildren().add(holesLayer.getNode());
        });
    }

    /**
     * Draws interferer icons and their name labels, each with its own latch, so writeToImage waits
     * for both.
     */
    public void paintInterferers(List<Interferer> interferersOrig) {
        InterfererRepository interfererRepository = new InterfererRepository();
        interferersOrig.forEach(i -> {
            Interferer interferer = i.copyWithId(i.getId());
            interfererRepository.add(interferer);
        });

        final var interfererLatch = new Latch(1, "Interferers");
        latches.add(interfererLatch);

        // The name label latch is always registered, so its layer must count down for writeToImage
        // to finish.
        final var interfererLabelLatch = new Latch(1, "InterfererNameLabels");
        latches.add(interfererLabelLatch);

        JavaFXUtil.runLaterInJfxThread(() -> {
            // The label layer is created first because the interferer layer takes it as an
            // argument.
            InterfererNameLabelLayer labelLayer = new InterfererNameLabelLayer(mapModel, Optional.of(interfererLabelLatch.latch::countDown), labelScale);
            InterfererLayer interfererLayer = new InterfererLayer(
                    mapModel, Optional.of(interfererLatch.latch::countDown), interfererRepository, Optional.empty(), labelLayer, Optional.ofNullable(objectScale.get()));
            // The interferer node is added before the label node, so names draw over the icons.
            root.getChildren().add(interfererLayer.getNode());
            root.getChildren().add(labelLayer.getNode());
        });
    }

    /**
     * Attenuation areas reference a type, so each type is copied into the type repository, which
     * the area repository is built on.
     */
    public void paintAttenuationAreas(List<AttenuationArea> attenuationAreasOrig, boolean showAttenuationLabels) {
        AttenuationAreaTypeRepository typeRepository = new AttenuationAreaTypeRepository();
        AttenuationAreaRepository areaRepository = new AttenuationAreaRepository(typeRepository);

        attenuationAreasOrig.forEach(a -> {
            // A type is added only if the repository does not already report containing it, so
            // areas sharing a type do not add it twice.
            if (typeRepository.contains(a.getType()) == false) {
                var type = a.getType().copyWithId(a.getType().getId());
                typeRepository.add(type);
            }

            AttenuationArea area = a.copyWithId(a.getId());
            areaRepository.add(area);
        });

        // The area latch is always awaited.
        final var areaLatch = new Latch(1, "AttenuationAreas");
        latches.add(areaLatch);

        // The label latch is created in all cases because the label layer is always built and
        // handed to the area layer. It is registered only when labels are shown, so a hidden label
        // layer never holds up writeToImage.
        final var areaLabelLatch = new Latch(1, "AttenuationAreaLabels");
        if (showAttenuationLabels) {
            latches.add(areaLabelLatch);
        }

        JavaFXUtil.runLaterInJfxThread(() -> {
            // The label layer is built even when labels are hidden, because the area layer takes
            // it as an argument. Its node is added only on request.
            AttenuationAreaLabelLayer labelLayer = new AttenuationAreaLabelLayer(
                    mapModel, Optional.of(areaLabelLatch.latch::countDown), labelScale);

            AttenuationAreaLayer attenuationAreaLayer = new AttenuationAreaLayer(
                    mapModel, Optional.of(areaLatch.latch::countDown), areaRepository, typeRepository,
                    new SimpleObjectProperty<>(Optional.empty()), labelLayer, lengthUnitSelection, Optional.ofNullable(objectScale.get()), null);

            root.getChildren().add(attenuationAreaLayer.getNode());
            // Same condition as the latch registration above, so the awaited latches match the
            // nodes that are shown.
            if (showAttenuationLabels) {
                root.getChildren().add(labelLayer.getNode());
            }
        });
    }

    /**
     * Cables are stored in a note container repository and drawn with number labels and,
     * optionally, length labels in the ruler unit given here rather than the builder's own unit.
     */
    private void paintCableNotes(List<Cable> cablesOrig, java.util.Map<ID, Integer> cableNumbers, boolean includeCableLengthLabels, LengthUnit rulerUnit) {
        NoteContainerRepository notesRepository = new NoteContainerRepository();
        cablesOrig.forEach(c -> {
            Cable cable = c.copyWithId(c.getId());
            notesRepository.add(cable);
        });

        // The count is 2 with length labels, because CableLayer and the length label layer both
        // count this one latch down, and 1 without them.
        final var objectLatch = new Latch(includeCableLengthLabels ? 2 : 1, "CablesAndNoteLabels");
        latches.add(objectLatch);

        JavaFXUtil.runLaterInJfxThread(() -> {
            // Cable number labels are sized by objectScale alone, with no per-report factor.
            Optional<Double> sizeFactor = Optional.of(objectScale.get());
            ObjectNumberLabelLayer labelLayer = new ObjectNumberLabelLayer(mapModel, Optional.empty(), sizeFactor, cableNumbers);
            // The number label layer is passed in without a latch of its own, and the last two
            // arguments are passed as null.
            CableLayer layer = new CableLayer(mapModel, notesRepository, Optional.of(objectLatch.latch::countDown), Optional.ofNullable(objectScale.get()),
                    Optional.of(labelLayer), null, null);
            root.getChildren().addAll(layer.getNode(), labelLayer.getNode());

            // Checked again inside the runnable. It must agree with the latch count chosen above,
            // or the wait either ends early or never completes.
            if (includeCableLengthLabels) {
                LengthUnitSetting rulerLengthUnitSetting = new LengthUnitSetting(rulerUnit);
                NoteContainerLabelLayer labelLayerLength =
                        new NoteContainerLabelLayer(mapModel, notesRepository, rulerLengthUnitSetting, Optional.of(objectLatch.latch::countDown), true, false, false,
                                labelScale);
                root.getChildren().add(labelLayerLength.getNode());
            }
        });
    }

    /**
     * Picture notes use one latch for their icons and, when labels are requested, a second latch
     * of their own, unlike cables, which share one latch.
     */
    private void paintPictureNotes(List<MapNoteContainer> notesOrig, java.util.Map<ID, Integer> pictureNumbers, boolean includePictureLabels) {
        NoteContainerRepository notesRepository = new NoteContainerRepository();
        notesOrig.forEach(n -> {
            MapNoteContainer note = n.copyWithId(n.getId());
            notesRepository.add(note);
        });

        // The latch covers the note icon layer. Its number label layer has no callback and is not
        // awaited.
        final var objectLatch = new Latch(1, "PictureNotes");
        latches.add(objectLatch);

        JavaFXUtil.runLaterInJfxThread(() -> {
            Optional<Double> sizeFactor = Optional.of(objectScale.get());
            ObjectNumberLabelLayer labelLayer = new ObjectNumberLabelLayer(mapModel, Optional.empty(), sizeFactor, pictureNumbers);
            MapNoteLayer noteLayer = new MapNoteLayer(mapModel, Optional.of(objectLatch.latch::countDown), notesRepository, Optional.of(labelLayer), Optional.ofNullable(objectScale.get()));
            root.getChildren().addAll(noteLayer.getNode(), labelLayer.getNode());
        });

        // The label latch is registered before its runnable is scheduled, so writeToImage waits
        // for it.
        if (includePictureLabels) {
            final var objectLatch2 = new Latch(1, "PictureNoteLabels");
            latches.add(objectLatch2);

            JavaFXUtil.runLaterInJfxThread(() -> {
                // Uses the builder's length unit and a flag combination different from both the
                // cable and bookmark label layers.
                NoteContainerLabelLayer noteContainerLabelLayer =
                        new NoteContainerLabelLayer(mapModel, notesRepository, this.lengthUnitSelection, Optional.of(objectLatch2.latch::countDown), false, true, false, labelScale);
                root.getChildren().add(noteContainerLabelLayer.getNode());
            });
        }
    }

    /**
     * A null list skips that kind of note entirely. The single label flag controls both cable
     * length labels and picture labels.
     */
    public void paintNoteContainers(List<Cable> cables, java.util.Map<ID, Integer> cableNumbers, List<MapNoteContainer> notes, java.util.Map<ID, Integer> pictureNumbers, boolean includeNoteContainerLabels, LengthUnit rulerUnit) {
        // The cable number map and ruler unit are used only here, so they may be null when cables
        // is null.
        if (cables != null) {
            paintCableNotes(cables, cableNumbers, includeNoteContainerLabels, rulerUnit);
        }
        if (notes != null) {
            paintPictureNotes(notes, pictureNumbers, includeNoteContainerLabels);
        }
    }

    /**
     * Throughput markers are drawn from copies of whole surveys. Numbering is keyed by Throughput
     * objects rather than by ID.
     */
    public void paintThroughputs(List<Survey> surveysOrig, java.util.Map<Throughput, Integer> throughputNumbers) {
        DefaultSurveyRepository surveyRepository = new DefaultSurveyRepository();
        surveysOrig.forEach(s -> {
            // Each survey is copied in full with copy(), so the layer reads its throughputs from
            // the copies.
            Survey throughputSurvey = s.copy();
            surveyRepository.add(throughputSurvey);
        });

        final var objectLatch = new Latch(1, "Throughputs");
        latches.add(objectLatch);

        JavaFXUtil.runLaterInJfxThread(() -> {
            Optional<Double> sizeFactor = Optional.of(objectScale.get());
            // The number labels share objectScale with the markers, and only the marker layer
            // counts the latch down.
            ObjectNumberLabelLayer labelLayer = new ObjectNumberLabelLayer(mapModel, Optional.empty(), sizeFactor, throughputNumbers);
            SurveyThroughputLayer noteLayer = new SurveyThroughputLayer(
                    mapModel, Optional.of(objectLatch.latch::countDown), surveyRepository, Optional.of(labelLayer), Optional.ofNullable(objectScale.get()));
            root.getChildren().addAll(noteLayer.getNode(), labelLayer.getNode());
        });
    }

    /**
     * Bookmarks go into a note container repository. As with picture notes, the icons and the
     * optional labels have separate latches.
     */
    public void paintSurveyBookmarks(List<SurveyBookmark> bookmarksOrig, java.util.Map<ID, Integer> bookmarkNumbers, boolean includeBookmarkLabels) {
        NoteContainerRepository notesRepository = new NoteContainerRepository();
        bookmarksOrig.forEach(n -> {
            SurveyBookmark bookmark = n.copyWithId(n.getId());
            notesRepository.add(bookmark);
        });

        final var objectLatch = new Latch(1, "SurveyBookmarks");
        latches.add(objectLatch);

        JavaFXUtil.runLaterInJfxThread(() -> {
            Optional<Double> sizeFactor = Optional.of(objectScale.get());
            ObjectNumberLabelLayer labelLayer = new ObjectNumberLabelLayer(mapModel, Optional.empty(), sizeFactor, bookmarkNumbers);
            SurveyBookmarkLayer noteLayer = new SurveyBookmarkLayer(mapModel, Optional.of(objectLatch.latch::countDown), notesRepository, Optional.of(labelLayer), Optional.ofNullable(objectScale.get()));
            root.getChildren().addAll(noteLayer.getNode(), labelLayer.getNode());
        });

        // The label layer gets its own latch, registered only when labels are requested.
        if (includeBookmarkLabels) {
            final var objectLatchExtra = new Latch(1, "SurveyBookmarkLabels");
            latches.add(objectLatchExtra);

            JavaFXUtil.runLaterInJfxThread(() -> {
                // The bookmark label layer reuses notesRepository, so it reads the same copies the
                // icon layer draws.
                NoteContainerLabelLayer labelLayer =
                        new NoteContainerLabelLayer(mapModel, notesRepository, lengthUnitSelection, Optional.of(objectLatchExtra.latch::countDown), false, false, true, labelScale);
                root.getChildren().add(labelLayer.getNode());
            });
        }
    }

    /**
     * Wrapper for {@code CountDownLatch} used by {@link ReportMapImageBuilder}
     */
    static class Latch {
        /**
         * Each layer counts down once when it has rendered, and writeToImage waits until this
         * reaches zero.
         */
        final CountDownLatch latch;
        final String layerName;

        /**
         * count must equal the number of layers given this latch's countDown. A higher count makes
         * writeToImage time out, and a lower one lets it snapshot before every layer is done.
         */
        Latch(int count, String layerName) {
            this.latch = new CountDownLatch(count);
            this.layerName = layerName;
        }
    }
}
