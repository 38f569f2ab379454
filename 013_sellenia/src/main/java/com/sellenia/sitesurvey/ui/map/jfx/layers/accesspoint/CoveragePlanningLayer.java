/*
 * Draws the coverage tool's fill shape for the active AP and its stroke shape for neighbors,
 * stacked in one group and clipped to the union of the current map's client areas. Redraws are
 * triggered by batch AP updates, coverage tool updates and map changes; the clip is rebuilt on
 * clip updates and map changes. Geometry and shapes are prepared off the JavaFX thread, the clip
 * on domainExecutor and the coverage via the AWT scheduler, and are attached to the scene only
 * through Platform.runLater. The active shape's stroke width is bound to a property kept at 2
 * divided by the view zoom.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.accesspoint.CoverageToolBehaviour;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaPolygonCache;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap.HeatmapUtils;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.repository.RepositoryListener;

import java.awt.Color;
import java.awt.geom.Area;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Group;
import javafx.scene.shape.Shape;
import javafx.scene.transform.TransformChangedEvent;

/**
 * Layer that draws the coverage polygons of the active access point and its
 * neighbors on the current map.
 */
public class CoveragePlanningLayer extends AbstractMapDependentPaneLayer {

    private static final double STROKE_WIDTH = 2.0;
    /**
     * Both defaults are the same forest green; they are only passed to the behaviour's color
     * getters, and whatever those return is what gets drawn.
     */
    private static final Color COVERAGE_PERIMETER_MOVING_AP_COLOR = ColorRange.FOREST_GREEN_COLOR;
    private static final Color COVERAGE_PERIMETER_NEIGHBOR_AP_COLOR = ColorRange.FOREST_GREEN_COLOR;
    private final Group activeApCoverage = new Group();
    private final Group neighborCoverage = new Group();
    private final Group parentGroup;

    /**
     * Bound by the active AP shape so its outline tracks zoom; updated by revalidateScale.
     */
    private final DoubleProperty strokeWidth = new SimpleDoubleProperty();
    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
    private final MapRepository mapRepo;
    private final Executor domainExecutor;

