/*
 * Converts a band-steering traffic share between a fraction and a whole percent, and builds the
 * other band's configuration as the percentage complement of a given one; an empty Optional passes
 * through both methods as empty.
 */
package com.sellenia.support;

import com.sellenia.visualization.capacity.BandSteeringConfiguration;

import java.math.BigDecimal;
import java.util.Optional;

public class BandSteeringConversions {

    /**
     * Shifts the decimal point two places and truncates with intValue, so 0.355 gives 35.
     */
    public static Optional<Integer> toPercent(Optional<BandSteeringConfiguration> trafficShare) {
        if (trafficShare.isPresent())
            return Optional.of(BigDecimal.valueOf(trafficShare.get().getTrafficShareInBand()).movePointRight(2).intValue());
        else
            return Optional.empty();
    }

    public static Optional<BandSteeringConfiguration> complementBandSteering(Optional<BandSteeringConfiguration> bandSteeringConfig) {
        if (bandSteeringConfig.isPresent()) {
            int twoGhz = toPercent(bandSteeringConfig).get();
            // Example: a share of 0.35 gives 35 percent here, then 65, stored as a new
            // configuration of 0.65.
            int fiveGhz = 100 - twoGhz;
            return Optional.of(new com.sellenia.visualization.capacity.BandSteeringConfiguration(fiveGhz / 100.0));
        } else {
            return Optional.empty();
        }
    }

}
