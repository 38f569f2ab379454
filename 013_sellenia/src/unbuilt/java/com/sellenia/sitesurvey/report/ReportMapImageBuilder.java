package com.sellenia.sitesurvey.report;

import com.sellenia.sitesurvey.heatmap.HeatmapPublisher;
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
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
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
import com.sellenia.sitesurvey.ui.map.jfx.layers.note.CustomNoteLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.note.PictureNoteLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyBookmarkLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.survey.SurveyThroughputLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.wall.WallLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMapRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.LayerVisibilityState;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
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

import org.apache.log4j.Logger;

public class ReportMapImageBuilder {

    /**
     * labelScale is objectScale times this factor.
     */
    private static final double LABEL_SCALE_MULTIPLIER = 1.33;
    /**
     * Numerator of mapModelScale: larger values raise the map's pixels per meter for the same
     * objectScale.
     */
    private static final double MAP_NODE_MULTIPLIER = 1.5;
    private static final Logger LOGGER = Logger.getLogger(ReportMapImageBuilder.class);

    // 10 minutes
    private static final long RENDER_TIMEOUT_NANOS = 600000000000L;

    public static final int SVG_EXPORT_RESOLUTION_WIDTH_MIN;
    public static final int SVG_EXPORT_RESOLUTION_HEIGHT_MIN;
    static {
        // The default minimum is 4064 x 2704. Each system property overrides its side. A value
        // that is not an integer is ignored and the default is kept; zero or negative values parse
        // and are used as given.
        int width = 1016 * 4;
        int height = 676 * 4;

        String customWidth = System.getProperty("svg.export.resolution.width.min");
        String customHeight = System.getProperty("svg.export.resolution.height.min");

        if (customWidth != null) {
            try {
                width = Integer.parseInt(customWidth);
            } catch (NumberFormatException ex) {
                // noop
            }
        }

        if (customHeight != null) {
            try {
                height = Integer.parseInt(customHeight);
            } catch (NumberFormatException ex) {
                // noop
            }
        }

        SVG_EXPORT_RESOLUTION_WIDTH_MIN = width;
        SVG_EXPORT_RESOLUTION_HEIGHT_MIN = height;
    }

    /**
     * Caps on the final image in pixels. When a cap applies, baseScale is lowered so the image
     * fits inside it.
     */
    public static final int EXPORT_RESOLUTION_MAX_WIDTH = 8000;
    public static final int EXPORT_RESOLUTION_MAX_HEIGHT = 8000;

    /**
     * Scenes wider or higher than this are snapshotted in tiles of {@link #SNAPSHOT_TILING_SIZE}.
     */
    public static final int USE_TILING_THRESHOLD = 4000;
    public static final int SNAPSHOT_TILING_SIZE = 2000;

    private final Map map;

    private final double baseScale;
    private final Optional<Double> objectScale;
    private final Optional<Double> labelScale;
    private final LengthUnitSetting lengthUnitSelection;

    private final javafx.scene.Scene scene;
    private final MapModel mapModel;
    private final Pane root;

    private final List<Latch> latches =  new ArrayList<>();

