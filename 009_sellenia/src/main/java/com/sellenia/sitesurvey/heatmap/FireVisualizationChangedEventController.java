/*
 * Batches visualization refreshes: between startOperationSequence and
 * endOperationSequenceAndUpdateIfNeeded, fireVisualizationChanged only records that a refresh is
 * pending. The end call then runs the callback at most once. Outside a sequence, each fire runs
 * the callback at once.
 */
package com.sellenia.sitesurvey.heatmap;

import java.util.concurrent.atomic.AtomicBoolean;

public class FireVisualizationChangedEventController {

    private final AtomicBoolean bDisableFireVisualizationChangedEvents = new AtomicBoolean(false);
    private final AtomicBoolean refreshRequired = new AtomicBoolean(false);
    private final Runnable visualizationControl;

    public FireVisualizationChangedEventController(Runnable visualizationControl) {
        this.visualizationControl = visualizationControl;
    }

    public void startOperationSequence() {
        bDisableFireVisualizationChangedEvents.set(true);
        refreshRequired.set(false);
    }

    public void fireVisualizationChanged() {
        if (bDisableFireVisualizationChangedEvents.get()) {
            refreshRequired.set(true);
        } else {
            visualizationControl.run();
        }
    }

    public void endOperationSequenceAndUpdateIfNeeded() {
        bDisableFireVisualizationChangedEvents.set(false);
        // getAndSet clears the flag as it reads it, so three fires during a sequence still lead to
        // a single run here.
        if (refreshRequired.getAndSet(false)) {
            visualizationControl.run();
        }
    }

}
