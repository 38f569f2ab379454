/*
 * The manager's elpScannersUpdated schedules this deferred step. Running it drops ELP and
 * unknown-class views that have had no recent scanning.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

class ElpExpiredViewsTask implements Runnable {
    final MiniLiveSignalsManager manager;

    ElpExpiredViewsTask(MiniLiveSignalsManager miniLiveSignalsManager) {
        this.manager = miniLiveSignalsManager;
    }

    @Override
    public void run() {
        manager.removeElpExipredViews();
    }

}
