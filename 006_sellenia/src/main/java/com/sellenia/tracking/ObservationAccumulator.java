/*
 * Gathers weighted samples into one ParticleSnapshot sized by the count limit, keeping a running
 * weight sum and sample count beside it; normalize divides the grid by that sum and then sets the
 * sum to 1.
 */
package com.sellenia.tracking;

/**
* Accumulates weighted samples into one particle snapshot.
* <br>Note: This class is not thread safe!
*/
public class ObservationAccumulator {

    private ParticleSnapshot grid;
    private int count = 0;
    private double weightSum = 0;
    private int samples = 0;
    private long timestamp;

    /**
     * The species list is not stored; only the count limit is used, to size the grid.
     */
    public ObservationAccumulator(WeightedItems[] speciesList, int countLimit){
        grid = new ParticleSnapshot(countLimit);
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public long getTimestamp(){
        return timestamp;
    }

    /**
     * The count field is not cleared here; only the grid, the sums and the timestamp are reset.
     */
    public void reset() {
        grid.clear();
        weightSum = 0;
        samples = 0;
        timestamp = 0L;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public int addSample(PooledNode p, double totalPartitionedWeight,
    		                          double x, double y, double z){
        weightSum += totalPartitionedWeight;
        samples += 1;
        return grid.addEntry(p, totalPartitionedWeight,
    		                    x, y, z);
    }

    /**
     * Unlike addSample, this does not raise samples, so isEmpty stays true when only weighted
     * samples have been added.
     */
    public void addWeightedSample(PooledNode p, 
    	                          int speciesIndex,
    		                      double partitionWeight,
                                  double x, double y, double z
                                 ){
        weightSum += partitionWeight;
        grid.accumulate(speciesIndex, partitionWeight, x, y, z);
    }


    public void normalize() {
        grid.normalize(weightSum);
        weightSum = 1;
    }

    public boolean isEmpty() {
        return samples == 0;
    }

    public ParticleSnapshot getGrid() {
        return grid;
    }

}
