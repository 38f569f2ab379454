/*
 * Models a speed as a distance covered in a given number of seconds, and derives travel times by
 * scaling in proportion. For example, metersPerSecond(2) holds 2 m per 1 s, so timeToTravel of 5 m
 * gives 1.0 × 5/2 = 2.5 s, which is 2500 ms.
 */
package com.sellenia.survey.physics;

import com.domainlanguage.time.Duration;
import com.sellenia.wifi.physics.Length;

public class Speed {
    private final Length distance; 
    private final double durationInSeconds;
    
    public Speed(final Length distance, final double durationInSeconds) {
        this.distance = distance;
        this.durationInSeconds= durationInSeconds;
    }

    public static Speed metersPerSecond(final double metersPerSecond) {
        return new Speed(Length.metres(metersPerSecond), 1.0);
    }
    
    public Duration timeToTravel(final Length distance) {
        // The ratio of the two lengths' getValue results scales the stored duration. The result is
        // then rounded to whole milliseconds.
        final double timeToTravelInSeconds = durationInSeconds * (distance.getValue() / this.distance.getValue());
        return Duration.milliseconds(Math.round(timeToTravelInSeconds * 1000.0));
    }
}
