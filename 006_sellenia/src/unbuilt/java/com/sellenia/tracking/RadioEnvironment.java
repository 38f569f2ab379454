package com.sellenia.tracking;

public interface RadioEnvironment extends TrackingStatistics, QuantityIdSource {
    /**
     * Shared fallback instance; DelegatingRadioModel.reset switches to it.
     */
    public final static RadioEnvironment DEFAULT2 = new NullEstimateSource();
}
