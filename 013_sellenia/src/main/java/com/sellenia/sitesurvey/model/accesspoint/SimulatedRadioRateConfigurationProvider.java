/*
 * Supplies the rate capabilities a simulated Wi-Fi radio advertises for each band and stream
 * count. These cover legacy supported rates, HT MCS indices, VHT MCS maps and HE MCS maps. DEFAULT
 * is the built-in provider. It reports no legacy rate elements, the full HT range, VHT only on 5
 * GHz, and HE MCS 0 to 11 on every band.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.math.Numbers;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.ie.VhtMCSMap;
import com.sellenia.wifi.ie.VhtSupportedMCSSet;
import com.sellenia.wifi.ie.he.HEMCSMap;
import com.sellenia.wifi.ie.he.HESupportedMCSSet;
import com.sellenia.wifi.phy.IEEE80211NMcsRateTable;

import java.util.List;

public interface SimulatedRadioRateConfigurationProvider
{
    /**
     * Shared stateless instance, used when no other provider is configured.
     */
    SimulatedRadioRateConfigurationProvider DEFAULT = new SimulatedRadioRateConfigurationProvider()
    {
        @Override
        public InformationElement[] getSupportedRatesInformationElement(FrequencyBand frequencyBand)
        {
            // Empty array, so no supported-rates information element is offered for any band.
            return new InformationElement[0];
        }

        @Override
        public List<Integer> getHTMcsConfiguration(FrequencyBand frequencyBand, int upToStreams)
        {
            // Lists every index from 0 to the highest MCS for the given stream count. For example,
            // if that maximum is 15, the list holds 0 through 15, sixteen entries.
            return Numbers.inclusiveRange(0, IEEE80211NMcsRateTable.maxSupportedMcsIndexFrom(upToStreams));
        }

        @Override
        public VhtSupportedMCSSet getVHTMcsConfiguration(FrequencyBand frequencyBand, int upToStreams)
        {
            // Only 5 GHz gets VHT, with MCS 0 to 9 for up to upToStreams streams in both maps. Any
            // other band gets all eight streams marked not supported.
            if (FrequencyBand.FIVE.equals(frequencyBand)) {
                return VhtSupportedMCSSet.from(
                    VhtMCSMap.createUpTo(upToStreams, VhtMCSMap.SupportedMCS.MCS_0_9),
                    VhtMCSMap.createUpTo(upToStreams, VhtMCSMap.SupportedMCS.MCS_0_9)
                );
            }
            return VhtSupportedMCSSet.from(
                VhtMCSMap.createUpTo(8, VhtMCSMap.SupportedMCS.NOT_SUPPORTED),
                VhtMCSMap.createUpTo(8, VhtMCSMap.SupportedMCS.NOT_SUPPORTED)
            );
        }

        @Override
        public HESupportedMCSSet getHEMcsConfiguration(
            FrequencyBand frequencyBand,
            ChannelBandwidth maxBandwidth,
            int upToStreams
        )
        {
            // One map, with MCS 0 to 11 for up to upToStreams streams, is reused in every slot.
            HEMCSMap mcsMap = HEMCSMap
                .createUpTo(upToStreams, HEMCSMap.SupportedMCS.MCS_0_11);
            // A 160 MHz maximum needs four maps, so the same map fills the extra pair. Every other
            // width uses two.
            return ChannelBandwidth.BW_160.equals(maxBandwidth) ?
                HESupportedMCSSet.from(mcsMap, mcsMap, mcsMap, mcsMap) :
                HESupportedMCSSet.from(mcsMap, mcsMap);
        }
    };

    InformationElement[] getSupportedRatesInformationElement(FrequencyBand frequencyBand);

    List<Integer> getHTMcsConfiguration(FrequencyBand frequencyBand, int upToStreams);

    VhtSupportedMCSSet getVHTMcsConfiguration(FrequencyBand frequencyBand, int upToStreams);

    HESupportedMCSSet getHEMcsConfiguration(
        FrequencyBand frequencyBand,
        ChannelBandwidth maxBandwidth,
        int upToStreams
    );
}
