/*
 * Filter callbacks that always accept. Each summary's mean is stored in a DoubleLookup under the
 * summary index. Every slot callback clears the lookup, so stored values last only until the next
 * slot call.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.DoubleLookup;

class DoubleLookupListener implements HxFilter {
	DoubleLookup lookup;
	final ProbabilityMatrixEstimator owner;

	public DoubleLookupListener(final ProbabilityMatrixEstimator owner, DoubleLookup lookup) {
		this.owner = owner;
		this.lookup = lookup;
	}
	
	@Override
	public boolean accepts(WeightedSummary HX) {
		int pool = HX.getIndex();
		
		// store into lookup
		double fingerprintScore = HX.getMean();
		
		// NaN means are skipped instead of being stored.
		if(!Double.isNaN(fingerprintScore)){
			lookup.storeValue(pool, fingerprintScore);
		}
		
		return true;
	}


	@Override
	public boolean accepts(BinData bin) {
		return true;
	}

	
	@Override
	public boolean accepts(SlotData slot) {
		lookup.clear();
		return true;
	}
}
