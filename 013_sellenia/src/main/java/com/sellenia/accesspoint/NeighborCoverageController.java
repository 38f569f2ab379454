/*
 * Drives the coverage preview shown while placing access points. While an access point is dragged,
 * or a template copy follows the mouse, it estimates that point's RF perimeter live from per-radio
 * workspaces and returns it as a fill polygon. Alongside, it outlines the cached coverage areas of
 * the other access points on the selected map as one merged stroke path. CoverageUpdater fills the
 * shared CoverageShapeCache in the background and calls fireVisualUpdate, while CoverageState
 * holds the current access point, its workspaces, the activation and the colours. Mouse and drag
 * events change that state, drop stale cache entries and schedule recomputation.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.geometry2d.EdgePath2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.builder.EdgePath2DBuilder;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.heatmap.options.QuickFrequencyBandFilterModel;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.requirements.SignalStrengthFunction;
import com.sellenia.sitesurvey.ui.map.jfx.layers.heatmap.HeatmapUtils;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.application.ui.analysis.options.ReceiverHeightOption;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.visualization.administration.RadioCoveragePerimeterEstimator;
import com.sellenia.visualization.factory.VisualizationManagerFactory;
import com.sellenia.visualization.rf.DeviceRssiValueUtil;
import com.sellenia.visualization.rf.LocationRFArea;
import com.sellenia.wifi.FrequencyBand;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.shape.Path;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;

import org.apache.log4j.Logger;

/**
 * Controls the display of {@link #getFillShape() fill} and {@link #getStrokeShape()} border around the
 * coverage areas of neighboring (== except the currently {@link #startDragging(AccessPoint) dragged}) access points. This implementation only works if
 * <ul>
 *     <li>the map has one building with one floor</li>
 *     <li>the selected map is the only map of the building and the floor</li>
 * </ul>
 */
public class NeighborCoverageController implements CoverageToolBehaviour {

  private static final Logger LOGGER = Logger.getLogger(NeighborCoverageController.class);
  private final FloorManager modelSource;
  private final RequirementsService requirementsService;
  private final AccessPointService accessPointModel;
  private final HeatmapSystem heatmapSystem;
  private final WlanAdapterSelection wlanAdapterSelection;
  private final ActiveMapSelection activeMapSelection;
  private final ReceiverHeightOption receiverHeightOption;
  private final QuickFrequencyBandFilterModel frequencyBandFilter;
  /**
   * Obtained from the factory separately from CoverageUpdater's estimator; used only for the live
   * fill shape of the current access point.
   */
  private final RadioCoveragePerimeterEstimator perimeterEstimator;
  /**
   * coverageUpdates notifies repaint listeners; stateUpdates notifies the clip listeners
   * registered through addClipUpdateListener.
   */
  private final UpdateSupport coverageUpdates = new UpdateSupport();
  private final UpdateSupport stateUpdates = new UpdateSupport();
  private CoverageState coverageState;
  /**
   * Shared with coverageUpdater, which writes areas into it from its background thread.
   */
  private final CoverageShapeCache shapeCache = new CoverageShapeCache();
  private OpacitySlider opacitySlider;
  private CoverageModelProvider environmentProvider;
  private CoverageUpdater coverageUpdater;

