/*
 * Wraps another GPS observation sink so each push is handed to the application's executor instead
 * of running on the caller's thread. The caller returns as soon as the task is queued.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.gps.GpsObservation;
import com.sellenia.sitesurvey.gps.GpsObservationSink;
import com.sellenia.accesspoint.ApplicationStarter;

public class AsyncGpsObservationSink implements GpsObservationSink {

    final GpsObservationSink sink;
    final ApplicationStarter applicationStarter;

    public AsyncGpsObservationSink(ApplicationStarter applicationStarter,
                                   GpsObservationSink sink) {
        this.applicationStarter = applicationStarter;
        this.sink = sink;
    }

    @Override
    public void push(GpsObservation observation) {
        // The observation is captured in the lambda, and the wrapped sink receives it later on an
        // executor thread.
        applicationStarter.executor.execute(() -> sink.push(observation));
    }

}
