/*
 * Stand-in for the visualization engine's measured signal strength slot value provider (com.sellenia.x.bl, in no
 * part). Not rebuilt: it gives empty slot values.
 */
package com.sellenia.x;

import com.sellenia.positioning.model.IdentifiableMapPoint;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.WlanQuantitySupport;
import com.sellenia.visualization.annotations.QuantityType;

import java.util.Map;
import java.util.Optional;

public class bl implements aq {

    private final dV context;

    public bl(dV context) {
        this.context = context;
    }

    public void a(bJ measurementIndex, WlanQuantitySupport wlanSupport, wA modelInfo, Object secondaryIndex, Object filter,
            Map<?, ?> properties, Optional<?> progress, el slotModel, Optional<?> limits) {
    }

    @Override
    public void a(Optional<?> progress) {
    }

    @Override
    public uB<QuantityID> a(IdentifiableMapPoint slot, QuantityType quantityType) {
        return uB.empty();
    }
}
