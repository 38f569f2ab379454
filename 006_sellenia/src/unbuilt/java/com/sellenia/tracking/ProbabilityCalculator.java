package com.sellenia.tracking;

/**
 * computes approximative probability of moving a transition from the area
 * between set N to set P
 */
public class ProbabilityCalculator implements MovementModel {
	// target grid
	private PositionSink owner;
	// model stores: total number of nodes, number of entry points
	// and exit points
	private ParticleStore topology;
	// smoothing weight of the observed counts
	private double smoothing = 0.75;

	
	public ProbabilityCalculator(ParticleStore aModel,
			PositionSink aGrid) {
		owner = aGrid;
		topology = aModel;
	}

	/**
	 * get the transition probability for entry N and exit P nodes. uses
	 * marker to avoid counting internal exit nodes.
	 */
	@Override
	public void process(double [] outProbs, TimeSeries aLog, FilterState aState) {
		EstimateMarker markers = MarkerFactory.create(aState);

		int valueN = 0;
		int valueP = 0;

		// tag all exit and entry nodes and accept model values
		// this sums the belief counts accepted
		for (int s = 0; s < aState.getSlotCount(); s++) {
			valueN += owner.countEntryNodes(s, markers);
			valueP += owner.countExitNodes(s, markers);
		}

		// Total entry plus exit nodes seen across all slots.
		int touchCount = valueP + valueN;

		int a1 = 0;
		int a2 = 0;
		
		// With no touched nodes the split is capacity / (capacity + step); if both are 0 this is
		// 0/0 and yields NaN.
		if(touchCount == 0){
			// no beliefs touched on this transit:
			// use the general norm to determine probability split P/N
			a1 = topology.getCapacity();
			a2 = a1 + topology.getStep();
		}else{
			// old =  new * 0.75 + (1 - 0.75) * pooled
			a1 = (int) (smoothing * valueN + (1.0 - smoothing) * topology.getCapacity() + 1.0);
			int exitEstimate = (int) (smoothing * valueP + (1.0 - smoothing) * topology.getStep() + 1.0);
			a2 = a1 + exitEstimate;
		}
		
		// realization P[N] = 1.0 - P[P]
		outProbs[0] = (double) a1 / a2;
		outProbs[1] = 1.0 - outProbs[0];
		
	}
}