  public NeighborCoverageController(
          SiteSurveyDomain domain,
          FloorManager modelSource,
          RequirementsService requirementsService,
          AccessPointService accessPointModel,
          HeatmapSystem heatmapSystem,
          WlanAdapterSelection wlanAdapterSelection,
          ActiveMapSelection activeMapSelection,
          MapPresentationModel model) {

    this.modelSource = modelSource;
    this.requirementsService = requirementsService;
    this.accessPointModel = accessPointModel;
    this.heatmapSystem = heatmapSystem;
    this.wlanAdapterSelection = wlanAdapterSelection;
    this.activeMapSelection = activeMapSelection;
    this.opacitySlider = heatmapSystem.getVisualizationOpacityModel();
    // Opacity changes are pushed into coverageState as soon as they happen.
    this.opacitySlider.addUpdateListener(() -> applyOpacity());
    this.environmentProvider = new CoverageModelProvider(domain, this.modelSource, activeMapSelection);
    this.coverageUpdater =
        new CoverageUpdater(accessPointModel, heatmapSystem, activeMapSelection, environmentProvider, this, shapeCache);

    // The instance is not stored; it is only constructed here, with this controller passed in.
    new CoverageUpdateController(this, domain, this.requirementsService, heatmapSystem,
        this.wlanAdapterSelection, activeMapSelection,
        accessPointModel.getAccessPointTypeSelection(), model);

    // Created after coverageUpdater because CoverageState receives it.
    this.coverageState = new CoverageState(this.coverageUpdater);
    this.frequencyBandFilter = heatmapSystem.getVisualizationOptionsModel().getFrequencyBandSelection();
    this.receiverHeightOption = heatmapSystem.getVisualizationOptionsModel().getReceiverHeightOption();
    this.perimeterEstimator = VisualizationManagerFactory.createRadioCoveragePerimeterEstimator();
  }

  /**
   * Initialises only while coverageState is inactive. Success activates it, so later calls skip
   * the estimator set-up until resetAll deactivates it.
   */
  private void initializeEnvironment() {
    Map selectedObject = activeMapSelection.getSelectedObject();
    if (!coverageState.getActive()) {
      try {
        initializeEstimator();
      } catch (InitializationException e) {
        LOGGER.error("Could not initialize environment, activeMap:"+selectedObject, e);
      }
    }
  }


  private void initializeEstimator() throws InitializationException {
    MapCoverageModel coverageModel = environmentProvider.getModel();
    // Without a map the state stays inactive, so each later call tries again.
    if (!coverageModel.hasMap()) {
      return;
    }

    perimeterEstimator.initialize(coverageModel.topologyService, coverageModel.buildingService,
        coverageModel.environmentService, coverageModel.clientAreas,
        coverageModel.topologyService.allMaps().next(), coverageModel.idMapper);

    coverageState.activate();
  }

  /**
   * Builds one workspace per enabled simulated WLAN radio of the dragged access point and switches
   * the state to primary mode. The access point's cached area and the merged outline are
   * discarded.
   */
  @Override
  public void startDragging(AccessPoint masterAccessPoint) {
    if (!isDraggingEnabled()) {
      return;
    }
    initializeEnvironment();
    Set<SimulatedRadio> radios = getEnabledSimulatedRadios(masterAccessPoint);
    // An access point with no matching radio leaves the state unchanged, so no fill is shown.
    if (!radios.isEmpty()) {
      java.util.Map<SimulatedRadio, RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace> workspaces = radios.stream().collect(Collectors.toMap(r -> r, r -> createWorkspaceFor(r)));
      shapeCache.removeCachedArea(masterAccessPoint);
      coverageState.showPrimary(masterAccessPoint, workspaces);
    }
  }

  private RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace createWorkspaceFor(SimulatedRadio r) {
    RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace workspace = perimeterEstimator.createWorkspace();
    // The workspace captures the current receiver height and band threshold, with parallel false,
    // at creation time.
    perimeterEstimator.resetRadio(r, receiverHeightOption.getReceiverHeightMeters(), getSignalThreshold(r.getFrequencyBand()), false, workspace);
    return workspace;
  }

  /**
   * Ends the live preview, drops the moved access point's old area, schedules a background
   * recomputation and repaints at once.
   */
  @Override
  public void completeDragging(AccessPoint masterAccessPoint) {
    if (!isDraggingEnabled()) {
      return;
    }
    coverageState.clear();
    shapeCache.removeCachedArea(masterAccessPoint);
    coverageUpdater.scheduleUpdate();
    fireVisualUpdate(false);
  }

