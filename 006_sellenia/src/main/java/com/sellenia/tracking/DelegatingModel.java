/*
 * Forwards each model query to a wrapped ModelProgressInput, answering 0.0 for numbers and null
 * for objects while that delegate is null. The constructor accepts any delegate, including null,
 * and reset swaps it for the shared ModelProgressInput.DEFAULT.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.service.QuantityService;

public class DelegatingModel implements AnalyzerHook, ModelProgressInput {
	/**
	 * Null is allowed: every getter checks it before forwarding, so a null delegate never throws
	 * here.
	 */
	private ModelProgressInput delegate;

	public DelegatingModel(ModelProgressInput delegate) {
		this.delegate = delegate;
	}

	@Override
	public double getRate(int row) {
		if (this.delegate != null) {
			return this.delegate.getRate(row);
		}
		return 0.0D;
	}

	@Override
	public double getValue(int eventParams) {
		if (this.delegate != null) {
			return this.delegate.getValue(eventParams);
		}
		return 0.0D;
	}

	@Override
	public double getPairValue(int thisCol, int otherCol) {
		if (this.delegate != null) {
			return this.delegate.getPairValue(thisCol, otherCol);
		}
		return 0.0D;
	}

	@Override
	public QuantityService getQuantityService() {
		if (this.delegate != null) {
			return this.delegate.getQuantityService();
		}
		return null;
	}

	@Override
	public ParticleStore getModel() {
		if (this.delegate != null) {
			return this.delegate.getModel();
		}
		return null;
	}

	@Override
	public void reset() {
		// After reset the delegate is ModelProgressInput.DEFAULT, not null, so later calls go to
		// DEFAULT.
		this.delegate = ModelProgressInput.DEFAULT;
	}
}
