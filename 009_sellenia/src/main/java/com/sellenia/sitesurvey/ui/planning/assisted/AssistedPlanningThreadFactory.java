/*
 * Supplies the worker thread for the controller's single-thread scheduler, giving every thread it
 * creates the same fixed name.
 */
package com.sellenia.sitesurvey.ui.planning.assisted;

import java.util.concurrent.ThreadFactory;

class AssistedPlanningThreadFactory implements ThreadFactory {
    AssistedPlanningThreadFactory(DefaultAssistedPlanningController defaultAssistedPlanningController) {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "Assisted planning controller");
    }
}
