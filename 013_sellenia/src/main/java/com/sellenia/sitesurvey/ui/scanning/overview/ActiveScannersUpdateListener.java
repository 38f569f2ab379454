/*
 * Forwards each change in the active scanner set to the manager, which then drops views of
 * adapters that are no longer active but are still listed by a gateway.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

import com.sellenia.commons.event.UpdateListener;

class ActiveScannersUpdateListener implements UpdateListener {
    final MiniLiveSignalsManager manager;

    ActiveScannersUpdateListener(MiniLiveSignalsManager miniLiveSignalsManager) {
        this.manager = miniLiveSignalsManager;
    }

    @Override
    public void stateUpdated()
    {
        manager.removeInactiveDevicesViews();
    }

}
