/*
 * Lists the kinds of channel overlap, each with a display name fetched from Messages once, when
 * the enum is initialized.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.util;

import com.sellenia.locale.Messages;

public enum ChannelOverlapType {
    NONE(Messages.getString("ChannelOverlapType.None")),
    SECONDARY(Messages.getString("ChannelOverlapType.Secondary")),
    CO_CHANNEL(Messages.getString("ChannelOverlapType.Co")),
    ADJACENT(Messages.getString("ChannelOverlapType.Adjacent"));

    private final String displayName;

    private ChannelOverlapType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
