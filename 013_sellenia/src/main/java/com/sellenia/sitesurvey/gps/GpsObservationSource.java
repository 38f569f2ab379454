package com.sellenia.sitesurvey.gps;

/**
 * Lets GpsObservationSink instances register for observations.
 */
public interface GpsObservationSource {

    void addSink(GpsObservationSink sink);
}
