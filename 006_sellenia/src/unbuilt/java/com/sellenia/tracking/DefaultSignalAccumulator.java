/*
 * Concrete AbstractSignalAccumulator adding nothing; its constructor passes both arguments to the
 * base.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.service.QuantityService;

public class DefaultSignalAccumulator extends AbstractSignalAccumulator {

    public DefaultSignalAccumulator(ParticleStore signalSet, QuantityService quantityService) {
        super(signalSet, quantityService);
    }
}
