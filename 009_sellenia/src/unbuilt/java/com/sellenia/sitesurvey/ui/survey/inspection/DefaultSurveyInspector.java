/*
 * Holds the state of survey inspection: the inspected survey, a route edge, the selected time and
 * the active scanning unit. It turns a clicked map position, a survey, or a time point into that
 * state. Route and map lookups are snapped, and the time is snapped to a scanning. State changes
 * are pushed to the shared active-survey selection, the inspect marker and the registered update
 * listeners. Listeners on the active surveys, the scanning unit, the repository, the map selection
 * and the workspace feed changes back in. Two flags and a counter stop these two-way updates from
 * echoing back into each other.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.InspectorMarkerModel;
import com.sellenia.sitesurvey.model.survey.NullSurvey;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.survey.ActiveSurveySelection;
import com.sellenia.sitesurvey.ui.survey.DefaultSurveyRouteEdgeFinder;
import com.sellenia.sitesurvey.ui.survey.NullSurveyRouteEdge;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteEdge;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteEdgeFinder;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.util.collections.EmptyIterator;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannelSet;
import com.sellenia.support.WorkSpace;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.support.TrackLayerState;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;

public class DefaultSurveyInspector implements SurveyInspector {

    /**
     * Snap distance given to the placeholder edge held in result when nothing is inspected. Clicks
     * use the wider SURVEY_ROUTE_CLICK_SNAP_THRESHOLD through createFinder.
     */
    private static final int SNAP_THRESHOLD = 5;
    private static final int SURVEY_ROUTE_CLICK_SNAP_THRESHOLD = 20;
    private final EntityRepository<Survey> surveyRepository;
    private final MapPresentationModel mapPresentationModel;
    private final TrackLayerState surveyVisibilityModel;
    /**
     * Copy-on-write lets listeners be added while a notification is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<UpdateListener> inspectionListenerList = new CopyOnWriteArrayList<>();
    private final BooleanProperty active = new SimpleBooleanProperty(true);
    private final ObjectProperty<FrequencyBand> bookmarkSelectedFrequencyBand = new SimpleObjectProperty<>();
    private final ObjectProperty<Duration> bookmarkDurationSelection = new SimpleObjectProperty<>();
    private final ObjectProperty<FrequencyBand> interfererSelectedFrequencyBand = new SimpleObjectProperty<>();
    private final ObjectProperty<Duration> interfererDurationSelection = new SimpleObjectProperty<>();
    private final Property<ScanningUnit> activeScanningUnit = new SimpleObjectProperty<>();
    private final ActiveSurveySelection surveySelection;
    private final WorkspaceModel workSpaceModel;
    /**
     * While this is above zero, changeApplicationGlobalTrackSelection does nothing. A counter
     * rather than a flag keeps nested increments balanced.
     */
    private final AtomicInteger updatingInspectionCtr = new AtomicInteger(0);
    /**
     * Set while this class writes the shared survey selection, so its own list-change listener
     * does not start a new inspection.
     */
    private final AtomicBoolean changingGlobalActiveTrack = new AtomicBoolean(false);
    /**
     * Set while inspect writes activeScanningUnit, so the property listener does not push the
     * survey selection a second time.
     */
    private final AtomicBoolean changingActiveScanningUnit = new AtomicBoolean(false);
    private final InspectorMarkerModel inspectorMarkerModel;
    private final ObjectProperty<Position> inspectPositionProperty;

    /**
     * Null until the first inspection. It holds NullSurvey after clear, which is why
     * hasActiveSelection checks for both.
     */
    Survey activeSurvey = null;
    private SurveyRouteEdge result;
    private TimePoint selectedTime;

    public DefaultSurveyInspector(final EntityRepository<Survey> surveyRepository,
                                  final MapPresentationModel mapPresentationModel, final TrackLayerState surveyVisibilityModel,
                                  final ActiveSurveySelection surveySelection,
                                  final InspectorMarkerModel inspectorMarkerModel, final WorkspaceModel workSpaceModel) {
        this.surveyRepository = surveyRepository;
        this.mapPresentationModel = mapPresentationModel;
        this.surveyVisibilityModel = surveyVisibilityModel;
        this.surveySelection = surveySelection;
        this.inspectorMarkerModel = inspectorMarkerModel;
        this.inspectPositionProperty = inspectorMarkerModel.getInspectPositionProperty();
        this.workSpaceModel = workSpaceModel;
        // Begins with a placeholder edge, so selectedSurvey reads from an edge object from the
        // start.
        this.result = new NullSurveyRouteEdge(SNAP_THRESHOLD);

        surveySelection.getActiveSurveys().addListener((ListChangeListener<Survey>) change -> {
            // Outside the inspect workspace, changes to the active surveys are ignored. Changes
            // caused by changeApplicationGlobalTrackSelection itself are skipped through
            // changingGlobalActiveTrack.
            if (workSpaceModel.isInspect()) {
                if (!changingGlobalActiveTrack.get()) {
                    inspectFirstActiveTrack();
                }
            }
        });

        activeScanningUnit.addListener((observable, oldValue, newValue) -> {
            // A change of scanning unit made outside inspect is pushed to the shared survey
            // selection.
            if (!changingActiveScanningUnit.get()) {
                changeApplicationGlobalTrackSelection();
            }
        });

        surveyRepository.addListener(new BaseRepositoryListener<Survey>() {
            public void elementsAdded(final List<Survey> surveyList) {
            }

            @Override
            public void elementAdded(final Survey element) {
            }

            // Removing the inspected survey resets the inspection. Additions are ignored.
            public void elementsRemoved(final List<Survey> elementList) {
                if (activeSurvey != null && elementList.contains(activeSurvey)) {
                    clear();
                }
            }

            @Override
            public void elementRemoved(final Survey element) {
                if (activeSurvey != null && activeSurvey.equals(element)) {
                    clear();
                }
            }
        });

        // Any change of the map selection drops the current inspection and the marker.
        this.mapPresentationModel.getActiveMapSelection().addPushSelectionListener(mapSelection -> clear());

        workSpaceModel.addListener(new PushUpdateListener<WorkSpace>() {
            private Position inspectPositionTemp;

            @Override
            public void updated(final WorkSpace workSpace) {
                final ObjectProperty<Position> inspectPositionProperty = inspectorMarkerModel.getInspectPositionProperty();
                // Leaving the inspect workspace remembers the marker position and clears.
                // Returning inspects that position again. If nothing was remembered, inspect(null)
                // clears instead.
                if (workSpace.equals(WorkSpace.INSPECT)) {
                    inspect(inspectPositionTemp);
                    inspectPositionTemp = null;
                } else {
                    // The stored position is replaced only when a marker exists. A second switch
                    // without a marker therefore keeps the earlier position.
                    if (inspectPositionProperty.get() != null) {
                        inspectPositionTemp = inspectPositionProperty.get();
                    }
                    clear();
                }
            }
        });
    }

    /**
     * Does something only when nothing real is inspected. It tries, in order: the first track of
     * the first selected survey, a survey whose first route point lies on the active map, any
     * survey at all. If there is none, it clears.
     */
    public void refreshInspector() {
        if (activeSurvey == null || NullSurvey.getInstance().equals(activeSurvey)) {
            final Survey first = surveySelection.getFirst();
            if (first != null && !NullSurvey.getInstance().equals(first)) {
                first.getTracksStream().findFirst().ifPresent(track -> inspect(first, track.getScanningUnit()));
            } else {
                final Map map = mapPresentationModel.getActiveMapSelection().getSelectedObject();
                // With no active map, the iterator stays empty and the lookup falls through to
                // every survey.
                Iterator<Survey> iterator = new EmptyIterator<>();
                if (map != null) {
                    iterator = surveyRepository.findAll(survey -> {
                        Iterator<RoutePoint> routePointIterator = survey.getRecording().routePointIterator();
                        // Only the first route point is checked, so a survey counts as being on
                        // the map where its route starts.
                        return routePointIterator.hasNext() && map.equals(routePointIterator.next().getPosition().getMap());
                    });
                }
                if (!iterator.hasNext()) {
                    iterator = surveyRepository.findAll();
                    if (!iterator.hasNext()) {
                        clear();
                        return;
                    }
                }
                inspect(iterator.next(), UnknownScanningUnit.getInstance());
            }
        }
    }

    /**
     * Raising the counter stops the inspection started here from being written back to the shared
     * selection it came from. The finally block keeps the counter balanced when inspect throws.
     */
    private void inspectFirstActiveTrack() {
        final Survey survey = surveySelection.getFirst();
        updatingInspectionCtr.incrementAndGet();
        try {
            inspect(survey, survey.getFirstTrack().getScanningUnit());
        } finally {
            updatingInspectionCtr.decrementAndGet();
        }
    }

    @Override
    public boolean inspect(final Position position) {
        // A null position, or a click within 16 of the current marker, clears the inspection.
        // Clicking the marker again therefore removes it.
        if (position == null || inspectPositionProperty.get() != null && position.isWithinDistance(inspectPositionProperty.get(), 16)) {
            clear();
            return false;
        }

        // Only positions on the map being shown are matched against routes. Any other map clears.
        if (position.getMap().equals(this.mapPresentationModel.getMap())) {
            final SurveyRouteEdgeFinder finder = createFinder();
            final SurveyRouteEdge edge = finder.findBy(position);

            // No route is near the click. The survey state is cleared, but the marker is still
            // placed at the clicked point, without animation.
            if (edge instanceof NullSurveyRouteEdge) {
                clearSurveyInspector();
                setInspectPosition(position, false);
                return false;
            }

            final Survey survey = edge.getSurvey();
            // The edge converts the click into a time along the route. The unknown scanning unit
            // lets the nearest enabled scanning decide which unit becomes active.
            inspect(edge.timeByPosition(position), survey, UnknownScanningUnit.getInstance());
            return survey != null;
        } else {
            clear();
            return false;
        }
    }

    private void setInspectPosition(final Position position, boolean animated) {
        // The marker model is updated through runLaterInJfxThread, so the change may land after
        // this method has returned.
        JavaFXUtil.runLaterInJfxThread(() -> {
            inspectorMarkerModel.setInspectPosition(position, animated);
        });
    }

    @Override
    public void inspect(final Survey survey, final ScanningUnit scanningUnit) {
        final Recording recording = survey.getRecording();
        // Uses the middle time of the first scanning for this unit. The loop only runs the
        // iterator to its end. A recording with no scanning for the unit falls back to its begin
        // time.
        Iterator<Scanning> iterator = recording.scanningIterator(scanningUnit);
        if (iterator.hasNext()) {
            final Scanning scanning = iterator.next();
            while (iterator.hasNext()) {
                iterator.next();
            }
            inspect(scanning.timePointInMiddle(), survey, scanningUnit);
        } else {
            inspect(recording.getBegin(), survey, scanningUnit);
        }
    }

    @Override
    public void inspect(final TimePoint timePoint, final ScanningUnit scanningUnit) {
        inspect(timePoint, selectedSurvey(), scanningUnit);
    }

    @Override
    public void inspect(final TimePoint timePoint, final Survey survey, final ScanningUnit scanningUnit) {
        // Outside the inspect workspace every call is ignored: no state changes and no listener is
        // notified.
        if (!isInspectorShowing()) {
            return;
        }
        // A missing survey or time leaves a placeholder edge. selectedTime is set to the time
        // exactly as given, which may be null.
        if (survey == null || timePoint == null) {
            result = new NullSurveyRouteEdge(SNAP_THRESHOLD);
            selectedTime = timePoint;
        } else {
            // Repeating the current survey and time returns early, so listeners are not notified
            // again.
            if (survey.equals(this.activeSurvey) && timePoint.equals(this.selectedTime)) {
                return;
            }
            // The time snaps to the middle of the nearest enabled scanning. The requested time is
            // kept only when no such scanning exists.
            final Scanning scanning = survey.getRecording().nearestEnabledScanning(timePoint, scanningUnit);
            final TimePoint scanningTimePoint = scanning == null ? null : scanning.timePointInMiddle();
            this.selectedTime = scanningTimePoint == null ? timePoint : scanningTimePoint;
            result = new SurveyRouteEdge(survey, survey.getRecording().getRoute().findRouteEdgeByTime(this.selectedTime));

            changingActiveScanningUnit.set(true);
            try {
                // The active unit becomes the unit of the chosen scanning, so an unknown unit
                // passed in resolves to a concrete one. The guard flag keeps the property listener
                // quiet during this write.
                activeScanningUnit.setValue(scanning != null ? scanning.getScanningUnit() : UnknownScanningUnit.getInstance());
            } finally {
                changingActiveScanningUnit.set(false);
            }
        }

        // Surveys are compared by id, and null counts as a change in either direction. The shared
        // selection is updated only when the survey actually changes.
        if (this.activeSurvey == null ? survey != null
                : survey == null || !this.activeSurvey.getId().equals(survey.getId())) {
            this.activeSurvey = survey;
            changeApplicationGlobalTrackSelection();
        }

        // The marker moves, with animation, only for a real survey requested with an unknown unit,
        // as in clicks and refreshes. Callers that name a unit keep the marker where it is.
        if (survey != null && !NullSurvey.getInstance().equals(survey) && UnknownScanningUnit.getInstance().equals(scanningUnit)) {
            setInspectPosition(selectedRecordingScanning().position(), true);
        }

        notifyInspectionListeners();
    }

    private void changeApplicationGlobalTrackSelection() {
        // This is skipped while an inspection driven by the shared selection is running, which
        // prevents a feedback loop.
        if (this.updatingInspectionCtr.get() != 0) {
            return;
        }

        this.changingGlobalActiveTrack.set(true);
        try {
            // With a survey and a known unit, the survey is selected alone, but only when one of
            // its tracks has the unit's MAC address. Otherwise the selection stays as it is. A
            // missing or unknown unit clears the shared selection.
            if (activeSurvey != null && this.activeScanningUnit.getValue() != null &&
                    this.activeScanningUnit.getValue() != UnknownScanningUnit.getInstance()) {
                boolean trackFound = false;
                Iterator<Track> trackIterator = activeSurvey.getRecording().trackIterator();
                while (trackIterator.hasNext()) {
                    Track track = trackIterator.next();
                    if (this.activeScanningUnit.getValue().getMacAddress().equals(track.getScanningUnit().getMacAddress())) {
                        trackFound = true;
                        break;
                    }
                }
                if (trackFound) {
                    this.surveySelection.setActiveSurveys(Collections.singletonList(activeSurvey));
                }
            } else {
                this.surveySelection.clearActiveSurveys();
            }
        } finally {
            this.changingGlobalActiveTrack.set(false);
        }
    }

    private SurveyRouteEdgeFinder createFinder() {
        // A new finder is built for each click. It uses the wider click snap distance of 20.
        return new DefaultSurveyRouteEdgeFinder(
                surveyRepository, mapPresentationModel, new NullSurveyRouteEdge(SURVEY_ROUTE_CLICK_SNAP_THRESHOLD),
                surveyVisibilityModel);
    }

    @Override
    public Survey selectedSurvey() {
        return this.result.getSurvey();
    }

    private Recording selectedRecording() {
        final Survey survey = selectedSurvey();
        if (survey == null) {
            return null;
        }
        return survey.getRecording();
    }

    @Override
    public Scanning selectedScanning() {
        final Recording recording = selectedRecording();
        if (recording == null) {
            return null;
        }

        // Unlike inspect, this lookup uses nearestScanning, which is not limited to enabled
        // scannings.
        return recording.nearestScanning(selectedTime(), activeScanningUnit.getValue());
    }

    @Override
    public TimePoint selectedTime() {
        return selectedTime;
    }

    @Override
    public ChannelSet channelSet() {
        final Recording recording = selectedRecording();
        if (recording == null) {
            return UnknownChannelSet.getInstance();
        }

        // The first track whose unit equals the active unit supplies the channels. A track without
        // a configuration, no match, or no recording all give UnknownChannelSet.
        Iterator<Track> iterator = recording.trackIterator();
        while (iterator.hasNext()) {
            final Track track = iterator.next();
            if (track.getScanningUnit().equals(activeScanningUnit.getValue())) {
                ScanningConfiguration config = track.getScanningConfiguration();
                return config == null ? UnknownChannelSet.getInstance() : config.getChannels();
            }
        }

        return UnknownChannelSet.getInstance();
    }

    @Override
    public void addUpdateListener(final UpdateListener inspectionListener) {
        inspectionListenerList.add(inspectionListener);
    }

    private void notifyInspectionListeners() {
        // The iterator walks a snapshot, so listeners added during notification are first called
        // on the next update.
        final Iterator<UpdateListener> iterator = inspectionListenerList.iterator();
        while (iterator.hasNext()) {
            final UpdateListener inspectionListener = iterator.next();
            inspectionListener.stateUpdated();
        }
    }

    @Override
    public RouteScanning selectedRecordingScanning() {
        // Without a known active unit there is no scanning to place, so the null object is
        // returned.
        if (activeScanningUnit.getValue() == null || activeScanningUnit.getValue().equals(UnknownScanningUnit.getInstance())) {
            return NullRouteScanning.INSTANCE;
        }

        return new DefaultRouteScanning(selectedSurvey().getRecording().getRoute(), selectedScanning());
    }

    @Override
    public void show() {
        // The active flag flips later on the JavaFX thread. The workspace switch happens at once
        // and, through the workspace listener, inspects the remembered position again.
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (!active.get()) {
                active.set(true);
            }
        });

        workSpaceModel.setWorkspace(WorkSpace.INSPECT);
    }

    /**
     * Only the active flag changes. The workspace, and so isInspectorShowing, stays the same.
     */
    public void deactivate() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (active.get()) {
                active.set(false);
            }
        });
    }

    public BooleanProperty activeProperty() {
        return active;
    }

    @Override
    public void clear() {
        // The inspection state is cleared first, then the marker is hidden.
        clearSurveyInspector();
        setInspectPosition(null, false);
    }

    private void clearSurveyInspector() {
        this.result = new NullSurveyRouteEdge(SNAP_THRESHOLD);
        // Resetting selectedTime first means the same-survey-and-time shortcut in inspect cannot
        // match the old selection. Passing NullSurvey with an unknown unit then makes activeSurvey
        // NullSurvey and clears the shared selection.
        this.selectedTime = null;
        inspect(NullSurvey.getInstance(), UnknownScanningUnit.getInstance());
    }

    @Override
    public boolean hasActiveSelection() {
        return this.activeSurvey != null && !this.activeSurvey.equals(NullSurvey.getInstance());
    }

    public boolean isInspectorShowing() {
        // Visibility follows the workspace, not the active property.
        return this.workSpaceModel.isInspect();
    }

    @Override
    public Property<FrequencyBand> getBookmarkSelectedFrequencyBand() {
        return bookmarkSelectedFrequencyBand;
    }

    @Override
    public Property<Duration> getBookmarkDurationSelection() {
        return bookmarkDurationSelection;
    }

    @Override
    public void setBookmarkProperties(final FrequencyBand frequencyBand, final Duration duration) {
        // Band and duration are set one after the other, so listeners on the band fire before the
        // duration changes.
        bookmarkSelectedFrequencyBand.set(frequencyBand);
        bookmarkDurationSelection.set(duration);
    }

    @Override
    public Property<FrequencyBand> getInterfererSelectedFrequencyBand() {
        return interfererSelectedFrequencyBand;
    }

    @Override
    public Property<Duration> getInterfererDurationSelection() {
        return interfererDurationSelection;
    }

    @Override
    public InspectorMarkerModel getMarkerModel() {
        return inspectorMarkerModel;
    }

    @Override
    public void setInterfererProperties(final FrequencyBand frequencyBand, final Duration duration) {
        // Like the bookmark setter, the band is set before the duration.
        interfererSelectedFrequencyBand.set(frequencyBand);
        interfererDurationSelection.set(duration);
    }

}
