/*
 * Undoes one lower-band quick-options binding by detaching its rows listener, so a selector
 * rebuilt for a new domain does not leave the old listener reacting to row changes.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.event.ObservableList;

class LowerBandDisposable implements Disposable {
    private final ObservableList<ChannelRow> lowerBandChannels;
    private final UpdateListener listener;
    
    LowerBandDisposable(final ObservableList<ChannelRow> lowerBandChannels, final UpdateListener listener) {
        this.lowerBandChannels = lowerBandChannels;
        this.listener = listener;
    }
    
    @Override
    public void dispose() {
        this.lowerBandChannels.removeUpdateListener(listener);
    }
}
