package com.sellenia.wifi.rate;

import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;

/**
 * What an adapter needs to receive each data rate: the fade margin of a technology and the SNR of a
 * modulation and coding scheme, both in dB.
 */
public interface AdapterMCSProvider {

    double getAdapterFadeMarginDBFor(WlanBand technology);

    double getAdapterSNRFor(IEEE80211ModulationAndCodingScheme mcs);
}
