package com.sellenia.visualization.capacity;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;

/**
 * Holds how many clients an access point radio may take, per band. Limits are set first, then
 * initializeAccessPointLimits applies them.
 */
public interface MaximumAccessPointLimitsManager {

    void setMaximumNumberOfAssociationsLimit(WlanBand band, FrequencyBand frequencyBand, int maximumNumberOfAssociations);

    void initializeAccessPointLimits();
}
