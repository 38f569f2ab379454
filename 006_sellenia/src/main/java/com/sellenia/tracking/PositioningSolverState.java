/*
 * Pairs a sorted entry list with a probability accumulator and a visited marker. Both are sized to
 * the owner's location-dependent quantity count when constructed, so later changes to that count
 * are not reflected. getProblem returns null.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.Marker;
import com.sellenia.positioning.estimate.PositioningProblem;

class PositioningSolverState extends SortedEntryList implements
		PositioningProblemProvider {

	final SignalVectorizer owner;
	
	ProbabilityAccumulator estimator;
    Marker visitedMarker;

    public PositioningSolverState(SignalVectorizer probabilitySource) {
        super();
        owner = probabilitySource;
        estimator = new ProbabilityAccumulator(probabilitySource.quantityService.getLocationDependentQuantityCount());
        visitedMarker = new Marker(probabilitySource.quantityService.getLocationDependentQuantityCount());
    }
	
	@Override
	public PositioningProblem getProblem() {
		return null;
	}

}