    /**
     * Builds an off-screen scene sized to the viewport times baseScale, capped at 8000 pixels per
     * side. Layers are registered by the paint methods and must be added before writeToImage to be
     * waited on.
     */
    public ReportMapImageBuilder(
            Map m, LengthUnitSetting lengthUnitSetting, final double targetWidth, final Optional<Double> scale, Executor executor) {
        map = m.copyWithId(m.getId());
        // Holds the unit read at construction and is shared by the label layers that take
        // lengthUnitSelection.
        lengthUnitSelection = new LengthUnitSetting(lengthUnitSetting.getLengthUnit());

        double preferredWidth = -1;
        double preferredHeight = -1;

        // A positive targetWidth takes precedence. The SVG minimum applies only when both viewport
        // sides are below it. A viewport below the minimum on one side only keeps baseScale at 1.
        if (targetWidth > 0) {
            //preferred svg-width export via report settings
            preferredWidth = targetWidth;
        } else if ("svg".equals(m.getImageResource().getImageFormatSuffix()) &&
            (m.getViewportWidth() < SVG_EXPORT_RESOLUTION_WIDTH_MIN && m.getViewportHeight() < SVG_EXPORT_RESOLUTION_HEIGHT_MIN)) {
            //small svg viewports are scaled up to the minimum export resolution
            preferredWidth = SVG_EXPORT_RESOLUTION_WIDTH_MIN;
            preferredHeight = SVG_EXPORT_RESOLUTION_HEIGHT_MIN;
        }

        final boolean sideways = m.isSideways();

        // Sideways maps swap width and height for the output image. The scale ratios below still
        // divide by the unrotated viewport sides.
        final double width = sideways ? m.getViewportHeight() : m.getViewportWidth();
        final double height = sideways ? m.getViewportWidth() : m.getViewportHeight();

        //The image has neither preferredWidth nor preferredHeight, so we keep the base-scale at 1
        double baseScale = 1;

        if (preferredWidth > 0 && preferredHeight > 0) {
            // Both preferred sizes are set only by the SVG branch. The larger ratio is used so the
            // image reaches both minimums. A 1000 x 600 viewport against 4064 x 2704 gives
            // max(4.064, 4.507) = 4.507, which yields about 4507 x 2704.
            baseScale = Math.max(preferredWidth / m.getViewportWidth(), preferredHeight / m.getViewportHeight());
        } else if (preferredWidth > 0) {
            baseScale = preferredWidth / m.getViewportWidth();
        } else if (preferredHeight > 0) {
            baseScale = preferredHeight / m.getViewportHeight();
        }

        int imageWidth = (int) Math.round(width * baseScale);
        int imageHeight = (int) Math.round(height * baseScale);

        // Width is clamped first and height second, keeping the aspect ratio and baseScale in
        // step. The height pass can shrink the width further. A 10000 x 5000 image becomes 8000 x
        // 4000, and baseScale is multiplied by 0.8.
        if (imageWidth > EXPORT_RESOLUTION_MAX_WIDTH) {
            final double corrective = EXPORT_RESOLUTION_MAX_WIDTH / (double) imageWidth;
            imageWidth = EXPORT_RESOLUTION_MAX_WIDTH;
            imageHeight = (int) Math.floor(imageHeight * corrective);
            baseScale = baseScale * corrective;
        }

        if (imageHeight > EXPORT_RESOLUTION_MAX_HEIGHT) {
            final double corrective = EXPORT_RESOLUTION_MAX_HEIGHT / (double) imageHeight;
            imageHeight =EXPORT_RESOLUTION_MAX_HEIGHT;
            imageWidth = (int) Math.floor(imageWidth* corrective);
            baseScale = baseScale * corrective;
        }

        this.baseScale = baseScale;
        // objectScale is the rendered width divided by scale, using 1 when scale is absent, and it
        // is never below 1. A viewport 1000 wide at baseScale 4.5 with scale 1500 gives 3. Labels
        // then use 3 * 1.33 = 3.99.
        this.objectScale = Optional.of(Math.max(1, (sideways ? m.getViewportHeight() : m.getViewportWidth()) * this.baseScale / (scale.isPresent() ? scale.get() : 1d)));
        this.labelScale = Optional.of(this.objectScale.get() * LABEL_SCALE_MULTIPLIER);

        /* create a MapModel instance */

        final DefaultMapRepository mapRepository = new DefaultMapRepository();
        mapRepository.add(this.map);

        // With objectScale 3 this is 1.5 / 3 = 0.5, so a map at 100 pixels per meter is set to 50.
        // A larger objectScale lowers pixels per meter.
        final double mapModelScale = 1.0 / this.objectScale.get() * MAP_NODE_MULTIPLIER;

        // Only this.map, the value returned by copyWithId, receives the new scale; m is not
        // changed here.
        double scaledPixelPerMeter = this.map.getScale().toPixelsPerMeter() * mapModelScale;
        this.map.setScale(new Scale(scaledPixelPerMeter));

        this.mapModel = new MapModel(
                mapRepository,
                new ActiveMapSelection(this.map),
                Optional.empty() /* no selection model */,
                executor);

        this.mapModel.getMapTransformModel().setViewSize(new Dimension2D(imageWidth, imageHeight));

        this.root = new Pane();

        // Crop offsets are read from m and multiplied by baseScale so they match the scaled image
        // pixels.
        double offsetX = -m.getCropMinX() * this.baseScale; // offset by baseScale
        double offsetY = -m.getCropMinY() * this.baseScale; // offset by baseScale
        Translate translation = new Translate(offsetX, offsetY);
        if(sideways) {
            // Center the rotated image:
            double offset = (imageWidth - imageHeight) / 2;

            // The subtraction above uses int arithmetic, so an odd difference loses half a pixel:
            // 1001 - 600 gives 200. The offset is added in x and subtracted in y.
            translation = new Translate(offset + offsetX, -offset + offsetY);
        }

        this.mapModel.getMapTransformModel().appendWorldToView(translation);
        this.mapModel.getMapTransformModel().appendWorldToView(new javafx.scene.transform.Scale(this.baseScale, this.baseScale));

        // The scene keeps the clamped image size, and writeToImage reads this width and height for
        // the output image.
        this.scene = new javafx.scene.Scene(this.root, imageWidth, imageHeight, false, SceneAntialiasing.BALANCED);

        this.scene.getStylesheets().add(getClass().getResource("/com/sellenia/sitesurvey/common.css").toString());
        this.scene.getStylesheets().add("/com/sellenia/sitesurvey/ui/map/jfx/map-view.css");
        this.root.getStyleClass().add("map-root");
    }

