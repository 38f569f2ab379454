/*
 * Recomputes, in the background, the RF coverage areas of the access points on the selected map
 * and stores them in the shared CoverageShapeCache. scheduleUpdate debounces requests: each call
 * cancels the previous pending run and queues a new one 200 ms later on one scheduler thread. A
 * run first sets up the perimeter estimator if it has not been set up yet. It then filters
 * candidates by map and frequency band and estimates their areas with MulticoreTask. Finally, on
 * the Swing thread, it clears the merged shape and asks the controller to repaint. setEnabled and
 * scheduleUpdate are synchronized because both read and swap cancelTask.
 */
package com.sellenia.accesspoint;

import com.sellenia.modelservice.Map;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.options.QuickFrequencyBandFilterModel;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.application.ui.analysis.options.ReceiverHeightOption;
import com.sellenia.visualization.administration.RadioCoveragePerimeterEstimator;
import com.sellenia.visualization.factory.VisualizationManagerFactory;
import com.sellenia.visualization.rf.LocationRFArea;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.worker.MulticoreTask;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class CoverageUpdater {
  private static final Logger LOGGER = Logger.getLogger(CoverageUpdater.class);
  /**
   * The field is static, so every instance shares one thread; queued computations therefore run
   * one at a time, in schedule order.
   */
  private static final ScheduledExecutorService EXECUTOR =
      Executors.newSingleThreadScheduledExecutor(new CoverageThreadFactory());
  private final AtomicBoolean enabled = new AtomicBoolean(false);
  private final AccessPointService accessPointModel;
  private final ActiveMapSelection activeMapSelection;
  private final ReceiverHeightOption receiverHeightOption;
  private final QuickFrequencyBandFilterModel frequencyBandFilter;
  /**
   * Package-visible so WorkspaceProvider can create per-worker workspaces from the same estimator
   * that initializeEstimator sets up.
   */
  final RadioCoveragePerimeterEstimator perimeterEstimator;
  private final CoverageModelProvider environmentProvider;
  private final NeighborCoverageController controller;
  private final CoverageShapeCache shapeCache;
  /**
   * Set once the estimator has been initialised with a map; reset() clears it so the next
   * computation initialises the estimator again.
   */
  private boolean initialized = false;
  /**
   * Cancels the most recently scheduled computation; stays null until scheduleUpdate first runs
   * while enabled.
   */
  private Runnable cancelTask = null;

  public CoverageUpdater(AccessPointService accessPointModel,
                         HeatmapSystem heatmapSystem, ActiveMapSelection activeMapSelection,
                         CoverageModelProvider environmentProvider, NeighborCoverageController controller,
                         CoverageShapeCache shapeCache) {
    this.accessPointModel = accessPointModel;
    this.activeMapSelection = activeMapSelection;
    this.environmentProvider = environmentProvider;
    this.controller = controller;
    this.shapeCache = shapeCache;

    this.frequencyBandFilter = heatmapSystem.getVisualizationOptionsModel().getFrequencyBandSelection();
    this.receiverHeightOption = heatmapSystem.getVisualizationOptionsModel().getReceiverHeightOption();
    this.perimeterEstimator = VisualizationManagerFactory.createRadioCoveragePerimeterEstimator();
  }




  /**
   * Failures are only logged, so initialized stays false and the next run tries again.
   */
  private void initializeIfNeeded() {
    if (!initialized) {
      try {
        initializeEstimator();
      } catch (InitializationException e) {
        LOGGER.error("Could not initialize environment", e);
      }
    }
  }

  private void initializeEstimator() throws InitializationException {
    MapCoverageModel coverageModel = environmentProvider.getModel();
    // Without a map the estimator stays uninitialised and initialized remains false.
    if (!coverageModel.hasMap()) {
      return;
    }

    // Uses the first map that the topology service reports.
    perimeterEstimator.initialize(coverageModel.topologyService, coverageModel.buildingService,
            coverageModel.environmentService, coverageModel.clientAreas,
            coverageModel.topologyService.allMaps().next(), coverageModel.idMapper);

    initialized = true;
  }

  /**
   * Enabling schedules a refresh only on a false-to-true change. Disabling leaves a pending run
   * alone, but the next scheduleUpdate cancels that run and then returns early.
   */
  public synchronized void setEnabled(boolean active) {
    if (active) {
      if (!enabled.get()) {
        enabled.set(true);
        scheduleUpdate();
      }
    } else {
      enabled.set(false);
    }
  }

  public synchronized void scheduleUpdate() {
    // Cancels first, even when disabled, so a pending or running computation is flagged and its
    // result is not published.
    if (cancelTask != null) {
      cancelTask.run();
    }

    if (!enabled.get()) {
      return;
    }

    // The merged outline is stale from this point on, so the next getStrokeShape rebuilds it from
    // whatever areas are cached.
    shapeCache.clearShape();
    CancelToken cancelToken = new CancelToken();
    // Example: three calls 50 ms apart each cancel the previous future before it starts, so only
    // the last one runs, 200 ms after it was made.
    ScheduledFuture<?> future = EXECUTOR.schedule(() -> {
      computeCoverage(cancelToken);
    }, 200, TimeUnit.MILLISECONDS);

    this.cancelTask = () -> {
      cancelToken.cancel();
      // Passing false leaves a run that has already started uninterrupted; it sees the cancelled
      // token instead.
      future.cancel(false);
    };
  }

  private void computeCoverage(CancelToken cancelToken) {
    initializeIfNeeded();
    com.sellenia.survey.model.map.Map selectedObject = activeMapSelection.getSelectedObject();

    // Bands are read once per run; a candidate needs at least one enabled WLAN radio in one of
    // these bands.
    Set<FrequencyBand> frequencyBands = this.frequencyBandFilter.get().getBands();
    List<AccessPoint> neighborCandidates = accessPointModel.getAccessPointRepository().stream()
            .filter(ap -> selectedObject.includes(ap.getPosition()))
            .filter(ap -> ap.getSimulatedRadios().stream()
                    .anyMatch(r -> r.isWlanRadio() && r.isRadioEnabled() && frequencyBands.contains(r.getFrequencyBand())))
            .collect(Collectors.toList());

    // Example: 101 candidates pass true to resetRadio, while 100 candidates pass false.
    boolean parallel = neighborCandidates.size() > 100;

    // Each worker gets its own workspace from WorkspaceProvider, and the token is handed to the
    // task's cancel support.
    new MulticoreTask<>(neighborCandidates, new WorkspaceProvider(this))
            .setCancelProgressSupport(cancelToken)
            .forEachParallel((ap, workerWorkspace) -> {
              try {
                // Access points already cached are skipped. An access point with no usable radio
                // makes estimateAreaForPoint throw, so it stays uncached, and the catch lets the
                // other candidates finish.
                shapeCache.cacheArea(ap, key -> this.estimateAreaForPoint(key, parallel, workerWorkspace.workspace));
              } catch (IllegalStateException e) {
              }
            });

    // Publishing runs on the Swing event thread and is dropped if a newer schedule cancelled this
    // run in the meantime.
    SwingUtilities.invokeLater(() -> {
      if (cancelToken.isCancelled()) {
        return;
      }

      // Clears the shape again because getStrokeShape may have built it from a partly filled cache
      // while the run was in progress.
      shapeCache.clearShape();
      controller.fireVisualUpdate(false);
    });

  }
  /**
   * Merges the perimeters of the access point's enabled WLAN radios in the selected bands into one
   * area around its position; throws IllegalStateException when no radio contributes.
   */
  private LocationRFArea estimateAreaForPoint(AccessPoint neighborCandidate, boolean parallel, RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace workspace) {
    LocationRFAreaMerger merger = new LocationRFAreaMerger();
    double receiverHeight = this.receiverHeightOption.getReceiverHeightMeters();
    Set<FrequencyBand> frequencyBands = this.frequencyBandFilter.get().getBands();

      neighborCandidate.getSimulatedRadios().stream()
              .filter(sr -> frequencyBands.contains(sr.getFrequencyBand()))
              .filter(sr -> sr.isWlanRadio() && sr.isRadioEnabled())
              .forEach(sr -> {
                // NaN when the active requirement has no signal-strength criterion.
                double fieldStrengthThreshold = controller.getSignalThreshold(sr.getFrequencyBand());

                // Prepares this worker's workspace for the radio; this must come before
                // estimateFor.
                perimeterEstimator.resetRadio(sr, receiverHeight, fieldStrengthThreshold, parallel, workspace);

                LocationRFArea perimeterArea = perimeterEstimator.estimateFor(sr, NeighborCoverageController.toPoint2D(neighborCandidate.getPosition()), workspace);
                merger.mergeArea(perimeterArea);
              });

    if (merger.hasArea()) {
      return merger.getArea();
    }
    throw new IllegalStateException("No valid RF area for ap:"+neighborCandidate);
  }

  /**
   * Only clears the flag, so the estimator is initialised again on the next computation.
   */
  public void reset() {
    this.initialized = false;
  }

}
