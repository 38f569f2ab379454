/*
 * CardScannerRemovedListener schedules this task. When it runs, it asks that listener's manager to
 * drop the view of every adapter that is no longer an active USB adapter.
 */
package com.sellenia.sitesurvey.ui.scanning.overview;

class DevicesUpdatedTask implements Runnable {
    final CardScannerRemovedListener outer;

    DevicesUpdatedTask(CardScannerRemovedListener cardScannerRemovedListener) {
        outer = cardScannerRemovedListener;
    }

    @Override
    public void run() {
        outer.manager.removeDisconnectedDevicesViews();
    }
}
