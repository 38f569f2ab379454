/*
 * Combo-box model for the channel-interference channel choice. It lists four ordinal options in a
 * fixed order: associated primary, associated primary and secondary, all associated, and all
 * channels. Construction selects the associated primary option, each setter selects one of the
 * four, and isAllAssociated tests for one of them.
 */
package com.sellenia.sitesurvey.heatmap.options.channeloverlap;

import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.visualization.options.SelectedChannelType;

import java.util.ArrayList;

/**
 * Model for selecting the channel option of the channel interference view.
 * The items are ordinals of {@link SelectedChannelType}.
 **/

public class ChannelInterferenceChannelModel extends SelectableComboBoxBase<Integer> {

    private static final ArrayList<Integer> initialOptions = new ArrayList<>();
    /**
     * These values follow the enum's declaration order, so reordering its constants changes them.
     */
    public static final int SPECIAL_OPTION_ASSOCIATED = SelectedChannelType.SELECTED_CHANNEL_ASSOCIATED_PRIMARY.ordinal();
    public static final int SPECIAL_OPTION_ALL_CHANNELS = SelectedChannelType.SELECTED_CHANNEL_ALL.ordinal();
    public static final int SPECIAL_OPTION_ALL_ASSOCIATED_CHANNELS = SelectedChannelType.SELECTED_CHANNEL_ALL_ASSOCIATED.ordinal();
    public static final int SPECIAL_OPTION_ASSOCIATED_PRIMARY_AND_SECONDARY = SelectedChannelType.SELECTED_CHANNEL_ASSOCIATED_PRIMARY_AND_SECONDARY.ordinal();

    static {
        initialOptions.add(SPECIAL_OPTION_ASSOCIATED);
        initialOptions.add(SPECIAL_OPTION_ASSOCIATED_PRIMARY_AND_SECONDARY);
        initialOptions.add(SPECIAL_OPTION_ALL_ASSOCIATED_CHANNELS);
        initialOptions.add(SPECIAL_OPTION_ALL_CHANNELS);
    }

    public ChannelInterferenceChannelModel() {
        super(initialOptions);
        setPrimaryAssociatedChannel();
    }

    // Returns the selected option as a SelectedChannelType ordinal.
    public int getSelectedChannelNumber() {
        // Unboxes the selected Integer, so a null selection would throw NullPointerException here.
        return getSelectedItem();
    }

    public void setPrimaryAssociatedChannel() {
        setSelectedItem(SPECIAL_OPTION_ASSOCIATED);
    }

    public void setPrimarySecondaryAssociatedChannel() {
        setSelectedItem(SPECIAL_OPTION_ASSOCIATED_PRIMARY_AND_SECONDARY);
    }

    public void setAllAssoicatedChannels() {
        setSelectedItem(SPECIAL_OPTION_ALL_ASSOCIATED_CHANNELS);
    }

    public void setAllChannels() {
        setSelectedItem(SPECIAL_OPTION_ALL_CHANNELS);
    }

    public boolean isAllAssociated() {
        // The Integer is unboxed before the comparison, so this compares numbers rather than
        // Integer object references.
        return getSelectedItem() == SPECIAL_OPTION_ALL_ASSOCIATED_CHANNELS;
    }
}
