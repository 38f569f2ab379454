/*
 * Declares the inspector's state: the inspected position and an inspecting-survey flag as JavaFX
 * properties, plus per-radio RSSI and SNR values keyed by Radio and optional cutout limits. It has
 * two separate listener hooks, one for the inspector refresh and one for the survey path refresh.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Position;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;

/**
 * The inspected position on the map and the radios heard there, as shown by the survey inspector.
 */
public interface InspectorMarkerModel {

    ObjectProperty<Position> getInspectPositionProperty();

    /**
     * Sets the position and the flag in one call; both are also exposed as properties above and
     * below.
     */
    void setInspectPosition(Position position, boolean inspectingSurvey);

    BooleanProperty getInspectingSurveyProperty();

    void addInspectorRefreshUpdateListener(UpdateListener updateListener);

    Set<Radio> getRelevantRadios();

    Map<Radio, Long> getRelevantRadioToRSSIMap();

    Map<Radio, Long> getRelevantRadioToSNRMap();

    /**
     * Both limits come as Optional<Double>, so callers must handle the empty case before
     * comparing.
     */
    Optional<Double> findRSSICutoutLimit();

    Optional<Double> findSNRCutoutLimit();

    Set<Radio> getSurveyRelevantRadios();

    void addInspectorSurveyPathRefreshUpdateListener(UpdateListener updateListener);

    void surveyRelevantRadiosUpdated();
}
