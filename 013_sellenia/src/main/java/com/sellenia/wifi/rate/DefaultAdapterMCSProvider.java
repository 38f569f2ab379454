/*
 * Supplies fixed per-adapter radio figures from two immutable tables built once at class load: a
 * fade margin in dB per WLAN band, and the SNR in dB that each modulation-and-coding scheme needs.
 * Each getter is a plain key lookup, and no state changes after class initialization.
 */
package com.sellenia.wifi.rate;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class DefaultAdapterMCSProvider implements AdapterMCSProvider {

    /**
     * Fade margin in dB per band: B gets 5, A and G get 6, and N, AC and AX get 7.
     */
    private static final Map<WlanBand, Double> fadeMarginTechologyMap;
    /**
     * SNR threshold in dB per scheme; within each family it rises with the rate, for example A_6
     * needs 2 while A_54 needs 20, and the G entries repeat the A values.
     */
    private static final Map<IEEE80211ModulationAndCodingScheme, Double> mcsSNRMap;

    static {
        // Guava's builder throws at build() when a key was put twice, so a duplicated entry here
        // makes class initialization fail.
        fadeMarginTechologyMap = ImmutableMap.<WlanBand, Double>builder()
                .put(WlanBand.B, 5d)
                .put(WlanBand.A, 6d)
                .put(WlanBand.G, 6d)
                .put(WlanBand.N, 7d)
                .put(WlanBand.AC, 7d)
                .put(WlanBand.AX, 7d)
                .build();
    }

    static {
        // The N entries match the first eight AC values (2 to 25). The HE MCS0 to MCS9 entries
        // match the ten AC values (2 to 31), and MCS10 and MCS11 add 35 and 37; the table lists
        // only the noDCM HE schemes.
        mcsSNRMap = ImmutableMap.<IEEE80211ModulationAndCodingScheme, Double>builder()
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_B_1, 4d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_B_2, 7d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_B_5_5, 11d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_B_11, 16d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_A_6, 2d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_A_9, 4d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_A_12, 5d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_A_18, 9d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_A_24, 11d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_A_36, 15d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_A_48, 18d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_A_54, 20d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_G_6, 2d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_G_9, 4d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_G_12, 5d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_G_18, 9d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_G_24, 11d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_G_36, 15d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_G_48, 18d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_G_54, 20d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_N_6_5, 2d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_N_13, 5d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_N_19_5, 9d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_N_26, 11d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_N_39, 15d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_N_52, 18d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_N_58_5, 20d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_N_65, 25d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AC_6_5, 2d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AC_13, 5d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AC_19_5, 9d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AC_26, 11d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AC_39, 15d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AC_52, 18d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AC_58_5, 20d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AC_65, 25d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AC_78, 29d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AC_87, 31d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS0_noDCM, 2d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS1_noDCM, 5d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS2_noDCM, 9d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS3_noDCM, 11d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS4_noDCM, 15d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS5_noDCM, 18d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS6_noDCM, 20d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS7_noDCM, 25d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS8_noDCM, 29d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS9_noDCM, 31d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS10_noDCM, 35d)
                .put(IEEE80211ModulationAndCodingScheme.IEEE80211_AX_HE_MCS11_noDCM, 37d)
                .build();
    }

    @Override
    public double getAdapterFadeMarginDBFor(WlanBand technology) {
        // Map.get returns null for a band with no entry, and unboxing that null into the double
        // result throws NullPointerException instead of yielding a default.
        return fadeMarginTechologyMap.get(technology);
    }

    @Override
    public double getAdapterSNRFor(IEEE80211ModulationAndCodingScheme mcs) {
        // Same lookup rule as the fade margin: a scheme missing from the table makes the unboxing
        // throw NullPointerException.
        return mcsSNRMap.get(mcs);
    }

}
