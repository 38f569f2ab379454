/*
 * Exposes a particle store, quantity service, slot data per index, and a width and height.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.service.QuantityService;

public interface ModelInput {

    public static final ModelInput DEFAULT = new DelegatingProvider(null);

    ParticleStore getModel();

    QuantityService getQuantityService();

    SlotData getEntry(int x);

    int getWidth();

    int getHeight();

}
