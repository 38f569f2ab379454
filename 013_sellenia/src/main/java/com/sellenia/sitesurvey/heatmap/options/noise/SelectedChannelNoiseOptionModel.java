/*
 * Channel combo model that also serves as a NoiseOption. It lists the channels of
 * ABG_WITHOUT_LEGACY_CHANNELS, its value is the chosen channel's primary number, and its name is
 * that number as text. Being both lets NoiseOptionsModel list it as an option while the same
 * object drives its own channel combo box.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedChannelNoiseOptionModel extends SelectableComboBoxBase<Channel> implements NoiseOption {

    private static final List<Channel> INITIAL_OPTIONS;

    static {
        // Copied once at class load into an unmodifiable list that all instances share.
        INITIAL_OPTIONS = Collections.unmodifiableList(new ArrayList<>(ChannelSet.ABG_WITHOUT_LEGACY_CHANNELS.channels()));
    }

    public SelectedChannelNoiseOptionModel() {
        super(INITIAL_OPTIONS);
    }

    @Override
    public int getvalue() {
        return getSelection().getSelectedObject().getPrimaryNumber();
    }

    @Override
    public String getName() {
        // For example, a selected channel with primary number 36 gives the value 36 and the name
        // "36".
        return Integer.toString(getvalue());
    }

    public SelectableComboBoxBase<Channel> getComboBoxModel() {
        return this;
    }

    @Override
    public String toString() {
        // Returns only the localized prefix; the chosen channel is not part of this text.
        return Messages.getString("SelectedChannelNoiseOption.NamePrefix");
    }
}
