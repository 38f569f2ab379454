/*
 * Runs a particle filter in a fixed sequence: resampler and weightUpdater fill the state's scratch
 * arrays, createParticles spreads new particles over tribes, updateWeights weighs and blends them,
 * initReplicationFactors turns weights into per-node replication counts, and binParticles files
 * the surviving nodes into the container's per-tribe stacks. A node's score carries its
 * replication count into the next resample; updateWeights first reads it as a weight multiplier
 * and then resets it to -1.
 */
package com.sellenia.tracking;

import com.sellenia.util.collections.BlockStack;

import java.util.Iterator;

public class ParticleFilter {

	protected WeightedItems[] species;
	protected ProbabilityVisitor resampler;
	protected ArrayProcessor weightUpdater;
	protected static boolean debug = false;

	private int particleCount = 0;
	/**
	 * Target population handed to initReplicationFactors by both update paths.
	 */
	private final int totalParticles = 10000; 

	public ParticleFilter(WeightedItems[] species, ProbabilityVisitor s, ArrayProcessor w) {
		this.species = species;

		//Use the default visitor when none is given
		if (s == null) {
			s = new UniformPriorInitializer(this, species);
		}

		//Use the default processor when none is given
		if (w == null) {
			w = new UniformStateInitializer(this, species);
		}

		resampler = s;
		weightUpdater = w;

		//Count items and assign their indices
        for (int i=0; i<species.length; i++) {
        	species[i].count = i;
        	for (int j=0; j<species[i].items.length; j++) {
        		particleCount++;
        		species[i].items[j].index = j;
        		species[i].items[j].spawner.setParticles(species);
        	}
        }
	}
	
	public ObservationAccumulator createSnapshot(FilterState state) {
		return new ObservationAccumulator(species, state.getCapacity());
	}
	
	/**
	 * Unlike updateFractional, resets the temperature to initialTemperature, replaces the tribe
	 * stacks and creates particles with resampling set to true.
	 */
	public void update(int numNewParticles, TimeSeries container, FilterState state, ParticleFilterConfig parameters) {
		container.setWeight(parameters.initialTemperature);
		state.setElapsed(container.getWeight());
		
		state.ensureBuffers(this.species.length, this.species[0].size());
		
		allocateBins(container);
		state.clearAll();
		// scratchA (per species) and scratchB (per tribe) must be filled here, before
		// createParticles reads them.
		resampler.process(state.scratchA, container, state);
		weightUpdater.process(state.scratchB, state.scratchC, container, state);
		createParticles(numNewParticles, true, container, state);
		updateWeights(container, state, parameters);
		initReplicationFactors(container, state, totalParticles);
		binParticles(container, state);
	}
	
	/**
	 * Keeps the current temperature and container.entries, which must exist from an earlier update
	 * because resample and createParticles index them.
	 */
	public void updateFractional(int numNewParticles, double newParticlesFraction, TimeSeries container, FilterState state, ParticleFilterConfig parameters) {
		state.setElapsed(container.getWeight());
		
		state.ensureBuffers(this.species.length, this.species[0].size());
		
		beforeUpdate(container, state);
		state.clearAll();
		
		//calculate new particles to be created
		int particlesToCreate = (int)(numNewParticles * newParticlesFraction);

		//resampling needed?
		if (particlesToCreate > 0) {
			resample(container, particlesToCreate, state, parameters);	
		}
		
		//update coefficients
		int outstandingRequests = state.nextCount;
		resampler.process(state.scratchA, container, state);
		weightUpdater.process(state.scratchB, state.scratchC, container, state);

		//create new particles
		if (outstandingRequests == 0 || newParticlesFraction < 1.0) {
			// outstandingRequests is read after resampling: when it is non-zero and the fraction
			// is 1.0 or more, no fresh particles are made; otherwise numNewParticles minus it are
			// made. Example: 100 at fraction 0.3 asks resample for 30, and if nextCount is then
			// 30, 70 fresh ones follow with resampling false.
			createParticles(numNewParticles - outstandingRequests, outstandingRequests == 0, container, state);
		}

		updateWeights(container, state, parameters);
		initReplicationFactors(container, state, totalParticles);
		binParticles(container, state);
		afterUpdate(container, state);
	}
	
