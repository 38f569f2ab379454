/*
 * Wraps the recorder's state property so observers can read and listen to the current survey
 * recording state but cannot change it.
 */
package com.sellenia.sitesurvey.survey.recorder;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;

public class ActiveSurveyRecordingState {
    private final ObjectProperty<SurveyRecordingState> state;

    public ActiveSurveyRecordingState(ObjectProperty<SurveyRecordingState> state) {
        this.state = state;
    }

    public SurveyRecordingState getState() {
        return state.get();
    }

    public ReadOnlyObjectProperty<SurveyRecordingState> stateProperty() {
        return state;
    }
}
