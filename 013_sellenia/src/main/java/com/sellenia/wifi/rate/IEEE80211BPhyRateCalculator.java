package com.sellenia.wifi.rate;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.helper.GuardIntervalMode;
import com.sellenia.wifi.ie.helper.SupportedRatesInformationElementHelper;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;
import com.sellenia.wifi.phy.IEEE80211NonHTRate;

/**
 * Computes 802.11b (DSSS/CCK) PHY rates. Legacy rates do not depend on the bandwidth, the stream count or the
 * guard interval. The highest rate is the highest of the band's rates the device announces in its
 * (extended) supported rates, or the band's highest rate when it announces none.
 */
public class IEEE80211BPhyRateCalculator implements PhysicalRateCalculator {

    @Override
    public double getMaxPhysicalRate(InformationElementLookup ieProps, ChannelBandwidth bandwidth) {
        boolean announced = ieProps != null && SupportedRatesInformationElementHelper.hasSupportedRates(ieProps);
        double max = Double.NaN;
        for (IEEE80211NonHTRate rate : IEEE80211ModulationAndCodingScheme.getAllNonHTRatesFor(WlanBand.B)) {
            if (!announced || SupportedRatesInformationElementHelper.isSupported(rate.getBitRateMbps(), ieProps)) {
                if (Double.isNaN(max) || rate.getBitRateMbps() > max) {
                    max = rate.getBitRateMbps();
                }
            }
        }
        return max;
    }

    @Override
    public double getPhysicalDataRate(IEEE80211ModulationAndCodingScheme mcs, ChannelBandwidth bandwidth, int numberOfStreams,
            GuardIntervalMode guardIntervalMode) {
        return mcs.getReferenceRate().getBitRateMbps();
    }
}
