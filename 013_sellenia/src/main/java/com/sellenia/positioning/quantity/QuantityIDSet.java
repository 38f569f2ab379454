package com.sellenia.positioning.quantity;

import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Class for expressing a set of QuantityID:s. Values can be quickly queried using the
 * index and also the presence of a certain element can be determined without too much overhead,
 * using that element's index.
 *
 * @see QuantityID
 *
 */
public interface QuantityIDSet extends Predicate<Supplier<QuantityID>> {

	/**
	 * The number of ID's (or more accurately, the number of QuantityID:s contained in this set).
	 */
	int size();

	/**
	 * Gets the QuantityID (or more accurately, its id number) at index in range [0..size()-1]
	 */
	int get(int index);

	/**
	 * Test for the existence of a given QuantityID.
	 * The presence of a QuantityID should be evident from the QuantityID already (in fact,
	 * there should be a method in QuantityID for this). However, a simple QuantityIDImp would not do
	 * this due to the necessary generalization to all possible QuantityID implementations. The issue remains open,
	 * but it is better to enforce this design via this method (i.e. our code does not depend on the LWNQID implementation).
	 *
	 * @param qid a QuantityID to test for
	 * @return <b>true</b> if this QuantityID is the same as the QuantityID of that id number in this set.
	 */
	boolean contains(final int qid);
	boolean contains(final QuantityID qid);

	/**
	 * Dummy empty implementation of QuantityIDSet: no id's present.
	 * It can be used as a default value if the user doesn't want to give an instance anyway; use
	 * this rather than <b>null</b> to avoid null-pointer exceptions.
	 */
	static final QuantityIDSet EMPTY = new QuantityIDSet() {
		// Interface fields are implicitly static and final, so this is one shared instance. Every
		// membership query answers false.
		@Override
		public boolean contains(int qid) {
			return false;
		}
		@Override
		public int get(int index) {
			// Returns 0 for any index instead of throwing. Since size() is 0, a loop bounded by
			// size() never calls it.
			return 0;
		}
		@Override
		public int size() {
			return 0;
		}
		@Override
		public boolean contains(QuantityID qid) {
			return false;
		}
		@Override
		public boolean test(Supplier<QuantityID> t) {
			return false;
		}
	};


}