	/**
	 * Empty hooks that only updateFractional calls, first before the state is cleared and last
	 * after binning.
	 */
	protected void beforeUpdate(TimeSeries container, FilterState state) {
		
	}
	
	protected void afterUpdate(TimeSeries container, FilterState state) {
		
	}
	
	private void allocateBins(TimeSeries container) {

        //Allocate tribes
        container.entries = new NodeStackCollection[species.length];
        for (int i=0; i<species.length; i++) {
        	WeightedItems w = species[i];
        	container.entries[i] = new NodeStackCollection(w.size());
        }
	}
	
	/**
	 * Releases the pending links, then files each next link under
	 * container.entries[slot].stacks[group], the stacks that resample walks on the next fractional
	 * update.
	 */
	private void binParticles(TimeSeries container, FilterState state) {
		//Release the pending links
		for (int i=0; i<state.linkCursor; i++) {
			state.pendingLinks[i].release(state.zones);
		}
		
		container.updateAll();

		//Store these links into the container
		for (int i=0; i<state.nextCount; i++) {
			PooledNode link = state.nextLinks[i];
			byte slotId = link.getSlot();
			byte itemId = link.getGroup();

			NodeStackCollection tribe = container.entries[slotId];
			tribe.stacks[itemId].push(link);
		}
	}
	
	/**
	 * Splits numNewParticles by cumulative rounding: segmentEnd holds the exact running target and
	 * each tribe gets its floor minus what was already given, so fractions carry forward. Example:
	 * scratchA[0] = 1, 10 particles and scratchB = [0.25, 0.25, 0.5] give ends 2.5, 5.0, 10.0 and
	 * counts 2, 3, 5. Neither running sum is reset between species.
	 */
	private void createParticles(int numNewParticles, boolean resampling, TimeSeries container, FilterState state) {

		int depleted = 0;
		int count,total = 0;
        double segmentEnd = 0,sliceSize = 0;

		for (int species_id=0; species_id<species.length; species_id++) {
			WeightedItems w = species[species_id];
			NodeStackCollection tribe = container.entries[species_id];
			
			sliceSize = state.scratchA[species_id] * numNewParticles;

        	for (int i=0; i<tribe.stacks.length; i++) {
        		Tribe asset_block = w.items[i];
        		//Running segment end over all tribes
        		segmentEnd += state.scratchB[i] * sliceSize;
		        count = (int) segmentEnd - total;
		        total += count;

		        if (debug) System.err.println("Species: " + species_id + " Tribe: " + i + " particles: " + count);
		        if (count > 0) depleted += asset_block.spawner.sample(species_id, i, count, resampling, state);
		    }
		}

		if (debug) System.err.println("Created " + depleted + " particles");
	}
	
	/**
	 * Releases every node in every tribe stack, with null zones when state is null; the stacks
	 * themselves are left as they are.
	 */
	public void assignOwner(TimeSeries container, FilterState state) {
		if (container == null || container.entries == null) {
			return;
		}
		for (int species_id=0; species_id<container.entries.length; species_id++) {
			NodeStackCollection tribe = container.entries[species_id];
			for (int i=0; i<tribe.stacks.length; i++) {
				for (Iterator newer = tribe.stacks[i].iterator(); newer.hasNext();) {
					PooledNode cur = (PooledNode) newer.next();
					cur.releaseNode(state != null ? state.zones : null);
				}
			}
		}
	}
	
