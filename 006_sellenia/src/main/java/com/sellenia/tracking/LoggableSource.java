/*
 * Pairs an estimator configuration and a key with a sample ring buffer sized from the owning
 * vectorizer. Logging is delegated to the configuration.
 */
package com.sellenia.tracking;

import org.apache.log4j.Logger;

class LoggableSource
    implements TargetEstimate
{
    EstimatorConfig source;
    Object key;
    SampleRingBuffer buffer;

    final SignalVectorizer owner;

    public LoggableSource(SignalVectorizer outer,
                          EstimatorConfig source,
                          Object key)
    {
        this.owner=outer;
        this.source=source;
        this.key=key;
        // There is one row per location-dependent quantity. The length is maxScanHistory times
        // vectorLength plus one. Both values are cast to short, so large values wrap.
        buffer=new SampleRingBuffer(
            (short)outer.quantityService.getLocationDependentQuantityCount(),
            (short)(source.maxScanHistory*outer.vectorLength+1));
    }

    @Override
    public void log(Logger logger)
    {
        source.logConfig(logger);
    }

}
