/*
 * Runs on the callback executor and hands the collected floor list to the list-floors callback's
 * onSuccess once FloorsWorker has finished every request.
 */
package com.sellenia.sitesurvey.project.wcsimport;

import java.util.List;

class FloorsDeliverer implements Runnable {
    final List<ScrapedFloor> result;
    final FloorsWorker floorsWorker;
    FloorsDeliverer(FloorsWorker floorsWorker, List<ScrapedFloor> result) {
        this.floorsWorker = floorsWorker;
        this.result = result;
    }
    public void run() {
        floorsWorker.mainPageCallback.listFloorsTask.callback.onSuccess(result);
    }
}
