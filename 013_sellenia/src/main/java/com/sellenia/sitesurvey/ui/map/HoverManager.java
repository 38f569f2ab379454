/*
 * Mouse moves over the layered view record the cursor position and schedule a delayed hover check.
 * The check runs only while no survey is recording. It finds the survey route edge under the
 * cursor and collects the throughputs whose times fall at that spot on the route. It pushes the
 * result to the active throughput selection only when it differs from the last list pushed, which
 * is cached in currHoverThroughputs.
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
import com.sellenia.survey.model.map.Position;
import com.sellenia.accesspoint.LayerVisibilityState;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javafx.scene.input.MouseEvent;

import org.apache.log4j.Logger;

/**
 * Class which is responsible to highlight items in the UI while moving the mouse.
 *
 */
public class HoverManager {
    private static final Logger LOGGER = Logger.getLogger(HoverManager.class);
    /**
     * This tolerance is handed to the NullSurveyRouteEdge given to the edge finder.
     */
    private static final int SNAP_THRESHOLD = 5;

    private final MapCoordinateModel mapCoordinateModel;

    private final ActiveThroughputSelection activeThroughputSelection;
    private final DefaultSurveyRouteEdgeFinder edgeFinder;
    /**
     * Holds the last list pushed to the selection, so repeated hovers over the same spot cause no
     * update.
     */
    private final List<SurveyThroughput> currHoverThroughputs = new LinkedList<>();
    private final ActiveSurveyRecordingState activeSurveyRecordingState;

    /**
     * Stays in view coordinates and is null until the first mouse move.
     */
    private Point<Double> lastMousePosition = null;

    public HoverManager(MapCoordinateModel mapCoordinateModel, SurveyRepository surveyRepository,
                        MapPresentationModel mapPresentationModel, LayerVisibilityState layerVisibilityState,
                        ActiveThroughputSelection activeThroughputSelection, ActiveSurveyRecordingState activeSurveyRecordingState) {
        this.mapCoordinateModel = mapCoordinateModel;
        this.activeThroughputSelection = activeThroughputSelection;
        this.activeSurveyRecordingState = activeSurveyRecordingState;
        edgeFinder = new DefaultSurveyRouteEdgeFinder(
                surveyRepository, mapPresentationModel, new NullSurveyRouteEdge(SNAP_THRESHOLD),
                layerVisibilityState);
    }

    public void bind(JfxLayeredView jfxLayeredView) {
        jfxLayeredView.getRoot().addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
            this.lastMousePosition = new Point<>(event.getX(), event.getY());
            // The scheduled task reads lastMousePosition when it runs, so after 20 units of delay
            // it uses the newest position rather than the one from this event.
            DefaultUiScheduler.getAwtInstance().schedule("HoverManager.DelayedHover", () -> handleSurveyHover(), 20);
        });
    }

    private void handleSurveyHover() {
        // With no position yet, only the cache is cleared; the selection itself is left unchanged.
        if(lastMousePosition == null ) {
            activeThroughputSelection.getActiveThroughputs();
            currHoverThroughputs.clear();
            return;
        }
        List<SurveyThroughput> newHoverThroughputs = new LinkedList<>();
        // While recording, the new list stays empty, so any current hover selection is cleared by
        // the comparison below.
        if(activeSurveyRecordingState.getState() == SurveyRecordingState.NOT_RECORDING) {
            Position positionOnMap = mapCoordinateModel.getMapPresentationModel().createPosition(lastMousePosition);
            // An unknown or unmappable position yields no edge, which leaves the list empty.
            SurveyRouteEdge surveyRouteEdge = positionOnMap == null || positionOnMap.isUnknown() ? null : edgeFinder.findBy(positionOnMap);
            // walk edge is found
            if(surveyRouteEdge != null && surveyRouteEdge.getSurvey() != null) {
                // look for all throughputs of one survey or for a specific position inside a survey!
                TimeInterval timeInterval = null;
                TimePoint timePoint = null;

                // On an edge whose ends share one position, no time can be read from the position,
                // so the edge's whole time interval is used; otherwise the time at the cursor is
                // interpolated.
                if (surveyRouteEdge.getEdge().getBegin().getPosition().equals(surveyRouteEdge.getEdge().getEnd().getPosition())) {
                    timeInterval = surveyRouteEdge.getEdge().getTimeInterval();
                } else {
                    timePoint = surveyRouteEdge.timeByPosition(positionOnMap);
                }

                Survey survey = surveyRouteEdge.getSurvey();
                Iterator<ThroughputSession> throughputSessionIterator = survey.getRecording().throughputSessionIterator();

                while (throughputSessionIterator.hasNext()) {
                    ThroughputSession session = throughputSessionIterator.next();
                    Iterator<Throughput> throughputIterator = session.getThroughputsIterator();
                    while (throughputIterator.hasNext()) {
                        Throughput tp = throughputIterator.next();
                        // The interval case tests only the end time, strictly inside the interval;
                        // the point case needs a start strictly before and an end strictly after,
                        // e.g. point 10 matches 8 to 12 but not 10 to 12.
                        if ((timeInterval != null && tp.getEndTime().isBefore(timeInterval.end()) && tp.getEndTime().isAfter(timeInterval.start()))
                                || (timePoint != null && tp.getStartTime().isBefore(timePoint) && tp.getEndTime().isAfter(timePoint))
                        ) {
                            newHoverThroughputs.add(new SurveyThroughput(survey, session, tp));
                        }
                    }
                }
            }
        }
        // Lists compare element by element in order with equals, so an identical hover result does
        // not touch the selection.
        if (!currHoverThroughputs.equals(newHoverThroughputs)) {
            activeThroughputSelection.setActiveThroughputs(newHoverThroughputs);
            currHoverThroughputs.clear();
            currHoverThroughputs.addAll(newHoverThroughputs);
        }
    }
}
