package com.sellenia.positioning.quantity;

import java.util.function.Supplier;

/**
 * Interface for service objects by which any observed or known measurable or other quantity
 * can be identified. This can be stored in a list, in which case it is presumed to be ordered.
 * The ordering is obtained from the index which it can also provide. The index can be used
 * to loop through arrays and such. This know-thyself interface obviates the need to provide a
 * dictionary lookup from a (typically) String name to a QuantityID. The whole point in this
 * is the fact that one can access an array using the id as an index without the dictionary lookup.
 *
 * @see QuantityIDSet
 *
 */
public interface QuantityID extends Comparable<QuantityID>, Supplier<QuantityID> {

	/**
	 * A list of (non-negative) integers such that each quantity will have an unique
	 * id. This id can then be used as an array index.
	 */
	int getIdNumber();

}
