/*
 * Callback interface with one no-argument method, fired when an active-survey adapter changes.
 */
package com.sellenia.accesspoint;

public interface ActiveSurveyAdapterListener {
    void activeSurveyAdapterChanged();
}
