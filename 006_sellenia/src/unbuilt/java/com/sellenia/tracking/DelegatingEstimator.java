/*
 * Forwards estimator calls to one wrapped PositionEstimator2 when it is non-null. Otherwise
 * getters return null and void calls do nothing. reset() swaps in PositionEstimator2.DEFAULT
 * instead of clearing the delegate, so later calls reach that default.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.RequirementService;
import com.sellenia.positioning.estimate.PositionEstimateParameters;
import com.sellenia.positioning.estimate.PositionHypothesis;

import java.util.HashMap;

public class DelegatingEstimator implements AnalyzerHook, PositionEstimator2 {

	PositionEstimator2 delegate;
	public DelegatingEstimator(PositionEstimator2 defaultEstimator) {
		delegate = defaultEstimator;
	}
	@Override
	public PositionHypothesis[] estimatePositions(StateTimestampTracker tracker,
												  SelectionListener listener,
												  PositionEstimateParameters params,
												  PositioningSnapshotHolder state) 
	{
		// Null is also the result when no delegate is set, so callers cannot tell that case from a
		// delegate's own null result.
		if ( delegate != null )
			return this.delegate.estimatePositions(tracker, listener, params,state);
		return null;
	}
	@Override
	public PositioningSnapshotHolder getState() {
		if ( delegate != null )
			return this.delegate.getState();
		return null;
	}
	@Override
	public void reset() {
		delegate = PositionEstimator2.DEFAULT;
	}
	@Override
	public void setConfig(HashMap config) {
		if ( delegate != null )
			this.delegate.setConfig(config);
	}
	@Override
	public void start(PositioningDataStore mapModel,
					  ParticleStore model,
					  RequirementService requirementService) {
		if ( delegate != null )
			delegate.start(mapModel, model, requirementService);
	}

}