    public CoveragePlanningLayer(MapModel mapModel,
                                 Optional<CoverageToolBehaviour> coverageToolBehaviour,
                                 AccessPointRepository accessPointRepository,
                                 MapRepository mapRepo,
                                 CapacityRelatedAreaRepository capacityRelatedAreaRepository,
                                 Executor domainExecutor) {
        super(mapModel, true);
        this.mapRepo = mapRepo;
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
        this.domainExecutor = domainExecutor;

        // Only batch updates (elementsUpdated) trigger a redraw; single-element add, remove and
        // update callbacks and batch adds and removes are ignored.
        accessPointRepository.addListener(new RepositoryListener<AccessPoint>() {
            @Override
            public void elementAdded(AccessPoint element) {
            }

            @Override
            public void elementsAdded(List<AccessPoint> list) {

            }

            @Override
            public void elementRemoved(AccessPoint element) {
            }

            @Override
            public void elementsRemoved(List<AccessPoint> list) {

            }

            @Override
            public void elementUpdated(AccessPoint element, String property) {

            }

            @Override
            public void elementsUpdated(List<AccessPoint> list, String property) {
                revalidateAllObjectsForCurrentMap(coverageToolBehaviour);
            }
        });
        // Without a coverage tool behaviour nothing draws coverage; only clipping and stroke
        // scaling still run.
        if (coverageToolBehaviour.isPresent()) {
            coverageToolBehaviour.get().addUpdateListener(() -> revalidateAllObjectsForCurrentMap(coverageToolBehaviour));
            coverageToolBehaviour.get().addClipUpdateListener(() -> recalculateClipArea());
        }
        // A map switch needs both a clip built from the new map's areas and fresh coverage shapes.
        mapModel.mapIdProperty().addListener((observable, oldValue, newValue) -> {
            recalculateClipArea();
            revalidateAllObjectsForCurrentMap(coverageToolBehaviour);
        });
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED,
                event -> revalidateScale());
        // Children later in the list are painted on top, so the active AP's coverage covers the
        // neighbors' coverage.
        parentGroup = new Group(neighborCoverage, activeApCoverage);
        revalidateScale();
        recalculateClipArea();
        getPane().getChildren().add(parentGroup);
    }

    private void recalculateClipArea() {
        // Repository and polygon work run on domainExecutor; only the final setClip calls go back
        // to the JavaFX thread.
        domainExecutor.execute(() -> {
            Map currentMap = mapRepo.get(getMapModel().getMapId());
            // With no map the previous clip is left in place.
            if (currentMap == null) {
                // No current map
                return;
            }
            HashMap<CapacityRelatedArea, UserDefinedAreaPolygonCache.UserDefinedAreaPolygons> clientAreaPolygonsForMap = capacityRelatedAreaRepository.getClientAreaPolygonsForMap(currentMap);
            // With no client areas, the clip is removed.
            if (clientAreaPolygonsForMap.isEmpty()) {
                Platform.runLater(() -> parentGroup.setClip(null));
                return;
            }
            Area clipArea = new Area();
            // Area.add forms a union, so overlapping client areas clip as one region built from
            // each area's areaWithExclusions.
            clientAreaPolygonsForMap.values().forEach(polygons -> clipArea.add(polygons.areaWithExclusions));
            Shape shape = HeatmapUtils.toJfxPath(clipArea);

            // A clip keeps only what the clip node would paint, so the path needs a fill; the
            // color itself does not matter.
            shape.setFill(javafx.scene.paint.Color.WHITE);
            Platform.runLater(() -> parentGroup.setClip(shape));
        });
    }

    private void revalidateScale() {
        double zoom = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if (Double.isFinite(zoom)) {
            // At zoom 4 the width becomes 0.5, and at zoom 0.5 it becomes 4; a non-finite zoom
            // keeps the previous width.
            strokeWidth.set(STROKE_WIDTH / zoom);
        }
    }

    /**
     * Package-private; does nothing when no behaviour is present. Colors are read on the calling
     * thread, then shape creation is queued on the AWT scheduler under the "CoveragePlanning" key.
     */
    void revalidateAllObjectsForCurrentMap(Optional<CoverageToolBehaviour> coverageToolBehaviour) {
        if (coverageToolBehaviour.isPresent()) {
            CoverageToolBehaviour behaviour = coverageToolBehaviour.get();
            java.awt.Color fillColor = behaviour.getFillColor(COVERAGE_PERIMETER_MOVING_AP_COLOR);
            // This stroke color is used as the fill of the neighbor shape below, not as an
            // outline.
            java.awt.Color strokeColor = behaviour.getStrokeColor(COVERAGE_PERIMETER_NEIGHBOR_AP_COLOR);
            DefaultUiScheduler.getAwtInstance().schedule("CoveragePlanning", () -> {
                // Neighbors are refreshed first, then the active AP; each method posts its own
                // runLater.
                createAPCoverageGraphicsForNeighbor(behaviour, strokeColor);
                createAPCoverageGraphicsForActiveAccessPoint(behaviour, fillColor);
            }, 10L, 100L);
        }
    }

    private void createAPCoverageGraphicsForActiveAccessPoint(CoverageToolBehaviour coverageToolState, java.awt.Color fillColor) {
        // A null fill shape means there is nothing to show, so the group is only emptied.
        Shape shape = coverageToolState.getFillShape();
        if (shape != null) {
            shape.setFill(ColorUtils.convertAwtColorToJavaFXColor(fillColor));
            shape.setStroke(ColorUtils.convertAwtColorToJavaFXColor(java.awt.Color.WHITE));
            // Binding makes the outline follow later zoom changes without rebuilding the shape.
            shape.strokeWidthProperty().bind(strokeWidth);
            // Clear and add run in one runnable, so after it runs the group holds just the new
            // shape.
            Platform.runLater(() -> {
                activeApCoverage.getChildren().clear();
                activeApCoverage.getChildren().add(shape);
            });
        } else {
            Platform.runLater(() -> activeApCoverage.getChildren().clear());
        }

    }

    private void createAPCoverageGraphicsForNeighbor(CoverageToolBehaviour coverageToolState, java.awt.Color fillColor) {
        Shape shape = coverageToolState.getStrokeShape();
        if (shape != null) {
            shape.setFill(ColorUtils.convertAwtColorToJavaFXColor(fillColor));
            shape.setStroke(ColorUtils.convertAwtColorToJavaFXColor(java.awt.Color.WHITE));
            // Neighbor coverage is drawn as fill only; a zero stroke width hides the white
            // outline.
            shape.strokeWidthProperty().set(0.0);
            Platform.runLater(() -> {
                neighborCoverage.getChildren().clear();
                neighborCoverage.getChildren().add(shape);
            });
        } else {
            Platform.runLater(() -> neighborCoverage.getChildren().clear());
        }
    }

    /**
     * Visibility changes need no work in this layer.
     */
    @Override
    public void layerVisibilityChanged() {
    }
}
