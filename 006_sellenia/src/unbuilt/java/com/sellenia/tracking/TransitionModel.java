/*
 * Advances a particle in place by sampling its next source from its group's transition table, then
 * moves its frequency and cell index by dt times that table's deltas for the new source.
 */
package com.sellenia.tracking;

/**
 * Extends AbstractSampler to advance particles by sampling transitions from the transition table of their group
 */
public class TransitionModel extends AbstractSampler {
	private double resetProbability=0.2;

	public TransitionModel(ParticleStore store, PositionSink sink, TransitionTable[] sources, SamplerSettings settings) {
		super(store,sink,sources,settings);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Particle advance(Particle current, double dt, FilterState filter) {
		// The particle has to be a MeasurementRecord or the cast throws; the same object is
		// updated and returned.
		MeasurementRecord md=(MeasurementRecord)current;
		TransitionTable table=sources[current.getGroup()];
		
		short sourceid=md.sourceIndex;
		// With probability 0.2 the previous source is dropped and -1 is passed to sample; e.g. a
		// uniform draw of 0.15 resets and a draw of 0.3 keeps the source.
		if (filter.nextUniform()<resetProbability) {
		    sourceid=-1;
		}
		short newId=table.sample(sourceid,filter);
		md.frequency+=dt*table.getFrequencyDelta(newId,filter);
		md.cellIndex+=dt*table.getCellDelta(newId,filter);
		md.sourceIndex=newId;
		
		return current;			
	}
					
}
