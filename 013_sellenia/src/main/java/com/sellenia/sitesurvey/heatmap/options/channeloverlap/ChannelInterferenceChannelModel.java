/*
 * Combo-box model whose options are three Integer codes, the ordinals of SelectedChannelType
 * constants. It starts on the all-associated code. The setters select one of those codes through
 * the base's selected item, and isAllAssociated tests for the all-associated code.
 */
package com.sellenia.sitesurvey.heatmap.options.channeloverlap;

import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.visualization.options.SelectedChannelType;

import java.util.ArrayList;

public class ChannelInterferenceChannelModel extends SelectableComboBoxBase<Integer> {

    private static final ArrayList<Integer> initialOptions = new ArrayList<>();
    /**
     * Each code is an enum ordinal, so reordering the SelectedChannelType constants changes these
     * values and every comparison made against them.
     */
    public static final int SPECIAL_OPTION_ASSOCIATED_CHANNEL = SelectedChannelType.SELECTED_CHANNEL_ASSOCIATED.ordinal();
    public static final int SPECIAL_OPTION_ALL_CHANNELS = SelectedChannelType.SELECTED_CHANNEL_ALL.ordinal();
    public static final int SPECIAL_OPTION_ALL_ASSOCIATED_CHANNELS = SelectedChannelType.SELECTED_CHANNEL_ALL_ASSOCIATED.ordinal();

    static {
        // The static list is filled once at class load and shared by every instance through the
        // constructor; this insertion order is the order handed to the base.
        initialOptions.add(SPECIAL_OPTION_ALL_CHANNELS);
        initialOptions.add(SPECIAL_OPTION_ALL_ASSOCIATED_CHANNELS);
        initialOptions.add(SPECIAL_OPTION_ASSOCIATED_CHANNEL);
    }

    public ChannelInterferenceChannelModel() {
        super(initialOptions);
        setAllAssoicatedChannels();
    }

    public int getSelectedChannelNumber() {
        return getSelectedItem();
    }

    public void setAssociatedChannel() {
        setSelectedItem(SPECIAL_OPTION_ASSOCIATED_CHANNEL);
    }

    public void setAllAssoicatedChannels() {
        setSelectedItem(SPECIAL_OPTION_ALL_ASSOCIATED_CHANNELS);
    }

    public void setAllChannels() {
        setSelectedItem(SPECIAL_OPTION_ALL_CHANNELS);
    }

    public boolean isAllAssociated() {
        // The Integer from getSelectedItem is unboxed here, so == compares values rather than
        // object references.
        return getSelectedItem() == SPECIAL_OPTION_ALL_ASSOCIATED_CHANNELS;
    }
}
