/*
 * Forwards every query to the wrapped RadioEnvironment, so callers can keep one reference while
 * the environment behind it changes. The delegate starts as the constructor argument; reset()
 * swaps it for the shared DEFAULT2 instance, and later calls go there.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;

public class DelegatingRadioModel implements AnalyzerHook, RadioEnvironment {

    private RadioEnvironment delegate;

    public DelegatingRadioModel(RadioEnvironment radioModel) {
        this.delegate = radioModel;
    }


    public QuantityID[] getQuantityIds(int channel) {
        return delegate.getQuantityIds(channel);
    }

    public double getRate(int aBandMeasurement) {
        return delegate.getRate(aBandMeasurement);
    }

    public double getValue(int eap) {
        return delegate.getValue(eap);
    }

    public double getPairValue(int aBandMeasurement, int eap) {
       return delegate.getPairValue(aBandMeasurement, eap);
    }

    public QuantityService getQuantityService() {
        return delegate.getQuantityService();
    }

    public void reset() {
        // Replaces the delegate instead of resetting it, so the wrapped model is dropped and never
        // touched again.
        delegate = DEFAULT2;
    }

    public ParticleStore getModel() {
        
        return delegate.getModel();
    }

}
