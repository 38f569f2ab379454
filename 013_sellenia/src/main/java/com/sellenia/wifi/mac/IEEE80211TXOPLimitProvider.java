/*
 * Maps a WLAN technology and an access category to a TXOP limit in microseconds, through one
 * shared instance. The video and voice categories each have their own limit, which differs only
 * between B and every other technology. Every other category falls back to a per-technology limit,
 * and that limit is defined only for N, AC and AX.
 */
package com.sellenia.wifi.mac;

import com.sellenia.wifi.WlanBand;

import java.util.Optional;

public class IEEE80211TXOPLimitProvider {

    // Singleton instance.
    private static final IEEE80211TXOPLimitProvider instance = new IEEE80211TXOPLimitProvider();

    // For 802.11n both priorities.
    private static final double HT_TXOP_LIMIT_US = 10000;

    // For 802.11ac only priorities which have txoplimit defined
    // Both are same
    public static double VHT_TXOP_LIMIT_US = 5484;
    
	// Same value as 802.11ac
	public static double HE_TXOP_LIMIT_US = 5484;
    
    // For 802.11a/b/g VI/VO priorities
    private static final double AC_VI_11b_TXOP_LIMIT_US = 6016;
    private static final double AC_VO_11b_TXOP_LIMIT_US = 3264;
    /**
     * These OFDM values cover every technology other than B for VI and VO, including N, AC and AX,
     * which never reach their per-technology limits for these two categories.
     */
    private static final double AC_VI_OFDM_TXOP_LIMIT_US = 3008;
    private static final double AC_VO_OFDM_TXOP_LIMIT_US = 1504;


    public static IEEE80211TXOPLimitProvider getInstance() {
        return instance;
    }

    private IEEE80211TXOPLimitProvider() {
    }

    /**
     * Worked cases: AC with VO gives 1504, AC with any category other than VI or VO gives 5484,
     * and B with VI gives 6016.
     */
    public Optional<Double> getTXOPLimitUS(WlanBand technology, IEEE80211eAccessCategory accessCategory) {
        if (IEEE80211eAccessCategory.IEEE_802_11_E_VI.equals(accessCategory)) {
            if (WlanBand.B.equals(technology)) {
                return Optional.of(AC_VI_11b_TXOP_LIMIT_US);
            } else {
                return Optional.of(AC_VI_OFDM_TXOP_LIMIT_US);
            }
        } else if (IEEE80211eAccessCategory.IEEE_802_11_E_VO.equals(accessCategory)) {
            if (WlanBand.B.equals(technology)) {
                return Optional.of(AC_VO_11b_TXOP_LIMIT_US);
            } else {
                return Optional.of(AC_VO_OFDM_TXOP_LIMIT_US);
            }
        }
        // Any category other than VI and VO, including null, ends up here.
        return getTechnologyTXOPLimitUS(technology);
    }

    /**
     * Any technology other than N, AC and AX, including null, gets an empty result, meaning no
     * limit is defined here.
     */
    private Optional<Double> getTechnologyTXOPLimitUS(WlanBand technology) {
        if (WlanBand.N.equals(technology)) {
            return Optional.of(HT_TXOP_LIMIT_US);
        } else if (WlanBand.AC.equals(technology)) {
            return Optional.of(VHT_TXOP_LIMIT_US);
        } else if (WlanBand.AX.equals(technology)) {
            return Optional.of(HE_TXOP_LIMIT_US);
        } else {
            return Optional.empty();
        }
    }
}
