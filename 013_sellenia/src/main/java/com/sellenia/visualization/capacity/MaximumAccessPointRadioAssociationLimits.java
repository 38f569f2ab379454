package com.sellenia.visualization.capacity;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;

import java.util.Optional;

/**
 * How many clients an access point radio may serve, per technology and frequency band.
 */
public interface MaximumAccessPointRadioAssociationLimits {

    /**
     * @return the limit, empty where there is none
     */
    Optional<Integer> getMaximumNumberOfAssociationsLimit(WlanBand wlanBand, FrequencyBand frequencyBand);
}
