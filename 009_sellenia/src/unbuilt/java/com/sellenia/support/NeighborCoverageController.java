/*
 * Computes coverage areas for the access points on the selected map, stores them in a coverage
 * cache and asks for a repaint. Switching on or invalidating cancels any pending run, clears the
 * merged coverage and schedules a new calculation 200 ms later on a shared scheduler thread, so
 * bursts of invalidations end in one run. The calculation filters access points, estimates each
 * one's area in parallel with per-worker workspaces, and posts the final reset and repaint to the
 * JavaFX thread unless cancelled meanwhile. The perimeter estimator is initialized lazily from the
 * map model cache.
 */
package com.sellenia.support;

import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.options.QuickFrequencyBandFilterModel;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.application.ui.analysis.options.ReceiverHeightOption;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.administration.RadioCoveragePerimeterEstimator;
import com.sellenia.visualization.administration.RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace;
import com.sellenia.visualization.rf.LocationRFArea;
import com.sellenia.worker.MulticoreTask;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NeighborCoverageController {
	private static final Logger LOG = LoggerFactory.getLogger(NeighborCoverageController.class);
	/**
	 * Static, so every controller shares one scheduler thread and calculations from all instances
	 * run one at a time.
	 */
	private static final ScheduledExecutorService scheduler =
			Executors.newSingleThreadScheduledExecutor(new CoverageThreadFactory());

	/**
	 * Whether calculations are enabled; invalidate2 returns before scheduling while it is false.
	 */
	private final AtomicBoolean masterState = new AtomicBoolean(false);
	private final AccessPointEditor pointSource;
	private final ActiveMapSelection mapSelection;
	private final ReceiverHeightOption receiverHeightOption;
	private final QuickFrequencyBandFilterModel frequencyBandSelection;
	final RadioCoveragePerimeterEstimator perimeterEstimator;
	private final ApCoverageController repaintController;
	private final CoverageCache coverageLayer;
	private final MapModelCache environmentSource;
	/**
	 * Set only after a successful initialize and cleared by resetInitialized, so the next
	 * calculation reads the model again.
	 */
	private boolean initialized = false;
	/**
	 * Cancels the most recently scheduled calculation; replaced on each enabled invalidate2 and
	 * only touched inside the synchronized methods.
	 */
	private Runnable pendingCancel = null;

	public NeighborCoverageController(AccessPointEditor pointRepository, HeatmapSystem system,
									  ActiveMapSelection mapSelection, MapModelCache environmentSource,
									  ApCoverageController repaintController, CoverageCache cache){
		this.pointSource = pointRepository;
		this.mapSelection = mapSelection;
		this.environmentSource = environmentSource;
		this.repaintController = repaintController;
		this.coverageLayer = cache;
		this.frequencyBandSelection = system.getVisualizationOptionsModel().getFrequencyBandSelection();
		this.receiverHeightOption = system.getVisualizationOptionsModel().getReceiverHeightOption();
		// Created here but initialized later in initialize, once the model has a map.
		this.perimeterEstimator = new PerimeterEstimatorImpl();
	}

	public CoverageCache getCoverageLayer() {
		return coverageLayer;
	}

	private void ensureInitialized() {
		if (!initialized) {
			try {
				// A failure is logged and the calculation continues with initialized still false,
				// so the next run tries again.
				initialize();
			} catch (InitializationException e) {
				LOG.error("Could not initialize environment", e);
			}
		}
	}

	private void initialize() throws InitializationException {
		MapModelServices modelset = this.environmentSource.getModel();
		if (!modelset.hasMap()) {
			// Returns without marking initialized, so each later calculation retries until a map
			// appears.
			return; // no map available
		}

		this.perimeterEstimator.initialize(modelset.topologyService, modelset.buildingService,
				modelset.environmentStructure, modelset.clientAreas,
				modelset.topologyService.allMaps().next());
		this.initialized = true;
	}

	/**
	 * Only an off-to-on change triggers invalidate2; switching on while already on does nothing,
	 * and switching off only clears the flag without cancelling an already scheduled run.
	 */
	public synchronized void setState2(boolean state) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("setState(" + state + ") masterState:" + masterState);
		}
		if (state) {
			if (!masterState.get()) {
				masterState.set(true);
				invalidate2();
			}
		} else {
			masterState.set(false);
		}
		if (LOG.isTraceEnabled()) {
			LOG.trace("setState(" + state + ") done");
		}
	}

	public synchronized void invalidate2() {
		if (LOG.isTraceEnabled()) {
			LOG.trace("invalidate()");
		}

		// Cancel any previously scheduled or running calculation.
		if (pendingCancel != null) {
			pendingCancel.run();
		}
		// Cancelling comes before the enable check, so invalidating while switched off still stops
		// a pending run.
		if (!masterState.get()) {
			if (LOG.isTraceEnabled()) {
				LOG.trace("masterState OFF, exit");
			}
			return; // not enabled
		}
		coverageLayer.resetMergedCoverage();
		// run the calculation later on the scheduler thread
		CancelFlag cancelFlag = new CancelFlag();
		// The 200 ms delay lets repeated calls cancel the future before it starts, e.g. three
		// invalidations 50 ms apart leave only the last one running.
		ScheduledFuture f = scheduler.schedule(() -> runCalculation(cancelFlag),
				200, TimeUnit.MILLISECONDS);
		// Captures both handles: cancel(false) stops a run that has not started without
		// interrupting, while the flag lets a run in progress stop its parallel work and skip the
		// repaint.
		pendingCancel = () -> {
			cancelFlag.cancel();
			f.cancel(false);
		};

		if (LOG.isTraceEnabled()) {
			LOG.trace("invalidate() done");
		}
	}

	/**
	 * Runs on the scheduler thread, after initialization has been attempted.
	 */
	private void runCalculation(CancelFlag cancelFlag) {
		if (LOG.isTraceEnabled()) {
			LOG.trace("executeNeighborCoverageCalculation start");
		}

		ensureInitialized();
		com.sellenia.survey.model.map.Map map = mapSelection.getSelectedObject();
		Set<?> selectedBands = frequencyBandSelection.get().getBands();

		// Keeps access points positioned on the selected map that have at least one enabled WLAN
		// radio on a selected band; the rest get no coverage in this run.
		List<AccessPoint> targets = pointSource.getAccessPointRepository().stream()
				.filter(ap -> map.includes(ap.getPosition()))
				.filter(ap -> ap.getSimulatedRadios().stream()
						.anyMatch(r -> r.isWlanRadio() && r.isRadioEnabled() &&
								selectedBands.contains(r.getFrequencyBand())))
				.collect(Collectors.toList());

		// From 101 targets upward, the estimator runs in fast mode for every access point in this
		// run.
		boolean fastMode = targets.size() > 100;

		if (LOG.isTraceEnabled()) {
			LOG.trace("Calculating for " + targets.size() + " aps");
		}

		// Each worker gets its own CoverageWorkspace from the provider, and the cancel flag lets
		// the task stop early when a newer invalidation cancels it.
		new MulticoreTask<>(targets, new CoverageWorkspaceProvider(this))
				.setCancelProgressSupport(cancelFlag)
				.forEachParallel((point1, coverageWorkspace) -> {
					// estimateRfArea throws IllegalStateException when no radio yields an area;
					// catching it skips that access point while the others continue.
					try {
						coverageLayer.computeCoverage(point1,
								point2 -> this.estimateRfArea(point2, fastMode, coverageWorkspace.workspace));
					} catch (IllegalStateException e) {
						// ignore
					}
				});

		if (LOG.isTraceEnabled()) {
			LOG.trace("executeNeighborCoverageCalculation end, next request repaint");
		}
		// Runs on the JavaFX thread; if a newer invalidation cancelled this run while it was
		// queued, the reset and repaint are skipped so only the newest run repaints.
		JavaFXUtil.runLaterInJfxThread(() -> {
			if (cancelFlag.isCancelled()) {
				return;
			}
			coverageLayer.resetMergedCoverage();
			repaintController.notifyStateChanged(false);
		});

	}

	/**
	 * For each enabled WLAN radio on a selected band, resets the estimator with the receiver
	 * height, the band's signal threshold and fast mode, estimates an area around the access
	 * point, and merges all areas through RFAreaAccumulator; throws IllegalStateException when
	 * none yields an area.
	 */
	private LocationRFArea<Integer> estimateRfArea(AccessPoint ap,  boolean fastMode,
													  CoverageWorkerWorkspace workspace) {
		RFAreaAccumulator rfArea = new RFAreaAccumulator();

		double receiverHeightMeters = this.receiverHeightOption.getReceiverHeightMeters();
		Set<?> selectedBands = this.frequencyBandSelection.get().getBands();

		ap.getSimulatedRadios().stream()
				.filter(r -> selectedBands.contains(r.getFrequencyBand()))
				.filter(r -> r.isWlanRadio() && r.isRadioEnabled())
				.forEach(radio -> {
					double toleranceDb =
							repaintController.getSignalThreshold(radio.getFrequencyBand());

					this.perimeterEstimator.resetRadio(radio,
							receiverHeightMeters, toleranceDb, fastMode, workspace);
					LocationRFArea<Integer> area = this.perimeterEstimator.estimateFor(radio,
							ApCoverageController.toPoint2D(ap.getPosition()), workspace);
					rfArea.mergeArea(area);
				});
		if (rfArea.hasArea()) {
			return rfArea.getArea();
		} else {
			throw new IllegalStateException("No valid RF area for ap:" +ap);
		}
	}

	/**
	 * Makes the next calculation initialize the estimator again from the current model.
	 */
	public void resetInitialized() {
		this.initialized = false;
	}
}
