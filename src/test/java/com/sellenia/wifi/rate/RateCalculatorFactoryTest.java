/*
 * Checks the rate calculators RateCalculatorFactory gives per WLAN band: HT and VHT rates by
 * bandwidth, stream count and guard interval, and the legacy maximum rates when no rates are
 * announced.
 */
package com.sellenia.wifi.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.NullInformationElementLookup;
import com.sellenia.wifi.ie.helper.GuardIntervalMode;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;

import org.junit.Test;

public class RateCalculatorFactoryTest {

    @Test
    public void phyRatesScaleWithBandwidthStreamsAndGuardInterval() {
        PhysicalRateCalculator n = RateCalculatorFactory.getFor(WlanBand.N);
        IEEE80211ModulationAndCodingScheme htMcs7 = IEEE80211ModulationAndCodingScheme.IEEE80211_N_65;
        // One stream at 20 MHz with the normal guard interval gives 65 Mbit/s; 40 MHz gives 135,
        // slightly more than double.
        assertEquals(65.0, n.getPhysicalDataRate(htMcs7, ChannelBandwidth.BW_20, 1, GuardIntervalMode.GI), 1e-9);
        assertEquals(135.0, n.getPhysicalDataRate(htMcs7, ChannelBandwidth.BW_40, 1, GuardIntervalMode.GI), 1e-9);
        // Two streams double 135 to 270, and the short guard interval multiplies that by 10/9,
        // giving 300.
        assertEquals(300.0, n.getPhysicalDataRate(htMcs7, ChannelBandwidth.BW_40, 2, GuardIntervalMode.sGI), 1e-9);

        PhysicalRateCalculator ac = RateCalculatorFactory.getFor(WlanBand.AC);
        IEEE80211ModulationAndCodingScheme vhtMcs9 = IEEE80211ModulationAndCodingScheme.IEEE80211_AC_87;
        assertEquals(390.0, ac.getPhysicalDataRate(vhtMcs9, ChannelBandwidth.BW_80, 1, GuardIntervalMode.GI), 0.01);
        // One VHT stream at 80 MHz gives 390; two streams give 780, and 780 times 10/9 is about
        // 866.7.
        assertEquals(866.7, ac.getPhysicalDataRate(vhtMcs9, ChannelBandwidth.BW_80, 2, GuardIntervalMode.sGI), 0.1);
        // The N calculator has no 80 MHz rate, so it returns NaN instead of a number.
        assertTrue(Double.isNaN(n.getPhysicalDataRate(htMcs7, ChannelBandwidth.BW_80, 1, GuardIntervalMode.GI)));
    }

    @Test
    public void legacyMaximaWithoutAnnouncedRatesAreTheBandsHighest() {
        assertEquals(54.0, RateCalculatorFactory.getFor(WlanBand.G).getMaxPhysicalRate(NullInformationElementLookup.INSTANCE, ChannelBandwidth.BW_20), 1e-9);
        assertEquals(11.0, RateCalculatorFactory.getFor(WlanBand.B).getMaxPhysicalRate(NullInformationElementLookup.INSTANCE, ChannelBandwidth.BW_20), 1e-9);
        // G and B fall back to 54 and 11, while the N calculator and the unknown band, even with a
        // null lookup, give NaN.
        assertTrue(Double.isNaN(RateCalculatorFactory.getFor(WlanBand.N).getMaxPhysicalRate(NullInformationElementLookup.INSTANCE, ChannelBandwidth.BW_20)));
        assertTrue(Double.isNaN(RateCalculatorFactory.getFor(WlanBand.UNKNOWN).getMaxPhysicalRate(null, ChannelBandwidth.BW_20)));
    }
}
