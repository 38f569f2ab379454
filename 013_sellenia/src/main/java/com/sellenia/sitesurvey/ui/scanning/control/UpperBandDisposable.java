/*
 * Undoes one upper-band quick-options binding by detaching the options listener from the rows, so
 * a group replaced after a domain change stops following row edits.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.event.ObservableList;

class UpperBandDisposable implements Disposable {
    private final ObservableList<ChannelRow> upperBandChannels;
    private final UpdateListener listener;
    
    UpperBandDisposable(ObservableList<ChannelRow> upperBandChannels, UpdateListener listener) {
        this.upperBandChannels = upperBandChannels;
        this.listener = listener;
    }
    
    @Override
    public void dispose() {
        this.upperBandChannels.removeUpdateListener(listener);
    }
}
