/*
 * Draws the wall segments of the current map as WallNodes and keeps their shared thickness in step
 * with the map scale and zoom. Three repository listeners fill the per-map caches of points and
 * segments, the point-to-segment index and the wall-type colors. Nodes are built and updated from
 * those caches for the map id that is shown. Every WallNode binds to the same thickness and inset
 * properties, so a single change to the thickness resizes all walls at once.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.wall;

import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.AmbientLight;
import javafx.scene.transform.TransformChangedEvent;

public class WallLayer extends AbstractFloorPlanObjectLayer<WallNode, WallSegmentData> {

    /**
     * The wall-width constants are passed to ScalingUtils.calculateScale, which turns them into
     * the final thickness.
     */
    private static final double WALL_WIDTH_IN_PIXELS = 30.0;

    private static final double MAX_WALL_WIDTH_IN_METERS = 0.2;

    private static final double MIN_WALL_WIDTH_IN_PIXELS = 3.0;

    /**
     * The inset is this fraction of the wall thickness. For example, a thickness of 30 gives an
     * inset of 3 on each side of the fill.
     */
    public static final double INSET_RELATIVE_TO_WALL_WIDTH = 0.1;

    final Map<ID, Map<ID, WallSegmentData>> wallSegmentDatasByMapId = new HashMap<>();
    final Map<ID, Map<ID, WallPointData>> wallPointDatasByMapId = new HashMap<>();
    /**
     * Maps a map id to an index from point id to the ids of the segments that use that point.
     * SegmentPointRepositoryListener reads it to find which walls to redraw.
     */
    final Map<ID, Map<ID, Set<ID>>> wallSegmentIdsByMapId = new HashMap<>();
    /**
     * Keyed by wall type id. WallTypeRepositoryListener fills it on the JavaFX thread.
     */
    final Map<ID, WallTypeObservableColors> wallTypeDatasById = new HashMap<>();
    /**
     * Holds 1 until revalidateScale first computes a finite width.
     */
    private final DoubleProperty wallThickness = new SimpleDoubleProperty(1);
    private final DoubleProperty wallInset = new SimpleDoubleProperty(1);
    private final AmbientLight light;

    public WallLayer(MapModel model, WallTypeRepository wallTypeRepository, WallPointRepository pointRepository,
            WallSegmentRepository segmentRepository, Optional<Runnable> onPostTransformAction,
            Optional<Double> fixedScaleOptional) {
        super(model, onPostTransformAction);
        // Without 3D support the light is null and WallNode adds no light child.
        light = Platform.isSupported(ConditionalFeature.SCENE3D) ? new AmbientLight() : null;
        wallInset.bind(wallThickness.multiply(INSET_RELATIVE_TO_WALL_WIDTH));
        wallTypeRepository.addListener(new WallTypeRepositoryListener(this, wallTypeRepository));
        // Both repositories are cast, so they must be UndoableBaseEntityRepository instances or
        // construction fails with ClassCastException.
        pointRepository.addListener(
                new SegmentPointRepositoryListener(this, (UndoableBaseEntityRepository) pointRepository));
        segmentRepository
                .addListener(new WallSegmentRepositoryListener(this, (UndoableBaseEntityRepository) segmentRepository));

        // The thickness is recomputed when the map scale changes and again whenever the
        // world-to-view transform changes, for example on zoom.
        getMapModel().mapScaleProperty().addListener((ChangeListener<MapScale>)(observable, oldScale, newScale) -> {
            revalidateScale(fixedScaleOptional);
        });
        model.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> {
            revalidateScale(fixedScaleOptional);
        });
        revalidateScale(fixedScaleOptional);
    }

    private void revalidateScale(Optional<Double> fixedScaleOptional) {
        double unitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        // The xx element of the world-to-view affine is used as the view-per-world factor.
        double newScale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx(); // view/world
        // A non-finite scale or units-per-meter value leaves the previous thickness in place.
        if (Double.isFinite(newScale) && Double.isFinite(unitsPerMeter)) {
            double finalWidth = ScalingUtils.calculateScale(WALL_WIDTH_IN_PIXELS, MAX_WALL_WIDTH_IN_METERS,
                    MIN_WALL_WIDTH_IN_PIXELS, unitsPerMeter, newScale, fixedScaleOptional);
            wallThickness.set(finalWidth);
        }
    }

    @Override
    protected WallNode createObjectNode(WallSegmentData value) {
        // Both endpoints are looked up only in the point cache of the map currently shown.
        Map<ID, WallPointData> wallPointDatasById = wallPointDatasByMapId.get(getMapModel().mapIdProperty().get());
        WallPointData p1 = wallPointDatasById.get(value.getP1Id());
        WallPointData p2 = wallPointDatasById.get(value.getP2Id());
        return new WallNode(value, p1, p2, wallThickness, wallInset, light);
    }

    @Override
    protected void updateObjectNode(WallNode node, WallSegmentData value) {
        Map<ID, WallPointData> wallPointDatasById = wallPointDatasByMapId.get(getMapModel().mapIdProperty().get());
        node.updateFrom(wallPointDatasById.get(value.getP1Id()), wallPointDatasById.get(value.getP2Id()));
        // A type whose colors are not cached yet leaves the node's current colors unchanged, which
        // are black on a new node.
        WallTypeObservableColors wallTypeColors = wallTypeDatasById.get(value.getTypeId());
        if (wallTypeColors != null) {
            node.bindColorsTo(wallTypeColors);
        }
    }

    @Override
    public Map<ID, WallSegmentData> getFloorPlanDataByFloorId(ID floordId) {
        // Returns null for a floor for which no segment map has been created.
        return wallSegmentDatasByMapId.get(floordId);
    }

}
