/*
 * A note, built on CustomNote, that marks a moment of a survey recording together with an optional
 * duration and frequency band selection. Each of the four values lives in an UndoableValueProperty
 * tied to eventContext(), and all three constructors route their arguments through the public
 * setters, so construction and later edits take the same path. getPosition turns the stored time
 * point into a map position through the survey's recording and route. copy and copyWithId rebuild
 * the bookmark from copied notes and the same survey, time and selection references.
 */
package com.sellenia.sitesurvey.model.surveybookmark;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.survey.NullSurvey;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.FrequencyBand;

import java.util.List;

public class SurveyBookmark extends CustomNote {

    /**
     * Snapping threshold in seconds; THRESHOLD_DURATION below is built from it, so a value of 3
     * here would make the public duration three seconds.
     */
    private static final int SNAPPING_THRESHOLD = 2;

    public static final Duration THRESHOLD_DURATION = Duration.seconds(SNAPPING_THRESHOLD);

    /**
     * Duration, band and time point start as null and may stay null, since the setters pass their
     * arguments straight through; getPosition guards against a null time point.
     */
    private final UndoableValueProperty<Duration> durationSelection = new UndoableValueProperty<>(eventContext(), null);

    private final UndoableValueProperty<FrequencyBand> frequencyBandSelection = new UndoableValueProperty<>(
            eventContext(), null);

    /**
     * Starts as the NullSurvey singleton rather than null, but setSurvey accepts null too, which
     * is why getPosition still checks survey.getValue() for null.
     */
    private final UndoableValueProperty<Survey> survey = new UndoableValueProperty<>(eventContext(), NullSurvey.getInstance());

    private final UndoableValueProperty<TimePoint> timePoint = new UndoableValueProperty<>(eventContext(), null);

    /**
     * Field initializers run after super() returns and before setSurvey, so the properties exist
     * when the setters run; the description becomes a single Note.
     */
    public SurveyBookmark(ID id,
                          Survey survey,
                          TimePoint timePoint,
                          Duration durationSelection,
                          FrequencyBand frequencyBand,
                          String description) {
        super(id, new Note(description));
        setSurvey(survey);
        setTimePoint(timePoint);
        setDurationSelection(durationSelection);
        setFrequencyBandSelection(frequencyBand);
    }


    /**
     * Used by copyWithId: notes arrive as a list, so a copy keeps every note of the source rather
     * than one description.
     */
    public SurveyBookmark(ID id,
                          List<Note> notes,
                          Survey survey,
                          TimePoint timePoint,
                          Duration durationSelection,
                          FrequencyBand frequencyBand) {
        super(id, notes);
        setSurvey(survey);
        setTimePoint(timePoint);
        setDurationSelection(durationSelection);
        setFrequencyBandSelection(frequencyBand);
    }



    /**
     * Gives only the id to the parent, so no note is added here.
     */
    public SurveyBookmark(ID id,
                          Survey survey,
                          TimePoint timePoint,
                          Duration durationSelection,
                          FrequencyBand frequencyBand) {
        super(id);
        setSurvey(survey);
        setTimePoint(timePoint);
        setDurationSelection(durationSelection);
        setFrequencyBandSelection(frequencyBand);
    }

    public Duration getDurationSelection() {
        return durationSelection.getValue();
    }


    public FrequencyBand getFrequencyBandSelection() {
        return frequencyBandSelection.getValue();
    }


    /**
     * Returns NullPosition.INSTANCE, never null, when the time point, survey, recording or route
     * is missing, or when no route edge is found for the chosen time.
     */
    public Position getPosition() {
        Position result = NullPosition.INSTANCE;
        if (timePoint.getValue() != null
                && survey.getValue() != null
                && survey.getValue().getRecording() != null
                && survey.getValue().getRecording().getRoute() != null) {

            Scanning closestScanning = survey.getValue().getRecording().nearestEnabledScanning(timePoint.getValue(), null);
            // Prefer the middle of the nearest enabled scanning, otherwise use the bookmark's own time point
            TimePoint nearestScanningTimePoint = closestScanning == null ? null : closestScanning.timePointInMiddle();
            // For a bookmark at t=10s whose nearest enabled scanning runs from 6s to 12s,
            // selectedTime becomes 9s, so the position follows that scanning rather than the raw
            // bookmark time.
            TimePoint selectedTime = nearestScanningTimePoint == null ? timePoint.getValue() : nearestScanningTimePoint;

            // The same selectedTime drives both the edge lookup and positionAt, so the position is
            // taken on the edge found for that instant.
            RouteEdge routeEdge = survey.getValue().getRecording().getRoute().findRouteEdgeByTime(selectedTime);
            if (routeEdge != null) {
                result = routeEdge.positionAt(selectedTime);
            }
        }
        return result;
    }

    public Survey getSurvey() {
        return survey.getValue();
    }


    public TimePoint getTimePoint() {
        return timePoint.getValue();
    }



    public void setDurationSelection(Duration durationSelection) {
        this.durationSelection.setValue(durationSelection);
    }

    public void setFrequencyBandSelection(FrequencyBand frequencyBandSelection) {
        this.frequencyBandSelection.setValue(frequencyBandSelection);
    }

    public void setSurvey(Survey survey) {
        this.survey.setValue(survey);
    }

    public void setTimePoint(TimePoint timePoint) {
        this.timePoint.setValue(timePoint);
    }

    @Override
    public SurveyBookmark copy() {
        // Keeps the current ID; use copyWithId to give the copy a different one.
        return copyWithId(getId());
    }

    /**
     * Notes go through copyNotes, while the survey, time point, duration and band are passed as
     * the same references this bookmark holds.
     */
    public SurveyBookmark copyWithId(ID id) {
        return new SurveyBookmark(id,
                copyNotes(),
                getSurvey(),
                getTimePoint(),
                getDurationSelection(),
                getFrequencyBandSelection());
    }
}
