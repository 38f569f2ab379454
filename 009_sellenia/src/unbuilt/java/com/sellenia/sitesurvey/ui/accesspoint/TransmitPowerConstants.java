/*
 * Holds the allowed transmit power ranges in milliwatts and dBm and picks a default power per
 * frequency band. The two methods return matching pairs of values in the two units.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.wifi.FrequencyBand;

public class TransmitPowerConstants {

    /**
     * Each mW limit matches a dBm limit: 10·log10(1000000) = 60 dBm and 10·log10(0.001) = -30 dBm.
     */
    public static final double TRANSMIT_POWER_MW_MAXIMUM_VALUE = 1000000.0;
    public static final double TRANSMIT_POWER_MW_MINIMUM_VALUE = 0.001;
    public static final double TRANSMIT_POWER_DBM_MAXIMUM_VALUE = 60.0;
    public static final double TRANSMIT_POWER_DBM_MINIMUM_VALUE = -30.0;
    /**
     * Defaults agree across units: 25 mW is about 13.98 dBm, rounded to 14, and 6.31 mW is about
     * 8.0 dBm.
     */
    private static final double TRANSMIT_POWER_MW_DEFAULT_VALUE_5GHZ = 25.0;
    private static final double TRANSMIT_POWER_DBM_DEFAULT_VALUE_5GHZ = 14.0;
    private static final double TRANSMIT_POWER_MW_DEFAULT_VALUE_6GHZ = 25.0;
    private static final double TRANSMIT_POWER_DBM_DEFAULT_VALUE_6GHZ = 14.0;
    private static final double TRANSMIT_POWER_MW_DEFAULT_VALUE_2_4GHZ = 6.31;
    private static final double TRANSMIT_POWER_DBM_DEFAULT_VALUE_2_4GHZ = 8.0;

    public static double getDefaultTransmitPowerMW(FrequencyBand frequencyBand) {
        // A null band throws NullPointerException here, because equals is called on the argument.
        // Any band other than TWO, FIVE or SIX falls back to the 5 GHz value.
        if (frequencyBand.equals(FrequencyBand.TWO)) {
            return TRANSMIT_POWER_MW_DEFAULT_VALUE_2_4GHZ;
        }
        if (FrequencyBand.FIVE.equals(frequencyBand)) {
            return TRANSMIT_POWER_MW_DEFAULT_VALUE_5GHZ;
        }
        else if (FrequencyBand.SIX.equals(frequencyBand)) {
            return TRANSMIT_POWER_MW_DEFAULT_VALUE_6GHZ;
        }

        // Unknown frequency band.
        return TRANSMIT_POWER_MW_DEFAULT_VALUE_5GHZ;
    }

    public static double getDefaultTransmitPowerDBM(FrequencyBand frequencyBand) {
        if (frequencyBand.equals(FrequencyBand.TWO)) {
            return TRANSMIT_POWER_DBM_DEFAULT_VALUE_2_4GHZ;
        }
        if (FrequencyBand.FIVE.equals(frequencyBand)) {
            return TRANSMIT_POWER_DBM_DEFAULT_VALUE_5GHZ;
        }
        else if (FrequencyBand.SIX.equals(frequencyBand)) {
            return TRANSMIT_POWER_DBM_DEFAULT_VALUE_6GHZ;
        }

        // Unknown frequency band.
        return TRANSMIT_POWER_DBM_DEFAULT_VALUE_5GHZ;
    }

}
