/*
 * Pair predicate that prints a SlotSegment trace line when the owner's tracing is on, then passes
 * the pair, plus the owner's start point, to its target.
 */
package com.sellenia.tracking;

class SlotSegmentDebugListener implements PairPredicate
{
	final PathStepCallback owner;
	SlotSegmentDebugListener(PathStepCallback owner)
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
		return true;
	}
}
