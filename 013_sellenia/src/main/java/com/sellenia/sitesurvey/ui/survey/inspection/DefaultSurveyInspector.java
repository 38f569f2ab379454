/*
 * Tracks which survey, time point and scanning unit are being inspected, and keeps them in step
 * with the application's shared active-track selection. Inspection requests can come from a map
 * position, a time or a survey. Each resolves to a SurveyRouteEdge and a selected time, updates
 * the active scanning unit and notifies update listeners. When the inspected survey or unit
 * changes, the shared selection is rewritten to the matching track. Changes to that selection flow
 * back into inspect, and a counter and a flag stop each direction from echoing into the other.
 * Activation on the JavaFX thread picks a first survey when none is active.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.accesspoint.LayerVisibilityState;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.survey.NullSurvey;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.survey.ActiveTrackSelection;
import com.sellenia.sitesurvey.ui.survey.DefaultSurveyRouteEdgeFinder;
import com.sellenia.sitesurvey.ui.survey.NullSurveyRouteEdge;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteEdge;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteEdgeFinder;
import com.sellenia.sitesurvey.ui.survey.table.SurveyTrack;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.util.collections.EmptyIterator;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.UnknownChannelSet;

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
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;

public class DefaultSurveyInspector implements SurveyInspector {

  /**
   * Passed to every NullSurveyRouteEdge built here, including the empty edge handed to the
   * route-edge finder.
   */
  private static final int SNAP_THRESHOLD = 5;

  private final SurveyRepository surveyRepository;
  private final MapPresentationModel mapPresentationModel;
  private final LayerVisibilityState surveyVisibilityModel;

  /**
   * Copy-on-write, so notifyInspectionListeners iterates a snapshot, and a listener added or
   * removed during a notification does not disturb the loop.
   */
  private final List<UpdateListener> inspectionListenerList =
      new CopyOnWriteArrayList<UpdateListener>();
  /**
   * Set only through activate and deactivate on the JavaFX thread; the constructor's listener
   * reacts to it turning true.
   */
  private final BooleanProperty active = new SimpleBooleanProperty();

  private final ObjectProperty<FrequencyBand> bookmarkSelectedFrequencyBand =
      new SimpleObjectProperty<FrequencyBand>();
  private final ObjectProperty<Duration> bookmarkDurationSelection =
      new SimpleObjectProperty<Duration>();

  private final ObjectProperty<FrequencyBand> interfererSelectedFrequencyBand =
      new SimpleObjectProperty<FrequencyBand>();
  private final ObjectProperty<Duration> interfererDurationSelection =
      new SimpleObjectProperty<Duration>();

  /**
   * Current inspection result; it starts as a NullSurveyRouteEdge and is reset to one rather than
   * to null, so selectedSurvey can call it without a null check.
   */
  private SurveyRouteEdge result;
  /**
   * May differ from the requested time, because inspect snaps it to the middle of the nearest
   * enabled scanning when there is one.
   */
  private TimePoint selectedTime;

  private final Property<ScanningUnit> activeScanningUnit =
      new SimpleObjectProperty<ScanningUnit>();

  /**
   * Above zero while an inspection is driven by the shared track selection;
   * changeApplicationGlobalTrackSelection does nothing then, so the selection that caused the
   * inspection is not rewritten.
   */
  private final AtomicInteger updatingInspectionCtr = new AtomicInteger(0);

  /**
   * True while this class itself writes the shared track selection, so the list listener ignores
   * the resulting change instead of starting another inspection.
   */
  final AtomicBoolean changingGlobalActiveTrack = new AtomicBoolean(false);

  /**
   * Unlike result, this is null when nothing is inspected; inspect(Position) also sets it to null
   * when no edge is found.
   */
  Survey activeSurvey = null; // active survey has an active trackSelection and is reflected by
  // inspectors activity status

  private final ActiveTrackSelection trackSelection;

  public DefaultSurveyInspector(SurveyRepository surveyRepository,
      final MapPresentationModel mapPresentationModel,
      final LayerVisibilityState surveyVisibilityModel, ActiveTrackSelection trackSelection) {
    this.surveyRepository = surveyRepository;
    this.mapPresentationModel = mapPresentationModel;
    this.surveyVisibilityModel = surveyVisibilityModel;
    this.trackSelection = trackSelection;
    // register for trackSelection changes
    result = new NullSurveyRouteEdge(SNAP_THRESHOLD);
    // Changes to the shared active-track list re-run the inspection, unless they came from
    // changeApplicationGlobalTrackSelection.
    trackSelection.getActiveTracks().addListener(new ListChangeListener<SurveyTrack>() {
      @Override
      public void onChanged(Change<? extends SurveyTrack> c) {
        if (changingGlobalActiveTrack.get()) // changing track selection ourselves
          {
          return;
        }
        inspectActiveTrackSelection();
      }
    });

    // JavaFX fires this only when the new unit is not equal to the old one, so setting the same
    // unit again does not rewrite the track selection.
    activeScanningUnit.addListener(new ChangeListener<ScanningUnit>() {
      @Override
      public void changed(ObservableValue<? extends ScanningUnit> observable,
          ScanningUnit oldScanningUnit, ScanningUnit newScanningUnit) {
        changeApplicationGlobalTrackSelection();
      }
    });

    // register inspector activity status change listener,
    // when activated without an active survey, inspect the first selected track or else the first survey
    active.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
      if (active.get() && activeSurvey == null) {
        SurveyTrack selectedTrack = trackSelection.getFirst();
        if (selectedTrack != null && !SurveyTrack.NULL_INSTANCE.equals(selectedTrack)) {
          inspect(selectedTrack.getSurvey(), UnknownScanningUnit.getInstance());
          return;
        }
        // else select the first survey whose route starts on the active map
        Map activeMap = mapPresentationModel.getActiveMapSelection().getSelectedObject();
        // Empty by default, so a null active map falls through to the unfiltered search below.
        Iterator<Survey> hasActiveMap = new EmptyIterator();
        if (activeMap != null) {
          hasActiveMap =
              surveyRepository.findAll((Survey candidate) -> {
                Survey survey1 = candidate;
                Iterator<RoutePoint> rpIter = survey1.getRecording().routePointIterator();
                return rpIter.hasNext()
                    && activeMap.equals(rpIter.next().getPosition().getMap());
              });
        }
        // Fallback when no survey starts on the active map: take the first of all surveys, or do
        // nothing if the repository is empty.
        if (!hasActiveMap.hasNext()) {
          hasActiveMap = surveyRepository.findAll();
          // return if no surveys
          if (!hasActiveMap.hasNext()) {
            return;
          }
        }
        Survey first = hasActiveMap.next();
        inspect(first, UnknownScanningUnit.getInstance());
      }
    });

    surveyRepository.addListener(new BaseRepositoryListener<Survey>() {
      @Override
      public void elementRemoved(Survey element) {
        // Removing the inspected survey moves inspection to the NullSurvey with an unknown
        // scanning unit.
        if (activeSurvey != null && activeSurvey.equals(element)) {
          inspect(NullSurvey.getInstance(), UnknownScanningUnit.getInstance());
        }
      }
    });
  }

  // use trackSelection to update our inspection
  void inspectActiveTrackSelection() {
    // Only the first active track is used; any others in the list are ignored.
    SurveyTrack first = trackSelection.getFirst();

    // ignore if this is just a global track selection change
    if (first != SurveyTrack.NULL_INSTANCE) {
      // A counter rather than a flag, so nested selection-driven inspections keep the guard raised
      // until the outermost one ends; finally lowers it even if inspect throws.
      updatingInspectionCtr.incrementAndGet();
      try {
        inspect(first.getSurvey(), first.getTrack().getScanningUnit());
      } finally {
        updatingInspectionCtr.decrementAndGet();
      }
    }
  }

  public boolean isSurveySelected() {
    return (selectedSurvey() != null) ? true : false;
  }

  @Override
  public void inspect(Position position) {
    // A new finder is built per call over the repository, the map model and the visibility state.
    SurveyRouteEdgeFinder finder = createFinder();
    SurveyRouteEdge result = finder.findBy(position);

    // When the finder returns its null edge, only activeSurvey is cleared; result, selectedTime
    // and the listeners are left untouched.
    if (result instanceof NullSurveyRouteEdge) {
      activeSurvey = null;
      return;
    }

    Survey survey = result.getSurvey();
    // The time comes from the edge's timeByPosition, so position lookups go through the same
    // time-based path as the other inspect calls.
    inspect(result.timeByPosition(position), survey, UnknownScanningUnit.getInstance());
  }

  @Override
  public void inspect(TimePoint time, ScanningUnit scanningUnit) {
    inspect(time, selectedSurvey(), scanningUnit);
  }

  @Override
  public void inspect(TimePoint time, Survey survey, ScanningUnit scanningUnit) {
    // if no survey or time, just give up
    if (survey == null || time == null) {
      // The requested time is kept even though no edge is selected, and activeScanningUnit is left
      // unchanged on this path.
      selectedTime = time;
      result = new NullSurveyRouteEdge(SNAP_THRESHOLD);
    }
    // else find the nearest edge using the specified survey
    else {
      // The middle time of the nearest enabled scanning replaces the requested time, and that
      // scanning's own unit becomes the active one, which may differ from the unit passed in.
      Scanning scan = survey.getRecording().nearestEnabledScanning(time, scanningUnit);
      TimePoint center = scan == null ? null : scan.timePointInMiddle();
      selectedTime = center == null ? time : center;
      result = new SurveyRouteEdge(survey,
          survey.getRecording().getRoute().findRouteEdgeByTime(selectedTime));
      if (scan != null) {
        // Setting the property runs its listener at once, which calls
        // changeApplicationGlobalTrackSelection while activeSurvey still holds the previous
        // survey.
        activeScanningUnit.setValue(scan.getScanningUnit());
      } else {
        activeScanningUnit.setValue(UnknownScanningUnit.getInstance());
      }
    }

    // detect if active/selected survey has changed,
    // and if so, change active trackSelection,
    // this is a global trackSelection
    if (activeSurvey == null ? (survey != null) :
        (survey == null || !activeSurvey.getId().equals(survey.getId()))) {
      // Reached when the id check sees a change. For example, null to a survey counts as a change,
      // two surveys with equal ids do not, and a survey to null does.
      activeSurvey = survey; // change the active survey
      changeApplicationGlobalTrackSelection();
    }

    // Listeners are told on every call, whether or not the survey changed.
    notifyInspectionListeners();
  }

  void changeApplicationGlobalTrackSelection()
  // don't change global active trackSelection if we're just updating out inspection
  {
    if (updatingInspectionCtr.get() == 0) {
      changingGlobalActiveTrack.set(true);
      try {
        // Without a survey or a known unit, the shared selection is cleared instead of pointed at
        // a track.
        if (activeSurvey == null || (activeScanningUnit.getValue() == null) ||
            activeScanningUnit.getValue() == UnknownScanningUnit.getInstance()) {
          trackSelection.clearActiveTracks();
        }
        // select the track of the active scanning unit, if there is one
        else {
          Iterator<Track> trackIterator = activeSurvey.getRecording().trackIterator();
          while (trackIterator.hasNext()) {
            Track track = trackIterator.next();
            // Tracks are matched by the units' getMacAddress values, not by equals as in
            // channelSet; the first match replaces the whole list, and later tracks are not
            // checked.
            if (activeScanningUnit.getValue().getMacAddress()
                .equals(track.getScanningUnit().getMacAddress())) {
              // found track key we need to add
              SurveyTrack selectedSurveyTrack = new SurveyTrack(activeSurvey, track);
              trackSelection.setActiveTracks(Collections.singletonList(selectedSurveyTrack));
              break;
            }
          }
        }

      } finally {
        // Reset in finally so that a failing selection update cannot leave the list listener
        // muted.
        changingGlobalActiveTrack.set(false);
      }
    }
  }

  @Override
  public void inspect(Survey survey, ScanningUnit scanningUnit) {
    // The survey must be non-null. Example: if the unit has three scannings, the loop keeps the
    // third and inspects at its middle time; with none, the recording's begin time is used.
    Recording recording = survey.getRecording();
    Iterator<Scanning> iter = recording.scanningIterator(scanningUnit);
    Scanning selection = null;
    if (iter.hasNext()) {
      selection = iter.next();
      while (iter.hasNext()) {
        selection = iter.next();
      }
      inspect(selection.timePointInMiddle(), survey, scanningUnit);
    } else {
      inspect(recording.getBegin(), survey, scanningUnit);
    }
  }

  @SuppressWarnings("unused")
  private void inspect(Scanning scanning) {
    inspect(scanning.timePointInMiddle(), selectedSurvey(), scanning.getScanningUnit());
  }

  private SurveyRouteEdgeFinder createFinder() {
    return new DefaultSurveyRouteEdgeFinder(surveyRepository,
        mapPresentationModel,
        new NullSurveyRouteEdge(SNAP_THRESHOLD),
        surveyVisibilityModel);
  }

  @Override
  public void activate() {
    // Deferred to the JavaFX thread, so active and its listeners change there after this call
    // returns.
    JavaFXUtil.runLaterInJfxThread(() -> active.set(true));
  }

  @Override
  public Survey selectedSurvey() {
    return result.getSurvey();
  }

  private Recording selectedRecording() {
    Survey selectedSurvey = selectedSurvey();
    if (selectedSurvey == null) {
      return null;
    }
    Recording selectedSurveyRecording = selectedSurvey.getRecording();
    return selectedSurveyRecording;
  }

  @Override
  public Scanning selectedScanning() {
    Recording selectedRecording = selectedRecording();
    if (selectedRecording == null) {
      return null;
    }
    // Uses nearestScanning rather than the nearestEnabledScanning that inspect uses, with the
    // selected time and the active unit.
    return selectedRecording.nearestScanning(selectedTime(), activeScanningUnit.getValue());
  }

  @Override
  public TimePoint selectedTime() {
    return selectedTime;
  }

  @Override
  public boolean hasSelectedScanning() {
    return (selectedScanning() != null);
  }

  @Override
  public ChannelSet channelSet() {
    Recording recording = selectedRecording();
    if (recording == null) {
      return UnknownChannelSet.getInstance();
    }
    Iterator<Track> trackIter = recording.trackIterator();
    while (trackIter.hasNext()) {
      Track track = trackIter.next();
      // Picks the track whose scanning unit equals the active one; a track without a scanning
      // configuration, or no match at all, yields UnknownChannelSet.
      if (track.getScanningUnit().equals(activeScanningUnit.getValue())) {
        ScanningConfiguration scanningConfiguration = track.getScanningConfiguration();
        return scanningConfiguration == null ? UnknownChannelSet.getInstance() :
            scanningConfiguration.getChannels();
      }

    }

    return UnknownChannelSet.getInstance();
  }

  @Override
  public void addUpdateListener(UpdateListener listener) {
    inspectionListenerList.add(listener);
  }

  private void notifyInspectionListeners() {
    Iterator<UpdateListener> it = inspectionListenerList.iterator();
    while (it.hasNext()) {
      UpdateListener updateListener = it.next();
      updateListener.stateUpdated();
    }
  }

  @Override
  public RouteScanning selectedRecordingScanning() {
    // Only a non-null, known active unit yields a DefaultRouteScanning over the selected survey's
    // route and scanning; otherwise the shared NullRouteScanning.INSTANCE is returned.
    if (activeScanningUnit.getValue() != null &&
        !activeScanningUnit.getValue().equals(UnknownScanningUnit.getInstance())) {
      return new DefaultRouteScanning(
          selectedSurvey().getRecording().getRoute(), selectedScanning());
    } else {
      return NullRouteScanning.INSTANCE;
    }
  }

  @Override
  public Property<ScanningUnit> activeScanningUnitProperty() {
    return activeScanningUnit;
  }

  @Override
  public void deactivate() {
    JavaFXUtil.runLaterInJfxThread(() -> active.set(false));
  }

  @Override
  public BooleanProperty activeProperty() {
    return active;
  }

  @Override
  public void clear() {
    // Resets only result and selectedTime; activeSurvey, the active unit and the shared selection
    // are kept, so hasActiveSelection can still return true.
    result = new NullSurveyRouteEdge(SNAP_THRESHOLD);
    selectedTime = null;
    notifyInspectionListeners();
  }

  @Override
  public boolean hasActiveSelection() {
    // Reflects activeSurvey, not result, so after clear it can disagree with isSurveySelected.
    return (activeSurvey != null);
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
  public void setBookmarkProperties(FrequencyBand frequencyBandSelection,
      Duration durationSelection) {
    // The bookmark and interferer pairs are only stored and exposed here; no inspection step in
    // this class reads them.
    bookmarkSelectedFrequencyBand.set(frequencyBandSelection);
    bookmarkDurationSelection.set(durationSelection);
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
  public void setInterfererProperties(FrequencyBand frequencyBandSelection,
      Duration durationSelection) {
    interfererSelectedFrequencyBand.set(frequencyBandSelection);
    interfererDurationSelection.set(durationSelection);
  }
}
