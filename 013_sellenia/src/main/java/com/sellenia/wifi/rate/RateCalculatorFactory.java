/*
 * Maps each WLAN band to one calculator instance created at class load and shared by every caller;
 * getFor returns the matching one, or the NULL calculator for a band that reports itself not
 * known.
 */
package com.sellenia.wifi.rate;

import com.sellenia.wifi.WlanBand;

import java.util.HashMap;
import java.util.Map;

public class RateCalculatorFactory {

    private static Map<WlanBand, PhysicalRateCalculator> calculatorMap = new HashMap<>();

    static {
        calculatorMap.put(WlanBand.A, new IEEE80211APhyRateCalculator());
        calculatorMap.put(WlanBand.B, new IEEE80211BPhyRateCalculator());
        calculatorMap.put(WlanBand.G, new IEEE80211GPhyRateCalculator());
        calculatorMap.put(WlanBand.N, new IEEE80211NPhyRateCalculator());
        calculatorMap.put(WlanBand.AC, new IEEE80211ACPhyRateCalculator());
        calculatorMap.put(WlanBand.AX, new IEEE80211AXPhyRateCalculator());
    }

    public static PhysicalRateCalculator getFor(WlanBand technology) {
        // A band that is known but has no map entry gets null from the HashMap, and a null
        // technology throws NullPointerException here.
        if (technology.isKnown()) {
            return calculatorMap.get(technology);
        }
        return PhysicalRateCalculator.NULL;
    }

}
