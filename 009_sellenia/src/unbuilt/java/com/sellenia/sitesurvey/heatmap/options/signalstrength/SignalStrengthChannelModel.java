/*
 * Offers a combo model of channel numbers for signal strength views, led by -1 for all channels
 * and followed by the ABG channels' primary numbers. New instances start on all channels; callers
 * switch channels and read the choice as an int.
 */
package com.sellenia.sitesurvey.heatmap.options.signalstrength;

import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.ArrayList;
import java.util.Optional;

@Deprecated
public class SignalStrengthChannelModel extends SelectableComboBoxBase<Integer> {

    public static final int SPECIAL_OPTION_ALL_CHANNELS = -1;

    /**
     * Static and filled once per class load, so every instance is built from the same list.
     */
    private static final ArrayList<Integer> initialOptions = new ArrayList<>();

    static {
        initialOptions.add(SPECIAL_OPTION_ALL_CHANNELS);
        ChannelSet.ABG_CHANNELS
                .channels()
                .forEach(channel -> initialOptions.add(channel.getPrimaryNumber()));
    }

    public SignalStrengthChannelModel() {
        super(initialOptions);
        setAllChannels();
    }

    public int getSelectedChannelNumber() {
        return selectedItemProperty().get();
    }

    /**
     * Selects the entry equal to the channel's primary number, e.g. 6; a number absent from the
     * list throws IllegalArgumentException without selecting anything.
     */
    public void setSignalsAtChannel(Channel channel) {
        int channelNumber = channel.getPrimaryNumber();
        Optional<Integer> first = streamItems()
                .filter(it -> it.equals(channelNumber))
                .findFirst();
        if (first.isPresent()) {
            select(first.get());
        } else {
            throw new IllegalArgumentException("illegal channel selected: " + channel);
        }
    }

    public void setAllChannels() {
        select(SPECIAL_OPTION_ALL_CHANNELS);
    }

}
