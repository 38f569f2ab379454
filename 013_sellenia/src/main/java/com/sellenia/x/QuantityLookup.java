package com.sellenia.x;

import com.sellenia.positioning.quantity.QuantityID;

/**
 * Quantities by their id number.
 */
public interface QuantityLookup {

	QuantityID getQuantityID(int quantityId);

	QuantityInfo getQuantityInfo(int quantityId);
}
