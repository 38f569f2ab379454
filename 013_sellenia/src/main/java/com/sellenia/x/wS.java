package com.sellenia.x;

import com.sellenia.positioning.quantity.QuantityID;

/**
 * Quantities by their id number.
 */
public interface wS {

	QuantityID getQuantityID(int quantityId);

	wR getQuantityInfo(int quantityId);
}
