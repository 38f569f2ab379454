/*
 * Filters radios by channel, and an empty channel list matches every radio.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.ChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.wifi.Channel;

import java.util.List;

public final class ChannelListSpecification implements Specification<Radio>{
    
    private final List<Channel> channels;
    
    public ChannelListSpecification(List<Channel> channels){
        this.channels = channels;
    }
    
    public boolean matches(Radio t) {
        if (channels.size() == 0) {
            return true;
        }
        // Simulated radios match on their own channel. Other radios are treated as DefaultRadio
        // and match if any listed channel is selected. Failing that, they match if their
        // configuration is an OverridingChannelConfiguration whose channel is selected; a radio
        // with no selected listed channel and any other configuration fails.
        if (t instanceof SimulatedRadio) {
            return channels.contains(t.getChannel());
        } else {
            DefaultRadio measuredAp = (DefaultRadio) t;
            for (Channel c : measuredAp.listChannels()){
                if (channels.contains(c)){
                    return true;
                }
            }
            ChannelConfiguration conf = measuredAp.getChannelConfiguration();
            if (conf instanceof OverridingChannelConfiguration){
                Channel overridden = ((OverridingChannelConfiguration)conf).getChannel();
                if (channels.contains(overridden)){
                    return true;
                }
            }
            return false;
        }
    }

}
