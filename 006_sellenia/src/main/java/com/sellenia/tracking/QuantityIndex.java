package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;

/**
 * Maps positions 0..size()-1 to quantity IDs and back. indexOf and hasQuantity take the raw int
 * ID.
 */
public interface QuantityIndex
	{
	/** Returns the quantity ID at the given index. */
	public QuantityID quantityAt(int index);

	/** Returns the quantity index for the specified quantity. */
	public int indexOf(int quantityID);

	/** Returns the number of quantities. */
	public int size();

	/** Returns true if the specified quantity exists. */
	public boolean hasQuantity(int quantityID);
	}
