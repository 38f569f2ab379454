package com.sellenia.sitesurvey.gps;

/**
 * Takes the GPS observations parsed from the device's sentences.
 */
public interface GpsObservationSink {

    void push(GpsObservation observation);
}
