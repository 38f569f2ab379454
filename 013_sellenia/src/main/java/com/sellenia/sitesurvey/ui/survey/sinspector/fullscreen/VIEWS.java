package com.sellenia.sitesurvey.ui.survey.sinspector.fullscreen;

import com.sellenia.locale.Messages;

/**
 * Display names are read from Messages once, when the enum is initialised. A later locale change
 * does not alter them.
 */
enum VIEWS {
    DENSITY(Messages.getString("SInspectorAllFrequencyComponentsView.DensityTab")), //$NON-NLS-1$
    WATERFALL(Messages.getString("SInspectorAllFrequencyComponentsView.WaterfallTab")), //$NON-NLS-1$
    TIMELINE(Messages.getString("SInspectorAllFrequencyComponentsView.TimelineTab")), //$NON-NLS-1$
    RADIOS(Messages.getString("SInspectorAllFrequencyComponentsView.RadiosTab")), //$NON-NLS-1$
    CHANNEL(Messages.getString("SInspectorAllFrequencyComponentsView.ChannelsTab")); //$NON-NLS-1$

    private final String displayName;

    VIEWS(String displayName) {
        this.displayName = displayName;
    }

    String getDisplayName() {
        return this.displayName;
    }
}
