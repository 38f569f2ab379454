package com.sellenia.planning.api.frequency;

import com.sellenia.math.radio.newtools.NextGenerationRadioChannelInfoProvider;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Frequency policy defines what can be used in processing of frequencies and
 * channels. I.e. it takes into account things like regulatory domain and user
 * set frequency limitations.
 */
public interface FrequencyPolicy {

    /**
     * Identifier string for this interface, declared the same way as the NAME in
     * DeploymentPlanBuilder.
     */
    public static final String NAME = "FrequencyPolicy";

    /**
     * Initialize the policy.
     * 
     * @param frequencyBlocks
     *            Set of frequency blocks used in policy. These blocks can be
     *            user selected
     * @param domain
     *            Regulatory domain on which we build our policy
     * @param bandwidth
     *            Channel bandwidth used in Policy
     */
    public void initialize(NextGenerationRadioChannelInfoProvider p, Set<FrequencyBlock> frequencyBlocks,
	    RegulatoryDomain domain, ChannelBandwidth bandwidth);

    /**
     * Set user selected channel patterns for policy. Policy will adjust itself
     * accordingly
     */
    public void setUserSelectedChannelPatterns(Map<FrequencyBlock, ChannelSet> channels);

    /**
     * Add additional limitations to policy.
     */
    public void addAllowedChannelsFilter(FrequencyBand band, WlanBand wlanBand, ChannelBandwidth bandwidthInUse,
	    AllowedChannelFilter filter);

    /**
     * Get all channels in defined technology, frequency band and bandwidth from
     * policy. These can be further limited by additional filters
     */
    public List<NextGenerationRadioChannel> getAllChannelsIn(FrequencyBand band, WlanBand wlanBand,
	    ChannelBandwidth bandwidthInUse);

    /**
     * Takes the same band, technology and bandwidth arguments as getAllChannelsIn and
     * addAllowedChannelsFilter, so pass the same values that were used when the filter was added.
     */
    public List<NextGenerationRadioChannel> getAllowedChannelsIn(FrequencyBand band, WlanBand wlanBand,
	    ChannelBandwidth bandwidthInUse);

    /**
     * Takes the primary channel and returns a plain channel number for its 802.11n extension
     * (secondary) channel, not a channel object.
     */
    public int get80211NExtensionChannel(NextGenerationRadioChannel primary);

    /**
     * Exposes the channel info provider so callers can work from the same channel data as the
     * policy.
     */
    public NextGenerationRadioChannelInfoProvider getNextGenerationRadioChannelInfoProvider();
}
