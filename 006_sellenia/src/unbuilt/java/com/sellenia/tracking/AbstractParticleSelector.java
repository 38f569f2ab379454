/*
 * Base for particle selectors: it holds the particle array, search and weight settings and a
 * transition rule, and builds new particles from a FilterState's pools. spawnParticle starts a
 * particle with no parent in a given segment. chooseParent derives a child from a parent or one of
 * its ancestors, grows it through the segment's IParticleGrowth and stamps it according to the
 * transition rule. pickWeightedIndex draws an index from the worker's weights.
 */
package com.sellenia.tracking;

public abstract class AbstractParticleSelector implements ParticleSelector {

	protected Species[] particles;
	protected int maxSearchSteps = 5;
	protected int searchRadius = 3;
	protected int sampleCount = 1;
	protected float minWeight = 0;
	protected TransitionRule transitionRule = TransitionRule.DEFAULT;

	@Override
	public void setParticles(Species[] species) {
		this.particles = species;
	}

	public void setTransitionRule(TransitionRule transitionRule) {
		this.transitionRule = transitionRule;
	}

	protected Particle spawnParticle(int segment, int group,
			byte signalProfileId, FilterState worker) {
		// When the worker is full, nothing is allocated and null is returned, so callers must
		// handle null.
		if (worker.isFull()) {
			return null;
		}

		// Allocate a node from the particle pool of the segment.
		Pool pool = worker.zones[segment];
		Particle newParticle = pool.acquire();
		short type = worker.takeCursor();

		newParticle.setType(type);
		newParticle.setSlotAndGroup((byte) segment, (byte) group);
		newParticle.setMark(signalProfileId);
		newParticle.setParent(null);
		newParticle.setScore((short) 1);
		newParticle.retain();
		worker.addNext(newParticle);

		return newParticle;
	}

	/**
	 * Select next state for the particle
	 * 
	 */
	@Override
	public Particle chooseParent(Particle parent,
			ProfileSet z, FilterState worker) {
		
		// Look for a slot with the same signal profile as the parent, trying at most searchRadius times.
		int selectedProfileIndex = z.indices[parent.getMark()];
		int counter = 0;
		int childSlot;

		// If no draw matches, the last drawn slot is used anyway; at least one slot is drawn even
		// when searchRadius is 0 or less.
		for (;;) {
			childSlot = worker.getSlot();

			if (z.indices[childSlot] == selectedProfileIndex) {
				break;
			}

			counter++;
			if (counter >= this.searchRadius) {
				break;
			}
		}

		Particle intermediateParent = parent;

		// Each step moves up to the parent only while the drawn random value is below minWeight,
		// and stops at a particle with no parent.
		while (intermediateParent.getParent() != null
				&& worker.nextRandom() < minWeight) {
			intermediateParent = intermediateParent.getParent();
		}

		double deltaScore = z.values[childSlot]
				- z.values[intermediateParent.getMark()];
		// The new particle takes its pool, slot and group from the chosen ancestor, not from the
		// original parent.
		Pool pool = worker.zones[intermediateParent.getSlot()];
		Particle newParticle = pool.acquire();

		short sourceType = worker.takeCursor();

		newParticle.copyStamp(intermediateParent);

		// Next state is obtained from current.
		newParticle.setType(sourceType);
		newParticle.setMark((byte) childSlot);
		newParticle.setSlotAndGroup(intermediateParent.getSlot(), intermediateParent.getGroup());
		newParticle.setParent(intermediateParent);
		newParticle.setScore((short) 1);
		
		IParticleGrowth stepper = worker.paths[intermediateParent.getSlot()];
		Particle resultParticle = stepper.grow(newParticle, deltaScore, worker);

		// A disallowed transition from the ancestor's stamp marks the result with stamp -1; an
		// allowed one stores the stamp reduced by the rule.
		if (!transitionRule.isAllowed(intermediateParent.getStamp(),
				resultParticle.getStamp())) {
			
			resultParticle.setStamp(-1);
		} else {
			int initialStamp = intermediateParent.getStamp();
			int newStamp = resultParticle.getStamp();
			int reducedStamp = transitionRule.reduce(
					initialStamp, newStamp);
			
			resultParticle.setStamp(reducedStamp);
		}

		worker.addNext(resultParticle);
		resultParticle.retain();

		return resultParticle;
	}

	/**
	 * Returns the first index whose running weight total reaches the random value, or 0 if none
	 * does. Example: weights {0.2, 0.5, 0.3} and random 0.6 give totals 0.2 then 0.7, so the
	 * result is index 1.
	 */
	protected byte pickWeightedIndex(FilterState worker) {
		double[] weights = worker.getScratchB();
		double randomValue = worker.nextRandom();
		double total = 0.0;
		byte result = 0;

		for (int i = 0; i < weights.length; i++) {
			total += weights[i];

			if (randomValue <= total) {
				result = (byte) i;
				break;
			}
		}

		return result;
	}
}
