/*
 * Holds the result of one pass over the radios included in channel planning: how many there are,
 * the distinct maps they sit on, and the widest channel bandwidth for each frequency band.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.survey.model.map.Map;
import com.sellenia.util.Counter;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.Set;

class RadiosWithMaxChannelBandwidth {

    public Counter radioCounter;
    public Set<Map> radiosFoundInMaps;
    public java.util.Map<FrequencyBand, ChannelBandwidth> maxBandwidthMap;

    public RadiosWithMaxChannelBandwidth(Counter radioCounter, Set<Map> radiosFoundInMaps, java.util.Map<FrequencyBand, ChannelBandwidth> maxBandwidthMap) {

        this.radioCounter = radioCounter;
        this.radiosFoundInMaps = radiosFoundInMaps;
        this.maxBandwidthMap = maxBandwidthMap;
    }

}
