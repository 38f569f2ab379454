/*
 * Renders channel numbers in a combo list: the all-channels marker from SignalStrengthChannelModel
 * shows a localized all-channels label, and any other number shows the localized channel prefix
 * with the number.
 */
package com.sellenia.sitesurvey.heatmap.options.signalstrength;

import com.sellenia.locale.Messages;

import javafx.scene.control.ListCell;

public class SignalStrengthChannelListCell extends ListCell<Integer> {

    private static final String CHANNEL_PREFIX = Messages.getString("SignalStrengthVisualization.Channel");

    private static final String ALL_CHANNELS_TEXT = Messages.getString("SignalStrengthVisualization.AllChannels");

    @Override
    protected void updateItem(Integer item, boolean empty) {
        super.updateItem(item, empty);
        // Both null and empty cells clear their text.
        if (item == null || empty) {
            setText(null);
            setGraphic(null);
        } else {
            setText(stringFrom(item));
        }
    }

    public String stringFrom(Integer number) {
        // Unboxes number for the int comparison, so it must be non-null; -1 gives the all-channels
        // text, while 11 gives the prefix, a space and 11.
        if (number == SignalStrengthChannelModel.SPECIAL_OPTION_ALL_CHANNELS) {
            return ALL_CHANNELS_TEXT;
        } else {
            return CHANNEL_PREFIX + " " + number;
        }

    }

}
