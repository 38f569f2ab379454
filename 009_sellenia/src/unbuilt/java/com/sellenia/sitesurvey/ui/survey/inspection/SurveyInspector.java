/*
 * Declares what a survey inspector offers beyond PositionInspector. Callers read the selected
 * survey, scanning, recording scanning and time, and ask it to inspect a time, a survey or both
 * with a focused scanning unit. The bookmark and interferer frequency band and duration selections
 * are set as pairs and also exposed as observable properties. It also provides the channel set,
 * the marker model and a way to clear the inspector.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.heatmap.InspectorMarkerModel;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.support.PositionInspector;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.ChannelSet;

import javafx.beans.property.Property;

public interface SurveyInspector extends PositionInspector {

    public Survey selectedSurvey();

    public Scanning selectedScanning();

    public TimePoint selectedTime();

    /**
     * The three inspect overloads differ only in which of time and survey the caller supplies
     * alongside the focused unit.
     */
    public void inspect(TimePoint time, ScanningUnit focusUnit);

    public void inspect(TimePoint time, Survey survey, ScanningUnit focusUnit);

    public void inspect(Survey survey, ScanningUnit focusUnit);

    public ChannelSet channelSet();

    public RouteScanning selectedRecordingScanning();

    public void clear();

    public void setBookmarkProperties(
            FrequencyBand frequencyBand,
            Duration durationSelection
    );

    public void setInterfererProperties(
            FrequencyBand frequencyBand,
            Duration durationSelection
    );

    public Property<FrequencyBand> getBookmarkSelectedFrequencyBand();

    public Property<Duration> getBookmarkDurationSelection();

    public Property<FrequencyBand> getInterfererSelectedFrequencyBand();

    public Property<Duration> getInterfererDurationSelection();

    public InspectorMarkerModel getMarkerModel();

}
