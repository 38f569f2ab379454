/*
 * Model view used by FiveGHzChannelsController: the 5 GHz option and selection group, the chosen
 * bandwidth, and the selected-channel set that clicks update.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.model.GroupSelection;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.Set;

public interface PlannerModel {
    GroupSelection<Channel> getFiveGhzFrequencyGroupSelection();

    BaseObjectSelection<ChannelBandwidth> getChannelBandwidthSelection();

    Set<Channel> getSelectedChannels();
}
