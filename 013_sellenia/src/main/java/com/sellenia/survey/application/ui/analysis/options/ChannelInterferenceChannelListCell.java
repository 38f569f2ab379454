/*
 * Renders channel numbers for the channel-interference combo box, mapping three sentinel values
 * from ChannelInterferenceChannelModel to fixed labels.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.heatmap.options.channeloverlap.ChannelInterferenceChannelModel;

import javafx.scene.control.ListCell;

class ChannelInterferenceChannelListCell extends ListCell<Integer> {

    final ChannelInterferenceChannelOption option;

    ChannelInterferenceChannelListCell(ChannelInterferenceChannelOption option) {
        this.option = option;
    }

    @Override
    public void updateItem(Integer item, boolean empty) {
        super.updateItem(item, empty);
        // Clearing the text on empty or null matters because JavaFX reuses cells, and a reused
        // cell would otherwise keep an old label.
        if (empty || item == null) {
            setText(null);
        } else {
            // The sentinels are checked before the plain case. A value matching none of them, for
            // example 11, is shown as the localized prefix, a space and the number.
            if (item.intValue() == ChannelInterferenceChannelModel.SPECIAL_OPTION_ASSOCIATED_CHANNEL) {
                setText(ChannelInterferenceChannelOption.ASSOCIATION_CHANNEL);
            } else if (item.intValue() == ChannelInterferenceChannelModel.SPECIAL_OPTION_ALL_CHANNELS) {
                setText(ChannelInterferenceChannelOption.ALL_CHANNELS);
            } else if (item.intValue() == ChannelInterferenceChannelModel.SPECIAL_OPTION_ALL_ASSOCIATED_CHANNELS) {
                setText(ChannelInterferenceChannelOption.ALL_ASSOCIATED_CHANNELS);
            } else {
                setText(ChannelInterferenceChannelOption.CHANNEL_PREFIX + " " + item);
            }
        }
    }
}
