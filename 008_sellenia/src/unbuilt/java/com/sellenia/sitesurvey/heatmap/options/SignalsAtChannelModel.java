/*
 * Backs a Swing combo box for choosing which channel's signals to show. The first entry stands for
 * all channels, and one entry follows for each channel in the BG set plus the A set.
 * UpdateListeners are forwarded every list data event, and DefaultComboBoxModel fires
 * contentsChanged when the selection changes, so a new choice reaches them.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.physics.NullFrequency;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.ChannelSet;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SignalsAtChannelModel {

    /**
     * Sentinel entry whose channel has number -1 and a NullFrequency. When it is selected,
     * getSelectedChannelNumber returns -1.
     */
    private final Option allChannelsOption = new Option(new Channel(-1, NullFrequency.INSTANCE) {}) {
        @Override public String toString() {
            return Messages.getString("SignalsAtChannelModel.AllChannels");
        }
    };
    
    private final DefaultComboBoxModel model;
    
    public SignalsAtChannelModel() {
        model = new DefaultComboBoxModel();
        // Added before any other entry, so DefaultComboBoxModel makes it the initial selection,
        // since it selects the first element added while nothing is selected.
        model.addElement(allChannelsOption);
        for (Channel c : ChannelSet.BG_CHANNELS.plus(ChannelSet.A_CHANNELS).channels()) {
            model.addElement(new Option(c));
        }
    }

    public void addUpdateListener(final UpdateListener listener) {
        model.addListDataListener(new ListDataListener() {
            public void contentsChanged(ListDataEvent e) {
                listener.stateUpdated();
            }

            public void intervalAdded(ListDataEvent e) {
                listener.stateUpdated();
            }

            public void intervalRemoved(ListDataEvent e) {
                listener.stateUpdated();
            }
        });
    }

    public int getSelectedChannelNumber() {
        Option selectedOption = (Option) model.getSelectedItem();
        return selectedOption.channel.getNumber();
    }

    @SuppressWarnings("rawtypes")
    public ComboBoxModel getComboBoxModel() {
        return model;
    }
    
    /**
     * Performs a linear search that compares each entry's channel with equals and selects the
     * first match. A channel with no matching entry throws IllegalArgumentException and leaves the
     * current selection unchanged.
     */
    public void setSignalsAtChannel(Channel channel) {
        int nOptions = model.getSize();
        for (int i = 0; i < nOptions; i++) {
            Option option = (Option) model.getElementAt(i);
            if (option.channel.equals(channel)) {
                model.setSelectedItem(option);
                return;
            }
        }
        throw new IllegalArgumentException("illegal channel selected: " + channel);
    }

    private static class Option {

        private final Channel channel;

        public Option(Channel channel) {
            this.channel = channel;
        }

        @Override
        public String toString() {
            return Messages.getString("SignalsAtChannelModel.Channel") + " " + channel.getNumber();
        }
    }

}
