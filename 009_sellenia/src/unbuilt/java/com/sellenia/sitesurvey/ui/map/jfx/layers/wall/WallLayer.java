/*
 * Renders the wall segments of the floor plan shown as WallNode objects, joining data from three
 * repositories: wall types, end points and segments. Each repository is fed by its own listener
 * into the maps held here. A node is built from its segment plus both end points looked up on the
 * map shown, and is refreshed with those points, its selection state from the handle system and
 * its wall type's colors. Thickness is a shared property recalculated on map scale or view
 * transform changes. The inset is bound to a fraction of the thickness, so all nodes follow zoom
 * without being rebuilt.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.sitesurvey.ui.wall.WallSegmentHandle;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.AmbientLight;
import javafx.scene.transform.TransformChangedEvent;

public class WallLayer
    extends AbstractFloorPlanObjectLayer<WallNode, WallSegmentData> {

    /**
     * The three limits passed to calculateScale: a target width in pixels, a cap in meters and a
     * floor in pixels.
     */
    private static final double WALL_WIDTH_IN_PIXELS = 30;
    private static final double MAX_WALL_WIDTH_IN_METERS = 0.2;
    private static final double MIN_WALL_WIDTH_IN_PIXELS = 3;

    // Inset as a fraction of the wall thickness:
    public static final double INSET_RELATIVE_TO_WALL_WIDTH = 0.1;

    // RAW DATA:
    final Map<ID, Map<ID, WallSegmentData>> wallSegmentDatasByMapId = new HashMap<>();
    /**
     * Point data per map, keyed by point ID. It is read when segment nodes are built or updated.
     */
    final Map<ID, Map<ID, WallPointData>> wallPointDatasByMapId = new HashMap<>();
    /**
     * Per map, segment IDs keyed by end-point ID. WallSegmentRepositoryListener maintains it and
     * SegmentPointRepositoryListener reads it.
     */
    final Map<ID, Map<ID, Set<ID>>> wallSegmentIdsByMapId = new HashMap<>();
    /**
     * Color wrappers keyed by wall type ID, maintained by WallTypeRepositoryListener.
     */
    final Map<ID, WallTypeObservableColors> wallTypeDatasById = new HashMap<>();

    /**
     * Holds the starting value of 1 until revalidateScale sets it.
     */
    private final DoubleProperty wallThickness = new SimpleDoubleProperty(1);
    private final DoubleProperty wallInset = new SimpleDoubleProperty(1);

    private final AmbientLight light;

    private final HandleSystem handleSystem;
    private Set<ID> selectedWallIds = new HashSet<>();

    public WallLayer(MapModel mapModel,
            WallTypeRepository wallTypeRepository,
            WallPointRepository wallPointRepository,
            WallSegmentRepository wallSegmentRepository,
            Optional<Runnable> onDataChanged,
            Optional<Double> sizeMultiplier,
            HandleSystem handleSystem) {
        super(mapModel, onDataChanged);

        // Null where 3D scene support is missing, and passed to each WallNode as it is.
        this.light = Platform.isSupported(ConditionalFeature.SCENE3D) ? new AmbientLight() : null;

        // A binding rather than a one-time set keeps the inset a fixed fraction as the thickness
        // changes.
        wallInset.bind(wallThickness.multiply(INSET_RELATIVE_TO_WALL_WIDTH));

        // Wall types are registered before points and segments, and that listener loads the
        // existing types in its constructor, so colors can already be present when segment nodes
        // are updated.
        wallTypeRepository.addListener(new WallTypeRepositoryListener(this, wallTypeRepository));
        wallPointRepository.addListener(
                new SegmentPointRepositoryListener(this, (UndoableBaseEntityRepository) wallPointRepository));
        wallSegmentRepository.addListener(
                new WallSegmentRepositoryListener(this, (UndoableBaseEntityRepository) wallSegmentRepository));
        getMapModel().mapScaleProperty().addListener(
                (observable, oldValue, newValue) -> revalidateScale(sizeMultiplier));

        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(
                TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale(sizeMultiplier));
        revalidateScale(sizeMultiplier);

        // A null handle system is accepted, in which case selectedWallIds stays empty and no wall
        // is shown as selected.
        this.handleSystem = handleSystem;
        if (handleSystem != null) {
            handleSystem.addUpdateListener(this::handlesUpdated);
        }
    }

    private void handlesUpdated() {
        // The selection is rebuilt from scratch on each update, so deselected walls drop out.
        selectedWallIds.clear();
        handleSystem.getHandleSelection().handles().forEach(handle -> {
            if (handle instanceof WallSegmentHandle) {
                selectedWallIds.add(((WallSegmentHandle) handle).getSegment().getId());
            }
        });
        // Only the map shown is refreshed. If it has no segment map, nothing is scheduled.
        Map<ID, WallSegmentData> segments = wallSegmentDatasByMapId.get(getMapModel().getMapId());
        if (segments != null) {
            // Update JavaFX scene graph properly by scheduling it to run in JFX thread:
            JavaFXUtil.runLaterInJfxThread(() -> {
                // "Mark" all wall segments updated so WallNodes update their colors
                // according to their current selection status:
                revalidateObjects(segments.values(), Collections.emptySet());
            });
        }
    }

    private void revalidateScale(Optional<Double> override) {
        double scaleFactor = getMapModel().getMapScaleUnitsPerMeter();
        double pixelsPerMeter = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // A non-finite input leaves the previous thickness, and so the inset, unchanged.
        if (Double.isFinite(pixelsPerMeter) && Double.isFinite(scaleFactor)) {
            wallThickness.set(ScalingUtils.calculateScale(WALL_WIDTH_IN_PIXELS, MAX_WALL_WIDTH_IN_METERS, MIN_WALL_WIDTH_IN_PIXELS, scaleFactor, pixelsPerMeter, override));
        }
    }

    @Override
    protected WallNode createObjectNode(WallSegmentData wallSegmentData) {
        ID mapId = getMapModel().mapIdProperty().get();
        // Points are looked up on the map shown, not by the segment's own map ID.
        Map<ID, WallPointData> pointDatas = wallPointDatasByMapId.get(mapId);
        WallPointData p1 = pointDatas.get(wallSegmentData.getP1Id());
        WallPointData p2 = pointDatas.get(wallSegmentData.getP2Id());
        return new WallNode(wallSegmentData, p1, p2, wallThickness, wallInset, light);
    }

    @Override
    protected void updateObjectNode(WallNode wallNode, WallSegmentData wallSegmentData) {
        ID mapId = getMapModel().mapIdProperty().get();
        Map<ID, WallPointData> segmentMap = wallPointDatasByMapId.get(mapId);
        WallPointData p1 = segmentMap.get(wallSegmentData.getP1Id());
        WallPointData p2 = segmentMap.get(wallSegmentData.getP2Id());
        // Selection state comes from selectedWallIds, which handlesUpdated fills.
        wallNode.updateFrom(p1, p2, selectedWallIds.contains(wallSegmentData.getId()));
        // A segment whose type has no stored colors skips binding and keeps its current colors.
        WallTypeObservableColors wallTypeData = wallTypeDatasById.get(wallSegmentData.getTypeId());
        if (wallTypeData != null) {
            wallNode.bindColorsTo(wallTypeData);
        }
    }

    @Override
    public Map<ID, WallSegmentData> getFloorPlanDataByFloorId(ID mapId) {
        // Returns null for a map no segment listener has written to.
        return wallSegmentDatasByMapId.get(mapId);
    }

}
