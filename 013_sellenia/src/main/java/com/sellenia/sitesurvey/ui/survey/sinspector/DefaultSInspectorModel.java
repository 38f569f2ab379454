/*
 * Holds the observable state that the inspector views share: time intervals, per-band spectrum,
 * radio and interferer collections, scanning lists, hover values, ping and throughput data, and
 * display modes. The constructor puts one entry per band in FREQUENCY_BANDS into every per-band
 * map. It also wires listeners that keep derived collections in step: added or removed scannings
 * update the focused scannings, and a new focus time recomputes focused scannings and focused
 * interferer sessions. A radio selection on one band clears the other bands, and turning zoom off
 * resets each band's focus frequency interval. Bulk updates raise suspendRepaintsCtr around their
 * changes and lower it in a finally block, and nearly all other methods return the stored property
 * or collection.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.accesspoint.WlanAdapterSelection;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.sitesurvey.util.UiScheduler;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

import org.apache.log4j.Logger;

/**
 * Each accessor returns the same live object on every call, so callers observe and change shared
 * state. Per-band accessors return null for a band outside FREQUENCY_BANDS, because HashMap.get
 * finds no entry for it.
 */
public class DefaultSInspectorModel implements SInspectorModel {

    private static final Logger LOGGER = Logger.getLogger(DefaultSInspectorModel.class);

    /**
     * The clock is kept in a property so it can be replaced after construction; the
     * single-argument constructor puts the system clock here.
     */
    private final ObjectProperty<TimeSource> timeSource = new SimpleObjectProperty<>();

    /**
     * Package-private, like shortInterfererSessions, selectedRadios, scannings, focusedScannings
     * and suspendRepaintsCtr, so code in this package can reach it without the accessor. Setting
     * it runs the focus listener registered in the constructor.
     */
    final ObjectProperty<SInspectorFocus> focusTimeInterval = new SimpleObjectProperty<>();

    private final ObjectProperty<TimeInterval> shortViewTimeInterval = new SimpleObjectProperty<>();
    private final ObjectProperty<TimeInterval> longViewTimeInterval = new SimpleObjectProperty<>();
    private final ObjectProperty<TimeInterval> maxTimeInterval = new SimpleObjectProperty<>();

    private final ObjectProperty<SInspectorReferenceTime> referenceTime = new SimpleObjectProperty<>();

    /**
     * Each per-band map below gets its entries in the constructor, and nothing in this class adds
     * or replaces entries later, so a list or set fetched for a band stays the live one.
     */
    private final Map<FrequencyBand, ObservableList<SInspectorFocusedSpectrum>> focusedSpectrums = new HashMap<>();

    private final Map<FrequencyBand, ObjectProperty<SInspectorSpectrumSummary>> longSpectrumSummaries = new HashMap<>();
    private final Map<FrequencyBand, ObjectProperty<SInspectorSpectrumSummary>> shortSpectrumSummaries = new HashMap<>();

    private final Map<FrequencyBand, ObservableList<SInspectorInterfererSession>> longInterfererSessions = new HashMap<>();
    final Map<FrequencyBand, ObservableList<SInspectorInterfererSession>> shortInterfererSessions = new HashMap<>();
    /**
     * Filled only by the focus listener, which copies the short sessions that overlap the focus;
     * nothing in this class refreshes it when shortInterfererSessions changes without a focus
     * change.
     */
    private final Map<FrequencyBand, ObservableList<SInspectorInterfererSession>> focusedInterfererSessions = new HashMap<>();

    private final Map<FrequencyBand, ObservableList<SInspectorRadio>> radios = new HashMap<>();
    /**
     * Selections are exclusive across bands: adding a radio to one band's set clears the sets of
     * all other bands, through the listener added in the constructor.
     */
    final Map<FrequencyBand, ObservableSet<SInspectorRadio>> selectedRadios = new HashMap<>();
    private final Map<FrequencyBand, ObservableSet<SInspectorRadio>> highlightedRadios = new HashMap<>();
    private final Map<FrequencyBand, UpdateSupport> interferersUpdatedEvents = new HashMap<>();

