package com.sellenia.tracking;

/**
 * Feeds signal stream samples to the estimator.
 */
public class EstimatorFeeder implements SampleSink
{
	
    ModelTable mapIndex;
    ParticleStore modelLookup;
    
    @Override
    public void initialize(PositioningDataStore problem, ParticleStore modelLookup)
    {
        this.mapIndex = new ModelTable(problem);
        this.modelLookup = modelLookup;
    }

    /** Feeds the samples of the batch to the estimator. */
    @Override
    public void feedBatch(ParticleSnapshot batch, HypothesisEstimator estimator)
    {
    	// Only entries with slot 0 are fed, and those must be ScanSample instances.
    	for (int slot = 0; slot < batch.count; slot++) {
    		PooledNode entry = batch.entries[slot];
    		// Only samples of the signal stream are fed
    		if (entry.getSlot() != 0)
    			continue;
    		ScanSample sample = (ScanSample) entry;
            TypedMapPoint mapPoint = mapIndex.getById(sample.transmitterId).getMapPoint(sample.sampleIndex);
            // The estimator slot comes from countTribe for the transmitter and sample index. The
            // weight and the three weighted values are taken from the same batch position.
            estimator.addSample(modelLookup.countTribe(sample.transmitterId, sample.sampleIndex), mapPoint, batch.weights[slot],
            		batch.weightedFirst[slot], batch.weightedSecond[slot], batch.weightedThird[slot]);
    	}
    }

}
