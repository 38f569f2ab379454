package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.util.Optional;

/**
 * Per-band access to the network capacity input fields. Numeric getters return String rather than
 * int, so callers must parse them. RTS/CTS and the maximum client count take no band. Band
 * steering is set per band through Optional, where empty means disabled, but is read back only for
 * 2.4 GHz.
 */
public interface NetworkCapacitySettingFieldsProcessor {

    /**
     * Sets the number of SSIDs in given frequency band.
     *
     * @param numberOfSSIDs - Number of SSIDs.
     * @param band - Frequency band.
     *
     */
    void setNumberOfSSIDs(int numberOfSSIDs, FrequencyBand band);

    /**
     * Returns number of SSIDs in given frequency band.
     *
     * @param band - Frequency band.
     *
     * @return Number of SSIDs in given frequency band, e.g. "1".
     *
     */
    String getNumberOfSSIDs(FrequencyBand band);

    /**
     * Sets whether RTS/CTS is enabled
     *
     * @param isRTSCTSEnabled - RTS/CTS value
     *
     */
    void setRTSCTSEnabled(boolean isRTSCTSEnabled);

    /**
     * Returns whether RTS/CTS is enabled
     *
     * @return RTS/CTS flag
     */
    boolean getRTSCTSEnabled();

    /**
     * Sets the non-HT rate
     *
     * @param rate - non-HT rate
     * @param band - Frequency band.
     *
     */
    void setRate(IEEE80211NonHTRate rate, FrequencyBand band);

    /**
     * Returns the non-HT rate
     *
     * @return non-HT rate
     */
    IEEE80211NonHTRate getRate(FrequencyBand band);

    /**
     * Set 2.4 GHz band steering.
     *
     * @param isBandSteeringTwoPointFourGHz - 2.4 GHz band steering, empty if disabled.
     *
     */
    void setBandSteeringTwoPointFourGHz(Optional<Integer> isBandSteeringTwoPointFourGHz);

    /**
     * Set 5 GHz band steering.
     *
     * @param isBandSteeringFiveGHz - 5 GHz band steering, empty if disabled.
     *
     */
    void setBandSteeringFiveGHz(Optional<Integer> isBandSteeringFiveGHz);

    /**
     * Returns the possible band steering configuration for 2.4 GHz
     *
     * @return 2.4 GHz band steering configuration.
     */
    Optional<BandSteeringConfiguration> getTwoPointFourGHzBandSteeringConfiguration();

    /**
     * Set the maximum amount of associated clients
     *
     */
    void setMaxAssociatedClientsAmount(int amount);

    /**
     * Returns the maximum amount of associated clients
     *
     * @return maximum amount of associated clients
     */
    String getMaxAssociatedClientsAmount();
}