	/**
	 * Scored next links are removed when the scale exceeds particleBelief or the weight is NaN;
	 * the rest are recorded, and their score-scaled weight counts as live when the link has a
	 * parent and fresh when it has none. Fresh weight is then capped and every weight blended with
	 * a uniform share.
	 */
	protected void updateWeights(TimeSeries container, FilterState state, ParticleFilterConfig parameters) {

		double weight,weightSum = 0;
		double weightSqSum = 0;
		PooledNode p;
		Tribe w;
		short observationType = 0;
		double freshWeight = 0;
		double liveWeight = 0;
		double betaSum = 0;
		double c = 0;
		short slotId,itemId;
		double betaSqSum = 0, betaAvg = 0, betaVariance = 0;
		int diffusedCount = 0;
		double temperatureDiff = 0;
		boolean done;

		if (debug) System.err.println("Updating weights, particles");

		double particleBelief = parameters.observationBelief;
		double diffusionBelief = parameters.modelBelief;
		double prevTemperature,nextTemperature;

		//Scale beliefs
		if (!Double.isNaN(state.maximum)) {
		    particleBelief = particleBelief * state.maximum;
		}
		if (!Double.isNaN(state.threshold)) {
		    diffusionBelief = diffusionBelief * state.threshold;
		}

		int iteration = 0;
		// At most two passes run; a second runs only when dynamicTemperature moved the temperature
		// by 0.1 or more.
		do {
		    //Initialize counters
		    freshWeight = 0;
		    liveWeight = 0;
		    weightSum = 0;
		    weightSqSum = 0;
		    betaSum = 0;
		    betaSqSum = 0;
		    diffusedCount = 0;
		    state.resetValues();

		    //Detect normal and dying particles
			for (int i=0; i<state.nextCount; i++) {
				p = state.nextLinks[i];

				//Get indices for slot & item
				slotId = p.getSlot();
				itemId = p.getGroup();

				//Process if not processed yet
				observationType = p.getScore();
				if (observationType >= 0) {
					// getScale() is the same for every link, so once it exceeds particleBelief
					// every scored link of the pass is removed.
					if (state.getScale() > particleBelief) {
						//Scale exceeds the particle belief
						state.addRemoved(p);
						state.recordHeat(p, 0f, false);
						state.recordScore(p, 0f, false);
					} else {
						w = species[slotId].items[itemId];
	    				weight = w.weigher.weigh(p, state);
		
						if (Double.isNaN(weight)) {
							state.addRemoved(p);

				            //Update stats
				            state.recordHeat(p, 0f, false);
				            state.recordScore(p, 0f, false);
		
						} else {
							state.recordValue(p, weight);
		
				            //Accumulate sums
				            weightSum += weight;
				            weightSqSum += weight * weight;
				            diffusedCount++;
		
						    weight *= observationType;
				            if (p.getParent() != null) {
				                liveWeight += weight;
				            } else {
				                freshWeight += weight;
							}
						}
						double dianum = state.getLinkValue(p);
				        betaSum += dianum;
				        betaSqSum += dianum * dianum;
					}
			    }
		    }
		
			done = true;
			if (parameters.dynamicTemperature) {
				betaAvg = betaSum / diffusedCount;
				betaVariance = betaSqSum / diffusedCount - (betaAvg * betaAvg);
			    iteration++;
			
			    //Update temperature
			    prevTemperature = container.getWeight();
			    nextTemperature = parameters.motionModel.apply(betaAvg);
			    // A NaN or non-decreasing model temperature is taken as is, and a lower one
			    // becomes a 5% step down. Example: previous 1.0 and model 0.5 give 0.95, a change
			    // of 0.05, so the loop stops; model 1.3 changes it by 0.3 and triggers another
			    // pass.
			    if (!(nextTemperature < prevTemperature)) {
					temperatureDiff = Math.abs(nextTemperature - prevTemperature);
			        container.setWeight(nextTemperature);
			    } else {
			
			        //Careful decrease
			        nextTemperature = prevTemperature * 0.95;
			        temperatureDiff = Math.abs(nextTemperature - prevTemperature);
			        container.setWeight(nextTemperature);
			    }
			    state.setElapsed(nextTemperature);
			
			    //Reiterate once if the temperature changed noticeably
			    done = iteration > 1 || temperatureDiff < 0.1;
			}
		} while (!done);
		
		//Reset scores on all particles
		for (int i=0; i<state.nextCount; i++) {
			// A score of -1 makes later weighting skip the link until initReplicationFactors gives
			// it a new count.
			p = state.nextLinks[i];
			p.setScore((short) -1);
		}
		
		if (parameters.dynamicWeightBelief) {
		    //Scale diffusion belief by the confidence of the state
		    weight = state.computeConfidence();
		    if (!Double.isNaN(weight)) {
		    	diffusionBelief *= weight;
		    }
		}

		//Reduce diffusion belief when the live weight is below the fresh weight
		if (liveWeight > 0 && liveWeight < freshWeight) {
		    diffusionBelief *= liveWeight / freshWeight;
		}

		//Now record the average weight
		if (state.resultCount > 0) {
			// This mean is taken before the cap and blend below, and it is what the next call
			// compares with particleBelief.
			state.setScale(state.totalWeight / state.resultCount);
		} else {
			state.setScale(0);
		}

		if (debug) System.err.println("Weighted: " + state.resultCount + " Unweighted: " + state.removedCount + " WeightSum: " + state.totalWeight);

		if (state.resultCount > 0) {
			
			//Limit the total weight of fresh particles relative to live ones
			if (!Float.isNaN(parameters.maxFreshWeight) && liveWeight > 0) {
		        // Example: live 10 and maxFreshWeight 0.5 give threshold 5; fresh 20 then scales
		        // each parentless weight by 0.25.
		        double freshWeightThreshold = liveWeight * parameters.maxFreshWeight;
		        if (freshWeight > freshWeightThreshold) {
		        	double beliefCorrection = freshWeightThreshold / freshWeight;
		            weightSum = 0;
		            state.totalWeight = 0;
		            for (int i=0; i<state.resultCount; i++) {
		            	p = state.resultLinks[i];
		            	weight = state.weights[i];
		                if (p.getParent() == null) {
		                    weight = weight * beliefCorrection;
		                    state.weights[i] = weight;
		                }
		                weightSum += weight;
		            }
		
		            state.totalWeight = weightSum;
		        }
		    }
		
		    //Adjust coefficients using diffusionBelief parameter
		    c = 1.0 / state.resultCount;
		    c = (1.0 - diffusionBelief) * c;
		    weightSum = 0;
		    weightSqSum = 0;
			for (int i=0; i<state.resultCount; i++) {
		        p = state.resultLinks[i];
		    	weight = state.weights[i];
		    	double norm = state.totalWeight;
		    	
		        if (!Double.isNaN(weight) && norm != 0) {
    	            double factor = weight / norm;
    	            weight = c + diffusionBelief * factor;
		        } else {
		            weight = 1.0 / state.resultCount;
		        }
		
		        //Store weight for future access
		        state.weights[i] = weight;
		        weightSum += weight;
		        weightSqSum += weight * weight;
		    }
			
		    //Record the weight sum and the inverse sum of squared weights
		    state.totalWeight = weightSum;
		    // With weights summing to 1 this is the effective sample size: four weights of 0.25
		    // give 4.
		    state.lastValue = 1.0 / weightSqSum;
		}
	}

