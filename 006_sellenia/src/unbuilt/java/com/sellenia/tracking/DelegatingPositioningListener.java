/*
 * Implements both AnalyzerHook and PositioningEngine2 by handing each call, with its arguments
 * unchanged, to one held engine and returning that engine's result. The delegate field is the only
 * state. The constructor sets it, and reset is the only other place that replaces it. Each method
 * checks the field for null just before forwarding, so a wrapper built with null behaves as an
 * inert engine until reset runs.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.estimate.PositioningProblem;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.system.PositioningStateAnalyzer;
import com.sellenia.positioning.target.TargetObjectInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Forwards every call to the delegate. With a null delegate, calls do nothing and return false,
 * null or −1.
 */
public class DelegatingPositioningListener implements AnalyzerHook, PositioningEngine2 {
	/**
	 * Not final because reset replaces it after construction.
	 */
	private PositioningEngine2 delegate;

	/**
	 * The delegate may be null.
	 */
	public DelegatingPositioningListener(final PositioningEngine2 delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	public void analyzeState(final StateTimestampTracker context, final PositioningStateAnalyzer analyzer, final SelectionListener estimator) {
		if (this.delegate != null) {
			this.delegate.analyzeState(context, analyzer, estimator);
		}
	}

	@Override
	public boolean updateLocation(final long time, final MapPoint mapPoint, final StateTimestampTracker state, final SelectionListener selectionListener) {
		if (this.delegate != null) {
			// A false result covers two cases: the delegate refused the update, or there is no
			// delegate. Callers cannot tell these apart from the return value alone.
			return this.delegate.updateLocation(time, mapPoint, state, selectionListener);
		}
		return false;
	}

	@Override
	public boolean updateLocationXY(final long time, final double sx, final double sy, final StateTimestampTracker estimator, final SelectionListener selection) {
		if (this.delegate != null) {
			return this.delegate.updateLocationXY(time, sx, sy, estimator, selection);
		}
		return false;
	}

	@Override
	public boolean updateHeading(final long _time, final double _angle, final StateTimestampTracker state, final SelectionListener selectionListener) {
		if (this.delegate != null) {
			return this.delegate.updateHeading(_time, _angle, state, selectionListener);
		}
		return false;
	}

	@Override
	public StateTimestampTracker createTarget(final TargetObjectInfo _targetObjectInfo) {
		// The returned tracker is the same type that removeTarget, isActive, countMatches and
		// createProblem take later. With no delegate there is no tracker to pass to them.
		if (this.delegate != null) {
			return this.delegate.createTarget(_targetObjectInfo);
		}
		return null;
	}

	@Override
	public SelectionListener getContext() {
		if (this.delegate != null) {
			return this.delegate.getContext();
		}
		return null;
	}

	@Override
	public void removeTarget(final StateTimestampTracker targetState) {
		if (this.delegate != null) {
			this.delegate.removeTarget(targetState);
		}
	}

	@Override
	public void setOptions(final HashMap _options) {
		// The map reference is passed on as it is. Options given while the delegate is null are
		// not stored anywhere, so they are not replayed to the engine that reset installs.
		if (this.delegate != null) {
			this.delegate.setOptions(_options);
		}
	}

	@Override
	public int countMatches(final StateTimestampTracker targetState, final TypedMapPoint[] _points) {
		if (this.delegate != null) {
			return this.delegate.countMatches(targetState, _points);
		}
		// −1 means there was no delegate to count matches.
		return -1;
	}

	@Override
	public boolean isActive(final StateTimestampTracker tracker) {
		if (this.delegate != null) {
			return this.delegate.isActive(tracker);
		}
		return false;
	}

	@Override
	public void runProblem(final LayoutInput layoutInput, final ParticleStore particleStore, final AbstractSignalAccumulator signalAccumulator,
			final ModelService modelService, final SurveyModelService surveyModelService, final EdgeProviderSource edgeProviderSource,
			final MapGeometry mapGeometry, final PathCostModel pathCostModel, final List positioningProblems)
			throws InterruptedException {
		// Any InterruptedException from the delegate reaches the caller unchanged. The null branch
		// never throws.
		if (this.delegate != null) {
			this.delegate.runProblem(layoutInput, particleStore, signalAccumulator, modelService, surveyModelService, edgeProviderSource, mapGeometry, pathCostModel,
					positioningProblems);
		}
	}

	@Override
	public void processSamples(final Iterator samples, final RadioMapAccess estimator, final SelectionListener selectionListener) {
		if (this.delegate != null) {
			this.delegate.processSamples(samples, estimator, selectionListener);
		}
	}

	@Override
	public void setListener(final EstimatorEvent _listener) {
		// As with setOptions, a listener set while there is no delegate is dropped. After reset it
		// would have to be set again.
		if (this.delegate != null) {
			this.delegate.setListener(_listener);
		}
	}

	@Override
	public void stop() throws InterruptedException {
		// Stopping a null delegate does nothing, so calling stop again after reset reaches the
		// replacement engine instead.
		if (this.delegate != null) {
			this.delegate.stop();
		}
	}

	@Override
	public PositioningProblem createProblem(final StateTimestampTracker context, final AnalysisRecord analysisRecord, final ScanResults scanResults,
			final SelectionListener estimator) {
		if (this.delegate != null) {
			return this.delegate.createProblem(context, analysisRecord, scanResults, estimator);
		}
		return null;
	}

	/**
	 * Same as createProblem, except that the QuantityIDSet is also passed on.
	 */
	@Override
	public PositioningProblem createProblemForQuantities(final StateTimestampTracker context, final AnalysisRecord analysisRecord, final ScanResults scanResults,
			final QuantityIDSet quantityIDSet, final SelectionListener estimator) {
		if (this.delegate != null) {
			return this.delegate.createProblemForQuantities(context, analysisRecord, scanResults, quantityIDSet, estimator);
		}
		return null;
	}

	/**
	 * No method in this class sets the field back to null, so once reset has run the null branches
	 * are no longer taken.
	 */
	@Override
	public void reset() {
		// Puts PositioningEngine2.NONE in place instead of null, so later calls go to that
		// instance rather than taking the null-delegate branches.
		this.delegate = PositioningEngine2.NONE;
	}

	/**
	 * The variances varX and varY are forwarded as given. They are not checked or scaled here.
	 */
	@Override
	public boolean updateLocationWithVariance(final long time, final MapPoint newlocationInMeters, final double varX, final double varY,
			final StateTimestampTracker state, final SelectionListener selectionListener) {
		if (this.delegate != null) {
			return this.delegate.updateLocationWithVariance(time, newlocationInMeters, varX, varY, state, selectionListener);
		}
		return false;
	}
}
