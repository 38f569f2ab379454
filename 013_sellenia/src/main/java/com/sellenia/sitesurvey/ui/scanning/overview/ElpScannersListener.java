/*
 * Registered for the ELP scanner's device changes. Each change makes the manager schedule a
 * delayed check that removes ELP views which have stopped receiving scannings.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.commons.event.UpdateListener;

class ElpScannersListener implements UpdateListener {
    final MiniLiveSignalsManager manager;

    ElpScannersListener(MiniLiveSignalsManager miniLiveSignalsManager) {
        manager = miniLiveSignalsManager;
    }

    @Override
    public void stateUpdated()
    {
        manager.elpScannersUpdated();
    }
}