    /**
     * Snapshots the Scene with added layers. This method throws a runtime-exception if rendering takes more than 10 minutes.
     */
    public void writeToImage(final Consumer<BufferedImage> consumer) {
        // Despite its name, this holds the start time. Every wait draws on one shared 10-minute
        // budget, so the timeout limits all layers together rather than each layer on its own.
        final long deadline = System.nanoTime();
        for (Latch latch: latches) {
            // If earlier layers took 4 minutes, this latch may wait at most 6. Once the budget is
            // spent, the next latch fails without waiting at all.
            final long timeOut = RENDER_TIMEOUT_NANOS  - (System.nanoTime() - deadline);
            if (timeOut > 0) {
                try {
                    LOGGER.debug("Waiting for layer: " + latch.layerName);
                    if (!latch.latch.await(timeOut, TimeUnit.NANOSECONDS)) {
                        throw  new RuntimeException("Timed out while waiting for " + latch.layerName + " image to be rendered");
                    }
                } catch (InterruptedException e) {
                    // An interrupt is reported with the same timeout message as a real timeout.
                    throw new RuntimeException("Timed out while waiting for " + latch.layerName + " image to be rendered");
                }
            } else {
                throw  new RuntimeException("Timed out while waiting for " + latch.layerName + " image to be rendered");
            }
        }
        // The snapshot is queued only after every registered latch has reached zero. Layers added
        // by paint calls made after this method has started are not waited for. The consumer runs
        // later on the JavaFX thread, and this method returns before it is called.
        JavaFXUtil.runLaterInJfxThread(() -> {
            final WritableImage image = new WritableImage((int) scene.getWidth(), (int) scene.getHeight());

            // Scenes above 4000 pixels on either side are drawn tile by tile into one 2000 x 2000
            // buffer that is reused for every tile. Smaller scenes are snapshotted in one pass.
            if (scene.getWidth() > USE_TILING_THRESHOLD || scene.getHeight() > USE_TILING_THRESHOLD) {
                WritableImage chunkBuffer = new WritableImage(SNAPSHOT_TILING_SIZE, SNAPSHOT_TILING_SIZE);

                for (int xStart  = 0; xStart < scene.getWidth(); xStart += SNAPSHOT_TILING_SIZE) {
                    for (int yStart  = 0; yStart < scene.getHeight(); yStart += SNAPSHOT_TILING_SIZE) {
                        // Shifting the root brings the next tile region to the scene origin,
                        // because each snapshot fills the buffer starting from (0, 0).
                        scene.getRoot().setTranslateX(-xStart);
                        scene.getRoot().setTranslateY(-yStart);

                        scene.snapshot(chunkBuffer);
                        // The last tile in each row and column is cut to what is left of the
                        // scene. For a 4507 x 2704 scene, tiles start at x 0, 2000, 4000 and y 0,
                        // 2000, and the last ones are 507 wide and 704 high.
                        image.getPixelWriter().setPixels(
                            xStart, yStart,
                            Math.min(SNAPSHOT_TILING_SIZE, (int) scene.getWidth() - xStart), Math.min(SNAPSHOT_TILING_SIZE, (int) scene.getHeight() - yStart),
                            chunkBuffer.getPixelReader(),
                            0,0
                        );
                    }
                }
            } else {
                scene.snapshot(image);
            }
            consumer.accept(SwingFXUtils.fromFXImage(image, null));
        });
    }

