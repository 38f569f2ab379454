package com.sellenia.sitesurvey.interference;

import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;

/**
 * Callbacks from InterferenceDetectionManager. It calls them on its single detection thread, so a
 * slow implementation holds up all later detection work.
 */
public interface InterferenceDetectionListener {

    /**
     * Called when there's a change in the list of detected interference sources
     * @param detectionEvents a list of the detection events currently detected
     */

    void interferersUpdated(List<InterferenceDetectionEvent> detectionEvents, FrequencyBand band);

    /**
     * Called when detection is enabled
     */

    void detectionEnabled();

    /**
     * Called when detection is disabled
     * @param reason the reason why detection was disabled
     */

    void detectionDisabled(InterferenceDetectionManager.DetectionDisabledReason reason);
}
