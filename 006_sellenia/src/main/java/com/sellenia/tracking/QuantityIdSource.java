/*
 * Gives a particle store and per-particle quantity ids; DEFAULT_SOURCE wraps a forwarding state
 * built from null.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;

public interface QuantityIdSource {
    ParticleStore getModel();
    QuantityID[] getQuantityIds(int particle);

    public static final QuantityIdSource DEFAULT_SOURCE = new ForwardingPositioningState(null);
}
