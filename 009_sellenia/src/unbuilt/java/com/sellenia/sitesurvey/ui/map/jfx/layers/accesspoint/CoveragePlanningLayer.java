/*
 * Draws coverage shapes supplied by a CoverageToolBehaviour in two groups, with neighbour coverage
 * painted beneath the active access point's coverage, and clips both to the union of the current
 * map's client area polygons. A redraw is triggered by bulk access point updates, by behaviour
 * changes and by map switches. It is scheduled through the AWT DefaultUiScheduler instance, which
 * styles the shapes and then swaps them into the groups on the JavaFX thread. The clip is built on
 * the domain executor. The outline width follows the view transform so that strokes keep a
 * constant on-screen thickness.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaPolygonCache.UserDefinedAreaPolygons;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap.HeatmapUtils;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.support.CoverageToolBehaviour;
import com.sellenia.support.RenderedShapes;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.survey.repository.RepositoryListener;

import java.awt.Color;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Group;
import javafx.scene.shape.Shape;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.transform.TransformChangedEvent;

public class CoveragePlanningLayer extends AbstractMapDependentPaneLayer {
  /**
   * Desired outline thickness in view pixels; revalidateScale divides it by the transform scale.
   */
  private static final double STROKE_WIDTH = 2.0;
  private static final java.awt.Color COVERAGE_PERIMETER_MOVING_AP_COLOR = ColorRange.FOREST_GREEN_COLOR;
  private static final java.awt.Color COVERAGE_PERIMETER_NEIGHBOR_AP_COLOR = ColorRange.FOREST_GREEN_COLOR;

  private final Group activeApCoverage = new Group();
  /**
   * Its position in parentGroup puts it under activeApCoverage.
   */
  private final Group neighborCoverage = new Group();
  private final Group parentGroup;
  /**
   * Bound by the active coverage shape, so zooming updates the outline without a redraw.
   */
  private final DoubleProperty strokeWidth = new SimpleDoubleProperty();
  private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
  private final MapRepository mapRepo;
  private final Executor domainExecutor;

  public CoveragePlanningLayer(MapModel mapModel,
                               Optional<CoverageToolBehaviour> behavior,
                               FilteredRepositoryProxy<AccessPoint> repository,
                               AccessPointRepository accessPointRepository,
                               MapRepository mapRepository,
                               CapacityRelatedAreaRepository capacityRelatedAreaRepository,
                               Executor domainExecutor) {

    super(mapModel, true);

    this.mapRepo = mapRepository;
    this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
    this.domainExecutor = domainExecutor;
    // Only elementsUpdated triggers a redraw; single additions, removals and updates are ignored
    // here.
    repository.addListener(new RepositoryListener<AccessPoint>() {
      @Override
      public void elementAdded(AccessPoint addedAccessPoint) {
      }

      @Override
      public void elementsAdded(List<AccessPoint> addedAccessPoints) {
      }

      @Override
      public void elementRemoved(AccessPoint removedAccessPoint) {
      }

      @Override
      public void elementsRemoved(List<AccessPoint> removedAccessPoints) {
      }

      @Override
      public void elementUpdated(AccessPoint accessPoint, String property) {
      }

      @Override
      public void elementsUpdated(List<AccessPoint> updatedAccessPoints, String property) {
        revalidateAllObjectsForCurrentMap(behavior);
      }
    });
    if (behavior.isPresent()) {
      // Every behaviour change rebuilds both coverage groups.
      behavior.get().addChangeListener(() -> revalidateAllObjectsForCurrentMap(behavior));
      behavior.get().removeChangeListener(() -> recalculateClipArea());
    }
    // A map switch first recomputes the clip for the new map and then redraws; the clip task reads
    // the map id when it runs.
    mapModel.mapIdProperty().addListener((observable, oldValue, newValue) -> {
      recalculateClipArea();
      revalidateAllObjectsForCurrentMap(behavior);
    });
    // Keeps strokeWidth in step with zoom so the outline stays about 2 view pixels wide.
    mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale());

    parentGroup = new Group(this.neighborCoverage, this.activeApCoverage);

    // Sets the initial stroke width and clip before the group is attached to the pane.
    revalidateScale();
    recalculateClipArea();
    getPane().getChildren().add(parentGroup);
  }

  private void recalculateClipArea() {
    // Repository lookups run on the domain executor; the resulting clip is applied to the scene
    // graph only through Platform.runLater.
    domainExecutor.execute(() -> {
      Map map = this.mapRepo.get(getMapModel().getMapId());
      // If the map id does not resolve, the current clip is left as it is.
      if (map != null) {
        HashMap<ID, UserDefinedAreaPolygons> clientAreaPolygonsForMap = this.capacityRelatedAreaRepository.getClientAreaPolygonsForMap(map);
        if (!clientAreaPolygonsForMap.isEmpty()) {
          Area clipArea = new Area();
          // Union of every client area, with its exclusions already removed, so coverage is shown
          // only inside those areas.
          clientAreaPolygonsForMap.values().forEach(x -> clipArea.add(x.areaWithExclusions));
          javafx.scene.shape.Shape shape = HeatmapUtils.toJfxPath(clipArea);
          shape.setFill(javafx.scene.paint.Color.WHITE);
          Platform.runLater(() -> this.parentGroup.setClip(shape));
        } else {
          // With no client areas the clip is removed and coverage is drawn unclipped.
          Platform.runLater(() -> this.parentGroup.setClip(null));
        }
      }
    });
  }

  private void revalidateScale() {
    double mapScale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
    // For example a scale of 4 gives a stroke of 0.5 world units, which renders as 2 pixels; a
    // non-finite scale keeps the previous width.
    if (Double.isFinite(mapScale)) {
      this.strokeWidth.set(STROKE_WIDTH / mapScale);
    }
  }

  @Override
  public void layerVisibilityChanged() {
  }

  void revalidateAllObjectsForCurrentMap(Optional<CoverageToolBehaviour> behavior) {
    // Without a behaviour nothing is drawn or cleared.
    if (behavior.isPresent()) {
      CoverageToolBehaviour coverageBehavior = behavior.get();
      java.awt.Color activeColor = coverageBehavior.tintFor(COVERAGE_PERIMETER_MOVING_AP_COLOR);
      java.awt.Color neighborColor = coverageBehavior.fillFor(COVERAGE_PERIMETER_NEIGHBOR_AP_COLOR);
      DefaultUiScheduler.getAwtInstance()
        .schedule("CoveragePlanning", () -> {
          // Neighbour shapes are prepared before the active shape; each group is replaced in its
          // own runLater task.
          createAPCoverageGraphicsForNeighbor(coverageBehavior, neighborColor);
          createAPCoverageGraphicsForActiveAccessPoint(coverageBehavior, activeColor);
        }, 10, 100);
    }
  }

  private void createAPCoverageGraphicsForActiveAccessPoint(CoverageToolBehaviour behavior, java.awt.Color color) {
    RenderedShapes rendered = behavior.getRendered();
    if (rendered != null && rendered.shape != null) {
      Shape shape = rendered.shape;
      shape.setFill(ColorUtils.convertAwtColorToJavaFXColor(color));
      shape.setStroke(ColorUtils.convertAwtColorToJavaFXColor(java.awt.Color.WHITE));
      // Binding rather than setting means later zoom changes still adjust this outline.
      shape.strokeWidthProperty().bind(strokeWidth);

      boolean hasSamples = rendered.samples != null && !rendered.samples.isEmpty();
      List<javafx.scene.shape.Shape> sampleShapeList = hasSamples ? new ArrayList<>() : Collections.emptyList();
      List<Text> namesList = hasSamples ? new ArrayList<>() : Collections.emptyList();
      // Receiver names are added only for 1 to 7 samples; with more samples only the sample shapes
      // are shown.
      boolean showReceiverNames = hasSamples && rendered.samples.size() <= 7;

      if (hasSamples) {
        rendered.samples.forEach((shap, sample) -> {
          // Sample stroke colour shows whether the sample is above the threshold (red) or not
          // (blue), and its width equals the strength level.
          shap.setStroke(ColorUtils.convertAwtColorToJavaFXColor(sample.isAboveThreshold() ? java.awt.Color.RED : java.awt.Color.BLUE));
          double level = sample.getStrengthLevel();
          shap.strokeWidthProperty().set(level);

          sampleShapeList.add(shap);
          if (showReceiverNames) {
            Text name = new Text(sample.location.getX(), sample.location.getY(), sample.name);
            name.setFont(new Font(4.0));
            namesList.add(name);
          }
        });
      }
      // Replaces the group contents in one FX task: coverage first, then samples, then names, so
      // text paints on top.
      Platform.runLater(() -> {
        this.activeApCoverage.getChildren().clear();
        this.activeApCoverage.getChildren().add(shape);
        this.activeApCoverage.getChildren().addAll(sampleShapeList);
        this.activeApCoverage.getChildren().addAll(namesList);
      });
    } else {
      Platform.runLater(() -> this.activeApCoverage.getChildren().clear());
    }
  }

  private void createAPCoverageGraphicsForNeighbor(CoverageToolBehaviour behavior, java.awt.Color color) {
    Shape shape = behavior.getShape();
    if (shape != null) {
      shape.setFill(ColorUtils.convertAwtColorToJavaFXColor(color));
      shape.setStroke(ColorUtils.convertAwtColorToJavaFXColor(java.awt.Color.WHITE));
      // Zero width, so neighbour coverage is drawn as fill only with no visible outline.
      shape.strokeWidthProperty().set(0.0d);
      Platform.runLater(() -> {
        this.neighborCoverage.getChildren().clear();
        this.neighborCoverage.getChildren().add(shape);
      });
    } else {
      Platform.runLater(() -> this.neighborCoverage.getChildren().clear());
    }
  }
}
