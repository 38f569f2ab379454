package com.sellenia.accesspoint;

import com.sellenia.visualization.capacity.BandSteeringConfiguration;

import java.math.BigDecimal;
import java.util.Optional;

public class BandSteeringConverter {

	/**
	 * It is expected that both bands adds up to 100%, so that it suffices to provide it for one band.
	 * @return percentage of traffic steered to the act. band see {@link BandSteeringConfiguration#getTrafficShareInBand()}
	 */
	public static Optional<Integer> getTrafficSharePercent(Optional<BandSteeringConfiguration> bandSteeringConfiguration) {
		if (bandSteeringConfiguration.isPresent()) {
			// Truncates toward zero, so 0.756 gives 75.
			return Optional.of(BigDecimal.valueOf(bandSteeringConfiguration.get().getTrafficShareInBand()).movePointRight(2).intValue());
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Inverts the band steering configuration, to adapt it to the target band by given configuration.
	 * E.g. target band has now a traffic share of 75%, than the other band must be configured to 25% traffic share.
	 * @param bandSteeringConfiguration given configuration
	 * @return {@link Optional#empty()} or {@link BandSteeringConfiguration}
	 */
	public static Optional<BandSteeringConfiguration> invertBandSteering(Optional<BandSteeringConfiguration> bandSteeringConfiguration) {
		if (bandSteeringConfiguration.isPresent()) {
			// Works on the truncated percent, so 0.756 gives 0.25. A present input always yields a
			// present result.
			int targetPercent = getTrafficSharePercent(bandSteeringConfiguration).get().intValue();
			int currPercent = 100 - targetPercent;
			return Optional.of(new com.sellenia.visualization.capacity.BandSteeringConfiguration(currPercent / 100.0));
		} else {
			return Optional.empty();
		}
	}
}