	/**
	 * Walks removed links, then weighted links, storing each one's replication count as its score
	 * and aiming at targetSize in total; weighted links that cross no threshold get 0 and go to
	 * addPending. The sum becomes the container count that sets the resample interval.
	 */
	protected void initReplicationFactors(TimeSeries container, FilterState state, int targetSize) {
		int replicationFactor;
		double RoundDouble;
		double totalRoundDouble = 0;
		double expectedWeight,liveWeightWithoutCorrection;
		PooledNode p;
		int endpoint, added = 0, total = 0;

	    state.resetLinkCursor();
		if (debug) System.err.println("Initializing replication factors");

		state.resetActive();

		//Record coefficients
		expectedWeight = (state.resultCount > 0 ? state.totalWeight / state.resultCount : 1.0);

		//Calculate replication factor for deleted particles
		RoundDouble = expectedWeight / (state.totalWeight + state.removedCount * expectedWeight);
		
		//Set the minimum to 1
		replicationFactor = Math.max(1, (int) (targetSize * RoundDouble));
		
		//Record deleted links
		for (int i = 0;i < state.removedCount; i++) {
			// Each removed link gets the share it would have at the mean weight. Example: total 1
			// over 4 links with 2 removed gives 0.25/(1 + 0.5) = 1/6, so 10000/6 truncates to
			// 1666, never below 1.
			p = state.removedLinks[i];
			p.setScore((short) replicationFactor);
		    state.valueByLink[p.getType()] = 0.0;

		    state.addActive(p);
			total += replicationFactor;
			added++;
		}
		
		//Calculate replication factor for live particles
		endpoint = state.resultCount;
		// One unit is the total weight spread over the slots the removed links left, and the first
		// threshold lies getScale() units in.
		liveWeightWithoutCorrection = state.totalWeight / (targetSize - total);
		expectedWeight = state.getScale() * liveWeightWithoutCorrection;
		for (int i = 0; i < endpoint; i++) {
		   p = state.resultLinks[i];
		   double coeff = state.weights[i];
		   totalRoundDouble += coeff;
		   state.valueByLink[p.getType()] = coeff / state.totalWeight;

		   // Example with unit 0.1 and threshold 0.05: cumulative 0.3 gives floor(0.25/0.1) + 1 =
		   // 3 copies and moves the threshold to 0.35; a next weight of 0.02 reaches 0.32 and gets
		   // 0.
		   if (totalRoundDouble > expectedWeight) {
			   replicationFactor = ((int)((totalRoundDouble - expectedWeight) / liveWeightWithoutCorrection)) + 1;

			   total += replicationFactor;
		       p.setScore((short) replicationFactor);
		       state.addActive(p);
		       
		       expectedWeight += replicationFactor * liveWeightWithoutCorrection;
		       added++;
		   } else {
		       p.setScore((short) 0);
		       state.addPending(p);
		   }
		}
		state.swapLinks();
		container.setCount(total);
	}

