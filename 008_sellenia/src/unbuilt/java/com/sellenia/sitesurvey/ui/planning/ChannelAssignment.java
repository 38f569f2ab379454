package com.sellenia.sitesurvey.ui.planning;

/**
 * Channel assignment choices offered to the user. Each constant's localized title is looked up
 * once, when the enum class is initialized.
 */
public enum ChannelAssignment {

    PATTERNS(Messages.getString("ChannelAssignment.ChannelPattersOptionText")), //$NON-NLS-1$

    SINGLE_CHANNEL(Messages.getString("ChannelAssignment.SingleChannelOptionText")), //$NON-NLS-1$

    NONE(Messages.getString("ChannelAssignment.NoAssignmentOptionText")); //$NON-NLS-1$

    private final String title;

    private ChannelAssignment(String title) {
        this.title = title;
    }

    /**
     * Returns a value suitable for displaying on the user interface.
     *
     * @return Returns a value suitable for displaying on the user interface.
     */
    public String getTitle() {
        return title;
    }

}
