/*
 * Holds one segment's length and elapsed milliseconds, and sums such values. An empty operand
 * turns any sum into the shared empty instance.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.sellenia.wifi.physics.Length;

public class RouteSegmentStatistics {
    
    private final Length lenght;
    private final long durationMilliSeconds;

    public RouteSegmentStatistics(Length lenght, long startTime, long endTime) {
        // Uses the absolute difference, so reversed timestamps still give a positive duration,
        // e.g. start 5000 and end 2000 give 3000.
        this(lenght, Math.abs(endTime -startTime));
    }
    
    protected RouteSegmentStatistics(Length lenght, long durationMilliSeconds) {
        super();
        this.lenght = lenght;
        this.durationMilliSeconds = durationMilliSeconds;
    }

    public final Length getLenght() {
        return lenght;
    }

    public final long getDurationMilliSeconds() {
        return durationMilliSeconds;
    }

    public final RouteSegmentStatistics add(RouteSegmentStatistics other) {
        // Empty absorbs: once an empty value enters a chain of additions, every later sum in that
        // chain stays empty.
        if (isEmpty() || other.isEmpty()) {
            return EmptyRouteSegmentStatistics.INSTANCE;   
        }
        
        Length sumLenghts = lenght.plus(other.lenght);
        long sumDuration = durationMilliSeconds + other.durationMilliSeconds;
        return new RouteSegmentStatistics(sumLenghts, sumDuration);
    }

    public final boolean isEmpty() {
        // Either marker counts: a null length, or any negative duration such as the -1 used by the
        // empty instance.
        return lenght == null || durationMilliSeconds < 0;
    }
    
}
