/*
 * Estimates, by random sampling, joint value histograms between pairs of location-dependent
 * quantities over the slots of a position model. runSamples draws pairs of distinct slots and
 * visits each slot's entry into its own DoubleLookup. It marks every quantity present in either
 * lookup and adds the pair of values to the matching histograms. Afterwards each histogram gets
 * the number of accepted pairs and is normalized. With singleMarkMode, the default, only the
 * diagonal histograms are filled.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.DoubleLookup;
import com.sellenia.math.util.Marker;
import com.sellenia.positioning.quantity.service.QuantityService;

import java.util.Random;

public class ProbabilityMatrixEstimator {

	static int[] thresholds = { -80, -60, 0 }; 
	static int thresholdPairCount = thresholds.length * thresholds.length;
	/**
	 * Returns the first index whose threshold exceeds the value, else the last: -90 gives 0, -70
	 * gives 1, and both -10 and 5 give 2.
	 */
	static int thresholdIndex(double value) {
		for (int i = 0; i < thresholds.length; ++i) {
			if (thresholds[i]>value) return i;
		}
		return thresholds.length-1;
	}

	public ProbabilityMatrixEstimator(
		ModelInput positionModel, 
		ParticleStore mapModel,
		QuantityService quantityService) {
		this.positionModel = positionModel;
		this.mapModel = mapModel;
		this.quantityService = quantityService;
		initHistograms();
	}
	private ModelInput positionModel;
	private ParticleStore mapModel;
	private QuantityService quantityService;
	private void initHistograms() {
		int n = quantityService.getLocationDependentQuantityCount();
		// One histogram per ordered quantity pair, n by n, built once from the constructor.
		pairwiseHistograms = new PairwiseHistogram[n][n];
		for (int i = 0; i < n; ++i) {
			for (int j = 0; j < n; ++j) {
				pairwiseHistograms[i][j] = new PairwiseHistogram(i, j);
			}
		}
	}

	public double getExpectedValue(int i0) {
		return pairwiseHistograms[i0][i0].total;
	}

	PairwiseHistogram[][] pairwiseHistograms;
	boolean sampleWithWeights = false;
	private Analyzer sampler;
	
	public void runSamples(long sampleCount) {
		Random random = new Random();
		int slotCount = mapModel.getSize();
		int likelihoodFieldCount = quantityService.getLocationDependentQuantityCount();
		DoubleLookup lookUp1 = new DoubleLookup(likelihoodFieldCount);
		DoubleLookup lookUp2 = new DoubleLookup(likelihoodFieldCount);
		Marker t1 = new Marker(likelihoodFieldCount);
		DoubleLookupListener observer1 = new DoubleLookupListener(this, lookUp1);
		DoubleLookupListener observer2 = new DoubleLookupListener(this, lookUp2);
		long nonzeroPairs = 0;
		for (long j = 0; j < sampleCount; ++j) {
			int index1 = random.nextInt(slotCount);
			int index2;
			if (sampleWithWeights) {
				// Weighted mode draws the partner uniformly among the candidates the sampler
				// counts for index1 and uses that entry's anchor id as the second slot; a slot
				// with no candidates is skipped.
				int candidateCount = sampler.countSamples(index1, 1000);
				if (candidateCount == 0) {
					continue;
				}
				int sampleIndex = random.nextInt(candidateCount);
				IndexedWeightedValue s = sampler.findEntry(index1, sampleIndex);
				Anchor anc = s.getAnchor();
				index2 = anc.getId();
			} else {
				// pure random, no weights
				index2 = random.nextInt(slotCount);
			}
			
			// A slot paired with itself is skipped and not counted in nonzeroPairs.
			if (index1 == index2) continue;

			++nonzeroPairs;
	
			SlotData entry1 = positionModel.getEntry(index1);
			SlotData entry2 = positionModel.getEntry(index2);
			entry1.visit(observer1);
			entry2.visit(observer2);
	
			// The marker is cleared for each pair, so it holds only the quantities seen in this
			// pair's two entries.
			t1.clear();
			t1.setMarks(lookUp1);
			t1.setMarks(lookUp2);
			for (int i = 0; i < t1.getMarkedCount(); ++i) {
				int q1 = t1.getMarked(i);
				double v1 = lookUp1.lookupValue(q1);
	
				if (singleMarkMode) {
					double v2 = lookUp2.lookupValue(q1);
					
					pairwiseHistograms[q1][q1].addSample(v1, v2);
					continue;
				}
				
				for (int k = 0; k < t1.getMarkedCount(); ++k) {
					int q2 = t1.getMarked(k);
					double v2 = lookUp2.lookupValue(q2);
					pairwiseHistograms[q1][q2].addSample(v1, v2);
					if (q1 != q2) { 
						// symmetric case
						pairwiseHistograms[q2][q1].addSample(v1, v2);
					}
				}
			}
			
		}
		// Each histogram, even one that got no samples, is given the same count of accepted pairs
		// before normalizing.
		for (int q1 = 0; q1 < likelihoodFieldCount; ++q1) {
			if (singleMarkMode) {
				pairwiseHistograms[q1][q1].setSampleCount(nonzeroPairs);
				pairwiseHistograms[q1][q1].normalize();
				continue;
			}
			for (int q2 = 0; q2 < likelihoodFieldCount; ++q2) {
				pairwiseHistograms[q1][q2].setSampleCount(nonzeroPairs);
				pairwiseHistograms[q1][q2].normalize();
			}
		}
	}
	boolean singleMarkMode = true;
}
