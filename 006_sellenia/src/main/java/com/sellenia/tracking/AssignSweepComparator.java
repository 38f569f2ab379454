/*
 * Turns each pairwise predicate call into a side effect: isBefore hands the owner's slot index,
 * the first key's code and both keys' indices, plus the fixed threshold and bound, to
 * collector.assign.
 */
package com.sellenia.tracking;

class AssignSweepComparator implements ComparablePredicate
	{
	final PositionSink collector;
	final double threshold;
	final EstimateMarker bound;
	final SlotEntry owner;

	AssignSweepComparator(SlotEntry owner,
			PositionSink collector,
			double threshold, EstimateMarker bound)
		{
		this.owner = owner;
		this.collector = collector;
		this.threshold = threshold;
		this.bound = bound;
		}

	public boolean isBefore(Comparable obj1, Comparable obj2)
		{
		PairKey key1 = (PairKey) obj1;
		PairKey key2 = (PairKey) obj2;
		collector.assign(owner.slotIndex, key1.code, key1.index,
				key2.index, threshold, bound);
		// Always true, so callers get no ordering from this predicate.
		return true;
		}
	}
