package com.sellenia.positioning.quantity.imp;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.QuantityIDSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Class for expressing a set of QuantityID:s. Values can be quickly queried using the
 * index and also the presence of a certain element can be determined without overhead,
 * using that element's index.
 *
 * @see QuantityID
 * @see QuantityIDSet
 */
public class QuantityIDSetImp implements QuantityIDSet {

	/**
	 * Duplicate id numbers collapse into one entry.
	 */
	public QuantityIDSetImp(final Collection<QuantityID> ids) {
		this(toSet(ids));
	}

	public QuantityIDSetImp(final QuantityID[] ids) {
		this(toSet(Arrays.asList(ids)));
	}

	/**
	 * A null element throws NullPointerException when getIdNumber is called on it.
	 */
	private static Set<Integer> toSet(final Collection<QuantityID> ids) {
		Set<Integer> qidSet = new HashSet<>();
		for(QuantityID quantityId : ids) {
			qidSet.add(quantityId.getIdNumber());
		}
		return qidSet;
	}

	/**
	 * qidArr holds the ids in the set's iteration order, which is not sorted for a HashSet.
	 * included is a lookup table sized to the largest id plus one. For example, {2, 5} gives a
	 * length of 6 with true at 2 and 5; an empty set gives length 1, all false. A negative id
	 * throws ArrayIndexOutOfBoundsException when the table is filled.
	 */
	public QuantityIDSetImp(final Set<Integer> qidSet) {
		int maxQID=0;
		int i=0;
		this.qidArr = new int[qidSet.size()];
		for (Integer qid : qidSet) {
			maxQID = Math.max(qid,maxQID);
			qidArr[i++] = qid;
		}
		this.included = new boolean[maxQID+1]; // qid is a zero-based index; size is qid+1
		Arrays.fill(included,false);
		for (int j = 0; j < qidArr.length; j++) {
			included[qidArr[j]]=true;
		}
	}

	// INTERFACE METHODS

	/**
	 * Checks existence of a QuantityID in this set based on an integer index.
	 * Obtain the index number from the QuantityID using the implementation's getIdNumber() -method.
	 * @return <b>true</b> if such a quantity exists
	 *
	 * @see QuantityIDSet#contains(int)
	 */
	@Override
	public boolean contains(final int qid) {
		// Ids past the end of the table count as absent. A negative id throws
		// ArrayIndexOutOfBoundsException.
		return qid<included.length ? included[qid] : false;
	}

	/**
	 * @see com.sellenia.positioning.quantity.QuantityIDSet#contains(com.sellenia.positioning.quantity.QuantityID)
	 */
	@Override
	public boolean contains(QuantityID qid) {
		return contains(qid.getIdNumber());
	}

	/**
	 * @see QuantityIDSet#get(int)
	 */
	@Override
	public int get(final int index) {
		// The index is a position in qidArr, in range [0..size()-1], not an id number.
		return qidArr[index];
	}

	/**
	 * @see QuantityIDSet#size()
	 */
	@Override
	public int size() {
		return qidArr.length;
	}

	//
	// FOR DEBUGGING
	//

	public void debugPrint() {
		System.err.print("QuantityIDSetImp:in sisalto on seuraava: ");
		for (int i = 0; i < qidArr.length; i++) {
			System.err.print(qidArr[i] +" ");
		}
		System.err.println();
	}

	//
	// LOCAL DATA
	//

	/**
	 * Array of QuantityID numbers included in this set.
	 */
	private int[] qidArr;

	/**
	 * An array that if included then [index]=true; this is created to ease the checking
	 * process.
	 */
	private boolean[] included;

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("QidSet:");
		for (int i = 0; i < qidArr.length; i++) {
			buf.append(" "+qidArr[i]);
		}
		buf.append(", active:");
		// This second list comes out in ascending id order, unlike the insertion-order list above.
		for (int i = 0; i < included.length; i++) {
			if (contains(i)) buf.append(" "+i);
		}
		return buf.toString();
	}

	@Override
	public boolean test(Supplier<QuantityID> t) {
		QuantityID qid = t.get();
		// A supplier that yields null gives false, but a null supplier itself throws
		// NullPointerException.
		return qid != null && contains(qid);
	}
}
