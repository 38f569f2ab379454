/*
 * Serves both as the combo model for picking one known channel and as the value option meaning
 * that channel. It starts on channel 1 of band TWO, getValue wraps whichever channel is selected,
 * and select redirects unknown channels to that default, so a loaded setting naming an
 * unrecognised channel falls back instead of being shown.
 */
package com.sellenia.sitesurvey.heatmap.options.spectrum;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.VisualizationLogger;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.visualization.options.ValueAtChannelType.ValueAtChannelTypeValue;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

public class SelectedChannelOptionModel extends SelectableComboBoxBase<Channel> implements ValueChannelOption {
    private static final Logger LOGGER = VisualizationLogger.getLogger();
    /**
     * Copied from KNOWN_CHANNELS into an unmodifiable list, so changes attempted through this list
     * are rejected.
     */
    private final List<Channel> INITIAL_OPTIONS = Collections.unmodifiableList(new ArrayList<>(ChannelSet.KNOWN_CHANNELS.channels()));

    public SelectedChannelOptionModel() {
        setOptions(INITIAL_OPTIONS);
        resetToDefaultChannel();
    }

    public void resetToDefaultChannel() {
        select(Channel.fromNumber(FrequencyBand.TWO, 1));
    }

    @Override
    public ValueAtChannelTypeValue getValue() {
        return new ValueAtChannelTypeValue(getSelectedItem());
    }

    public SelectableComboBoxBase<Channel> getComboBoxModel() {
        return this;
    }

    @Override
    public String toString() {
        return Messages.getString("SelectedChannelOption.NamePrefix");
    }

    /**
     * Because resetToDefaultChannel calls this override too, channel 1 of band TWO passes through
     * the same check before reaching the base select.
     */
    @Override
    public void select(Channel channel) {
        if(channel instanceof UnknownChannel) {
            resetToDefaultChannel();
            LOGGER.info("Attempted to load an unknown channel, reset to default channel instead.");
        } else
            super.select(channel);
    }
}
