/*
 * Holds one survey's figures on one map for display: name, start and end time, duration and
 * length. Each is wrapped in a JavaFX property and read back through a plain getter; no setters
 * are offered.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.wifi.physics.Length;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

public class SurveyStatistic {

    private final SimpleStringProperty surveyName;
    private final SimpleObjectProperty<TimePoint> surveyStart;
    private final SimpleObjectProperty<TimePoint> surveyEnd;
    private final SimpleObjectProperty<Duration> surveyDuration;
    private final SimpleObjectProperty<Length> surveyLength;

    public SurveyStatistic(String name, TimeInterval timeInterval, Duration duration, Length length) {
        this.surveyName = new SimpleStringProperty(name);
        // timeInterval must be non-null. Only its start and end points are kept, not the interval
        // object itself.
        this.surveyStart = new SimpleObjectProperty<TimePoint>(timeInterval.start());
        this.surveyEnd = new SimpleObjectProperty<TimePoint>(timeInterval.end());
        this.surveyDuration = new SimpleObjectProperty<Duration>(duration);
        // Stores the result of adding the given length to zero metres rather than the passed
        // object, so the property holds whatever Length.plus returns.
        this.surveyLength = new SimpleObjectProperty<Length>(Length.metres(0).plus(length));
    }

    public String getSurveyName() {
        return surveyName.get();
    }
    
    public TimePoint getSurveyStart() {
        return surveyStart.get();
    }
    
    public TimePoint getSurveyEnd() {
        return surveyEnd.get();
    }
    
    public Duration getSurveyDuration() {
        return surveyDuration.get();
    }
    public Length getSurveyLength() {
        return surveyLength.get();
    }

}