	/**
	 * Walks every node of the tribe stacks, adds its score (capped at maxChildren × interval when
	 * that is positive) to a running total, and assigns one child at each multiple of interval the
	 * total passes. Example: interval 34 (ceil of 10000/300) and score 100 spawn at 0, 34 and 68,
	 * leaving 102; a next score of 10 reaches 110 and spawns once more. reqNumParticles must be
	 * above 0.
	 */
	protected void resample(TimeSeries container, int reqNumParticles, FilterState state, ParticleFilterConfig parameters) {
		PooledNode p;
		int unique = 0;
		int needed = 0;
		int interval,maxCount,cur = 0,total = 0;
		Tribe tribe;
		int floor = 0;
		
		BlockStack.Browser browser = state.browser;

		interval = (int) Math.ceil((double) container.getCount() / reqNumParticles);
		maxCount = parameters.maxChildren * interval;

		//Iterate over slots
		if (debug) System.err.println("Resampling");
		// The floor passed to releaseAncestors is the index before the last time, but at least
		// backwardRecursion - 1, and that lower value alone applies when there is no last time.
		floor = container.getLastTime() >= 0 ? Math.max(container.findIndexBefore(container.getLastTime()), parameters.backwardRecursion - 1) : parameters.backwardRecursion - 1;

		short counter_type = 0;
		for (int i = 0; i < container.entries.length;i++) {
			WeightedItems w = species[i];
			NodeStackCollection tribes = container.entries[i];

			//Iterate over items in slots
			for (int j = 0; j < tribes.stacks.length; j++) {
				tribe = w.items[j];
				browser.init(tribes.stacks[j]);

				//Iterate over links in the item
				while (browser.hasNext()) {
					p = (PooledNode) browser.next();
					cur = p.getScore();
					if (maxCount > 0 && cur > maxCount) cur = maxCount;
					total += cur;

					//Determine how many interval boundaries fall into this segment
					needed += cur;
					while (unique < needed) {
						//Spawn the next particle
						tribe.spawner.assign(p, container, state);
						unique += interval;
					}

					//Release the node and its ancestors when it can be released
					if (p.release(state.zones)) {
						p.releaseAncestors(floor, state.zones);
						//Assign the next sequential index
						p.setType(counter_type++);
					}
				}

				//Clear the stack of this item
				tribes.stacks[j].clear();
			}
		}
	}
	
