package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;

/**
 * Holds a set of quantity ids together with their source.
 */
class QuantityGroup {

	/**
	 * The array is kept by reference, so later changes by the caller show through.
	 */
	QuantityID[] quantityIds;
	SlotData source;
	private int index;

	public QuantityGroup(int index, QuantityID[] qs, SlotData source) {
		this.index = index;
		quantityIds = qs;
		this.source = source;
	}

}
