/*
 * Provides a particle store, quantity service, and doubles looked up by one index or by an index
 * pair.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.service.QuantityService;

public interface ModelProgressInput {

    public static final ModelProgressInput DEFAULT = new DelegatingModel(null);

    ParticleStore getModel();

    QuantityService getQuantityService();

    double getPairValue(int x, int y);

    double getValue(int x);

    double getRate(int x);

}
