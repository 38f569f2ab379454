/*
 * Holds the observable state that the inspector views share: time intervals, per-band spectrum,
 * radio and interferer collections, hover values, modes and filters. It also keeps derived
 * collections in step with their sources. The constructor fills one entry per band in each
 * per-band map and then wires listeners. Adding or removing scannings, or moving the focus,
 * rebuilds the focused scannings and focused interferer sessions. Turning zoom off resets every
 * band's focus frequency interval, and radio selection is mirrored both ways between the per-band
 * selected sets and the access point editor's radio group.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.sitesurvey.util.UiScheduler;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.support.WorkSpace;
import com.sellenia.support.WlanAdapterSelection;
import com.sellenia.support.AccessPointEditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultInspectorModel implements InspectorModel {

    private final static Logger LOGGER = LoggerFactory.getLogger(DefaultInspectorModel.class);

    /**
     * Set once by the constructor from the injected source; the public constructors pass the
     * system clock.
     */
    private final ObjectProperty<TimeSource> timeSource = new SimpleObjectProperty<>();
    private final ObjectProperty<InspectorFocus> focusTimeInterval = new SimpleObjectProperty<>();
    private final ObjectProperty<TimeInterval> shortViewTimeInterval = new SimpleObjectProperty<>();
    private final ObjectProperty<TimeInterval> longViewTimeInterval = new SimpleObjectProperty<>();
    private final ObjectProperty<TimeInterval> maxTimeInterval = new SimpleObjectProperty<>();
    private final ObjectProperty<InspectorReferenceTime> referenceTime = new SimpleObjectProperty<>();
    private final Map<FrequencyBand, ObservableList<InspectorFocusedSpectrum>> focusedSpectrums = new HashMap<>();
    private final Map<FrequencyBand, ObjectProperty<InspectorSpectrumSummary>> longSpectrumSummaries = new HashMap<>();
    private final Map<FrequencyBand, ObjectProperty<InspectorSpectrumSummary>> shortSpectrumSummaries = new HashMap<>();
    private final Map<FrequencyBand, ObservableList<InspectorInterfererSession>> interfererSessions = new HashMap<>();
    private final Map<FrequencyBand, ObservableList<InspectorInterfererSession>> focusedInterfererSessions = new HashMap<>();
    private final Map<FrequencyBand, ObservableList<InspectorRadio>> radios = new HashMap<>();
    private final Map<FrequencyBand, ObservableSet<InspectorRadio>> selectedRadios = new HashMap<>();
    private final Map<FrequencyBand, ObservableSet<InspectorRadio>> highlightedRadios = new HashMap<>();
    private final Map<FrequencyBand, UpdateSupport> interferersUpdatedEvents = new HashMap<>();

    private final ObservableList<InspectorScanning> scannings = FXCollections.observableArrayList();
    private final ObservableList<InspectorScanning> focusedScannings = FXCollections.observableArrayList();
    private final ObservableList<InspectorScanning> selectedScannings = FXCollections.observableArrayList();

    private final ObjectProperty<Duration> viewDuration = new SimpleObjectProperty<>();
    /**
     * Defaults to five seconds until a caller sets another duration.
     */
    private final ObjectProperty<Duration> configuredViewDuration = new SimpleObjectProperty<>(Duration.seconds(5));

    private final ObjectProperty<Frequency> hoverFrequency = new SimpleObjectProperty<>();
    private final ObjectProperty<TimePoint> hoverTime = new SimpleObjectProperty<>();
    private final ObjectProperty<Power> hoverPower = new SimpleObjectProperty<>();
    private final ObjectProperty<RoundTripTime> hoverRtt = new SimpleObjectProperty<>();
    private final ObjectProperty<Double> hoverRate = new SimpleObjectProperty<>();
    /**
     * Starts at the null-object association rather than null, so readers can call it without a
     * null check.
     */
    private final ObjectProperty<Association> currentAssociation = new SimpleObjectProperty<>(NullAssociation.INSTANCE);
    private final ObservableList<AssociationInterval> associations = FXCollections.observableArrayList();

    private final ObservableList<InspectorPing> pings = FXCollections.observableArrayList();
    private final ObservableList<InspectorThroughput> throughputs = FXCollections.observableArrayList();
    private final ObjectProperty<RoundTripTime> pingRttScaleMax = new SimpleObjectProperty<>();
    private final ObjectProperty<Double> throughputRateScaleMax = new SimpleObjectProperty<>();
    private final ObjectProperty<InspectorActiveSurveyMode> activeSurveyMode = new SimpleObjectProperty<>();

    /**
     * Raised by one around each batch of collection changes and lowered afterwards; a value above
     * zero marks a batch in progress.
     */
    private final IntegerProperty suspendRepaintsCtr = new SimpleIntegerProperty();
    private final ObservableSet<String> ssids = FXCollections.observableSet();
    /**
     * Starts as an empty set, not null.
     */
    private final ObjectProperty<Set<String>> filteredSsids = new SimpleObjectProperty<>(Collections.emptySet());
    private final ObjectProperty<ChannelSet> scannedChannels = new SimpleObjectProperty<>();
    private final ObjectProperty<RegulatoryDomain> regulatoryDomain = new SimpleObjectProperty<>();
    private final ObjectProperty<FrequencyBand> visibleBand = new SimpleObjectProperty<>();
    private final ObjectProperty<InspectorMode.WifiMode> wifiMode =
            new SimpleObjectProperty<>(InspectorMode.WifiMode.SHOW);
    private final ObjectProperty<InspectorMode.SpectrumOverviewMode> spectrumOverviewMode =
            new SimpleObjectProperty<>(InspectorMode.SpectrumOverviewMode.DENSITY);
    private final ObjectProperty<InspectorMode.SpectrumGraphMode> spectrumGraphMode =
            new SimpleObjectProperty<>(InspectorMode.SpectrumGraphMode.CURRENT);
    private final ObjectProperty<InspectorMode.InterferenceMode> interferenceMode =
            new SimpleObjectProperty<>(InspectorMode.InterferenceMode.SHOW);
    private final ObservableList<SurveyBookmark> surveyBookmarks = FXCollections.observableArrayList();
    /**
     * Each band starts at its whole frequency interval and is reset to it whenever zoom is turned
     * off.
     */
    private final Map<FrequencyBand, ObjectProperty<FrequencyInterval>> focusFrequencyInterval = new HashMap<>();

    private final BooleanProperty zoomEnabled = new SimpleBooleanProperty(false);
    private final BooleanProperty locked = new SimpleBooleanProperty(false);

    private final WorkSpace workSpace;
    private final UpdateSupport scanningSignalsUpdatedEvent = new UpdateSupport();
    private final UiScheduler uiScheduler;
    private final ViewOffsetManager viewOffsetManager;
    /**
     * Null unless the workspace is live and isHeadLess returns false; dispose also sets it back to
     * null.
     */
    private LiveSpectrum liveSpectrum;

    // Shared guard that keeps the spectrum and AP selection listeners from re-triggering each other
    private static RadioSelectionState radioSelectionState = RadioSelectionState.NONE;

    /**
     * Uses the INSPECT workspace, so isLiveModel is false and no live spectrum is created.
     */
    public DefaultInspectorModel(ViewOffsetManager viewOffsetManager, AccessPointEditor accessPointEditor) {
        this(viewOffsetManager, accessPointEditor, WorkSpace.INSPECT);
    }

    public DefaultInspectorModel(ViewOffsetManager viewOffsetManager, AccessPointEditor accessPointEditor,
            WorkSpace workSpace) {
        // Supplies the system clock and the shared JavaFX scheduler; the package-private
        // constructor lets other code in the package pass its own.
        this(
                SystemClock.timeSource(),
                DefaultUiScheduler.getJfxInstance(),
                viewOffsetManager, accessPointEditor, workSpace
        );
    }

    /**
     * Returns true only when the named builder class can be loaded by Class.forName, and false on
     * ClassNotFoundException.
     */
    public static boolean isHeadLess() {
        boolean result;
        try {
            Class.forName("com.sellenia.sitesurvey.SiteSurveyApplicationBuilder");
            result = true;
        } catch (ClassNotFoundException cnfe) {
            result = false;
        }
        return result;
    }

    /**
     * Every per-band map gets its entries here, so the per-band getters return null for any band
     * that is not in FREQUENCY_BANDS.
     */
    DefaultInspectorModel(
            TimeSource source,
            UiScheduler uiScheduler,
            ViewOffsetManager viewOffsetManager,
            AccessPointEditor accessPointEditor,
            WorkSpace workSpace) {
        this.workSpace = workSpace;
        this.timeSource.set(source);
        this.uiScheduler = uiScheduler;
        this.viewOffsetManager = viewOffsetManager;
        // The live spectrum needs both conditions: a live workspace and isHeadLess returning
        // false.
        if (isLiveModel() && !isHeadLess()) {
            this.liveSpectrum = new LiveSpectrum();
        } else {
            this.liveSpectrum = null;
        }

        for (FrequencyBand band : FREQUENCY_BANDS) {
            focusedSpectrums.put(band, FXCollections.observableArrayList());
            radios.put(band, FXCollections.observableArrayList());
            selectedRadios.put(band, FXCollections.observableSet());
            highlightedRadios.put(band, FXCollections.observableSet());
            interferersUpdatedEvents.put(band, new UpdateSupport());
            interfererSessions.put(band, FXCollections.observableArrayList());
            focusedInterfererSessions.put(band, FXCollections.observableArrayList());
            // Mirrors a selection made in the spectrum view into the access point editor, using
            // measurements shared between radios to match them.
            selectedRadios.get(band).addListener((SetChangeListener<InspectorRadio>) change -> {
                // The AP-editor listener below sets this same state before it edits
                // selectedRadios, so the changes it makes return here at once and the two
                // listeners do not call each other in a loop.
                if (radioSelectionState != RadioSelectionState.NONE) return;
                radioSelectionState = RadioSelectionState.SELECTING_FROM_SPECTRUM;
                MeasuredWifiRadio radio = null;
                if (change.wasAdded()) {
                    radio = change.getElementAdded().getRadio();
                } else if (change.wasRemoved()) {
                    radio = change.getElementRemoved().getRadio();
                }
                // The measurements are copied into a HashSet so that the anyMatch test below does
                // hash lookups. A change that is neither an add nor a remove leaves radio null and
                // the set empty.
                Set<?> measurements = radio != null ? new HashSet<>(radio.getMeasurements()) : Collections.emptySet();
                // With no measurements nothing matches, so the editor is left untouched.
                if (!measurements.isEmpty()) {
                    // Every editor radio that shares at least one measurement with the changed
                    // radio is added on an add and removed on a remove. For example, a radio with
                    // measurements {m1, m2} selects each editor radio whose measurements include
                    // m1 or m2.
                    updateSelectedRadios(
                            accessPointEditor,
                            accessPointEditor.getAllRadios().stream()
                                    .filter(r -> r instanceof MeasuredWifiRadio)
                                    .filter(r -> ((MeasuredWifiRadio) r).getMeasurements().stream().anyMatch(measurements::contains))
                                    .collect(Collectors.toSet()),
                            change);
                }
                // Resets the guard so that the next user change is mirrored again.
                radioSelectionState = RadioSelectionState.NONE;
            });
            // Each band's summaries receive this same property object, so they see changes to the
            // focus interval.
            focusFrequencyInterval.put(band, new SimpleObjectProperty<>(InspectorUtils.getWholeFrequencyIntervalByBand(band)));
            // In a live workspace the summaries are LiveSpectrumSummary objects backed by
            // liveSpectrum; otherwise they are plain InspectorSpectrumSummary objects.
            if (isLiveModel()) {
                longSpectrumSummaries.put(band, new SimpleObjectProperty<>(new LiveSpectrumSummary(band,
                        focusFrequencyInterval.get(band),
                        liveSpectrum)));
                shortSpectrumSummaries.put(band, new SimpleObjectProperty<>(new LiveSpectrumSummary(band, focusFrequencyInterval.get(band),
                        liveSpectrum)));
            } else {
                longSpectrumSummaries.put(band, new SimpleObjectProperty<>(new InspectorSpectrumSummary(band, focusFrequencyInterval.get(band))));
                shortSpectrumSummaries.put(band, new SimpleObjectProperty<>(new InspectorSpectrumSummary(band, focusFrequencyInterval.get(band))));
            }
        }

        // Keeps focusedScannings in step as scannings are added or removed, without waiting for
        // the focus to move.
        scannings.addListener((ListChangeListener<? super InspectorScanning>) change -> {
            // The focus is read once, before the change is walked, so every sub-change is tested
            // against the same interval.
            InspectorFocus focus = focusTimeInterval.get();
            // The counter is lowered in finally, so an exception inside the loop cannot leave it
            // raised.
            suspendRepaintsCtr.set(suspendRepaintsCtr.get() + 1);
            try {
                // A single change can hold several sub-changes, and next() must be called before
                // each one is read.
                while (change.next()) {
                    // Removed scannings leave focusedScannings even when no focus is set.
                    if (change.wasRemoved()) {
                        focusedScannings.removeAll(change.getRemoved());
                    }
                    // With no focus, added scannings are not added to focusedScannings.
                    if (focus != null) {
                        if (change.wasAdded()) {
                            for (InspectorScanning scanning : change.getAddedSubList()) {
                                if (scanning.getScanning().getTimeInterval().intersects(focus.getTimeInterval())) {
                                    focusedScannings.add(scanning);
                                }
                            }
                        }
                    }
                }
            } finally {
                suspendRepaintsCtr.set(suspendRepaintsCtr.get() - 1);
            }

        });
        // Recomputes the focused scannings and, for each band, the focused interferer sessions
        // whenever the focus changes.
        focusTimeInterval.addListener((ChangeListener<InspectorFocus>) (observable, oldValue, newValue) -> {
            List<InspectorScanning> scanningsToFilter = new ArrayList<>();
            for (InspectorScanning scanning : scannings) {
                TimeInterval timeInterval = scanning.getScanning().getTimeInterval();
                // This is a strict overlap test. A scanning from 10 to 20 with a focus from 20 to
                // 30 gives 10 before 30, which is true, and 20 after 20, which is false, so that
                // scanning is left out.
                if (timeInterval.start().isBefore(newValue.getTimeInterval().end())
                        && (timeInterval.end().isAfter(newValue.getTimeInterval().start()))) {
                    scanningsToFilter.add(scanning);
                }
            }
            suspendRepaintsCtr.set(suspendRepaintsCtr.get() + 1);
            try {
                // List equality compares elements in order, so setAll runs and fires a change only
                // when the focused set really differs.
                if (!focusedScanningsProperty().equals(scanningsToFilter)) {
                    focusedScanningsProperty().setAll(scanningsToFilter);
                }
                // The focused interferer sessions are rebuilt for each band with intersects and
                // compared by list equality in the same way as the scannings.
                for (FrequencyBand band : FREQUENCY_BANDS) {
                    List<InspectorInterfererSession> focusedInterfererSessions = new ArrayList<>();
                    for (InspectorInterfererSession session : interfererSessions.get(band)) {
                        if (session.getTimeInterval().intersects(
                                newValue.getTimeInterval())) {
                            focusedInterfererSessions.add(session);
                        }
                    }
                    if (!focusedInterfererSessionsProperty(band).equals(focusedInterfererSessions)) {
                        focusedInterfererSessionsProperty(band).setAll(focusedInterfererSessions);
                    }
                    // Fires the band's interferer update event even when the focused sessions did
                    // not change.
                    updateInterferers(band);
                }
            } finally {
                suspendRepaintsCtr.set(suspendRepaintsCtr.get() - 1);
            }
        });

        // Only switching zoom off acts: each band's focus interval goes back to the whole band,
        // while switching zoom on keeps the current intervals.
        zoomEnabled.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (!newValue) {
                for (FrequencyBand band : FREQUENCY_BANDS) {
                    focusFrequencyInterval.get(band).set(InspectorUtils.getWholeFrequencyIntervalByBand(band));
                }
            }
        });

        // Mirrors the editor's radio group back into the per-band selected sets, matching radios
        // by shared measurements.
        accessPointEditor.getRadioGroup().addUpdateListener(() -> {
            if (radioSelectionState != RadioSelectionState.NONE) return;
            radioSelectionState = RadioSelectionState.SELECTING_FROM_AP_SERVICE;
            // Collects the measurements of every measured WiFi radio in the group; a radio that is
            // not a MeasuredWifiRadio adds none.
            Set<?> measurements = accessPointEditor.getRadioGroup().members()
                    .filter(r -> r instanceof MeasuredWifiRadio)
                    .flatMap(r -> ((MeasuredWifiRadio) r).measurements())
                    .collect(Collectors.toSet());
            // The observable sets are changed on the JavaFX thread. Waiting for that to finish
            // means the guard is only reset after every add and remove has fired, and so been
            // ignored by the spectrum listener.
            JavaFXUtil.runInJavaFXThreadAndWait(() -> {
                for (FrequencyBand band : FREQUENCY_BANDS) {
                    radios.get(band).forEach(
                            r -> {
                                // A radio is selected if any of its measurements is in the group
                                // and deselected otherwise. With an empty group, every radio in
                                // every band is deselected.
                                if (r.getRadio().getMeasurements().stream().anyMatch(measurements::contains)) {
                                    selectedRadios.get(band).add(r);
                                } else {
                                    selectedRadios.get(band).remove(r);
                                }
                            }
                    );
                }
            });
            radioSelectionState = RadioSelectionState.NONE;
        });
    }

    /**
     * Setting the field to null after disposing makes a second call do nothing.
     */
    @Override
    public void dispose() {
        if (liveSpectrum != null) {
            liveSpectrum.dispose();
            liveSpectrum = null;
        }
    }

    /**
     * Applies the collected radios as an add or a remove depending on the change; a change that is
     * neither an add nor a remove leaves the editor untouched.
     */
    private void updateSelectedRadios(AccessPointEditor accessPointEditor, Collection<Radio> radios,
            SetChangeListener.Change<?> change) {
        if (change.wasAdded()) {
            accessPointEditor.addRadios(radios);
        } else if (change.wasRemoved()) {
            accessPointEditor.removeRadios(radios);
        }
    }

    @Override
    public ObjectProperty<TimeSource> timeSourceProperty() {
        return timeSource;
    }

    /**
     * Recomputes the signal powers first and then fires the event, so listeners read the updated
     * values.
     */
    @Override
    public void updateRadioSignals() {
        InspectorUtils.updateSignalPowers(this, viewOffsetManager);
        getScanningSignalsUpdatedEvent().stateUpdated();
    }

    @Override
    public ObjectProperty<TimeInterval> shortViewTimeIntervalProperty() {
        return shortViewTimeInterval;
    }

    @Override
    public ObjectProperty<TimeInterval> longViewTimeIntervalProperty() {
        return longViewTimeInterval;
    }

    @Override
    public ObjectProperty<TimeInterval> maxTimeIntervalProperty() {
        return maxTimeInterval;
    }

    @Override
    public ObjectProperty<InspectorReferenceTime> referenceTimeProperty() {
        return referenceTime;
    }

    /**
     * Like the other per-band getters, this returns the live backing collection, so callers change
     * the model through it.
     */
    @Override
    public ObservableList<InspectorFocusedSpectrum> focusedSpectrumsProperty(FrequencyBand band) {
        return focusedSpectrums.get(band);
    }

    @Override
    public ObjectProperty<InspectorSpectrumSummary> longSpectrumSummaryProperty(FrequencyBand band) {
        return longSpectrumSummaries.get(band);
    }

    @Override
    public ObjectProperty<InspectorSpectrumSummary> shortSpectrumSummaryProperty(FrequencyBand band) {
        return shortSpectrumSummaries.get(band);
    }

    @Override
    public ObjectProperty<InspectorFocus> focusTimeProperty() {
        return focusTimeInterval;
    }

    @Override
    public ObservableList<InspectorScanning> scanningsProperty() {
        return scannings;
    }

    @Override
    public ObservableList<InspectorRadio> radiosProperty(FrequencyBand band) {
        return radios.get(band);
    }

    @Override
    public ObservableSet<InspectorRadio> selectedRadiosProperty(FrequencyBand band) {
        return selectedRadios.get(band);
    }

    @Override
    public ObservableSet<InspectorRadio> highlightedRadiosProperty(FrequencyBand band) {
        return highlightedRadios.get(band);
    }

    @Override
    public ObjectProperty<Duration> viewDurationProperty() {
        return viewDuration;
    }

    @Override
    public ObjectProperty<Duration> configuredFocusDurationProperty() {
        return configuredViewDuration;
    }

    @Override
    public ObservableList<InspectorScanning> focusedScanningsProperty() {
        return focusedScannings;
    }

    @Override
    public ObservableList<InspectorScanning> selectedScanningsProperty() {
        return selectedScannings;
    }

    @Override
    public ObjectProperty<Frequency> hoverFrequencyProperty() {
        return hoverFrequency;
    }

    @Override
    public ObjectProperty<TimePoint> hoverTimeProperty() {
        return hoverTime;
    }

    @Override
    public ObjectProperty<Power> hoverPowerProperty() {
        return hoverPower;
    }

    @Override
    public ObjectProperty<RoundTripTime> hoverRttProperty() {
        return hoverRtt;
    }

    @Override
    public ObjectProperty<Double> hoverRateProperty() {
        return hoverRate;
    }

    @Override
    public ObservableList<AssociationInterval> associationsProperty() {
        return associations;
    }

    @Override
    public ObservableList<InspectorPing> pingsProperty() {
        return pings;
    }

    @Override
    public ObservableList<InspectorThroughput> throughputsProperty() {
        return throughputs;
    }

    @Override
    public ObjectProperty<RoundTripTime> pingRttScaleMaxProperty() {
        return pingRttScaleMax;
    }

    @Override
    public ObjectProperty<Double> throughputRateScaleMaxProperty() {
        return throughputRateScaleMax;
    }

    @Override
    public ObjectProperty<InspectorActiveSurveyMode> activeSurveyModeProperty() {
        return activeSurveyMode;
    }

    /**
     * Exposes the same counter that the listeners raise and lower, so callers can observe it or
     * change it as a property.
     */
    @Override
    public IntegerProperty suspendUpdatesCtr() {
        return suspendRepaintsCtr;
    }

    /**
     * Each call here must be matched by one call to subtractSuspendUpdatesCounter, or the counter
     * stays above zero.
     */
    @Override
    public void addToSuspendUpdatesCounter() {
        suspendRepaintsCtr.set(suspendRepaintsCtr.get() + 1);
    }

    @Override
    public void subtractSuspendUpdatesCounter() {
        suspendRepaintsCtr.set(suspendRepaintsCtr.get() - 1);
    }

    @Override
    public ObservableSet<String> ssidsProperty() {
        return ssids;
    }

    @Override
    public ObjectProperty<Set<String>> filteredSsidsProperty() {
        return filteredSsids;
    }

    @Override
    public ObjectProperty<Association> currentAssociationProperty() {
        return currentAssociation;
    }

    @Override
    public ObjectProperty<ChannelSet> scannedChannelsProperty() {
        return scannedChannels;
    }

    @Override
    public ObjectProperty<RegulatoryDomain> regulatoryDomainProperty() {
        return regulatoryDomain;
    }

    @Override
    public UpdateSupport getScanningSignalsUpdatedEvent() {
        return scanningSignalsUpdatedEvent;
    }

    @Override
    public UiScheduler getUiScheduler() {
        return uiScheduler;
    }

    @Override
    public ObjectProperty<FrequencyBand> visibleBand() {
        return visibleBand;
    }

    @Override
    public ObjectProperty<InspectorMode.WifiMode> wifiMode() {
        return wifiMode;
    }

    @Override
    public ObjectProperty<InspectorMode.SpectrumOverviewMode> spectrumOverviewMode() {
        return spectrumOverviewMode;
    }

    @Override
    public ObjectProperty<InspectorMode.SpectrumGraphMode> spectrumGraphMode() {
        return spectrumGraphMode;
    }

    @Override
    public ObjectProperty<InspectorMode.InterferenceMode> interferenceMode() {
        return interferenceMode;
    }

    @Override
    public ObservableList<SurveyBookmark> surveyBookmarks() {
        return surveyBookmarks;
    }

    /**
     * Returns the band's property and not a copy, so a value set here reaches the spectrum
     * summaries that share it.
     */
    @Override
    public ObjectProperty<FrequencyInterval> focusFrequencyIntervalProperty(FrequencyBand band) {
        return focusFrequencyInterval.get(band);
    }

    @Override
    public BooleanProperty zoomEnabledProperty() {
        return zoomEnabled;
    }

    @Override
    public BooleanProperty lockedProperty() {
        return locked;
    }

    @Override
    public UpdateSupport getInterferersUpdatedEvent(FrequencyBand band) {
        return interferersUpdatedEvents.get(band);
    }

    /**
     * Only fires the band's event; the focused sessions are rebuilt by the focus listener, not
     * here.
     */
    @Override
    public void updateInterferers(FrequencyBand band) {
        getInterferersUpdatedEvent(band).stateUpdated();
    }

    @Override
    public ObservableList<InspectorInterfererSession> interfererSessionsProperty(FrequencyBand band) {
        return interfererSessions.get(band);
    }

    @Override
    public ObservableList<InspectorInterfererSession> focusedInterfererSessionsProperty(FrequencyBand band) {
        return focusedInterfererSessions.get(band);
    }

    @Override
    public WlanAdapterSelection getWlanAdapterSelection() {
        return null;
    }

    /**
     * True only for WorkSpace.LIVE. It decides whether a live spectrum and live summaries are
     * built, so its value at construction time fixes which kind of summaries the model uses.
     */
    @Override
    public boolean isLiveModel() {
        return workSpace == WorkSpace.LIVE;
    }

    @Override
    public void addWorkSpaceChangeListener(Runnable listener) {
    }

    /**
     * Values of the shared guard: NONE lets a listener act, and the other two values record which
     * side started the selection change that is in progress.
     */
    enum RadioSelectionState {
        NONE,
        SELECTING_FROM_SPECTRUM,
        SELECTING_FROM_AP_SERVICE
    }

}
