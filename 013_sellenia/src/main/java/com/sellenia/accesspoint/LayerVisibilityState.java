/*
 * Holds three visibility flags: overall, calibration tracks and testing tracks, all true at the
 * start. From them it decides whether a survey should be displayed. Each setter updates its flag
 * only when the value actually changes, and only then notifies listeners through UpdateSupport, so
 * setting a flag to the value it already has fires no event.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.settings.SurveyVisibilitySettings;
import com.sellenia.sitesurvey.model.survey.Survey;

public class LayerVisibilityState implements SurveyVisibilitySettings {

    private boolean enabled;
    private boolean calibrationTracksEnabled;
    private boolean testingTracksEnabled;
    private final UpdateSupport updateSupport = new UpdateSupport();

    public LayerVisibilityState(){
        this.enabled = true;
        this.calibrationTracksEnabled = true;
        this.testingTracksEnabled = true;
    }

    /**
     * Both track queries run before the enabled check, so survey must not be null even when
     * display is disabled.
     */
    public boolean shouldDisplay(Survey survey){
        boolean hasCalibrationTracks = survey.containsCalibrationTracks();
        boolean hasTestingTracks = survey.containsTestingTracks();

        if (!enabled){
            return false;
        }
        // Worked cases. If the two track flags are equal and the survey has no tracks, it is
        // shown; this holds even when both flags are off. With calibration on and testing off, a
        // survey with only testing tracks is hidden. With those flags, a survey with no tracks is
        // also hidden, because the flags differ. Otherwise the survey is shown when an enabled
        // kind of track is present.
        if (calibrationTracksEnabled == testingTracksEnabled){
            if (!hasAnyTracks(hasCalibrationTracks, hasTestingTracks)) {
                return true;
            }
        }
        return isCalibrationTracksVisible(hasCalibrationTracks,hasTestingTracks) || isTestingTracksVisible(hasCalibrationTracks,hasTestingTracks);
    }

    private boolean hasAnyTracks(boolean hasCalibrationTracks, boolean hasTestingTracks) {
        return hasCalibrationTracks || hasTestingTracks;
    }

    private boolean isTestingTracksVisible(boolean hasCalibrationTracks, boolean hasTestingTracks) {
        return testingTracksEnabled && hasTestingTracks;
    }

    private boolean isCalibrationTracksVisible(boolean hasCalibrationTracks, boolean hasTestingTracks) {
        return calibrationTracksEnabled && hasCalibrationTracks;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            updateSupport.stateUpdated();
        }
    }

    public void setCalibrationTracksEnabled(boolean calibrationTracksEnabled) {
        if (this.calibrationTracksEnabled != calibrationTracksEnabled) {
            this.calibrationTracksEnabled = calibrationTracksEnabled;
            updateSupport.stateUpdated();
        }
    }



    public void setTestingTracksEnabled(boolean testingTracksEnabled) {
        if (this.testingTracksEnabled != testingTracksEnabled) {
            this.testingTracksEnabled = testingTracksEnabled;
            updateSupport.stateUpdated();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCalibrationTracksEnabled() {
        return calibrationTracksEnabled;
    }

    public boolean isTestingTracksEnabled() {
        return testingTracksEnabled;
    }

    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

}
