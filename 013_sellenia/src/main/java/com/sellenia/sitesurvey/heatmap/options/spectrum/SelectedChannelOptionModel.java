/*
 * Lets the user pick one channel as the value source for a spectrum option, acting both as a combo
 * box model of channels and as a ValueChannelOption. It starts on channel 1, reports the chosen
 * channel's primary number through getValue, and turns any UnknownChannel selection into a reset
 * to channel 1 with a log entry.
 */
package com.sellenia.sitesurvey.heatmap.options.spectrum;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.VisualizationLogger;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.visualization.options.ValueAtChannelType;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

public class SelectedChannelOptionModel extends SelectableComboBoxBase<Channel> implements ValueChannelOption {

    private static final Logger LOGGER = VisualizationLogger.getLogger();
    private final List<Channel> INITIAL_OPTIONS = Collections.unmodifiableList(
            new ArrayList<>(ChannelSet.ABG_WITHOUT_LEGACY_CHANNELS.channels()));

    public SelectedChannelOptionModel() {
        getSelection().setOptions(INITIAL_OPTIONS);
        resetToDefaultChannel();
    }

    public void resetToDefaultChannel() {
        // Goes through the overridden select below, so this default also passes the UnknownChannel
        // check.
        select(Channel.fromNumber(1));
    }

    @Override
    public ValueAtChannelType.ValueAtChannelTypeValue getValue() {
        // Wraps the primary number of the current selection, so a channel whose primary number is
        // 6 gives a value holding 6.
        return new ValueAtChannelType.ValueAtChannelTypeValue(getSelectedItem().getPrimaryNumber());
    }

    public SelectableComboBoxBase<Channel> getComboBoxModel() {
        return this;
    }

    @Override
    public String toString() {
        return Messages.getString("SelectedChannelOption.NamePrefix");
    }

    @Override
    public void select(Channel channel) {
        // An UnknownChannel never becomes the selection; the default channel takes its place.
        if (channel instanceof UnknownChannel) {
            resetToDefaultChannel();
            LOGGER.info("Attempted to load an unknown channel, reset to default channel instead.");
        }
        else {
            super.select(channel);
        }
    }
}