  /**
   * Re-estimates the live access point's perimeter on every call from its current position, so a
   * moving access point is followed without touching the cache. Any failure yields null, which
   * means nothing to fill.
   */
  @Override
  public Shape getFillShape() {
    if (!coverageState.isEnabled()) {
      return null;
    }

    initializeEnvironment();


    if (coverageState.hasWorkspaces()) {
      try {
        AccessPoint masterAccessPoint = coverageState.getAccessPoint();
        LocationRFArea rfArea = estimateRFArea(masterAccessPoint, coverageState.getWorkspaces());
        if (rfArea == null) {
          return null;
        }
        return buildPolygon(masterAccessPoint.getPosition(), rfArea);
      } catch (IllegalStateException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Merges the per-radio perimeters, skipping disabled radios and null workspaces. Throws
   * IllegalStateException when nothing was merged, including for a null access point or an empty
   * workspace map.
   */
  private LocationRFArea estimateRFArea(AccessPoint accessPoint, java.util.Map<SimulatedRadio, RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace> workspaces) {
    if (accessPoint != null && workspaces != null && !workspaces.isEmpty()) {
      LocationRFAreaMerger areaMerger = new LocationRFAreaMerger();
      workspaces
              .forEach((sr, workspace) -> {
                  if (workspace != null && sr.isRadioEnabled()) {
                    areaMerger.mergeArea(perimeterEstimator.estimateFor(sr, toPoint2D(accessPoint.getPosition()), workspace));
                  }
              });

      if (areaMerger.hasArea()) {
        return areaMerger.getArea();
      }
    }

    throw new IllegalStateException("No valid RF area for ap:"+accessPoint);

  }


  /**
   * Concatenates the elements of all paths so that several closed outlines form one Path shape.
   */
  private Shape mergePaths(List<Path> paths) {
    System.currentTimeMillis();
    Path mergePath = new Path();
    paths.forEach(p -> mergePath.getElements().addAll(p.getElements()));
    return mergePath;
  }

  /**
   * Returns the cached merged outline when there is one. Otherwise it builds the outline from the
   * cached areas of the other access points on the map that have an enabled WLAN radio.
   */
  @Override
  public Shape getStrokeShape() {
    if (!coverageState.isEnabled()) {
      return null;
    }

    if (shapeCache.hasShape()) {
      return shapeCache.getShape();
    }

    // The access point held by coverageState is excluded here because getFillShape draws it.
    Map selectedObject = activeMapSelection.getSelectedObject();
    List<Path> paths = accessPointModel.getAccessPointRepository().stream()
            .filter(ap -> selectedObject.includes(ap.getPosition()))
            .filter(ap -> ap.getSimulatedRadios().stream().anyMatch(r -> r.isWlanRadio() && r.isRadioEnabled()))
            .filter(ap -> !ap.equals(coverageState.getAccessPoint()))
            .map(ap -> {
              try {
                LocationRFArea rfArea = shapeCache.getCachedArea(ap);
                // Access points whose area the background run has not produced yet are skipped; no
                // estimation happens on this thread.
                if (rfArea == null) {
                  return null;
                }
                return HeatmapUtils.toJfxPath(buildPerimeterPath(ap.getPosition(), rfArea), true);
              } catch (IllegalStateException e) {
                return null;
              }
            })
            .filter(path -> path != null)
            .collect(Collectors.toList());
    // An empty list leaves the shape uncached, so the next call looks again.
    if (paths == null || paths.isEmpty()) {
      return null;
    }

    Shape mergedPaths = mergePaths(paths);
    // Stays cached until clearShape; CoverageUpdater clears it whenever it publishes new areas.
    shapeCache.setShape(mergedPaths);
    return shapeCache.getShape();
  }

  /**
   * Converts polar perimeter samples (angle in degrees, distance in metres) into map pixels around
   * the access point. Example: at 20 px/m, a sample of 5 m at 90 degrees becomes (0, 100) px
   * before it is shifted by the position.
   */
  private EdgePath2D buildPerimeterPath(Position position, LocationRFArea rfArea) {
    Vector2D positionVector = new Vector2D(position.getPoint().getX(), position.getPoint().getY());
    double pxPerMeter = position.getMap().getScale().toPixelsPerMeter();
    EdgePath2DBuilder pathBuilder = new EdgePath2DBuilder();
    rfArea.forEachDown(0.0, d -> {
      double radiusPx = pxPerMeter * d.getDistanceM();
      double angleRad = Math.toRadians(d.getAngleDegrees());
      Point2D edgePoint = new Point2D(radiusPx * Math.cos(angleRad), radiusPx * Math.sin(angleRad)).addMe(positionVector.getX(), positionVector.getY());
      pathBuilder.add(edgePoint);
    });
    return pathBuilder.build();
  }

  private Polygon buildPolygon(Position position, LocationRFArea rfArea) {
    List<Point2D> polygonPoints = buildPerimeterPath(position, rfArea).getPoints();

    return toPolygon(polygonPoints);
  }

  /**
   * Flattens the points into the x0, y0, x1, y1 order that a JavaFX Polygon expects.
   */
  private Polygon toPolygon(List<Point2D> polygonPoints) {
    Polygon polygon = new Polygon();
    ArrayList<Double> polygonCoordsXY = new ArrayList<>();
    polygonPoints.stream()
            .forEach(polygonPoint -> {
              polygonCoordsXY.add(polygonPoint.getX());
              polygonCoordsXY.add(polygonPoint.getY());
            });
    polygon.getPoints().addAll(polygonCoordsXY);
    return polygon;
  }

  /**
   * Uses the first signal-strength criterion of the active requirement, converted for the selected
   * WLAN adapter and the given band; returns NaN when there is no such criterion.
   */
  double getSignalThreshold(FrequencyBand band) {
    Optional<RequirementCriterion<?>> criterion = requirementsService.getActiveRequirement().listCriteria().stream()
            .filter(c -> c.getMeasurementListFunction() instanceof SignalStrengthFunction)
            .findFirst();
    if (criterion.isPresent()) {
      return DeviceRssiValueUtil.createFromRaw(criterion.get().getCriterionSpecification().valueAsDouble(),
              wlanAdapterSelection.getSelectedObject(), band).getNormalizedSignalStrengthDBm();
    } else {
      return Double.NaN;
    }
  }

  /**
   * Keeps enabled, simulated WLAN radios in the selected bands; the cast holds only if every radio
   * that reports isSimulated is a SimulatedRadio.
   */
  private Set<SimulatedRadio> getEnabledSimulatedRadios(AccessPoint masterAccessPoint) {
    Set<FrequencyBand> frequencyBands = this.frequencyBandFilter.get().getBands();

    return masterAccessPoint.radios()
            .filter(r -> r.isRadioEnabled() && r.isWlanRadio() && r.isSimulated() && frequencyBands.contains(r.getFrequencyBand()))
            .map(r -> (SimulatedRadio) r)
            .collect(Collectors.toSet());
  }

  /**
   * Keeps only the x and y of the position and drops its map.
   */
  static Point2D toPoint2D(Position position) {
    return new Point2D(position.getPoint().getX(), position.getPoint().getY());
  }

  @Override
  public void addUpdateListener(UpdateListener updateListener) {
    coverageUpdates.addUpdateListener(updateListener);
  }

  @Override
  public void removeUpdateListener(UpdateListener updateListener) {
    coverageUpdates.removeUpdateListener(updateListener);
  }

  @Override
  public void addClipUpdateListener(UpdateListener updateListener) {
    stateUpdates.addUpdateListener(updateListener);
  }

  /**
   * Notifies repaint listeners when dragging is enabled, or always when triggerDraw is true.
   */
  public void fireVisualUpdate(boolean triggerDraw) {
    if (triggerDraw || isDraggingEnabled()) {
      coverageUpdates.stateUpdated();
    }
  }

  /**
   * Clip listeners are notified only while dragging is enabled.
   */
  public void fireStateUpdate() {
    if (isDraggingEnabled()) {
      stateUpdates.stateUpdated();
    }
  }

  /**
   * Full reset: it also invalidates the environment model and deactivates the state, so the next
   * initializeEnvironment sets up the estimator again from the current map.
   */
  public void resetAll() {
    coverageState.clear();
    environmentProvider.invalidate();
    coverageState.deactivate();
    shapeCache.clear();
    coverageUpdater.scheduleUpdate();
  }

  /**
   * Drops all cached areas and the live preview, then schedules recomputation for the access
   * points.
   */
  public void refresh() {
    coverageState.clear();
    shapeCache.clear();
    coverageUpdater.scheduleUpdate();
  }

  /**
   * Discards only the given access point's area. The others stay cached and, since cacheArea skips
   * keys already present, are not recomputed.
   */
  public void updateForPoint(AccessPoint accessPoint) {
    applyOpacity();
    coverageState.clear();
    shapeCache.removeCachedArea(accessPoint);
    coverageUpdater.scheduleUpdate();
  }

  /**
   * Skips the full refresh while the live preview has workspaces, so that preview is kept.
   */
  public void updateOrRefresh() {
    applyOpacity();
    if (!coverageState.hasWorkspaces()) {
      refresh();
    }
  }

  private void applyOpacity() {
    coverageState.setOpacity(opacitySlider.getValue());
  }

  /**
   * When no drag is in progress, a copy of the template access point follows the mouse as a
   * secondary preview. Its workspaces are built once and then reused while the mouse keeps moving.
   */
  @Override
  public void mouseMoved(Position position) {
    if (!isDraggingEnabled()) {
      return;
    }
    if (!coverageState.isPrimaryMode()) {
      initializeEnvironment();
      if (!coverageState.hasWorkspaces()) {
        AccessPoint templateAp = accessPointModel.getTemplateAccessPoint().copy();
        AccessPointType accessPointType = accessPointModel.getAccessPointTypeSelection().getSelectedObject();
        accessPointType.toString();

        Set<SimulatedRadio> radios = getEnabledSimulatedRadios(templateAp);
        if (!radios.isEmpty()) {
          java.util.Map<SimulatedRadio, RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace> workspaces = radios.stream().collect(Collectors.toMap(r -> r, r -> createWorkspaceFor(r)));
          // Removing the copy's area also clears the merged outline.
          shapeCache.removeCachedArea(templateAp);
          coverageState.showSecondary(templateAp, workspaces);
        }
      }
      if (coverageState.hasWorkspaces()) {
        // Moving the access point is enough, because getFillShape re-estimates at the new position
        // on the next paint.
        coverageState.getAccessPoint().setPosition(position);
        fireVisualUpdate(false);
      }
    }
  }

  /**
   * Removes the preview and clears the merged outline so it is rebuilt on the next paint.
   */
  @Override
  public void mouseExited(Position position) {
    if (!isDraggingEnabled()) {
      return;
    }
    shapeCache.clearShape();
    coverageState.clear();
    fireVisualUpdate(false);
  }

  /**
   * Reads the state's enabled flag, not its active flag; each mouse and drag handler returns early
   * when it is false.
   */
  public boolean isDraggingEnabled() {
    return coverageState.getEnabled();
  }

  /**
   * True only when the selected heatmap type is coverage planning and gray-out is selected.
   */
  protected boolean isCoveragePlanningGrayedOut() {
    return heatmapSystem.getTypeSelection().getSelectedObject().isCoveragePlanning() &&
            heatmapSystem.getRequirementGrayoutState().isGrayOutSelected();
  }


  @Override
  public Color getFillColor(Color color) {
    return coverageState.getFillColor(color);
  }

  @Override
  public Color getStrokeColor(Color color) {
    return coverageState.getStrokeColor(color);
  }

  CoverageState getCoverageState() {
     return coverageState;
  }
}
