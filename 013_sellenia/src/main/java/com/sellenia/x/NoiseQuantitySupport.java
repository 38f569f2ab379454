package com.sellenia.x;

import com.sellenia.positioning.quantity.QuantityID;

/**
 * Quantity support of noise: the noise quantities.
 */
public interface NoiseQuantitySupport {

	QuantityID[] getQuantityIDs();
}
