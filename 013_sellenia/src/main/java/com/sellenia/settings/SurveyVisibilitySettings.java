package com.sellenia.settings;

import com.sellenia.commons.event.UpdateListener;

/**
 * Which survey tracks the map shows; listeners are told when it changes.
 */
public interface SurveyVisibilitySettings {

    boolean isEnabled();

    boolean isCalibrationTracksEnabled();

    boolean isTestingTracksEnabled();

    void addUpdateListener(UpdateListener listener);
}
