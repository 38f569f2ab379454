/*
 * Offers the channel choices for a signal-strength view as a combo box of integers: a sentinel for
 * all channels, then the primary number of each channel in the ABG set without legacy channels.
 * The sentinel is also the starting selection.
 */
package com.sellenia.sitesurvey.heatmap.options.signalstrength;

import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.ArrayList;
import java.util.Optional;

public class SignalStrengthChannelModel extends SelectableComboBoxBase<Integer> {

    /**
     * Sentinel item that getSelectedChannelNumber returns when no single channel is chosen.
     */
    public static final int SPECIAL_OPTION_ALL_CHANNELS = -1;

    /**
     * Built once per class load and passed to every instance, so the order is the sentinel first,
     * then the channels in set order.
     */
    private static final ArrayList<Integer> initialOptions = new ArrayList<>();

    static {
        initialOptions.add(SPECIAL_OPTION_ALL_CHANNELS);
        ChannelSet.ABG_WITHOUT_LEGACY_CHANNELS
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

    public void setSignalsAtChannel(Channel channel) {
        int channelNumberToSelect = channel.getPrimaryNumber();
        // Matches by primary number among the current items; a channel not among them raises
        // IllegalArgumentException and the selection is left as it was.
        Optional<Integer> optionalChannel = streamItems()
            .filter(integer -> integer.equals(channelNumberToSelect))
            .findFirst();
        if (optionalChannel.isPresent()) {
            select(optionalChannel.get());
        }
        else {
            throw new IllegalArgumentException("illegal channel selected: " + channel);
        }
    }

    public void setAllChannels() {
        select(SPECIAL_OPTION_ALL_CHANNELS);
    }
}