    public void paintMapImage() {
        // The latch is registered at call time, while the layer itself is added later on the
        // JavaFX thread. Registering it here lets writeToImage wait for it even if the layer has
        // not been created yet.
        final Latch latch = new Latch(1, "MapImage");
        latches.add(latch);
        JavaFXUtil.runLaterInJfxThread(() -> root.getChildren().add(new MapImageLayer(
            this.mapModel,
            true,
            Optional.of(() -> latch.latch.countDown())).getNode()));
    }

    public void paintHeatmap(
            final Heatmap heatmap,
            final boolean contoursAreVisible,
            final double opacity) {
        final Latch latch = new Latch(1, "Heatmap");
        latches.add(latch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            final HeatmapPublisher publisher  = new HeatmapPublisher();
            publisher.setValue(heatmap);

            final OpacitySlider opacitySlider = new OpacitySlider();
            // Converts opacity from 0..1 to whole percent by truncation, so 0.555 becomes 55.
            final int opacityInput = (int) (opacity * 100.0);
            opacitySlider.setOpacity(opacityInput);

            root.getChildren().add(new HeatmapLayer(
                mapModel,
                Optional.of(() -> latch.latch.countDown()),
                new SimpleDoubleProperty(1d),
                publisher,
                new MockContourVisibilityModel(contoursAreVisible),
                opacitySlider).getNode());
        });
    }

    public void paintAccessPoints(
            final List<AccessPoint> aps,
            final java.util.Map<ID, Integer> accessPointIds,
            final double scaleMultiplier,
            final boolean antennasAreVisible,
            final boolean namesAreVisible,
            final boolean radiosAreVisible,
            final boolean accessPointsAreVisible) {
        final AccessPointRepository repository = new AccessPointRepository();
        aps.forEach(accessPoint -> {
            if (!accessPoint.isOnlyBluetooth()) {
                repository.add(accessPoint.copyWithId(accessPoint.getId()));
            }
        });
        final AccessPointRepository bluetoothRepository = new AccessPointRepository();
        aps.forEach(accessPoint -> {
            if (accessPoint.isOnlyBluetooth()) {
                bluetoothRepository.add(accessPoint.copyWithId(accessPoint.getId()));
            }
        });

        /* use one repository for Bluetooth & AP */
        final AccessPointRepository mergedRepository = new AccessPointRepository();
        // All entries, Bluetooth-only ones included, go into the single repository that every
        // layer below reads.
        aps.forEach(accessPoint -> mergedRepository.add(accessPoint.copyWithId(accessPoint.getId())));

        // Shared by the antenna and radio layers. The name label layers get their own controllers
        // instead.
        DefaultLayerController apBluetoothVisibilityModel = new DefaultLayerController();
        apBluetoothVisibilityModel.setLayerVisible(accessPointsAreVisible);

        // Registered even when access points are hidden. The layer is still added, with the
        // visibility flag and this latch's callback.
        final Latch accessPointsLatch = new Latch(1, "AccessPoints & Bluetooth beacons");
        latches.add(accessPointsLatch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            Optional<Double> scale = Optional.of(scaleMultiplier * objectScale.get());

            final ObjectNumberLabelLayer<ID> labelLayer = new ObjectNumberLabelLayer<>(mapModel, Optional.empty(), scale, accessPointIds);
            root.getChildren().addAll(
                new AccessPointLayer(
                        this.mapModel,
                        Optional.of(() -> accessPointsLatch.latch.countDown()),
                        mergedRepository,
                        new EmptyRadioGroup(),
                        accessPointsAreVisible,
                        true,
                        scale, Optional.of(labelLayer)).getNode(),
                labelLayer.getNode());
        });

        if (antennasAreVisible) {
            final Latch latch = new Latch(1, "Antennas");
            latches.add(latch);
            JavaFXUtil.runLaterInJfxThread(() -> root.getChildren().add(new AntennaLayer(
                this.mapModel,
                 mergedRepository,
                Optional.of(() -> latch.latch.countDown()),
                apBluetoothVisibilityModel, Optional.of(scaleMultiplier * objectScale.get())).getNode()));

        }

        /*
         * If access points are visible, a second name label layer is added, so the Latch counts down twice
         */
        if (namesAreVisible) {
            // Raised to 2 because a second name label layer with the same callback is added when
            // access points are visible.
            final Latch latch = new Latch(accessPointsAreVisible ? 2 : 1, "Ap names");
            latches.add(latch);
            JavaFXUtil.runLaterInJfxThread(() -> {
                root.getChildren().add(new AccessPointNameLabelLayer(mapModel, mergedRepository, Optional.of(() -> latch.latch.countDown()), false, new DefaultLayerController(),Optional.of(scaleMultiplier * labelScale.get())).getNode());
                if (accessPointsAreVisible) {
                    root.getChildren().add(new AccessPointNameLabelLayer(mapModel, mergedRepository, Optional.of(() -> latch.latch.countDown()), true, new DefaultLayerController(), Optional.of(scaleMultiplier * labelScale.get())).getNode());
                }
            });
        }


        if (radiosAreVisible) {
            final Latch latch = new Latch(1, "Radios");
            latches.add(latch);
            JavaFXUtil.runLaterInJfxThread(() -> root.getChildren().add(new RadioLabelLayer(
                    mapModel,
                    mergedRepository,
                    apBluetoothVisibilityModel,
                    new EmptyRadioGroup(),
                    Optional.of(() -> latch.latch.countDown()), Optional.of(scaleMultiplier * objectScale.get())).getNode()));
        }
    }

    public void paintSurveys(final List<Survey> surveys) {
        final DefaultSurveyRepository repository = new DefaultSurveyRepository();
        surveys.forEach(survey -> repository.add(survey.copy()));

        final Latch latch = new Latch(1,"Surveys");
        latches.add(latch);
        JavaFXUtil.runLaterInJfxThread(() ->root.getChildren().add(new SurveyLayer(
                mapModel,
                Optional.of(() -> latch.latch.countDown()),
                repository,
                new LayerVisibilityState(), objectScale).getNode()));
    }

    public void paintWalls(final List<WallSegment> walls) {
        final Set<ID> wallTypes = new HashSet<>();
        final Set<ID> pointIds = new HashSet<>();

        final WallTypeRepository wallTypeRepository = new WallTypeRepository();
        final WallPointRepository pointRepository = new WallPointRepository();
        final WallSegmentRepository segmentRepository = new WallSegmentRepository((UndoableBaseEntityRepository) pointRepository, wallTypeRepository);

        // A wall type or endpoint shared by several walls is added once per ID. A segment is added
        // for every list entry.
        walls.forEach(wall -> {
            if (!wallTypes.contains(wall.getWallType().getId())) {
                wallTypes.add(wall.getWallType().getId());
                wallTypeRepository.add(wall.getWallType().copyWithId(wall.getWallType().getId()));
            }

            if (!pointIds.contains(wall.getP1().getId())) {
                pointIds.add(wall.getP1().getId());
                pointRepository.add(wall.getP1().copyWithId(wall.getP1().getId()));
            }

            if (!pointIds.contains(wall.getP2().getId())) {
                pointIds.add(wall.getP2().getId());
                pointRepository.add(wall.getP2().copyWithId(wall.getP2().getId()));
            }

            segmentRepository.add(wall.copyShallow());
        });

        final Latch latch = new Latch(1, "Walls");
        latches.add(latch);
        JavaFXUtil.runLaterInJfxThread(() -> root.getChildren().add(new WallLayer(
                mapModel,
                wallTypeRepository,
                pointRepository,
                segmentRepository,
                Optional.of(() -> latch.latch.countDown()),  objectScale).getNode()));
    }

    public void paintAreas(
            final List<CapacityRelatedArea> areas,
            boolean areaLabelsAreVisible,
            boolean areasAreVisible) {

        final UserDefinedAreaItemRepository userDefinedRepository = new UserDefinedAreaItemRepository();
        final HoleInFloorRepository holeInFloorRepository = new HoleInFloorRepository();
        final CustomNoteRepository customNotes = new CustomNoteRepository();
        final RequirementRepository requirementRepository = new RequirementRepository();

        final CapacityRelatedAreaRepository capacityRelatedAreaRepository = new CapacityRelatedAreaRepository(
                userDefinedRepository,
                holeInFloorRepository,
                customNotes,
                requirementRepository);

        for (CapacityRelatedArea area : areas) {
            // Exclusion areas are left out here and drawn by paintExclusionAreas, so the two
            // methods split one list by type. The flag passed to CapacityAreaLayer is false here
            // and true there.
            if (!(area instanceof ExclusionArea)) {
                capacityRelatedAreaRepository.add(area.copyWithId(area.getId()));
            }
        }

        /* if labels are off, the Latch counts down once */
        final Latch areasLatch = new Latch(areaLabelsAreVisible ? 2 : 1, "AreaAndAreaLabels");
        latches.add(areasLatch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            root.getChildren().add(new CapacityAreaLayer(
                    mapModel,
                    capacityRelatedAreaRepository,
                    Optional.empty(),
                    Optional.empty(),
                    Optional.empty(),
                    Optional.empty(),
                    areasAreVisible,
                    Optional.of(() -> areasLatch.latch.countDown()), false, this.objectScale).getNode());

            if (areaLabelsAreVisible) {
                root.getChildren().add(new CapacityAreaLabelLayer(
                        mapModel,
                        capacityRelatedAreaRepository,
                        holeInFloorRepository,
                        lengthUnitSelection,
                        Optional.of(() -> areasLatch.latch.countDown()), this.labelScale).getNode());
            }

        });
    }

    public void paintExclusionAreas(final List<CapacityRelatedArea> areas, boolean exculsionAreasAreVisible) {
        final UserDefinedAreaItemRepository userDefinedRepository = new UserDefinedAreaItemRepository();
        final HoleInFloorRepository holeInFloorRepository = new HoleInFloorRepository();
        final CustomNoteRepository customNotes = new CustomNoteRepository();
        final RequirementRepository requirementRepository = new RequirementRepository();

        final CapacityRelatedAreaRepository capacityRelatedAreaRepository = new CapacityRelatedAreaRepository(
                userDefinedRepository,
                holeInFloorRepository,
                customNotes,
                requirementRepository);

        for (CapacityRelatedArea area : areas) {
            if (area instanceof ExclusionArea) {
                capacityRelatedAreaRepository.add(area.copyWithId(area.getId()));
            }
        }

        final Latch latch = new Latch(1, "ExclusionAreas");
        latches.add(latch);
        JavaFXUtil.runLaterInJfxThread(() -> root.getChildren().add(new CapacityAreaLayer(
                mapModel,
                capacityRelatedAreaRepository,
                Optional.empty(),
                Optional.empty(),
                Optional.empty(),
                Optional.empty(),
                exculsionAreasAreVisible,
                Optional.of(() -> latch.latch.countDown()), true, this.objectScale).getNode()));
    }

    public void paintHolesInFloor(
            final List<HoleInFloor> holes,
            boolean holesAreVisible) {
        final HoleInFloorRepository repository = new HoleInFloorRepository();
        for (HoleInFloor hole : holes) {
            repository.add(hole.copyWithId(hole.getId()));
        }

        final Latch latch = new Latch(1, "HoleInFloors");
        latches.add(latch);
        JavaFXUtil.runLaterInJfxThread(() -> root.getChildren().add(new HoleInFloorLayer(
                mapModel,
                repository,
                Optional.of(() -> latch.latch.countDown()),  this.objectScale).getNode()));
    }

    public void paintInterferers(
            final List<Interferer> interferers) {
        final InterfererRepository repository = new InterfererRepository();
        for (Interferer interferer : interferers) {
            repository.add(interferer.copyWithId(interferer.getId()));
        }

        final Latch latch = new Latch(1, "Interferers");
        latches.add(latch); //Interferers
        final Latch nameLabelLatch = new Latch(1, "InterfererNameLabels");
        latches.add(nameLabelLatch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            final InterfererNameLabelLayer nameLabelLayer = new InterfererNameLabelLayer(
                    mapModel,
                    Optional.of(() -> nameLabelLatch.latch.countDown()), this.labelScale);

            root.getChildren().add(new InterfererLayer(
                    mapModel,
                    Optional.of(() -> latch.latch.countDown()),
                    repository, Optional.empty(),  nameLabelLayer,this.objectScale).getNode());

            root.getChildren().add(nameLabelLayer.getNode());
        });
    }

    public void paintAttenualtionAreas(
            final List<AttenuationArea> areas,
            final boolean areAreLabelsVisible) {
        final AttenuationAreaTypeRepository typeRepository = new AttenuationAreaTypeRepository();
        final AttenuationAreaRepository areaRepository = new AttenuationAreaRepository(typeRepository);
        for (AttenuationArea area : areas) {
            // A type shared by several areas is added to the type repository only once.
            if (!typeRepository.contains(area.getType())) {
                typeRepository.add(area.getType().copyWithId(area.getType().getId()));
            }
            areaRepository.add(area.copyWithId(area.getId()));
        }

        final Latch latch = new Latch(1, "AttenuationAreas");
        latches.add(latch);
        final Latch labelLatch = new Latch(1,  "AttenuationAreaLabels");

        if (areAreLabelsVisible) {
            // The label layer is always built with this latch's callback. The latch is only
            // awaited when labels are shown, because only then is the label layer's node added to
            // the scene.
            latches.add(labelLatch);
        }

        JavaFXUtil.runLaterInJfxThread(() -> {
            final AttenuationAreaLabelLayer attenuationAreaLabelLayer = new AttenuationAreaLabelLayer(
                    mapModel,
                    Optional.of(() -> labelLatch.latch.countDown()), this.labelScale);

            root.getChildren().add(new AttenuationAreaLayer(
                    mapModel,
                    Optional.of(() -> latch.latch.countDown()),
                    areaRepository,
                    typeRepository, new SimpleObjectProperty<>(Optional.empty()), attenuationAreaLabelLayer, lengthUnitSelection,  this.objectScale).getNode());

            if (areAreLabelsVisible) {
                root.getChildren().add(attenuationAreaLabelLayer.getNode());
            }
        });
    }

    private void paintCableNotes(
            final List<Cable> cables,
            final java.util.Map<ID, Integer> ids,
            final boolean labelsAreVisible,
            final LengthUnit lengthUnitSetting) {
        final CustomNoteRepository repository = new CustomNoteRepository();
        cables.forEach(p -> repository.add(p.copyWithId(p.getId())));

        final Latch cableLatch = new Latch(labelsAreVisible ? 2 : 1, "CablesAndNoteLabels");
        latches.add(cableLatch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            final Optional<Double> scale =  Optional.of(objectScale.get());
            final ObjectNumberLabelLayer<ID> labelLayer = new ObjectNumberLabelLayer<>(mapModel, Optional.empty(), scale, ids);

            root.getChildren().addAll(
                new CableLayer(
                        mapModel,
                        repository,
                        Optional.of(() -> cableLatch.latch.countDown()), this.objectScale,
                        Optional.of(labelLayer)).getNode(),
                    labelLayer.getNode()
            );

            if (labelsAreVisible) {
                // Cable labels use the lengthUnitSetting argument rather than the builder's
                // lengthUnitSelection used by the other label layers.
                root.getChildren().add(
                        new CustomNoteLabelLayer(
                                mapModel, repository, new LengthUnitSetting(lengthUnitSetting),
                                Optional.of(() -> cableLatch.latch.countDown()), true, false, false, labelScale).getNode());
            }
        });
    }

    private void paintPictureNotes(
            final List<PictureNote> pictureNotes,
            final java.util.Map<ID, Integer> ids,
            final boolean labelsAreVisible) {
        final CustomNoteRepository repository = new CustomNoteRepository();
        pictureNotes.forEach(p -> repository.add(p.copyWithId(p.getId())));

        final Latch pictureNotesLatch = new Latch(1, "PictureNotes");
        latches.add(pictureNotesLatch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            final Optional<Double> scale =  Optional.of(objectScale.get());
            final ObjectNumberLabelLayer<ID> labelLayer = new ObjectNumberLabelLayer<>(mapModel, Optional.empty(), scale, ids);

            root.getChildren().addAll(
                new PictureNoteLayer(mapModel, Optional.of(() -> pictureNotesLatch.latch.countDown()), repository, Optional.of(labelLayer), this.objectScale)
                    .getNode(),
                labelLayer.getNode()
            );
        });

        if (labelsAreVisible) {
            /* type: picture */
            final Latch labelLatch = new Latch(1, "PictureNoteLabels");
            latches.add(labelLatch);
            // The three trailing flags differ per call site: cables pass true, false, false,
            // picture notes false, true, false, and bookmarks false, false, true.
            JavaFXUtil.runLaterInJfxThread(() -> root.getChildren().add(
                new CustomNoteLabelLayer(mapModel, repository, lengthUnitSelection, Optional.of(() -> labelLatch.latch.countDown()),
                    false, true, false, labelScale).getNode()));
        }
    }

    public void paintCustomNotes(
            final List<Cable> cables,
            final java.util.Map<ID, Integer> cableIds,
            final List<PictureNote> pictureNotes,
            final java.util.Map<ID, Integer> pictureNoteIds,
            final boolean labelsAreVisible,
            LengthUnit lengthUnitSetting) {

        // A null list skips that kind of note entirely, and its id map is then never read.
        if (cables != null) {
            paintCableNotes(cables, cableIds, labelsAreVisible, lengthUnitSetting);
        }

        if (pictureNotes != null) {
            paintPictureNotes(pictureNotes, pictureNoteIds, labelsAreVisible);
        }
    }

    public void paintThroughputs(
            final List<Survey> surveys,
            final java.util.Map<Throughput, Integer> ids) {
        final DefaultSurveyRepository repository = new DefaultSurveyRepository();
        surveys.forEach(s -> repository.add(s.copy()));

        final Latch latch = new Latch(1, "Throughputs");
        latches.add(latch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            final Optional<Double> scale =  Optional.of(objectScale.get());
            final ObjectNumberLabelLayer<Throughput> labelLayer = new ObjectNumberLabelLayer<>(mapModel, Optional.empty(), scale, ids);

            root.getChildren().addAll(
              new SurveyThroughputLayer(mapModel,  Optional.of(() -> latch.latch.countDown()), repository, Optional.of(labelLayer), this.objectScale)
                      .getNode(),
              labelLayer.getNode()
            );
        });
    }

    public void paintSurveyBookmarks(
            final List<SurveyBookmark> bookmarks,
            final java.util.Map<ID, Integer> ids,
            final boolean labelsAreVisible) {
        final CustomNoteRepository repository = new CustomNoteRepository();
        bookmarks.forEach(b -> repository.add(b.copyWithId(b.getId())));

        final Latch latch = new Latch(1, "SurveyBookmarks");
        latches.add(latch);
        JavaFXUtil.runLaterInJfxThread(() -> {
            final Optional<Double> scale =  Optional.of(objectScale.get());
            final ObjectNumberLabelLayer<ID> labelLayer = new ObjectNumberLabelLayer<>(mapModel, Optional.empty(), scale, ids);

            root.getChildren().addAll(
              new SurveyBookmarkLayer(mapModel, Optional.of(() -> latch.latch.countDown()), repository, Optional.of(labelLayer), this.objectScale)
                  .getNode(),
                      labelLayer.getNode()
            );
        });

        if (labelsAreVisible) {
            final Latch labelLatch = new Latch(1, "SurveyBookmarkLabels");
            latches.add(labelLatch);
            JavaFXUtil.runLaterInJfxThread(() -> root.getChildren().add(
                new CustomNoteLabelLayer(mapModel, repository, lengthUnitSelection, Optional.of(() -> labelLatch.latch.countDown()),
                    false, false, true, labelScale).getNode()));
        }
    }

    /**
     * Pairs a CountDownLatch with a layer name used in timeout messages. The count must equal the
     * number of layer callbacks wired to it. A higher count makes writeToImage wait out the whole
     * timeout and then throw. A lower count lets the snapshot start before the remaining layers
     * have signalled.
     */
    private static class Latch {
        private final CountDownLatch latch;
        private final String layerName;

        Latch(final int countdown, final String layerName) {
            this.latch = new CountDownLatch(countdown);
            this.layerName = layerName;
        }
    }
}
