/*
 * Holds the current survey route mode in an observable property that starts at AUTO. getObservable
 * exposes that same property, so its listeners hear each setActiveMode call that changes the
 * value.
 */
package com.sellenia.sitesurvey.ui.survey;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableObjectValue;

public class ActiveSurveyRouteMode {
    private final SimpleObjectProperty<SurveyRouteMode> mode = new SimpleObjectProperty<>(
            SurveyRouteMode.AUTO);

    public SurveyRouteMode getActiveMode() {
        return this.mode.get();
    }

    public void setActiveMode(SurveyRouteMode mode) {
        this.mode.set(mode);
    }

    public ObservableObjectValue<SurveyRouteMode> getObservable() {
        return this.mode;
    }

}
