/*
 * Noise option that is itself a combo-box model over every known channel. Its value is whichever
 * channel is currently selected, and its name is that channel's text from ChannelParser. toString
 * returns a localized prefix instead.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelParser;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedChannelNoiseOptionModel extends SelectableComboBoxBase<Channel> implements NoiseOption
{
    /**
     * Copied into a new list once and wrapped read-only, so all instances share one fixed option
     * list.
     */
    private static final List<Channel> INITIAL_OPTIONS =
            Collections.unmodifiableList(new ArrayList<>(ChannelSet.KNOWN_CHANNELS.channels()));

    public SelectedChannelNoiseOptionModel()
    {
        super(INITIAL_OPTIONS);
    }

    @Override
    public Channel getvalue()
    {
        return getSelectedObject();
    }

    @Override
    public String getName()
    {
        return ChannelParser.toString(getvalue());
    }

    public SelectableComboBoxBase<Channel> getComboBoxModel()
    {
        return this;
    }

    @Override
    public String toString()
    {
        return Messages.getString("SelectedChannelNoiseOption.NamePrefix");
    }
}
