/*
 * Turns mouse movement over the layered map view into a live selection of throughput measurements.
 * Each move stores the pointer position and schedules a hover check 20 ms later. The check maps
 * the stored position to a map position, finds a nearby survey route edge, works out the recording
 * time at that spot and collects the throughputs of that survey whose time covers it. The result
 * is published to ActiveThroughputSelection only when it differs from the last published list,
 * which currHoverThroughputs keeps.
 */
package com.sellenia.sitesurvey.ui.map;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.survey.recorder.ActiveSurveyRecordingState;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecordingState;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredView;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.survey.DefaultSurveyRouteEdgeFinder;
import com.sellenia.sitesurvey.ui.survey.NullSurveyRouteEdge;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteEdge;
import com.sellenia.sitesurvey.ui.througput.ActiveThroughputSelection;
import com.sellenia.sitesurvey.ui.througput.SurveyThroughput;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.support.TrackLayerState;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javafx.scene.input.MouseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoverManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(HoverManager.class);
    /**
     * Passed to the fallback NullSurveyRouteEdge given to the edge finder.
     */
    private static final int SNAP_THRESHOLD = 5;
    private final ActiveSurveyRecordingState activeSurveyRecordingState;
    /**
     * Written by the mouse handler and read by the delayed check, so each check uses the latest
     * stored position rather than the one from the event that scheduled it.
     */
    private Point<Double> lastMousePosition = null;

    private final MapCoordinateModel mapCoordinateModel;
    private final ActiveThroughputSelection activeThroughputSelection;
    private final DefaultSurveyRouteEdgeFinder edgeFinder;
    /**
     * Holds the last list handed to activeThroughputSelection, kept so that a result with the same
     * contents causes no update.
     */
    private final List<SurveyThroughput> currHoverThroughputs = new LinkedList<>();

    public HoverManager(
            MapCoordinateModel mapCoordinateModel,
            SurveyRepository surveyRepository,
            MapPresentationModel mapPresentationModel,
            TrackLayerState trackLayerState,
            ActiveThroughputSelection activeThroughputSelection,
            ActiveSurveyRecordingState activeSurveyRecordingState) {
        this.mapCoordinateModel = mapCoordinateModel;
        this.activeThroughputSelection = activeThroughputSelection;
        this.activeSurveyRecordingState = activeSurveyRecordingState;
        this.edgeFinder = new DefaultSurveyRouteEdgeFinder(surveyRepository, mapPresentationModel, new NullSurveyRouteEdge(SNAP_THRESHOLD), trackLayerState);
    }

    public void bind(final JfxLayeredView jfxLayeredView) {
        jfxLayeredView.getRoot().addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
            lastMousePosition = new Point(event.getX(), event.getY());
            final int delayMs = 20;
            DefaultUiScheduler.getAwtInstance().schedule("HoverManager.DelayedHover", this::handleSurveyHover, delayMs);
        });
    }

    private void handleSurveyHover() {
        if (lastMousePosition == null) {
            activeThroughputSelection.getActiveThroughputs();
            currHoverThroughputs.clear();
            return;
        }
        List<SurveyThroughput> activeThroughputs = new java.util.LinkedList<>();

        // While a recording is running no edge search happens, so the list stays empty and any
        // published throughputs are cleared by the change check below.
        if (activeSurveyRecordingState.getState() == SurveyRecordingState.NOT_RECORDING) {
            final Position position = mapCoordinateModel.getMapPresentationModel().createPosition(lastMousePosition);
            // A null or unknown position skips the edge search.
            final SurveyRouteEdge searchedEdge = position != null && !position.isUnknown()
                    ? edgeFinder.findBy(position)
                    : null;
            // An edge with no survey is treated like no edge found.
            if (searchedEdge != null && searchedEdge.getSurvey() != null) {
                TimeInterval recordedTimeInterval = null;
                TimePoint recordedTimePoint = null;
                // An edge whose ends share a position has no length to interpolate along, so its
                // whole recorded time interval is used; otherwise the time is taken from where the
                // position falls on the edge.
                if (searchedEdge.getEdge().getBegin().getPosition().equals(searchedEdge.getEdge().getEnd().getPosition())) {
                    recordedTimeInterval = searchedEdge.getEdge().getTimeInterval();
                } else {
                    recordedTimePoint = searchedEdge.timeByPosition(position);
                }

                final Survey survey = searchedEdge.getSurvey();
                for (Iterator<ThroughputSession> throughputSessionIterator = survey.getRecording().throughputSessionIterator(); throughputSessionIterator.hasNext(); ) {
                    final ThroughputSession throughputSession = throughputSessionIterator.next();
                    for (Iterator<Throughput> throughputIterator = throughputSession.getThroughputsIterator(); throughputIterator.hasNext(); ) {
                        final Throughput throughput = throughputIterator.next();
                        // Interval case: a throughput counts when its end time lies strictly
                        // inside the interval; its start time is not checked.
                        if (recordedTimeInterval != null) {
                            if (throughput.getEndTime().isBefore(recordedTimeInterval.end()) && throughput.getEndTime().isAfter(recordedTimeInterval.start())) {
                                activeThroughputs.add(new SurveyThroughput(survey, throughputSession, throughput));
                            }
                        } else if (recordedTimePoint != null) {
                            if (throughput.getStartTime().isBefore(recordedTimePoint) && throughput.getEndTime().isAfter(recordedTimePoint)) {
                                activeThroughputs.add(new SurveyThroughput(survey, throughputSession, throughput));
                            }
                        }
                    }
                }
            }
        }

        // List.equals compares element by element in order, so the same throughputs found in a
        // different order also count as a change.
        if (!currHoverThroughputs.equals(activeThroughputs)) {
            activeThroughputSelection.setActiveThroughputs(activeThroughputs);
            currHoverThroughputs.clear();
            currHoverThroughputs.addAll(activeThroughputs);
        }
    }

}
