package com.sellenia.tracking;

import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.positioning.target.TargetObjectInfo;

import java.util.HashMap;
import java.util.Iterator;

// Written from its caller (PositionTracker.EMPTY), after the other Delegating* forwarders.

/**
 * Forwards every call to the delegate; does nothing and returns null while the delegate is null.
 */
public class DelegatingModelHandler implements AnalyzerHook, PositionTracker {
	private PositionTracker delegate;

	public DelegatingModelHandler(PositionTracker delegate) {
		this.delegate = delegate;
	}

	@Override
	public void initialize(QuantityService qs, RadioEnvironment env) {
		if (this.delegate != null) {
			this.delegate.initialize(qs, env);
		}
	}

	@Override
	public PositioningProblemProvider getSnapshot() {
		if (this.delegate != null) {
			return this.delegate.getSnapshot();
		}
		return null;
	}

	@Override
	public TargetEstimate createTarget(TargetObjectInfo info) {
		if (this.delegate != null) {
			return this.delegate.createTarget(info);
		}
		return null;
	}

	@Override
	public void updateTarget(TargetEstimate estimate, Iterator rejected, Iterator pending, SampleHistory history,
			PositioningProblemProvider provider) {
		if (this.delegate != null) {
			this.delegate.updateTarget(estimate, rejected, pending, history, provider);
		}
	}

	@Override
	public void loadSettings(HashMap map) {
		if (this.delegate != null) {
			this.delegate.loadSettings(map);
		}
	}

	@Override
	public void reset() {
		// After reset the delegate is PositionTracker.EMPTY, not null, so later calls go to EMPTY.
		this.delegate = PositionTracker.EMPTY;
	}
}
