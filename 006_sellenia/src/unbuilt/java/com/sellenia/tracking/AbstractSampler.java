/*
 * Draws up to quantity particles for a filter. It walks the filter's slots and the anchor entries
 * stored for each slot, and copies each anchor's zone connection and weight into a spawned
 * MeasurementRecord. A per-slot budget of quantity divided by slot count decides whether a slot is
 * taken entry by entry or sampled by striding. The returned value sums the counts put on
 * particles, so it can exceed the number of particles spawned.
 */
package com.sellenia.tracking;

public abstract class AbstractSampler extends AbstractParticleSelector {
	
    private PositionSink lookup; 
    protected TransitionTable[] sources;	    
    protected ParticleStore signalMap;
    protected EstimatorSource estimator;
    
    private double sampleFraction = 0.2;
    
    public AbstractSampler(
		ParticleStore modelService, 
		PositionSink lookup,								
    	TransitionTable[] matrices, 								
    	EstimatorSource estimator
    ) {
    	signalMap = modelService;		
		this.lookup = lookup;			
		sources = matrices;	
		this.estimator = estimator;
	}

	@Override
	public int sample(int sensorXPos, int sensorYPos, int quantity, boolean exhaustive, FilterState filter) {		
		FootprintHydra particleFilter = ModelAccess.createAccess(filter);
		int maxElements = filter.slotCount();
		int cursor = 0;
		double scale = 1.0;
		double elementOffset = 0.0;
		// Target count per slot: quantity 100 over 4 slots gives 25.
		double advancementStep = (double) quantity / maxElements;
		for (int i = 0; i < maxElements && cursor < quantity; i++) {
			byte slotIndex = (byte) filter.slotOf(i);
			int entryCount = lookup.countEntries(i, particleFilter);
			// In exhaustive mode a slot with no more entries than its budget is taken whole, one
			// particle per entry.
			if (exhaustive && advancementStep >= entryCount) {
				// take every entry of the slot, one particle each
				for (int idx = 0; idx < entryCount && cursor < quantity; idx++) {
					int anchorId = lookup.entryAt(i, idx, particleFilter);
					Anchor anchor = signalMap.getPool(anchorId);
					ZoneConnection connection = anchor.getEstimate();
					// Anchors without an estimate, and spawns that return null, use up none of the
					// budget.
					if (connection != null) {
						MeasurementRecord record = (MeasurementRecord) spawnParticle(sensorXPos, sensorYPos, slotIndex, filter);
						if (record != null) {
							record.channel = connection.zone;
							record.frequency = connection.column;
							record.cellIndex = connection.row;
							record.sourceIndex = -1;
							record.setWeight(anchor.getWeight());
							record.addCount((short) 1);
							cursor++;
						}
					}
				}
			} else {
				// stride through the entries from a random offset; entries skipped
				// by a single step add to the count of the chosen one
				double effectiveSize = entryCount / advancementStep;
				int wholeStep = effectiveSize >= 1.0 ? 1 : 0;
				// The stride is entryCount divided by the budget: 50 entries with budget 25 give
				// 2.0, so roughly every second entry is visited from a random start.
				for (double pos = filter.randomOffset() * effectiveSize; pos < entryCount && cursor < quantity; pos += effectiveSize) {
					int step = (int) pos;
					// aw is the distance from pos to the next whole entry; when it exceeds the
					// stride, several strides fall in the same entry, so they are added to its
					// count and pos jumps past them.
					double aw = step + 1 - pos;
					int pcount = 1;
					if (aw > effectiveSize) {
						int skipped = (int) (aw / effectiveSize);
						pcount += skipped;
						pos += skipped * effectiveSize;
					}
					// constrain the number of samples taken from a particular anchor
					if (pcount > maxSearchSteps) {
						pcount = maxSearchSteps;
					}
					int anchorId = lookup.entryAt(i, step, particleFilter);
					Anchor anchor = signalMap.getPool(anchorId);
					ZoneConnection connection = anchor.getEstimate();
					if (connection != null) {
						int dcount;
						// Spreads pcount over particles: once the filter reports elapsed time each
						// particle carries at most sampleCount, otherwise one particle carries all
						// of it; a failed spawn drops whatever is left.
						for (int remaining = pcount; remaining > 0; remaining -= dcount) {
							MeasurementRecord particle = (MeasurementRecord) spawnParticle(sensorXPos, sensorYPos, slotIndex, filter);
							if (particle == null) {
								break;
							}
							particle.channel = connection.zone;
							particle.frequency = connection.column;
							particle.cellIndex = connection.row;
							particle.sourceIndex = -1;
							particle.setWeight(anchor.getWeight());
							dcount = filter.getElapsed() > 0.0 ? Math.min(sampleCount, remaining) : remaining;
							particle.addCount((short) dcount);
							cursor += dcount;
						}
					}
				}
			}
		}
		return cursor;
	}

}
