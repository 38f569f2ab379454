/*
 * Stand-in for the visualization engine's slot value provider of a quantity type (com.sellenia.x.aq, in no part):
 * a(IdentifiableMapPoint, QuantityType) gives a slot's values, a(Optional) ends a computation.
 */
package com.sellenia.x;

import com.sellenia.positioning.model.IdentifiableMapPoint;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.visualization.annotations.QuantityType;

import java.util.Optional;

public interface aq extends au {

    void a(Optional<?> progress);

    uB<QuantityID> a(IdentifiableMapPoint slot, QuantityType quantityType);
}
