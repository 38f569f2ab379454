/*
 * Keeps the current inspection state, a survey route edge plus a selected time, and moves any
 * requested time to the middle of the nearest scanning before storing it. Inspection starts from a
 * map position (through a route edge finder), a time, or a whole survey, and each path ends in
 * inspect(TimePoint, Survey), which notifies the update listeners. Next and previous navigation
 * reads the selected recording relative to selectedTime and goes back through the same path.
 * Activation listeners are told only by activate(), apart from inspection updates.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.graphics.route.SurveyVisibilityModel;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.survey.DefaultSurveyRouteEdgeFinder;
import com.sellenia.sitesurvey.ui.survey.NullSurveyRouteEdge;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteEdge;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteEdgeFinder;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultSurveyInspector
        implements SurveyInspector {
    
    /**
     * The same threshold goes to every NullSurveyRouteEdge built here, including the fallback
     * given to the finder.
     */
    private static final int SNAP_THRESHOLD = 5;
    
    private final SurveyRepository surveyRepository;
    private final MapPresentationModel mapPresentationModel;
    private final SurveyVisibilityModel surveyVisibilityModel;
    
    /**
     * Copy-on-write lists let listeners be added while a notification loop runs, because each loop
     * iterates over a snapshot.
     */
    private List<UpdateListener> inspectionListenerList = new CopyOnWriteArrayList<>();
    private List<UpdateListener> activationListenerList = new CopyOnWriteArrayList<>();
    
    /**
     * This is never null: it starts as a NullSurveyRouteEdge and is reset to one by clear or by an
     * inspect with missing input. selectedSurvey() reads its survey.
     */
    private SurveyRouteEdge result;
    /**
     * This is null after clear() and before the first inspect.
     */
    private TimePoint selectedTime;
    
    
    public DefaultSurveyInspector(SurveyRepository surveyRepository,
                                  MapPresentationModel mapPresentationModel,
                                  SurveyVisibilityModel surveyVisibilityModel) {
        
        this.surveyRepository = surveyRepository;
        this.mapPresentationModel = mapPresentationModel;
        this.surveyVisibilityModel = surveyVisibilityModel;
        
        this.result = new NullSurveyRouteEdge(SNAP_THRESHOLD);
    }
    
    public boolean isSurveySelected() {
        return selectedSurvey() != null;
    }
    
    @Override
    public void inspect(Position position) {
        // A new finder is built on every call, with a NullSurveyRouteEdge fallback for when no
        // edge is found. The found edge's survey then decides below whether a selection is made.
        SurveyRouteEdge aResult = createFinder().findBy(position);
        Survey survey = aResult.getSurvey();
        
        inspect(aResult.timeByPosition(position), survey);
    }
    
    @Override
    public void inspect(TimePoint  timePoint) {
        inspect(timePoint, selectedSurvey());
    }
    
    @Override
    public void inspect(TimePoint timePoint, Survey survey) {
        // Both values are needed to snap. Example: a request at 10:00:07 whose nearest scanning
        // has its middle at 10:00:05 stores 10:00:05 and the route edge for that time. Otherwise
        // the time is kept as given and the edge is reset.
        if (survey != null && timePoint != null) {
            TimePoint nearestScanningTimePoint = timeOfNearestScanning(survey, timePoint);
            selectedTime = nearestScanningTimePoint;
            result = new SurveyRouteEdge(survey, survey.getRecording().getRoute().findRouteEdgeByTime(nearestScanningTimePoint));
        } else {
            selectedTime  = timePoint;
            result = new NullSurveyRouteEdge(SNAP_THRESHOLD);
        }
        
        // Listeners are notified on both branches, including when the selection was reset.
        notifyInspectionListeners();
    }
    
    @Override
    public void inspect(Survey survey) {
        // The survey must not be null here. The code starts at the middle of the first scanning
        // from the iterator, or at the recording's begin when there is none, and both go through
        // the snapping above.
        Recording recording = survey.getRecording();
        Iterator<Scanning> iter = recording.scanningIterator();
        if (iter.hasNext()) {
            Scanning scanning = iter.next();
            inspect(scanning.timePointInMiddle(), survey);
        } else {
            inspect(recording.getBegin(), survey);
        }
    }
    
    /**
     * Used by next and previous navigation, so the currently selected survey is kept.
     */
    private void inspect(Scanning scanning) {
        inspect(scanning.timePointInMiddle(), selectedSurvey());
    }

    private TimePoint timeOfNearestScanning(Survey survey, TimePoint timePoint) {
        final Scanning scanning = survey.getRecording().nearestScanning(timePoint);
        // When the recording has no nearest scanning, the requested time is used as it is.
        if ( scanning != null) {
            return scanning.timePointInMiddle();
        }
        return timePoint;
    }
    
    private SurveyRouteEdgeFinder createFinder() {
        return new DefaultSurveyRouteEdgeFinder(surveyRepository,
                mapPresentationModel,
                new NullSurveyRouteEdge(SNAP_THRESHOLD),
                surveyVisibilityModel);
    }
    
    @Override
    public void activate() {
        for (UpdateListener listener : activationListenerList) {
            listener.stateUpdated();
        }
    }
    
    @Override
    public Survey selectedSurvey() {
        return this.result.getSurvey();
    }
    
    private Recording selectedRecording() {
        // This dereferences the selected survey, so callers check selectedSurvey() for null first,
        // as the methods below do.
        return selectedSurvey().getRecording();
    }

    @Override
    public Scanning selectedScanning() {
        if (selectedSurvey() == null) {
            return null;
        }
        return selectedRecording().findScanning(selectedTime());
    }
    
    @Override
    public TimePoint selectedTime() {
        return selectedTime;
    }
    
    @Override
    public boolean hasSelectedScanning() {
        return selectedScanning() != null;
    }

    @Override
    public boolean hasNextScanning() {
        return nextScanning() != null;
    }

    @Override
    public boolean hasPreviousScanning() {
        return previousScanning() != null;
    }

    @Override
    public Scanning nextScanning() {
        if (selectedSurvey() == null) {
            return null;
        }
        // The search is relative to the stored time, which after inspect is the middle of a
        // scanning when one was found.
        return selectedRecording().nextScanningAfter(selectedTime());
    }
    
    @Override
    public Scanning previousScanning() {
        if (selectedSurvey() == null) {
            return null;
        }
        return selectedRecording().previousScanningBefore(selectedTime());
    }

    @Override
    public void addActivationListener(UpdateListener listener) {
        activationListenerList.add(listener);
    }
    
    @Override
    public void addUpdateListener(UpdateListener listener) {
        inspectionListenerList.add(listener);
    }

    @Override
    public void inspectNextScanning() {
        // nextScanning() is evaluated twice, once for the check and again for the inspect.
        if (hasNextScanning()) {
            inspect(nextScanning());
        }
    }

    @Override
    public void inspectPreviousScanning() {
        if (hasPreviousScanning()) {
            inspect(previousScanning());
        }
    }

    private void notifyInspectionListeners() {
        for (UpdateListener listener : inspectionListenerList) {
            listener.stateUpdated();
        }
    }
    
    @Override
    public RouteScanning selectedRecordingScanning() {
        if (!hasSelectedScanning()) {
            // A shared null object is returned instead of null when nothing is selected.
            return NullRouteScanning.INSTANCE;
        }
        return new DefaultRouteScanning(
            this.selectedSurvey().getRecording().getRoute(),
            selectedScanning());
    }

    @Override
    public void clear() {
        // Resets both pieces of state and notifies listeners, like inspect with missing input but
        // with the time forced to null.
        this.result = new NullSurveyRouteEdge(SNAP_THRESHOLD);
        selectedTime = null;
        notifyInspectionListeners();
    }

}
