/*
 * Carries the inputs of one channel-planning calculation: the 5 GHz channels, channel bandwidth,
 * the 2.4 GHz channel set, the planning modes and whether 2.4 GHz radios are disabled. All fields
 * are final and are exposed only through getters.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.ChannelPlanningRadiosIncludedMode;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.Set;

public class PlannerCalculationModel {
    /**
     * Stored as passed in, so changes the caller later makes to this set show through
     * getFiveGHzChannels.
     */
    private final Set<Channel> fiveGHzChannels;
    private final ChannelBandwidth channelBandwidth;
    private final NamedChannelSet twoPointFourGHzChannels;
    private final ChannelPlanningMode channelPlanningMode;
    private final ChannelPlanningRadiosIncludedMode channelPlanningRadiosIncludedMode;
    /**
     * When true, the calculation is asked to leave 2.4 GHz radios off.
     */
    private final boolean disable2_4gHzRadios;

    /**
     * Assigns each argument directly, with no copying, null checks or validation.
     */
    public PlannerCalculationModel(Set<Channel> fiveGHzChannels, ChannelBandwidth channelBandwidth,
            NamedChannelSet twoPointFourGHzChannels, ChannelPlanningMode channelPlanningMode,
            ChannelPlanningRadiosIncludedMode channelPlanningRadiosIncludedMode, boolean disable2_4gHzRadios) {
        this.fiveGHzChannels = fiveGHzChannels;
        this.channelBandwidth = channelBandwidth;
        this.twoPointFourGHzChannels = twoPointFourGHzChannels;
        this.channelPlanningMode = channelPlanningMode;
        this.channelPlanningRadiosIncludedMode = channelPlanningRadiosIncludedMode;
        this.disable2_4gHzRadios = disable2_4gHzRadios;
    }

    public Set<Channel> getFiveGHzChannels() {
        // Returns the same set instance given to the constructor.
        return fiveGHzChannels;
    }

    public ChannelBandwidth getChannelBandwidth() {
        return channelBandwidth;
    }

    public NamedChannelSet getTwoPointFourGHzChannels() {
        return twoPointFourGHzChannels;
    }

    public ChannelPlanningMode getChannelPlanningMode() {
        return channelPlanningMode;
    }

    public ChannelPlanningRadiosIncludedMode getChannelPlanningRadiosIncludedMode() {
        return channelPlanningRadiosIncludedMode;
    }

    public boolean isDisable2_4GHzRadios() {
        return disable2_4gHzRadios;
    }
}
