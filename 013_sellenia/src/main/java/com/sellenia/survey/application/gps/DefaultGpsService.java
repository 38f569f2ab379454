/*
 * Keeps the most recent GPS observation pushed to it and notifies registered listeners on each
 * push. Readers poll the stored value, and hasLatestGpsObservation stays false until the first
 * non-null push.
 */
package com.sellenia.survey.application.gps;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.gps.GpsObservation;
import com.sellenia.sitesurvey.gps.GpsObservationSink;

public class DefaultGpsService implements GpsObservationSink, GpsService {
    private GpsObservation latestObservation;
    private final UpdateSupport updateSupport = new UpdateSupport();

    @Override
    public GpsObservation getLatestGpsObservation() {
        return latestObservation;
    }

    @Override
    public void push(GpsObservation latestObservation) {
        // Replaces the stored value instead of queuing it, and notifies listeners even when the
        // new value is null or the same as before.
        this.latestObservation = latestObservation;

        updateSupport.stateUpdated();
    }

    @Override
    public boolean hasLatestGpsObservation() {
        return this.latestObservation != null;
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }
}
