/*
 * Collects weighted particle reports per pool slot and turns them into ranked position hypotheses.
 * addSample stores each slot's weight, a position accumulator and weighted A, B and C indicators,
 * and keeps running totals. estimate then picks an estimation mode and dispatches to estimateXY,
 * estimateZone or estimateMapXY, which group the reported slots into clusters or candidates and
 * pass the result to selectHypotheses. Callers reset, feed one round of samples, then estimate,
 * because per-slot data is valid only for slots marked since the last reset. Candidate objects are
 * cached across estimates and invalidated by a generation counter instead of being cleared.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.util.ErrorEllipse;
import com.sellenia.math.util.DoubleLookup;
import com.sellenia.math.util.Marker;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.estimate.PositionEstimateType;
import com.sellenia.positioning.estimate.PositionHypothesis;
import com.sellenia.positioning.estimate.PositioningProblem;
import com.sellenia.positioning.estimate.imp.HypothesisProbabilityComparator;
import com.sellenia.positioning.estimate.imp.MapPointHypothesis;
import com.sellenia.positioning.system.QualityIndicatorSnapshot;
import com.sellenia.util.collections.TopInts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class HypothesisEstimator extends VoteAccumulator implements PositioningSnapshotHolder
{
    // Accumulated weights per slot
    DoubleLookup lookup;

    /**
     * One position accumulator per pool slot, fed with the coordinates of every report for that
     * slot; it is reused across rounds and reset on the slot's first report.
     */
    ErrorEllipseAccumulator[] cells;

    // Mean (A,B,C) values accumulated from the individual points
    // Each accumulator must be weighed by point probability and divided finally by the total probability
    // The accumulators are indexed identically with Position
    double[] weightedA, weightedB, weightedC;
    
    // Top particles
    TopInts bestSlots, neighborSlots;

    // Optimized for efficient visits
    Marker markers;
    
    // Estimate summaries
    double totalProb = 0.0;				// Total weight assimilated since the last reset
    double totalWeightedA = 0.0;		// Weighted accumulator of the A-value
    double totalWeightedB = 0.0;		// Weighted accumulator of the B-value
    double totalWeightedC = 0.0;		// Weighted accumulator of the C-value 
    
    // Estimate temporaries
    ArrayList pendingList = new ArrayList();
    /**
     * Working list for the current estimate; selectHypotheses empties it after copying out the
     * selected hypotheses.
     */
    ArrayList hypotheses = new ArrayList();
    /**
     * Candidates keyed by map id and kept across estimates; entries are never removed, so the map
     * grows with the number of distinct ids seen.
     */
    HashMap mapPointCandidates = new HashMap();
    /**
     * Candidates keyed by zone id, kept apart from the map-id candidates so that a zone id and a
     * map id with the same number do not share a candidate.
     */
    HashMap candidateCache = new HashMap();
    ArrayList mapCandidates = new ArrayList(); 	// Candidates are cached for reuse
    ArrayList zoneCandidates = new ArrayList();
    /**
     * Stamp of the current estimate; a candidate whose slotIndex differs from it has not yet been
     * reset in this estimate.
     */
    int generation = 1;

    HypothesisProbabilityComparator comparator = new HypothesisProbabilityComparator();
    /**
     * May be null, in which case estimateXY leaves unconfined hypotheses without a zone.
     */
    MapPointLookup zoneLocator;
    EstimatorSettings settings = new EstimatorSettings();
 
    int sampleCount;
    
    /** 
     * Constructs the estimator. 
     */
    public HypothesisEstimator(EstimatorSettings settings, int poolSize, PropagationTable propTable,
    		MapPointLookup zoneLocator) {
    	super( propTable);
    	// A null settings argument keeps the default EstimatorSettings.
    	if (settings != null)
    		this.settings = settings;
    	this.zoneLocator = zoneLocator;
        // All per-slot structures are sized by poolSize, so slot numbers given to addSample must
        // lie in 0 to poolSize minus one.
        lookup = new DoubleLookup(poolSize);
        cells = new ErrorEllipseAccumulator[poolSize];
        weightedA = new double[poolSize];
        weightedB = new double[poolSize];
        weightedC = new double[poolSize];
        for (int i = 0; i < poolSize; i++) {
            cells[i] = new ErrorEllipseAccumulator();
        }
        bestSlots = new TopInts(this.settings.bestSlotCount);
        markers = new Marker(poolSize);
        // Sized one entry larger than neighborLimit.
        neighborSlots = new TopInts(this.settings.neighborLimit + 1);
    }

    /** 
     * Resets the estimator 
     */
    @Override
    public void reset() {
    	// The per-slot cells and weighted arrays are not cleared here; addSample overwrites them
    	// on each slot's first report after the reset.
    	super.reset();
        lookup.clear();
        totalProb = 0.0;
        totalWeightedA = 0.0;		// Weighted accumulator of the A-value
        totalWeightedB = 0.0;		// Weighted accumulator of the B-value
        totalWeightedC = 0.0;		// Weighted accumulator of the C-value 
    }

    /** 
     * Assimilates one measurement to the estimator.  
     * Non-positive and NaN weights are ignored; repeated reports
     * for the same slot are accumulated. 
     */
    public void addSample(int slot, TypedMapPoint mapPoint, double weight, double a, double b, double c) {
    	// Allow also NaN in the alert stream to simplify the calling code.
    	if (weight <= 0.0 || Double.isNaN(weight)) return;
    	
        // The base class receives the weight per map point type before the per-slot bookkeeping.
        super.addWeight(mapPoint.type, weight);

    	// A slot already marked since the reset adds to its existing data. Otherwise the slot's
    	// stale data from an earlier round is overwritten, which is why the else branch assigns
    	// instead of adding.
    	if (lookup.hasMark(slot)) {
            // This particle has been reported already.
        	lookup.updateValue(slot, weight);
        	cells[slot].accumulate(mapPoint.getX(),  mapPoint.getY(), weight);
        	weightedA[slot] += weight * a;
        	weightedB[slot] += weight * b;
        	weightedC[slot] += weight * c;
        }
        else {
        	lookup.storeValue(slot, weight);
        	cells[slot].reset();
        	cells[slot].accumulate(mapPoint.getX(),  mapPoint.getY(), weight);
        	weightedA[slot] = weight * a;
        	weightedB[slot] = weight * b;
        	weightedC[slot] = weight * c;
        }

        // The totals cover every accepted report, so a slot reported twice counts twice. Example:
        // weights 2 and 1 with A values 0.5 and 0.2 give totalProb 3 and totalWeightedA 1.2, a
        // mean A of 0.4.
        totalProb += weight;
        totalWeightedA += weight * a;
        totalWeightedB += weight * b;						// Weighted accumulator of the B-value
        totalWeightedC += weight * c;

    }

    /** Estimates the device location based on the current particles set. */
    public int estimate(long timestamp, PositionEstimateType requestedType, 
    		ParticleStore pool, ArrayList results, ProbabilityFunction function) {

    	// Adapt to forced position format

    	if (settings.forcedType != null)
    		requestedType = settings.forcedType;

    	// An unspecified request falls back to the settings default, and to the adaptive mode if
    	// that default is also unspecified.
    	if (requestedType.equals(PositionEstimateType.UNSPECIFIED_ESTIMATE)) {
    		if (settings.defaultType.equals(PositionEstimateType.UNSPECIFIED_ESTIMATE)) 
    			requestedType = PositionEstimateType.ADAPTIVE_ESTIMATE;
    		else
    			requestedType = settings.defaultType;
    	}
    	if (requestedType.equals(PositionEstimateType.ADAPTIVE_ESTIMATE)) {
    		// The best fit of the available alternatives is
    		// determined by a heuristic algorithm.
    		
    		// Check that the input contains some valid data
    		if (Double.isNaN(totalProb) || totalProb <= 0.0)
    			return 0;

    		// Get weighted averages of the indicator values
    		double valueA = totalWeightedA / totalProb;
    		double valueB = totalWeightedB / totalProb;
    		double valueC = totalWeightedC / totalProb;
			
			// Any weighted mean under its threshold selects the per-map estimate; a zone-confined
			// XY estimate is made only when all three pass. Example: means 0.5, 1.5 and 0.4 fail
			// on B (1.5 < 2.0) and go to estimateMapXY.
			if (valueA < 0.3 || valueB < 2.0 || valueC < 0.33)
				return estimateMapXY(timestamp, pool, results, function);

			return estimateXY(timestamp, pool, results, function, true);
    	}
    	else if (requestedType.equals(PositionEstimateType.XY_ESTIMATE))
    		return estimateXY(timestamp, pool, results, function, false);
    	else if (requestedType.equals(PositionEstimateType.XY_IN_ZONE_ESTIMATE))
    		return estimateXY(timestamp, pool, results, function, true);
    	else if (requestedType.equals(PositionEstimateType.ZONE_ESTIMATE))
    		return estimateZone(timestamp, pool, results, function);
    	else if (requestedType.equals(PositionEstimateType.MAP_XY_ESTIMATE))
    		return estimateMapXY(timestamp, pool, results, function);
    	else
    		return 0;
    }

    /**
     * For each slot above minProbability, builds one candidate per zone, or one per map id when
     * the slot has no zones; a slot in several zones contributes to each of them. Zone hypotheses
     * are added before map hypotheses, and the stable sort later keeps that order only among ties.
     */
    public int estimateZone(long currentTime, ParticleStore pool, ArrayList results, ProbabilityFunction function) {
    	// Must run before any getCandidate call, so that this estimate gets a fresh generation and
    	// empty candidate lists.
    	prepareCandidates();
    	hypotheses.clear();
    	// For each (>= minProb) point:
        for (int i = 0; i < lookup.getMarkedCount(); i++) {
            int slot = lookup.getMarked(i);
            PointData container = pool.getPool(slot);
            double probability = lookup.lookupValue(slot);
            // NaN probabilities need the explicit test because the comparison alone would let them
            // through.
            if (Double.isNaN(probability) || probability < settings.minProbability)
            	continue;

            TypedMapPoint point = container.getMapPoint();
            long[] zoneIds = container.getZoneIds();
            if ( zoneIds == null || zoneIds.length == 0) {
            	// Accumulate point hypotheses.. 
            	HypothesisCircle hypo = getCandidate(point.getMapId(), mapPointCandidates, mapCandidates);
                // pointIndex ends up holding the map id of the last slot accumulated into the
                // candidate.
                hypo.pointIndex = point.getMapId();
            	hypo.accumulate(slot);
            }
            else {
            	for (int j = 0; j < zoneIds.length; j++) {
            		HypothesisCircle hypo = getCandidate(zoneIds[j], candidateCache, zoneCandidates);
                    hypo.pointIndex = point.getMapId();
                    hypo.zoneId = zoneIds[j];
            		hypo.accumulate(slot);
            	}
            }
        }

        // Generate hypotheses for each zone.
        for (Iterator iter = zoneCandidates.iterator(); iter.hasNext(); ) {
        	HypothesisCircle hypo = (HypothesisCircle) iter.next();
        	// Candidates for which buildHypothesis returns null produce no hypothesis.
        	MapPointHypothesis prediction = hypo.buildHypothesis(currentTime, function, PositionEstimateType.ZONE_ESTIMATE, false);
        	if (prediction == null)
        		continue;
        	hypotheses.add(prediction);
        }


        for (Iterator iter = mapCandidates.iterator(); iter.hasNext(); ) {
        	HypothesisCircle hypo = (HypothesisCircle) iter.next();
        	MapPointHypothesis prediction = hypo.buildHypothesis(currentTime, function, PositionEstimateType.ZONE_ESTIMATE, false);
        	if (prediction == null)
        		continue;
        	hypotheses.add(prediction);
        }

        return selectHypotheses(results);
    }

    
    /**
     * Works like estimateZone but ignores zones: every qualifying slot is grouped only by its map
     * id.
     */
    public int estimateMapXY(long currentTime, ParticleStore pool, ArrayList results,
    		ProbabilityFunction function) {
    
    	prepareCandidates();
    	hypotheses.clear();
    	// For each (>= minProb) point:
        for (int i = 0; i < lookup.getMarkedCount(); i++) {
            int slot = lookup.getMarked(i);
            PointData container = pool.getPool(slot);
            double probability = lookup.lookupValue(slot);
            if (Double.isNaN(probability) || probability < settings.minProbability)
            	continue;

            TypedMapPoint point = container.getMapPoint();
            HypothesisCircle hypo = getCandidate(point.getMapId(), mapPointCandidates, mapCandidates);
            hypo.pointIndex = point.getMapId();
        	hypo.accumulate(slot);
        }

        // Generate MapHypotheses for each map. 

        for (Iterator iter = mapCandidates.iterator(); iter.hasNext(); ) {
        	HypothesisCircle hypo = (HypothesisCircle) iter.next();
        	MapPointHypothesis prediction = hypo.buildHypothesis(currentTime, function, PositionEstimateType.MAP_XY_ESTIMATE, true);
        	if (prediction == null)
        		continue;
        	hypotheses.add(prediction);
        }

        return selectHypotheses(results);
    }

    /**
     * Returns the cached candidate for id and creates it on first use. The first time it is
     * touched in the current generation it is reset and appended to list, so each candidate
     * appears in list at most once per estimate.
     */
    private HypothesisCircle getCandidate(long id, HashMap cache, ArrayList list)
    {
    	HypothesisCircle hypo = (HypothesisCircle) cache.get(id);
    	if (hypo == null) {
    		hypo = new HypothesisCircle(this);
    		cache.put(id, hypo);
    	}
    	if (hypo.slotIndex != generation) {
    		hypo.reset(generation);
    		list.add(hypo);
    	}
    	return hypo;
    }
    	
    /**
     * Clears the per-estimate lists and advances the generation, which invalidates every cached
     * candidate without iterating the caches.
     */
    private void prepareCandidates() {
    	mapCandidates.clear();
    	zoneCandidates.clear();
    	generation++;
    	// The generation never stays at Integer.MAX_VALUE: it wraps to 1 and every candidate stamp
    	// is set to 0, so no old stamp can equal a reused generation number.
    	if (generation == Integer.MAX_VALUE) {
    		generation = 1;
    		// Clear stale lookup table entries to prevent accidental match of wrapped numbers.
    		for (Iterator iter = mapPointCandidates.values().iterator(); iter.hasNext(); )
    			((HypothesisCircle) iter.next()).slotIndex = 0;
    		for (Iterator iter = candidateCache.values().iterator(); iter.hasNext(); )
    			((HypothesisCircle) iter.next()).slotIndex = 0;
    		
    	}

    }

    /** Estimates the position based on the current particles set. */
    public int estimateXY(long currentTime, ParticleStore pool, ArrayList results,
    		ProbabilityFunction function, boolean confineNodes) {
    	// 2.1 Find the best particle (position with highest probability)
    	int bestIndex = this.getBestIndex();
        // getBestIndex comes from the base class; a negative value yields no hypotheses.
        if (bestIndex < 0)
            return 0;

        // 2.2 Locate the top-N positions
        bestSlots.reset();
        // Slots whose pool entry has no map point are reported on standard error and left out of
        // the seeds.
        for (int i = 0; i < lookup.getMarkedCount(); i++) {
            int slot = lookup.getMarked(i);
            double probability = lookup.lookupValue(slot);
            PointData container = pool.getPool(slot);
            if (container.getMapPoint() == null) {
            	System.err.println("Slot " + slot + " position null! (prob=" + probability + ")");
            	continue;
            }
            bestSlots.add(slot, probability);
        }
        
        // Markers are cleared once per estimate, not once per seed, so a slot absorbed into one
        // cluster can neither seed nor join another.
        markers.clear();
        hypotheses.clear();

        double totalWeight, totalA, totalB, totalC;
        int pointCount;

        ErrorEllipseAccumulator accumulator = new ErrorEllipseAccumulator();
        // For each good position as seed
        for (int index = 0; index < bestSlots.size(); index++) {
            int slot = bestSlots.getInt(index);
            // A seed already absorbed by an earlier cluster is skipped.
            if (markers.hasMark(slot)) continue;

            // Prepare search loop
            accumulator.reset();

            totalWeight = totalA = totalB = totalC = 0.0;
            
            // Reset dynamic working area to the initial point
            double seedWeight = bestSlots.getScore(index);
            PointData container = pool.getPool(slot);
            // Neighbors must share the seed's map id and, when confineNodes is set, its exact zone
            // array.
            long[] seedZones = container.getZoneIds();
            long seedCellId = container.getMapPoint().getMapId();
            short seedType = container.getMapPoint().type;
            neighborSlots.reset();
            neighborSlots.add(slot, seedWeight);
            pointCount = 0;
            double poolWeight = 0.0;

            // Best milestone hypothesis
            double milestoneWeight = Double.NaN, milestoneX = Double.NaN, milestoneY = Double.NaN;
            double milestoneRadius = Double.NaN, milestoneA = Double.NaN, milestoneB = Double.NaN, milestoneC = Double.NaN;
            double milestoneQuality = 0.0;			// Minimum is exclusive
            
            // Grow a cluster of neighboring points from the seed
            for (;;) {
                // Growth stops when no queued neighbors remain or when maxPointCount points have
                // been absorbed.
                if (neighborSlots.size() == 0 || pointCount >= settings.maxPointCount)
                    break;
                
                // Select the looked next point
                int neighborSlot = neighborSlots.getInt(0);
                double neighborWeight = neighborSlots.getScore(0);
                // The front entry is taken and removed, and its score is the weight it adds to the
                // cluster.
                neighborSlots.removeFirst();

                // Different neighbors can queue the same slot more than once, so slots already
                // marked are dropped here.
                if (markers.hasMark(neighborSlot))
                	continue;	 // Already accumulated
                markers.setMark(neighborSlot);

                // Accumulate the neighbor
                container = pool.getPool(neighborSlot);
                poolWeight += container.getWeight();
                double ownA = weightedA[neighborSlot];
                double ownB = weightedB[neighborSlot];
                double ownC = weightedC[neighborSlot];

                // weightedA, B and C already hold weight times value, so dividing their sums by
                // totalWeight below gives weighted means.
                accumulator.addScaled(cells[neighborSlot], 1.0);
                totalWeight += neighborWeight;
                totalA += ownA;
                totalB += ownB;
                totalC += ownC;
                pointCount += 1;
               
                // Search extended neighborhood for new points.
                CellAxis[] cellAxes = container.getCellAxes();
                if (cellAxes != null) {
                	for (int i = 0; i < cellAxes.length; i++) {
                		PointData cellPoint = cellAxes[i].point;
	                	int cellSlot = cellPoint.getIndex();
	                    // Only slots reported since the reset and not yet absorbed are queued.
	                    if (!lookup.hasMark(cellSlot) || markers.hasMark(cellSlot))
	                        continue;
	                    long[] pointZones = cellPoint.getZoneIds();
	                    if (seedCellId != cellPoint.getMapPoint().getMapId())
	                        continue;
	                    
	                    // Arrays.equals treats two null zone arrays as equal and otherwise
	                    // requires the same ids in the same order.
	                    if (confineNodes && ! Arrays.equals(seedZones, pointZones))
                    		continue;

	                    double cellWeight = lookup.lookupValue(cellSlot);
	                    
	                    neighborSlots.add(cellSlot, cellWeight);
	                }
                }

                // When no ellipse can be computed, the point stays absorbed but this step is not
                // evaluated as a milestone.
                if (!accumulator.computeEllipse()) {
                	System.err.println("HypoCircle init failed");
                	continue;
                }

                double locX = accumulator.getMeanX();
                double locY = accumulator.getMeanY();
               	if (Double.isNaN(locX) || Double.isInfinite(locY))
               		continue;
               	ErrorEllipse errorEllipse = accumulator.getEllipse();
               	double devX = errorEllipse.getAxis1Length() * 2.45;
               	double devY = errorEllipse.getAxis2Length() * 2.45;
               	// This reduces to the square root of the product of the two scaled axes, each
               	// padded by 0.1. Example: axes 1 and 2 at scale 1 give devX 2.45 and devY 4.9, so
               	// sqrt(2.55 * 5.0) is about 3.57.
               	double stddev = Math.sqrt( Math.PI * (0.1 + devX/this.space.getByIndex(seedType).getScale())
               			* (0.1 + devY/this.space.getByIndex(seedType).getScale()) / Math.PI);
               	// A NaN radius, or one below minRadius, is raised to minRadius.
               	if (Double.isNaN(stddev) || stddev < settings.minRadius)
               		stddev = settings.minRadius;

                // Check the value of the new centroid against the earlier established
                double valueA = totalA / totalWeight;
                double valueB = totalB / totalWeight;
                double valueC = totalC / totalWeight;
                
                double quality = function.evaluate(totalWeight, valueA, stddev, valueB, valueC);
                // A NaN quality ends the cluster; with stopOnDecline, a quality below the last
                // milestone also ends it, and that step is not recorded.
                if (Double.isNaN(quality) 
                		|| settings.stopOnDecline && quality < milestoneQuality )
                	break;

                // Without stopOnDecline every evaluated step replaces the milestone, so the
                // milestone holds the last step, not the best one.
                milestoneWeight = totalWeight;
                milestoneX = locX;
                milestoneY = locY;
                milestoneA = valueA;
                milestoneB = valueB;
                milestoneC = valueC;
                milestoneRadius = stddev;
                milestoneQuality = quality;
            }

            // Quality starts at 0.0, so a seed yields a hypothesis only if some step scored above
            // zero.
            if (milestoneQuality > 0.0) {
                MapPoint predictedPosition = new MapPoint(seedCellId, milestoneX, milestoneY);
                long zoneId = -1L;
                if (confineNodes) {
                	// A confined cluster takes the seed's first zone; otherwise the zone locator
                	// is asked for the zone of the predicted point.
                	zoneId = seedZones != null && seedZones.length > 0 ? seedZones[0] : -1L;
                }
                else if (zoneLocator != null) {
                	long[] zoneIds = zoneLocator.getZoneIds(predictedPosition);
                	if (zoneIds != null && zoneIds.length > 0) 
                		zoneId = zoneIds[0];
                	else
                		zoneId = -1L;
                }
                // Any negative zone id is normalized to -1.
                if (zoneId < 0L)
                	zoneId = -1L;
                MapPointHypothesis hypothesis = new MapPointHypothesis(zoneId, predictedPosition, currentTime,
                		milestoneWeight, milestoneRadius, milestoneA, milestoneB, milestoneC,
                		PositionEstimateType.UNSPECIFIED_ESTIMATE);
                hypothesis.setExactQualityLevel(milestoneQuality);
				
                hypotheses.add(hypothesis);
            }
            // END of for-all-good-positions
        }
            
        return selectHypotheses(results);
    }

    /**
     * Sorts the hypotheses with the comparator and copies the leading ones into results. It stops
     * at maxHypotheses or as soon as the running probability reaches cumulativeProbLimit, and the
     * hypothesis that reaches the limit is included. Example: probabilities 0.5, 0.3 and 0.2 with
     * limit 0.7 run to 0.5 and then 0.8, so two are selected. results is appended to, not cleared.
     */
    int selectHypotheses(ArrayList results)
    {
        Collections.sort(hypotheses, comparator);
        
        int selected = 0;
        double totalProbability = 0.0;
        for (int index = 0; index < hypotheses.size(); index++) {
        	if (selected >= settings.maxHypotheses)
        		break;
        	PositionHypothesis hypo = (PositionHypothesis) hypotheses.get(index);
        	totalProbability += hypo.getProbability();
        	selected++;
        	if ( totalProbability >= settings.cumulativeProbLimit) 
        		break;
        	// Select only hypotheses that complement data to the cumulative probability limit.
        }
        
        for (int index = 0; index < selected; index++)
        	results.add(hypotheses.get(index));
        hypotheses.clear();
		return selected;
    }

	@Override
	public PositioningProblem getProblem() {
		return null;
	}

	@Override
	public QualityIndicatorSnapshot getSnapshot() {
		// Each call creates a new QualityNormalizer on this estimator.
		return new QualityNormalizer(this);
	}

	/**
	 * The snapshot must be a QualityNormalizer, or the cast throws ClassCastException.
	 */
	@Override
	public void setSnapshot(QualityIndicatorSnapshot snapshot) {
		((QualityNormalizer) snapshot).normalize();
	}
    
}
