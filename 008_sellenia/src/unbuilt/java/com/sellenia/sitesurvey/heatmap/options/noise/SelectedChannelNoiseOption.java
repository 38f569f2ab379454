/*
 * Noise option backed by its own combo model of the ABG channel set; its value is the number of
 * whichever channel is selected there.
 */
package com.sellenia.sitesurvey.heatmap.options.noise;

import com.sellenia.wifi.Channel;
import com.sellenia.wifi.ChannelSet;

import java.util.Collection;

import javax.swing.DefaultComboBoxModel;

public class SelectedChannelNoiseOption implements NoiseOption {

    private final DefaultComboBoxModel comboBoxModel;

    public SelectedChannelNoiseOption() {
        Collection<Channel> channels = ChannelSet.ABG_CHANNELS.channels();
        comboBoxModel = new DefaultComboBoxModel();
        for (Channel each : channels) {
            comboBoxModel.addElement(each);
        }
    }

    @Override
    public int getvalue() {
        // The first channel added is selected automatically, so this returns its number until the
        // selection changes; an empty channel set leaves no selection and makes this throw.
        return ((Channel) comboBoxModel.getSelectedItem()).getNumber();
    }

    public DefaultComboBoxModel getComboBoxModel() {
        return comboBoxModel;
    }

    @Override
    public String toString() {
        return Messages.getString("SelectedChannelNoiseOption.NamePrefix");
    }

}
