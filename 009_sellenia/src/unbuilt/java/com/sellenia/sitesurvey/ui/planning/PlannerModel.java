/*
 * Describes the planner state a UI works with: the regulatory domain holder, a bandwidth selection
 * for each frequency band and the observable set of selected channels.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.support.ValueHolder;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javafx.collections.ObservableSet;

public interface PlannerModel {
    ValueHolder<RegulatoryDomain> getRegulatoryDomain();
    BaseObjectSelection<ChannelBandwidth> getChannelBandwidthSelection(FrequencyBand band);
    ObservableSet<Channel> selectedChannels();

}
