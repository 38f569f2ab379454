package com.sellenia.wifi.phy;

import com.sellenia.wifi.ie.helper.GuardIntervalMode;

/**
 * Timing parameters of the 802.11 PHYs.
 */
public final class IEEE80211TimingRelatedParameters {

    /**
     * HE OFDM symbol without guard interval, in microseconds.
     */
    public static final double HE_SYMBOL_WITHOUT_GI_US = 12.8;

    private IEEE80211TimingRelatedParameters() {
    }

    /**
     * The HE symbol duration with the guard interval: 0.8, 1.6 or 3.2 microseconds; an undefined
     * guard interval counts as 0.8.
     */
    public static double getHESymbolDurationUS(GuardIntervalMode giMode) {
        if (GuardIntervalMode.GI2.equals(giMode)) {
            return HE_SYMBOL_WITHOUT_GI_US + 1.6;
        }
        if (GuardIntervalMode.GI4.equals(giMode)) {
            return HE_SYMBOL_WITHOUT_GI_US + 3.2;
        }
        return HE_SYMBOL_WITHOUT_GI_US + 0.8;
    }
}
