package com.sellenia.x;

import com.sellenia.positioning.quantity.QuantityID;

import java.util.UUID;

/**
 * Quantity support of interferers (non-WLAN transmitters): the quantity of each interferer.
 */
public interface InterfererQuantitySupport {

	/**
	 * @return the quantity of the interferer with the given id, or null when it has none.
	 */
	QuantityID getQuantityID(UUID interfererId);
}