    final ObservableList<SInspectorScanning> scannings = FXCollections.observableArrayList();
    /**
     * Subset of scannings whose time interval overlaps the current focus, kept up to date by both
     * the scannings listener and the focus listener.
     */
    final ObservableList<SInspectorScanning> focusedScannings = FXCollections.observableArrayList();
    private final ObservableList<SInspectorScanning> selectedScannings = FXCollections.observableArrayList();

    private final ObjectProperty<Duration> viewDuration = new SimpleObjectProperty<>();
    /**
     * Default focus duration of five seconds, exposed through configuredFocusDurationProperty
     * rather than under its own name.
     */
    private final ObjectProperty<Duration> configuredViewDuration =
            new SimpleObjectProperty<>(Duration.seconds(5));


    private final ObjectProperty<Frequency> hoverFrequency = new SimpleObjectProperty<>();
    private final ObjectProperty<TimePoint> hoverTime = new SimpleObjectProperty<>();
    private final ObjectProperty<Power> hoverPower = new SimpleObjectProperty<>();

    private final ObjectProperty<RoundTripTime> hoverRtt = new SimpleObjectProperty<>();
    private final ObjectProperty<Double> hoverRate = new SimpleObjectProperty<>();

    /**
     * Starts as the null-object association instead of null, so readers can query it before any
     * association is known.
     */
    private final ObjectProperty<Association> currentAssociation =
            new SimpleObjectProperty<>(NullAssociation.INSTANCE);
    private final ObservableList<AssociationInterval> associations =
            FXCollections.observableArrayList();

    private final ObservableList<SInspectorPing> pings =
            FXCollections.observableArrayList();
    private final ObservableList<SInspectorThroughput> throughputs =
            FXCollections.observableArrayList();

    private final ObjectProperty<RoundTripTime> pingRttScaleMax =
            new SimpleObjectProperty<>();
    private final ObjectProperty<Double> throughputRateScaleMax =
            new SimpleObjectProperty<>();


    private final ObjectProperty<InspectorActiveSurveyMode> activeSurveyMode =
            new SimpleObjectProperty<>();

    /**
     * A counter rather than a flag, so nested bulk updates can each raise and lower it. Every
     * increment in this class is paired with a decrement in a finally block, so the count returns
     * to its earlier value even if a list listener throws. It is exposed as suspendUpdatesCtr.
     */
    final IntegerProperty suspendRepaintsCtr = new SimpleIntegerProperty();

    private final ObservableSet<String> ssids = FXCollections.observableSet();

    private final ObservableSet<String> filteredSsids = FXCollections.observableSet();
    private final ObservableSet<Channel> filteredChannels = FXCollections.observableSet();

    private final ObjectProperty<ChannelSet> scannedChannels = new SimpleObjectProperty<>();

    private final ObjectProperty<RegulatoryDomain> regulatoryDomain = new SimpleObjectProperty<>();

    private final UpdateSupport scanningSignalsUpdatedEvent = new UpdateSupport();
    private final UiScheduler uiScheduler;

    private final ObservableSet<FrequencyBand> visibleBands =
            FXCollections.observableSet();

    /**
     * The four display modes start as SHOW, DENSITY, CURRENT and SHOW respectively.
     */
    private final ObjectProperty<SInspectorMode.WifiMode> wifiMode =
            new SimpleObjectProperty<>(SInspectorMode.WifiMode.SHOW);

    private final ObjectProperty<SInspectorMode.SpectrumOverviewMode> spectrumOverviewMode =
            new SimpleObjectProperty<>(SInspectorMode.SpectrumOverviewMode.DENSITY);

    private final ObjectProperty<SInspectorMode.SpectrumGraphMode> spectrumGraphMode =
            new SimpleObjectProperty<>(SInspectorMode.SpectrumGraphMode.CURRENT);

