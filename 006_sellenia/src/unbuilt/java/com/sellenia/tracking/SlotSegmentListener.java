/*
 * Pair predicate that forwards each pair, plus the owner's start point, to the owner's target,
 * tracing first when enabled.
 */
package com.sellenia.tracking;

class SlotSegmentListener implements PairPredicate
{
	final PathStepCallback owner;
	SlotSegmentListener(PathStepCallback owner)
	{
		this.owner = owner;
	}
	@Override
	public boolean matchesPair(PointData current, 
	                           PointData preceding,
	                           int speed, int distance, int edgeLength)
	{
		if ( owner.traceEnabled )
			System.err.println("SlotSegment, slotDist=" + speed + " pos=" + distance);
		owner.target.accept(current, preceding, speed, distance, owner.startPoint, edgeLength);
		// Returns true, so every pair is accepted.
		return true;
	}
}
