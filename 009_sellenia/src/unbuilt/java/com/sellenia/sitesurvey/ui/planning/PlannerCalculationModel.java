/*
 * Holds the inputs for a channel planning calculation: the channels to use, the bandwidth for each
 * band, the planning modes and the radio handling options. Values are stored as passed and exposed
 * through getters; nothing is validated or derived.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.ChannelPlanningRadiosIncludedMode;
import com.sellenia.planning.api.util.DisableRadiosConfiguration;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class PlannerCalculationModel {
    private final Set<Channel> channels;
    private final Map<FrequencyBand, ChannelBandwidth> channelBandwidth;
    private final ChannelPlanningMode channelPlanningMode;
    private final ChannelPlanningRadiosIncludedMode channelPlanningRadiosIncludedMode;
    private final boolean considerExistingRadios;
    private final boolean disableRadios;
    private final DisableRadiosConfiguration disableRadiosConfiguration;

    public PlannerCalculationModel(final Set<Channel> channels,
                                   final Map<FrequencyBand, ChannelBandwidth> channelBandwidth,
                                   final ChannelPlanningMode channelPlanningMode,
                                   final ChannelPlanningRadiosIncludedMode channelPlanningRadiosIncludedMode,
                                   final boolean considerExistingRadios,
                                   final boolean disableRadios,
                                   final DisableRadiosConfiguration disableRadiosConfiguration) {

        // The channel set and the bandwidth map are kept without copying, so later changes the
        // caller makes to them show through this model.
        this.channels = channels;
        this.channelBandwidth = channelBandwidth;
        this.channelPlanningMode = channelPlanningMode;
        this.channelPlanningRadiosIncludedMode = channelPlanningRadiosIncludedMode;
        this.considerExistingRadios = considerExistingRadios;
        this.disableRadios = disableRadios;
        this.disableRadiosConfiguration = disableRadiosConfiguration;
    }

    public Set<Channel> getChannels() {
        // Unlike the bandwidth map, the channel set is returned unwrapped, so callers can change
        // it.
        return channels;
    }

    public ChannelBandwidth getChannelBandwidth(final FrequencyBand band) {
        // Looks up the stored map directly, so a band with no entry yields whatever that map
        // returns for a missing key.
        return channelBandwidth.get(band);
    }

    public Map<FrequencyBand, ChannelBandwidth> getChannelBandwidthMap() {
        // Returns a read-only view of the stored map: callers cannot change it through this view,
        // but it still reflects changes made to the original map.
        return Collections.unmodifiableMap(channelBandwidth);
    }

    public ChannelPlanningMode getChannelPlanningMode() {
        return channelPlanningMode;
    }

    public ChannelPlanningRadiosIncludedMode getChannelPlanningRadiosIncludedMode() {
        return channelPlanningRadiosIncludedMode;
    }

    public boolean shouldConsiderExistingRadios() {
        return considerExistingRadios;
    }

    public boolean isDisableRadios() {
        return disableRadios;
    }

    public DisableRadiosConfiguration getDisableRadiosConfiguration() {
        return disableRadiosConfiguration;
    }
}
