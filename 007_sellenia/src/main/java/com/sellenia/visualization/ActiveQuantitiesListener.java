package com.sellenia.visualization;

import com.sellenia.positioning.quantity.QuantityIDSet;

/**
 * Told when the set of active quantities (the radios shown) changes.
 */
public interface ActiveQuantitiesListener {

    void activeQuantitiesUpdated(QuantityIDSet activeQuantities);
}
