/*
 * Pair predicate that logs when the owner's tracing is on, then forwards each pair, plus the
 * owner's start point, to the owner's target.
 */
package com.sellenia.tracking;

class PathEndListener implements PairPredicate
{
	final PathStepCallback owner;
	PathEndListener(PathStepCallback owner)
	{
		this.owner = owner;
	}
	@Override
	public boolean matchesPair(PointData current, 
	                           PointData preceding,
	                           int speed, int distance, int edgeLength)
	{
		if ( owner.traceEnabled )
			System.err.println("PathEnd, slotDist=" + speed + " pos=" + distance);
		owner.target.accept(current,preceding,speed,distance,owner.startPoint,edgeLength);
		// Every pair is accepted.
		return true;
	}
}
