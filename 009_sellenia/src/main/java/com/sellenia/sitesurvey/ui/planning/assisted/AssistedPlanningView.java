/*
 * Notified when a planning run is scheduled and after it finishes.
 */
package com.sellenia.sitesurvey.ui.planning.assisted;

public interface AssistedPlanningView {
    void operationStarted();

    void operationReady();

}
