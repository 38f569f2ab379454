/*
 * Supplies a RadioEnvironment with no data behind it. Object lookups (quantity ids, model,
 * quantity service) return null, and rate, value and pair-value lookups return 0, so callers must
 * cope with null ids, a null model and a null quantity service.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;

final class NullEstimateSource implements RadioEnvironment {

    @Override
    public QuantityID[] getQuantityIds(int rssModelId)
    {
        return null;    
    }

    @Override
    public ParticleStore getModel()
    {
        return null;    
    }

    @Override
    public double getRate(int quantity){
        return 0;    
    }

    @Override
    public double getValue(int quantity){
        return 0;    
    }

    @Override
    public double getPairValue(int quantity, int quantity2){
        return 0;    
    }

    @Override
    public QuantityService getQuantityService()
    {
        return null;    
    }
}
