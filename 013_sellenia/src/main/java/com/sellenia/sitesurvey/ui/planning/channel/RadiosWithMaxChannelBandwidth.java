/*
 * Holds the results of one pass over the radios included in planning: a counter of the radios, the
 * set of maps they sit on, and an optional bandwidth derived from the 5 GHz radios, empty when
 * there are none. Its fields are public and can be reassigned.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.survey.model.map.Map;
import com.sellenia.util.Counter;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.Optional;
import java.util.Set;

class RadiosWithMaxChannelBandwidth {

    public Counter radioCounter;
    public Set<Map> radiosFoundInMaps;
    public Optional<ChannelBandwidth> bandwidth;

    public RadiosWithMaxChannelBandwidth(Counter radioCounter, Set<Map> radiosFoundInMaps, Optional<ChannelBandwidth> bandwidth) {
        this.radioCounter = radioCounter;
        this.radiosFoundInMaps = radiosFoundInMaps;
        this.bandwidth = bandwidth;
    }
}
