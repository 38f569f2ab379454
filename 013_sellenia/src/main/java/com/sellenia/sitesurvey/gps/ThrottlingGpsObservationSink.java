/*
 * Forwards observations to a delegate sink at most once per threshold interval and drops those in
 * between.
 */
package com.sellenia.sitesurvey.gps;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;

public class ThrottlingGpsObservationSink implements GpsObservationSink {
    private final TimeSource timeSource;
    private final GpsObservationSink delegateSink;
    private final Duration threshold;
    private TimePoint lastPushTime;

    public ThrottlingGpsObservationSink(TimeSource timeSource, GpsObservationSink delegateSink, Duration threshold) {
        this.timeSource = timeSource;
        this.delegateSink = delegateSink;
        this.threshold = threshold;
    }


    @Override
    public void push(GpsObservation gpsObservation) {
        TimePoint now = timeSource.now();
        // The first observation always passes; later ones pass only when strictly more than the
        // threshold has elapsed. Example: threshold 1 s, last push at t=0: t=1 s is dropped, while
        // t=1.5 s passes and becomes the new reference.
        if (lastPushTime == null || lastPushTime.plus(threshold).isBefore(now)){
            lastPushTime = now;
            delegateSink.push(gpsObservation);
        }
    }
}