    private final ObjectProperty<SInspectorMode.InterferenceMode> interferenceMode =
            new SimpleObjectProperty<>(SInspectorMode.InterferenceMode.SHOW);

    private final ObservableList<SurveyBookmark> surveyBookmarks =
            FXCollections.observableArrayList();

    /**
     * Per-band focus frequency range; it starts at the whole interval of its band and is reset to
     * that interval whenever zoom is turned off.
     */
    private final Map<FrequencyBand, ObjectProperty<FrequencyInterval>> focusFrequencyInterval =
            new HashMap<>();

    private final BooleanProperty zoomEnabled = new SimpleBooleanProperty(false);

    private final BooleanProperty locked = new SimpleBooleanProperty(false);

    private final BooleanProperty interferenceDetectionEnabled = new SimpleBooleanProperty(false);
    private ViewOffsetManager viewOffsetManager;

    /**
     * Uses the system clock and the JavaFX UI scheduler instance as the defaults for the full
     * constructor.
     */
    public DefaultSInspectorModel(ViewOffsetManager viewOffsetManager) {
        this(SystemClock.timeSource(), DefaultUiScheduler.getJfxInstance(), viewOffsetManager);
    }

    public DefaultSInspectorModel(TimeSource timeSource, UiScheduler uiScheduler, ViewOffsetManager viewOffsetManager) {
        this.timeSource.set(timeSource);
        this.uiScheduler = uiScheduler;
        this.viewOffsetManager = viewOffsetManager;

        // Initialize Map properties
        for (final FrequencyBand band : FREQUENCY_BANDS) {
            // Every per-band map must be filled here, because the accessors call get on the maps
            // with no fallback.
            focusedSpectrums.put(band, FXCollections.observableArrayList());
            radios.put(band, FXCollections.observableArrayList());
            selectedRadios.put(band, FXCollections.observableSet());
            highlightedRadios.put(band, FXCollections.observableSet());
            interferersUpdatedEvents.put(band, new UpdateSupport());
            longInterfererSessions.put(band, FXCollections.observableArrayList());
            shortInterfererSessions.put(band, FXCollections.observableArrayList());
            focusedInterfererSessions.put(band, FXCollections.observableArrayList());

            // Selecting radios on one band clears the selection on all other bands
            selectedRadios.get(band).addListener((SetChangeListener<SInspectorRadio>) c -> {
                // Clearing the other bands fires their listeners with removals only, and those
                // listeners stop at this check, so the clearing does not cascade. Removing radios
                // from this band likewise leaves other bands untouched.
                if (!c.wasAdded()) {
                    return;
                }
                for (final FrequencyBand otherBand : FREQUENCY_BANDS) {
                    if (!band.equals(otherBand)) {
                        selectedRadios.get(otherBand).clear();
                    }
                }
            });

            // Each band's focus frequency range starts as the whole interval for that band.
            focusFrequencyInterval.put(band, new SimpleObjectProperty<>(
                    SInspectorUtils.getWholeFrequencyIntervalByBand(band)));
            // The long summary gets its own new property holding the whole band interval, so zoom
            // changes and resets never alter its range.
            longSpectrumSummaries.put(band,
                    new SimpleObjectProperty<>(
                            new SInspectorSpectrumSummary(band, new SimpleObjectProperty<>(
                                    SInspectorUtils.getWholeFrequencyIntervalByBand(band)))));
            // The short summary receives the very property object stored in
            // focusFrequencyInterval, so it holds the same value that
            // focusFrequencyIntervalProperty hands out and that the zoom-off reset writes.
            shortSpectrumSummaries.put(band,
                    new SimpleObjectProperty<>(
                            new SInspectorSpectrumSummary(band, focusFrequencyInterval.get(band))));
        }

        scannings.addListener((ListChangeListener<SInspectorScanning>) c -> {
            // The focus is read once before walking the change records, so every record in one
            // change is filtered against the same interval.
            SInspectorFocus currentFocus = focusTimeInterval.get();

            suspendRepaintsCtr.set(suspendRepaintsCtr.get() + 1);
            try {
                while (c.next()) {

                    if (c.wasRemoved()) {
                        // Removals apply even when no focus is set, so a scanning taken out of
                        // scannings also leaves focusedScannings.
                        focusedScannings.removeAll(c.getRemoved());
                    }

                    // Without a focus, added scannings are not put in focusedScannings; they
                    // appear there only once a focus is set and the focus listener rebuilds the
                    // list from all scannings.
                    if (currentFocus != null) {

                        if (c.wasAdded()) {
                            for (final SInspectorScanning scanning : c.getAddedSubList()) {
                                if (scanning.getScanning().getTimeInterval().intersects(
                                        currentFocus.getTimeInterval())) {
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

        // Rebuilds the focused lists from scratch on every focus change. It reads the new focus's
        // interval directly, so it expects a non-null focus value.
        focusTimeInterval.addListener((ChangeListener<SInspectorFocus>) (observableValue, oldFocus, newFocus) -> {

            // The candidate list is built before the counter is raised; only the writes to
            // observable lists happen inside the suspended section.
            List<SInspectorScanning> focused = new ArrayList<>();
            for (final SInspectorScanning scanning : scannings) {
                TimeInterval ti = scanning.getScanning().getTimeInterval();
                // Strict overlap test: with a focus of 10s to 15s, a scanning from 8s to 10s is
                // excluded because its end is not after 10s, while one from 14s to 20s is included
                // because 14s is before 15s and 20s is after 10s.
                if (ti.start().isBefore(newFocus.getTimeInterval().end())
                        && ti.end().isAfter(newFocus.getTimeInterval().start())) {

                    focused.add(scanning);
                }
            }

            suspendRepaintsCtr.set(suspendRepaintsCtr.get() + 1);
            try {

                // List equality compares elements in order, so setAll and its change event happen
                // only when the focused scannings actually differ from the new result.
                if (!focusedScanningsProperty().equals(focused)) {
                    focusedScanningsProperty().setAll(focused);
                }

                for (final FrequencyBand band : FREQUENCY_BANDS) {
                    List<SInspectorInterfererSession> focusedSessions = new ArrayList<>();
                    // Candidates come from the short sessions only, not the long ones.
                    for (final SInspectorInterfererSession s : shortInterfererSessions.get(band)) {
                        if (s.getTimeInterval().intersects(newFocus.getTimeInterval())) {
                            focusedSessions.add(s);
                        }
                    }

                    // Same comparison as for scannings, which avoids a change event when this
                    // band's focused sessions are unchanged.
                    if (!focusedInterfererSessionsProperty(band).equals(focusedSessions)) {
                        focusedInterfererSessionsProperty(band).setAll(focusedSessions);
                    }

                    // The interferer update event fires for every band on every focus change, even
                    // when that band's focused sessions stayed the same.
                    updateInterferers(band);
                }

            } finally {
                suspendRepaintsCtr.set(suspendRepaintsCtr.get() - 1);
            }

        });


        zoomEnabled.addListener((observable, oldValue, newValue) -> {
            // Only turning zoom off acts here; turning it on leaves each band's focus frequency
            // interval as it is.
            if (!newValue) {
                for (final FrequencyBand band : FREQUENCY_BANDS) {
                    focusFrequencyInterval.get(band).set(SInspectorUtils.getWholeFrequencyIntervalByBand(band));
                }
            }
        });
    }

    @Override
    public ObjectProperty<TimeSource> timeSourceProperty() {
        return timeSource;
    }

    @Override
    public void updateRadioSignals() {
        SInspectorUtils.updateSignalPowers(this, viewOffsetManager);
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
    public ObjectProperty<SInspectorReferenceTime> referenceTimeProperty() {
        return referenceTime;
    }

    @Override
    public ObservableList<SInspectorFocusedSpectrum> focusedSpectrumsProperty(FrequencyBand band) {
        return focusedSpectrums.get(band);
    }

    @Override
    public ObjectProperty<SInspectorSpectrumSummary> longSpectrumSummaryProperty(final FrequencyBand band) {
        return longSpectrumSummaries.get(band);
    }

    @Override
    public ObjectProperty<SInspectorSpectrumSummary> shortSpectrumSummaryProperty(final FrequencyBand band) {
        return shortSpectrumSummaries.get(band);
    }

    @Override
    public ObjectProperty<SInspectorFocus> focusTimeProperty() {
        return focusTimeInterval;
    }

    @Override
    public ObservableList<SInspectorScanning> scanningsProperty() {
        return scannings;
    }

    @Override
    public ObservableList<SInspectorRadio> radiosProperty(final FrequencyBand band) {
        return radios.get(band);
    }

    @Override
    public ObservableSet<SInspectorRadio> selectedRadiosProperty(final FrequencyBand band) {
        return selectedRadios.get(band);
    }

    @Override
    public ObservableSet<SInspectorRadio> highlightedRadiosProperty(final FrequencyBand band) {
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
    public ObservableList<SInspectorScanning> focusedScanningsProperty() {
        return focusedScannings;
    }

    @Override
    public ObservableList<SInspectorScanning> selectedScanningsProperty() {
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
    public ObservableList<SInspectorPing> pingsProperty() {
        return pings;
    }

    @Override
    public ObservableList<SInspectorThroughput> throughputsProperty() {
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

    @Override
    public IntegerProperty suspendUpdatesCtr() {
        return suspendRepaintsCtr;
    }

    @Override
    public ObservableSet<String> ssidsProperty() {
        return ssids;
    }

    @Override
    public ObservableSet<String> filteredSsidsProperty() {
        return filteredSsids;
    }

    @Override
    public ObservableSet<Channel> filteredChannelsProperty() {
        return filteredChannels;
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
    public ObservableSet<FrequencyBand> visibleBands() {
        return visibleBands;
    }

    @Override
    public ObjectProperty<SInspectorMode.WifiMode> wifiMode() {
        return wifiMode;
    }

    @Override
    public ObjectProperty<SInspectorMode.SpectrumOverviewMode> spectrumOverviewMode() {
        return spectrumOverviewMode;
    }

    @Override
    public ObjectProperty<SInspectorMode.SpectrumGraphMode> spectrumGraphMode() {
        return spectrumGraphMode;
    }

    @Override
    public ObjectProperty<SInspectorMode.InterferenceMode> interferenceMode() {
        return interferenceMode;
    }

    @Override
    public ObservableList<SurveyBookmark> surveyBookmarks() {
        return surveyBookmarks;
    }

    @Override
    public WlanAdapterSelection getWlanAdapterSelection() {
        return null;
    }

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
    public BooleanProperty interferenceDetectionEnabledProperty() {
        return interferenceDetectionEnabled;
    }

    @Override
    public UpdateSupport getInterferersUpdatedEvent(FrequencyBand band) {
        return interferersUpdatedEvents.get(band);
    }

    @Override
    public void updateInterferers(FrequencyBand band) {
        getInterferersUpdatedEvent(band).stateUpdated();
    }

    @Override
    public ObservableList<SInspectorInterfererSession> longInterfererSessionsProperty(FrequencyBand band) {
        return longInterfererSessions.get(band);
    }

    @Override
    public ObservableList<SInspectorInterfererSession> shortInterfererSessionsProperty(FrequencyBand band) {
        return shortInterfererSessions.get(band);
    }

    @Override
    public ObservableList<SInspectorInterfererSession> focusedInterfererSessionsProperty(FrequencyBand band) {
        return focusedInterfererSessions.get(band);
    }


}