	/**
	 * Adds the ancestors at the given depth of positive-weight next links that are at least depth
	 * + 1 deep to the state's sorted marks. It fails when no max color exists or when their weight
	 * is below requiredSnapshotWeight of the total. Otherwise it samples the ancestors whose mark
	 * time equals the max color's time, then normalizes and time-stamps obs, failing if none were
	 * added.
	 */
	public boolean buildSnapshot(ObservationAccumulator obs, TimeSeries container, FilterState state, int depth, ParticleFilterConfig parameters) {
		PooledNode p,parent;
		long claimedTime;
		// A fresh stamp per call marks which types were sampled in this call without clearing the
		// stamps array.
		int mark = state.nextStamp();
		int count = 0;
		short sid;
		double weight,cumWeight = 0,primeWeight = 0,dia,vel,decayRate;
		
		obs.reset();
		obs.setCount(depth);

		state.resetMarks();

		int maxGeneration = depth + 1;
		for (int i = 0; i < state.nextCount; i++) {

			p = state.nextLinks[i];
			sid = p.getType();
			if (sid >= 0) {
				if (sid == -99) {
					System.err.println("Snapshot contains dead particle");
				} else {
					weight = state.valueByLink[sid];
					dia = state.linkValues[sid];
					vel = state.linkScores[sid];

					if (Double.isNaN(weight)) {
						System.err.println("NaN weight??");
					} else if (weight <= 0) {
						//Skip particles without weight
					} else {
					    cumWeight += weight;
					    if (p.getDepth() >= maxGeneration) {
					        parent = p.findAncestor(depth);
					        if (parent != null) {
						        if (parent.getType() < -99) {
						        	System.err.println("Particle parent already in pool!");
						        } else {
						            state.addSorted(parent, weight, dia, vel);
						        	primeWeight += weight;
						        }
						    } else if (debug) {
					            if (p.getDepth() > depth) System.err.println("Particle ID=" + p.getType() + " " + p + " G" + p.getDepth() + " has no parent");
						    }
					    }
					}
				}
			}
		}
		// Example: total 1.0, requiredSnapshotWeight 0.6 and ancestor weight 0.5 return false.
		if (state.maxColor < 0 || primeWeight < cumWeight * parameters.requiredSnapshotWeight) return false;

		//Record samples from max color
		claimedTime = container.times[state.maxColor];
		for (int i=0; i<state.markCount; i++) {
			p = state.sortedLinks[i];
			if (container.times[p.getMark()] != claimedTime) continue;
			sid = p.getType();
			weight = state.distances[i];
			dia = state.offsets[i];
			vel = state.speeds[i];
			decayRate = state.getDecay(p.getDepth() + depth);

			// The first entry of a type starts a sample and remembers its index; later entries of
			// that type merge into it.
			if (state.stamps[sid] != mark) {
				state.stamps[sid] = mark;
				int index = obs.addSample(p, weight, dia, vel, decayRate);
				state.lastUpdate[sid] = index;
				count++;
			} else {
				//Add to the sample already recorded for the same particle
				obs.addWeightedSample(p, state.lastUpdate[sid], weight, dia, vel, decayRate);
			}
		}		
		if (count == 0) return false;

		obs.normalize();
		
        //Set state time tag
        obs.setTimestamp(container.getTime(state.maxColor));		
        return true;
	}
}
