/*
 * Builds the inspector view model from one survey's recording and keeps it in step with a chosen
 * focus time. setActiveSurvey gathers throughputs, scannings, radios and interferer events on the
 * calling thread, then passes one block to the JavaFX thread that replaces the model's lists,
 * spectrum summaries, associations and scales; a null survey clears the model instead.
 * setFocusTime derives the focus and short-view intervals around a time point and updates visible
 * radios, the current association, focused spectrums and selected scannings, adjusting only the
 * moved edges where it can. Background spectrum pushes and JavaFX work are counted by a
 * SurveyLock, which keeps the survey locked in LockedSurveys until all pending steps have
 * finished. While scannings are built, the grouping code calls back into this class as the radio
 * factory, which caches each measurement's radio.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.accesspoint.WlanAdapterSelection;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.IGroupingLogicFactory;
import com.sellenia.sitesurvey.model.interferer.DefaultInterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.SpectrumSignatureBasedInterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.sitesurvey.model.survey.NullSurvey;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.survey.LockedSurveys;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;

/**
 * Also serves as the radio factory handed to SInspectorUtils while scannings are built, so the
 * radios made for one survey share a single measurement-to-radio cache.
 */
public class SInspectorControllerFromSurvey implements SInspectorRadioFactory {

    /**
     * Target of every update; its suspendUpdatesCtr is raised around each batch of writes here and
     * lowered again in finally blocks.
     */
    private final SInspectorModel model;
    private final IGroupingLogicFactory groupingLogicFactory;
    /**
     * Package-private so SurveyLock can lock and unlock a survey by its id.
     */
    final LockedSurveys lockedSurveys;

    /**
     * Id of the survey whose data is in the model; null after clearModel. The JavaFX block of
     * setActiveSurvey compares against it to skip a full reload of the same survey unless forced.
     */
    private ID activeSurveyId = null;
    /**
     * SSIDs the adapter was associated with during the recording. The same instance is handed to
     * the color helper, so it is edited in place and never replaced.
     */
    private final ObservableSet<String> associatedSsids = FXCollections.<String>observableSet();

    // Internal state
    protected static final Duration viewPreDuration = Duration.seconds(60);
    /**
     * Both 60 s margins set the short view around the focus time, 120 s in total. They also widen
     * the maximum time interval around the recording.
     */
    protected static final Duration viewPostDuration = Duration.seconds(60);
    /**
     * Radios shown per band, i.e. those heard by a scanning that overlaps the short view.
     * setFocusTime rebuilds them, and the same lists are given to the color and filter helpers.
     */
    private final Map<FrequencyBand, ObservableList<SInspectorRadio>> allRadios = new HashMap<>();
    private final SInspectorControllerPingScaleHelper pingScaleHelper;

    /**
     * Per-unit scannings of the active survey in the order the recording returned them, used to
     * pick selected scannings. The whole map is swapped on the JavaFX thread, and clearModel
     * empties it.
     */
    private Map<ScanningUnit, List<SInspectorScanning>> scanningsByUnit = Collections.emptyMap();
    /**
     * All spectrums of the active survey per band, the source for focused spectrums and the short
     * summary. Each band starts with an empty list until a survey is loaded.
     */
    private final Map<FrequencyBand, List<SInspectorFocusedSpectrum>> mappedSpectrumsByBand = new HashMap<>();
    /**
     * Maps each access point measurement to the radio holding it, so grouping can find an existing
     * radio. It is cleared at the start of every setActiveSurvey call that has a survey.
     */
    private final Map<AccessPointMeasurement, SInspectorRadio> radioByApmCache = new HashMap<>();

    /**
     * Wires listeners before the first load. A change to a band's focus frequency interval forces
     * a full short-overview rebuild at the current focus time. A new configured focus duration or
     * a pushed adapter selection reapplies the current focus time. Ends by handing clearModel to
     * runLaterInJfxThread, so the model starts empty.
     */
    public SInspectorControllerFromSurvey(SInspectorModel model, SInspectorStyle style,
                                          IGroupingLogicFactory groupingLogicFactory, RequirementsService requirementsService,
                                          RegulatoryDomainSelection regulatoryDomainSelection, LockedSurveys lockedSurveys, WlanAdapterSelection wlanAdapterSelection) {
        this.model = model;
        this.groupingLogicFactory = groupingLogicFactory;
        this.lockedSurveys = lockedSurveys;

        // Mirrors LockedSurveys into the model: locked is true while any survey id at all is
        // locked, not only the active one.
        lockedSurveys.lockedSurveys().addListener(new SetChangeListener<ID>() {
            @Override
            public void onChanged(Change<? extends ID> change) {
                model.lockedProperty().set(!lockedSurveys.lockedSurveys().isEmpty());
            }
        });

        // Setup maps
        for (FrequencyBand band : model.FREQUENCY_BANDS) {
            // Each band gets its observable radio list and an empty spectrum list here, so later
            // get(band) calls on these maps find an entry for every band in FREQUENCY_BANDS.
            allRadios.put(band, FXCollections.<SInspectorRadio>observableArrayList());
            mappedSpectrumsByBand.put(band, Collections.emptyList());

            // Listen to the frequency interval changes
            model.focusFrequencyIntervalProperty(band).addListener((value, oldV, newV) -> {
                // Flag tells the next setFocusTime to push every spectrum in the short view, not
                // only those at the newly uncovered edges.
                revalidateShortOverview = true;
                setFocusTime(model.focusTimeProperty().get().getFocus());
            });
        }

        // Setup radio appearance helper
        new SInspectorRadioColorHelper(style, associatedSsids, allRadios);

        // Setup filter helper
        new SInspectorRadioFilterHelper(model, allRadios);

        // Setup ping scale helper
        this.pingScaleHelper = new SInspectorControllerPingScaleHelper(requirementsService, model.pingRttScaleMaxProperty());

        // Listen to focus time
        model.focusTimeProperty().addListener((value, oldV, newV) -> {
            // The counter is non-zero only while setFocusTime itself writes focusTimeProperty.
            // Other focus changes are routed through setFocusTime so radios and spectrums follow,
            // and the controller's own write does not recurse.
            if (settingFocusTimeCtr == 0) {
                setFocusTime(model.focusTimeProperty().get().getFocus());
            }
        });

        // Listen to focus duration and adapter changes
        model.configuredFocusDurationProperty().addListener((value, oldV, newV) -> resetToCurrentFocusTime());
        wlanAdapterSelection.addPushSelectionListener(any -> resetToCurrentFocusTime());

        // Setup regulatory domain
        regulatoryDomainSelection.addListener(domain -> model.regulatoryDomainProperty().set(regulatoryDomainSelection.getSelection()));
        // Applies the current selection once now, since the listener above only reacts to later
        // changes.
        model.regulatoryDomainProperty().set(regulatoryDomainSelection.getSelection());

        // Keeps the start of every band's short spectrum summary aligned with the start of the
        // short view, in epoch milliseconds.
        model.shortViewTimeIntervalProperty().addListener(new ChangeListener<TimeInterval>() {
            @Override
            public void changed(ObservableValue<? extends TimeInterval> value, TimeInterval oldV, TimeInterval newV) {
                long fromMs = newV.start().asJavaUtilDate().getTime();
                for (FrequencyBand band: model.FREQUENCY_BANDS) {
                    SInspectorSpectrumSummary spectrumSummary = model.shortSpectrumSummaryProperty(band).get();
                    spectrumSummary.updateFromTime(fromMs);
                }
            }
        });

        // Set no active survey
        setActiveSurvey(null, false, null);
    }

    /**
     * Does nothing when no focus exists yet. Otherwise it reruns setFocusTime at the same point,
     * so a new focus duration or adapter takes effect.
     */
    private void resetToCurrentFocusTime() {
        if (model.focusTimeProperty().get() != null) {
            setFocusTime(model.focusTimeProperty().get().getFocus());
        }
    }

    public ID getActiveSurveyId() {
        return activeSurveyId;
    }

    /**
     * Convenience form: not forced, focusing the recording start; a null survey passes a null
     * point.
     */
    public void setActiveSurvey(Survey survey) {
        setActiveSurvey(survey, false, survey == null ? null : survey.getRecording().getBegin());
    }

    /**
     * Runs in two phases. First, everything read from the survey is copied into local lists on the
     * caller's thread. Then one runLaterInJfxThread block writes the model. With force false and
     * the same survey already active, that block only moves the focus to suggestedSurveyPoint, if
     * given, and leaves the loaded data untouched.
     */
    public void setActiveSurvey(Survey activeSurvey, boolean force, TimePoint suggestedSurveyPoint) {
        // NullSurvey counts as null: the model is cleared and activeSurveyId becomes null.
        if (activeSurvey == null || activeSurvey == NullSurvey.getInstance()) {
            JavaFXUtil.runLaterInJfxThread(() -> clearModel());
            return;
        }

        ID surveyId = activeSurvey.getId();
        Recording recording = activeSurvey.getRecording();
        List surveyBookmarks = new ArrayList<>(activeSurvey.getSurveyBookmarks());
        // Iterators are drained into lists now, so the JavaFX block later works on fixed
        // snapshots.
        ArrayList<AssociationInterval> associationIntervals = new ArrayList<>(CollectionUtils.arrayListFrom(recording.associationIntervalIterator()));
        ArrayList<PingSession> pingSessions = new ArrayList<>(CollectionUtils.arrayListFrom(recording.pingSessionIterator()));
        ArrayList<SpectrumMeasurementSession> spectrumMeasurementSessions = new ArrayList<>(
                CollectionUtils.arrayListFrom(recording.spectrumMeasurementSessionIterator()));
        TimeInterval recordingInterval = recording.getTimeInterval();

        // Collect throughputs
        long recordingDurationMs = TimeUtil.millisecondsFrom(recordingInterval.length());
        // Recording start in epoch milliseconds; both spectrum summaries use it as their origin.
        long surveyOffset = recordingInterval.start().asJavaUtilDate().getTime();

        List<SInspectorThroughput> throughputs = new ArrayList<>();
        Iterator<ThroughputSession> throughputSessionIterator = activeSurvey.getRecording().throughputSessionIterator();
        while (throughputSessionIterator.hasNext()) {
            ThroughputSession session = throughputSessionIterator.next();
            Iterator<Throughput> samplesIterator = session.getThroughputsIterator();
            while (samplesIterator.hasNext()) {
                Throughput throughput = samplesIterator.next();

                // Adds one entry per throughput sample over its closed start–end interval. Success
                // maps to SUCCESS, anything else to FAIL.
                throughputs.add(new SInspectorThroughput(
                    session,
                    TimeInterval.closed(throughput.getStartTime(), throughput.getEndTime()),
                    throughput.getBitsPerSecond(),
                    throughput.isSuccess() ? SInspectorThroughput.ThroughputState.SUCCESS : SInspectorThroughput.ThroughputState.FAIL));
            }
        }

        // Initialize radios
        GroupingLogic groupingLogic = groupingLogicFactory.getGroupingLogic();

        // createSInspectorScanning fills both lists across all scannings; below they are read only
        // to collect SSIDs.
        List<SInspectorRadio> overviewRadios = new ArrayList<>();
        List<SInspectorRadio> additionalRadios = new ArrayList<>();
        List<SInspectorScanning> allScannings = new ArrayList<>();

        Map<ScanningUnit, List<SInspectorScanning>> scanningsByUnit = new HashMap<>();

        Set scannedChannels = new HashSet<>();
        // Cleared before grouping, so findExistingRadioByMeasurement only matches radios created
        // for this survey.
        radioByApmCache.clear();
        Iterator<Track> trackIterator = recording.trackIterator();
        while (trackIterator.hasNext()) {
            Track track = trackIterator.next();
            // Only tracks flagged as calibration or testing data add scannings and scanned
            // channels; every other track is skipped.
            if (!track.isCalibrationData() && !track.isTestingData())
                continue;

            // Collects the union of the channels configured on all used tracks. It is a raw Set,
            // wrapped later in a ChannelSet for the model.
            scannedChannels.addAll(track.getScanningConfiguration().getChannels().asCollection());

            ScanningUnit unit = track.getScanningUnit();
            List<SInspectorScanning> scnngs = scanningsByUnit.get(unit);
            if (scnngs == null) {
                scnngs = new ArrayList<>();
                scanningsByUnit.put(unit, scnngs);
            }

            // Scannings are fetched from the recording by unit rather than from the track. Each
            // becomes an SInspectorScanning built with overviewRadios, additionalRadios and this
            // factory.
            final Iterator<Scanning> scanningIterator = recording.scanningIterator(unit);
            while (scanningIterator.hasNext()) {
                final Scanning scanning = scanningIterator.next();

                final SInspectorScanning inspectorScanning = SInspectorUtils.createSInspectorScanning(scanning, groupingLogic,
                        overviewRadios, additionalRadios, this);
                scnngs.add(inspectorScanning);
                allScannings.add(inspectorScanning);
            }
        }
        // Only allScannings is sorted by time for the model; the per-unit lists keep the
        // recording's order.
        SInspectorUtils.sortScanningsByTime(allScannings);

        // Process interferer events
        final Map<FrequencyBand, List<SInspectorInterfererEvent>> interfererEventsByBand = new HashMap<>();
        final Iterator<InterferenceDetectionEvent> interfererDetectionEventIterator = recording.interferenceDetectionEventIterator();
        // The first pass counts events per instance id, and the second keeps only ids seen at
        // least three times. An instance with two events is dropped entirely; one with three keeps
        // all three.
        Map<ID, Integer> signatureCountMap = new HashMap<>();
        List<InterferenceDetectionEvent> events = new ArrayList<>();
        while (interfererDetectionEventIterator.hasNext()) {
            final InterferenceDetectionEvent event = interfererDetectionEventIterator.next();
            signatureCountMap.merge(event.getInstanceId(), 1, Integer::sum);
            events.add(event);
        }
        // We only add interferers with at least 3 events
        for (InterferenceDetectionEvent event: events) {
            if (signatureCountMap.get(event.getInstanceId()) >= 3) {
                if (!interfererEventsByBand.containsKey(event.getBand())) {
                    interfererEventsByBand.put(event.getBand(), new ArrayList<>());
                }
                // A band list is created for every qualifying event, but only spectrum-signature
                // events are wrapped and added, so a band can end up with an empty list.
                if (event instanceof SpectrumSignatureBasedInterferenceDetectionEvent) {
                    interfererEventsByBand.get(event.getBand()).add(
                            new SInspectorInterfererEvent((SpectrumSignatureBasedInterferenceDetectionEvent) event));
                }
            }
        }
        // Whole recording span, given to each interferer session created below.
        final TimeInterval interferenceInterval = TimeInterval.over(activeSurvey.getRecording().getBegin(), activeSurvey.getRecording().getEnd());

        JavaFXUtil.runLaterInJfxThread(() -> {
            // This increment is matched by the finally below, which also runs on the early return
            // for an unchanged survey.
            model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() + 1);
            // Fresh lock for this load. Its first increaseLock locks the survey, which stays
            // locked until this block's finally and every background spectrum push started below
            // have each decreased it.
            SurveyLock surveyLock = new SurveyLock(surveyId);
            surveyLock.increaseLock();

            try {
                // The same-survey test also covers null ids: two nulls count as the same survey.
                if (!force && (activeSurveyId != null ? activeSurveyId.equals(surveyId) : surveyId == null)) {
                    // Update just the time
                    if (suggestedSurveyPoint != null)
                        setFocusTime(suggestedSurveyPoint, surveyLock);
                    return;
                }
                activeSurveyId = surveyId;

                // Set basic model information
                model.surveyBookmarks().clear();
                model.surveyBookmarks().addAll(surveyBookmarks);

                model.longViewTimeIntervalProperty().set(recordingInterval);
                // The maximum interval is the recording widened by 60 s on both sides; a recording
                // from 0 s to 1800 s gives −60 s to 1860 s.
                model.maxTimeIntervalProperty().set(TimeInterval.over(
                    recordingInterval.start().minus(viewPreDuration),
                    recordingInterval.end().plus(viewPostDuration)));
                model.referenceTimeProperty().set(new SInspectorReferenceTime(recordingInterval.start(), false));

                // The field takes the fully built local map only here, on the JavaFX thread, so
                // setFocusTime reads a completed map.
                this.scanningsByUnit = scanningsByUnit;
                model.scanningsProperty().setAll(allScannings);

                // Replace all SSIDs with the new recording
                Set<String> ssids = new HashSet<>();
                // SSIDs are collected from the known networks of every measurement in both radio
                // lists; measurements whose network is not known add nothing.
                for (SInspectorRadio radio: overviewRadios) {
                    for (AccessPointMeasurement apm: radio.getRadio().getMeasurements()) {
                        if (apm.getNetwork().isKnown())
                            ssids.add(apm.getNetwork().getSsid());
                    }
                }
                for (SInspectorRadio radio: additionalRadios) {
                    for (AccessPointMeasurement apm: radio.getRadio().getMeasurements()) {
                        if (apm.getNetwork().isKnown())
                            ssids.add(apm.getNetwork().getSsid());
                    }
                }

                // We keep the existing SSIDs if still valid
                Iterator<String> ssidIterator = model.ssidsProperty().iterator();
                // The model's SSID collection is edited in place. Entries missing from the new
                // recording are removed and then the new ones are added, so entries present in
                // both surveys stay in place.
                while (ssidIterator.hasNext()) {
                    String ssid = ssidIterator.next();
                    if (!ssids.contains(ssid))
                        ssidIterator.remove();
                }
                model.ssidsProperty().addAll(ssids);

                // Initialize spectrums for summary overview
                Map<FrequencyBand, List<SInspectorFocusedSpectrum>> spectrumsByBand = new HashMap<>();
                for (FrequencyBand band: model.FREQUENCY_BANDS) {
                    spectrumsByBand.put(band, new ArrayList<>());
                }

                Iterator<SpectrumMeasurementSession> spectrumSessionIterator = spectrumMeasurementSessions.iterator();
                while (spectrumSessionIterator.hasNext()) {
                    SpectrumMeasurementSession session = spectrumSessionIterator.next();
                    List<Spectrum> spectrums = session.getSpectrums();
                    for (Spectrum spectrum: spectrums) {
                        for (FrequencyBand band: SInspectorUtils.getFrequencyBands(spectrum)) {
                            spectrumsByBand.get(band).add(new SInspectorFocusedSpectrum(spectrum));
                        }
                    }
                }

                // Create summaries
                for (FrequencyBand band: model.FREQUENCY_BANDS) {
                    SInspectorSpectrumSummary shortSpectrumSummary = model.shortSpectrumSummaryProperty(band).get();
                    // The short summary covers 120 s (both 60 s margins), with 500 and 500 as the
                    // other arguments. It starts at the recording start until setFocusTime moves
                    // it.
                    shortSpectrumSummary.setResolution(500, 500, TimeUtil.millisecondsFrom(viewPreDuration.plus(viewPostDuration)));
                    shortSpectrumSummary.updateFromTime(surveyOffset);

                    List<SInspectorFocusedSpectrum> spectrums = spectrumsByBand.get(band);
                    SInspectorSpectrumSummary longSpectrumSummary = model.longSpectrumSummaryProperty(band).get();
                    // The long summary spans the whole recording, e.g. 1,800,000 ms for a 30
                    // minute recording, with 1000 and 200 as the other arguments.
                    longSpectrumSummary.setResolution(1000, 200, recordingDurationMs);
                    longSpectrumSummary.updateFromTime(surveyOffset);
                    // The lock is raised before the push goes to the executor and lowered inside
                    // the task. The survey stays locked until the long summary has all its
                    // spectrums, even after this block returns.
                    surveyLock.increaseLock();
                    SInspectorSpectrumSummary.runInExecutor(() ->{
                        spectrums.forEach(spectrum -> longSpectrumSummary.pushSpectrum(spectrum.getSpectrum(), Optional.empty()));
                        surveyLock.deccreaseLock();
                    });

                    // Load interferer data
                    model.longInterfererSessionsProperty(band).clear();
                    model.shortInterfererSessionsProperty(band).clear();
                    if (interfererEventsByBand.containsKey(band)) {
                        for (SInspectorInterfererEvent interfererEvent: interfererEventsByBand.get(band)) {
                            // Skip DOWN events
                            if (interfererEvent.getEventType().equals(DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.DOWN))
                                continue;

                            // Each non-DOWN event either extends a matching session or opens a new
                            // one, separately in the long and the short list.
                            applyToExistingInterfererSessionOrCreateNew(interfererEvent, band, model::longInterfererSessionsProperty, interferenceInterval);
                            applyToExistingInterfererSessionOrCreateNew(interfererEvent, band, model::shortInterfererSessionsProperty, interferenceInterval);
                        }
                    }

                    // Spectrum list needs to contain all survey spectrums
                    List<SInspectorFocusedSpectrum> mappedSpectrums = new LinkedList<>();
                    // A new LinkedList per band replaces the previous survey's list; setFocusTime
                    // reads from this map.
                    mappedSpectrumsByBand.put(band, mappedSpectrums);
                    mappedSpectrums.addAll(spectrums);

                    // Reset short overview
                    model.focusedSpectrumsProperty(band).clear();
                    // Resetting both intervals to null makes the next setFocusTime do a full load
                    // of focused and short-overview spectrums instead of an edge update.
                    currFocusedSpecsInterval = null;
                    currShortOverviewInterval = null;
                }

                // For now just one association for the selected MAC from the association interval
                // Merge throughput measurement can also have change in datarate --> ignore!
                MACAddress macAdress = null;
                // Association intervals are merged into runs for one adapter. Consecutive
                // intervals whose associations are equal apart from data rate become one interval,
                // from the first start to the last end. For example, A 0–10 s, A at another rate
                // 10–20 s and B 20–30 s give A 0–20 s and B 20–30 s.
                TimePoint associationTpStart = null;
                TimePoint associationTpEnd = null;
                Association currAssociation = null;
                Set<String> ssidsToKeep = new HashSet<>();
                List<AssociationInterval> mergedIntervals = new ArrayList<>();
                for (AssociationInterval associationInterval: associationIntervals) {
                    Optional<MACAddress> optAdapterMac = associationInterval.getAdapterMac();
                    // While no interval with a MAC has been seen, macAdress stays null and every
                    // interval is used. The first present MAC fixes the adapter; after that,
                    // intervals with no MAC or another MAC are skipped.
                    if (macAdress == null) {
                        macAdress = optAdapterMac.isPresent() ? optAdapterMac.get() : null;
                    } else if (!optAdapterMac.isPresent() || !macAdress.equals(optAdapterMac.get())) {
                        continue;
                    }
                    if (associationInterval.getAssociation().getEssid().isPresent()) {
                        ssidsToKeep.add(associationInterval.getAssociation().getEssid().get());
                    }

                    if (currAssociation == null) {
                        currAssociation = associationInterval.getAssociation();
                        associationTpStart = associationInterval.getTimeInterval().start();
                    } else if (!currAssociation.equalsExceptDataRate(associationInterval.getAssociation())) {
                        // Create a merged interval
                        mergedIntervals.add(new DefaultAssociationInterval(macAdress == null
                                ? Optional.empty() : Optional.of(macAdress),
                            currAssociation, TimeInterval.closed(associationTpStart, associationTpEnd)));
                        // The finished run has just been stored with the end of its last interval;
                        // the changed association opens a new run at this interval's start.
                        currAssociation = associationInterval.getAssociation();
                        associationTpStart = associationInterval.getTimeInterval().start();
                    }
                    // The end always advances, so a run ends where its last used interval ends.
                    associationTpEnd = associationInterval.getTimeInterval().end();
                }
                // The last open run is stored after the loop; with no usable intervals the list
                // stays empty.
                if (currAssociation != null) {
                    mergedIntervals.add(new DefaultAssociationInterval(macAdress == null
                            ? Optional.empty() : Optional.of(macAdress),
                            currAssociation, TimeInterval.closed(associationTpStart, associationTpEnd)));
                }
                model.associationsProperty().setAll(mergedIntervals);

                // We keep SSIDs if part of the recording
                Iterator<String> assocSsidIterator = associatedSsids.iterator();
                // Same in-place update as the SSID list: associated SSIDs absent from this
                // recording are dropped, then those seen in the used intervals are added.
                while (assocSsidIterator.hasNext()) {
                    String s = assocSsidIterator.next();
                    if (!ssidsToKeep.contains(s))
                        assocSsidIterator.remove();
                }
                associatedSsids.addAll(ssidsToKeep);

                // Update throughput scale. For now we just use the max rate measured.
                double scaleMax = 0;
                for (SInspectorThroughput throughput: throughputs) {
                    if (throughput.getDataRateBitsPerSecond() > scaleMax) {
                        scaleMax = throughput.getDataRateBitsPerSecond();
                    }
                }
                // The scale sits 10% above the highest measured rate, so a top of 20,000,000 bit/s
                // gives 22,000,000. With no samples or only zero rates it falls back to
                // 50·1024·1024 = 52,428,800.
                model.throughputRateScaleMaxProperty().set(scaleMax == 0 ? 50 * 1024D * 1024D : scaleMax * 1.1);

                // Throughput data takes precedence: pings are shown only when there are no
                // throughput samples, and the mode is NONE when there is neither.
                if (!throughputs.isEmpty()) {
                    model.activeSurveyModeProperty().set(InspectorActiveSurveyMode.THROUGHPUT);
                    model.throughputsProperty().setAll(throughputs);
                    model.pingsProperty().clear();
                } else {
                    // Each ping carries the host name requested for its session.
                    List<SInspectorPing> pings = new ArrayList<>();
                    for (PingSession session : pingSessions) {
                        Iterator<Ping> it = session.getPings();
                        while (it.hasNext()) {
                            pings.add(new SInspectorPing(session.getRemoteHost().getRequestedHost(), it.next()));
                        }
                    }

                    if (!pings.isEmpty()) {
                        model.activeSurveyModeProperty().set(InspectorActiveSurveyMode.PING);
                        model.pingsProperty().setAll(pings);
                        model.throughputsProperty().clear();
                    } else {
                        model.activeSurveyModeProperty().set(InspectorActiveSurveyMode.NONE);
                        model.pingsProperty().clear();
                        model.throughputsProperty().clear();
                    }
                }

                model.scannedChannelsProperty().set(new ChannelSet(scannedChannels));

                if (suggestedSurveyPoint != null)
                    setFocusTime(suggestedSurveyPoint, surveyLock);
            } finally {
                // Lowered even when the same-survey branch returned early; the lock decrease pairs
                // with the increaseLock at the top of this block.
                model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() - 1);
                surveyLock.deccreaseLock();
            }
        });
    }

    /**
     * Puts the model into its empty state. Every per-band list and both summaries are reset, and
     * the ping and throughput scales go back to 200 ms and 52,428,800. Scanned channels become
     * empty, the maximum interval is removed, and the focus becomes a zero-length interval at the
     * current system time. Updates stay suspended throughout.
     */
    private void clearModel() {
        model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() + 1);
        try {
            activeSurveyId = null;
            TimePoint suggestedTimePoint = TimePoint.from(System.currentTimeMillis());
            scanningsByUnit = Collections.emptyMap();
            model.scanningsProperty().clear();

            for (FrequencyBand band: model.FREQUENCY_BANDS) {
                mappedSpectrumsByBand.get(band).clear();
                model.radiosProperty(band).clear();
                model.focusedSpectrumsProperty(band).clear();
                model.longSpectrumSummaryProperty(band).get().reset();
                model.shortSpectrumSummaryProperty(band).get().reset();
                model.shortInterfererSessionsProperty(band).clear();
                model.longInterfererSessionsProperty(band).clear();
                model.focusedInterfererSessionsProperty(band).clear();
            }

            model.pingsProperty().clear();
            model.throughputsProperty().clear();
            model.associationsProperty().clear();

            model.pingRttScaleMaxProperty().set(DefaultRoundTripTime.fromMillis(200));
            model.throughputRateScaleMaxProperty().set(50 * 1024D * 1024D);
            model.scannedChannelsProperty().set(ChannelSet.EMPTY);

            model.surveyBookmarks().clear();
            // This write reaches the focus-time listener while its counter is zero, so a
            // setFocusTime run for this point is requested as well.
            model.focusTimeProperty().set(new SInspectorFocus(TimeInterval.closed(suggestedTimePoint, suggestedTimePoint), suggestedTimePoint));
            model.maxTimeIntervalProperty().set(null);

            model.filteredSsidsProperty().clear();
            model.ssidsProperty().clear();
        } finally {
            model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() - 1);
        }
    }

    // Last view and focused interval
    private boolean revalidateShortOverview = false;
    /**
     * Focus interval of the last setFocusTime; null means the focused spectrum lists must be
     * loaded in full next time.
     */
    private TimeInterval currFocusedSpecsInterval = null;
    /**
     * Short view of the last setFocusTime, compared against the new one so only the spectrums at
     * moved edges are pushed.
     */
    private TimeInterval currShortOverviewInterval = null;
    /**
     * Non-zero only while setFocusTime writes focusTimeProperty; the focus-time listener reads it.
     */
    private int settingFocusTimeCtr = 0;

    /**
     * Public entry point. The work runs on the JavaFX thread under a new lock for whichever survey
     * is active when it runs.
     */
    public void setFocusTime(TimePoint time) {
        JavaFXUtil.runLaterInJfxThread(() -> setFocusTime(time, new SurveyLock(activeSurveyId)));
    }

    /**
     * Order matters. The short view is set before the focus, and visible radios and the current
     * association come before the spectrum lists. The last-held intervals are stored only after
     * every band has been compared against the previous ones.
     */
    private void setFocusTime(TimePoint time, SurveyLock surveyLock) {
        // Released in finally. Each spectrum push started below takes its own increment, so the
        // survey stays locked until those pushes finish too.
        surveyLock.increaseLock();
        model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() + 1);
        try {
            // Calculate focus interval from configured focus duration
            Duration halfFuseTimespan = Duration.milliseconds(TimeUtil.millisecondsFrom(model.configuredFocusDurationProperty().get()) / 2);
            TimeInterval focusTimeInterval = TimeInterval.closed(time.minus(halfFuseTimespan), time.plus(halfFuseTimespan));

            // Update short overview range from focus time and pre-post
            TimeInterval shortViewInterval = TimeInterval.closed(
                time.minus(SInspectorControllerFromSurvey.viewPreDuration),
                time.plus(SInspectorControllerFromSurvey.viewPostDuration)
            );
            model.shortViewTimeIntervalProperty().set(shortViewInterval);

            // Update model
            settingFocusTimeCtr++;
            try {
                model.focusTimeProperty().set(new SInspectorFocus(focusTimeInterval, time));
            } finally {
                settingFocusTimeCtr--;
            }

            // Find all radios within the short view range
            Map<FrequencyBand, Set<SInspectorRadio>> radiosByBand = new HashMap<>();
            for (FrequencyBand band: model.FREQUENCY_BANDS) {
                radiosByBand.put(band, new HashSet<>());
            }
            // A scanning counts only if it overlaps the short view strictly: it starts before the
            // view ends and ends after it starts, so one that only touches an edge is left out.
            for (SInspectorScanning scanning: model.scanningsProperty()) {
                TimeInterval scanningInterval = scanning.getScanning().getTimeInterval();
                if (scanningInterval.start().isBefore(shortViewInterval.end()) &&
                        scanningInterval.end().isAfter(shortViewInterval.start())) {
                    for (SInspectorRadio radio: scanning.getMeasurementsByRadio().keySet()) {
                        // Relies on forChannel returning a band from FREQUENCY_BANDS, since only
                        // those bands have a set here.
                        radiosByBand.get(FrequencyBand.forChannel(radio.getChannel())).add(radio);
                    }
                }
            }

            // Find current AccessPoint
            boolean foundCurrent = false;
            // The first known association interval that includes the time wins. The property is
            // replaced only when the association differs by more than its data rate, so a data
            // rate change alone triggers no write.
            for (AssociationInterval interval: model.associationsProperty()) {
                if (!interval.isKnown())
                    continue;

                if (interval.getTimeInterval().includes(time)) {
                    if (!interval.getAssociation()
                            .equalsExceptDataRate(model.currentAssociationProperty().get())) {
                        model.currentAssociationProperty().set(interval.getAssociation());
                    }

                    foundCurrent = true;
                    break;
                }
            }
            // NullAssociation stands in when no interval covers the time.
            if (!foundCurrent) {
                model.currentAssociationProperty().set(NullAssociation.INSTANCE);
            }

            // Remove from radio lists
            for (FrequencyBand band : model.FREQUENCY_BANDS) {
                // Removing each listed radio from the visible set splits the list. Radios found
                // there stay, radios not found are dropped, and whatever remains in the set
                // afterwards are new radios to append.
                Set<SInspectorRadio> radios = radiosByBand.get(band);

                // Drop radios that are no longer visible
                final List<SInspectorRadio> removed = new LinkedList<>();
                final Iterator<SInspectorRadio> it = allRadios.get(band).iterator();
                while (it.hasNext()) {
                    final SInspectorRadio radio = it.next();
                    final boolean isVisible = radios.remove(radio);
                    if (!isVisible) {
                        removed.add(radio);
                        it.remove();
                    }
                }

                // New radios to the list
                allRadios.get(band).addAll(radios);

                // Set power values to unknown
                for (SInspectorRadio radio: removed) {
                    // Dropped radios have their power value set to UNKNOWN.
                    radio.powerValueProperty().set(RadioPowerValue.UNKNOWN);
                }

                // Recalculate the focus spectrum list for this band
                List<SInspectorFocusedSpectrum> mappedSpectrums = mappedSpectrumsByBand.get(band);
                // The first load after a survey change takes every spectrum that strictly overlaps
                // the focus interval. Later calls only adjust the two edges against
                // currFocusedSpecsInterval.
                if (currFocusedSpecsInterval == null) {
                    // Initial load focused specs
                    model.focusedSpectrumsProperty(band).addAll(mappedSpectrums
                                .stream()
                                .filter(fs -> fs.getSpectrum().getTimeInterval().end().compareTo(focusTimeInterval.start()) > 0)
                                .filter(fs -> fs.getSpectrum().getTimeInterval().start().compareTo(focusTimeInterval.end()) < 0)
                                .collect(Collectors.toList())
                    );
                } else {
                    // Remove spectrums before and including the start of the new interval
                    if (currFocusedSpecsInterval.start().isBefore(focusTimeInterval.start())) {
                        // Start moved later: spectrums that overlapped the old focus and now end
                        // at or before the new start are removed. With old 90–100 s and new 95–105
                        // s, a spectrum from 88–94 s goes and one from 94–97 s stays.
                        model.focusedSpectrumsProperty(band).removeAll(mappedSpectrums
                            .stream()
                            .filter(fs -> fs.getSpectrum().getTimeInterval().start().compareTo(currFocusedSpecsInterval.end()) < 0)
                            .filter(fs -> fs.getSpectrum().getTimeInterval().end().compareTo(currFocusedSpecsInterval.start()) > 0)
                            .filter(fs -> fs.getSpectrum().getTimeInterval().end().compareTo(focusTimeInterval.start()) <= 0)
                            .collect(Collectors.toList()));
                    } else if (currFocusedSpecsInterval.start().isAfter(focusTimeInterval.start())) {
                        // Start moved earlier: spectrums ending at or before the old start that
                        // overlap the new focus are added; those ending later were already listed.
                        model.focusedSpectrumsProperty(band).addAll(mappedSpectrums
                            .stream()
                            .filter(fs -> fs.getSpectrum().getTimeInterval().end().compareTo(currFocusedSpecsInterval.start()) <= 0)
                            .filter(fs -> fs.getSpectrum().getTimeInterval().end().compareTo(focusTimeInterval.start()) > 0)
                            .filter(fs -> fs.getSpectrum().getTimeInterval().start().compareTo(focusTimeInterval.end()) < 0)
                            .collect(Collectors.toList()));
                    }

                    // Add spectrums before the end of the new interval
                    if (currFocusedSpecsInterval.end().isBefore(focusTimeInterval.end())) {
                        // End moved later: spectrums starting at or after the old end that overlap
                        // the new focus are added. With old 90–100 s and new 95–105 s, a spectrum
                        // from 101–103 s is added.
                        model.focusedSpectrumsProperty(band).addAll(mappedSpectrums
                            .stream()
                            .filter(fs -> fs.getSpectrum().getTimeInterval().start().compareTo(currFocusedSpecsInterval.end()) >= 0)
                            .filter(fs -> fs.getSpectrum().getTimeInterval().start().compareTo(focusTimeInterval.end()) < 0)
                            .filter(fs -> fs.getSpectrum().getTimeInterval().end().compareTo(focusTimeInterval.start()) > 0)
                            .collect(Collectors.toList()));
                    } else if (currFocusedSpecsInterval.end().isAfter(focusTimeInterval.end())) {
                        // End moved earlier: spectrums that overlapped the old focus and now start
                        // at or after the new end are removed.
                        model.focusedSpectrumsProperty(band).removeAll(mappedSpectrums
                            .stream()
                            .filter(fs -> fs.getSpectrum().getTimeInterval().start().compareTo(currFocusedSpecsInterval.end()) < 0)
                            .filter(fs -> fs.getSpectrum().getTimeInterval().end().compareTo(currFocusedSpecsInterval.start()) > 0)
                            .filter(fs -> fs.getSpectrum().getTimeInterval().start().compareTo(focusTimeInterval.end()) >= 0)
                            .collect(Collectors.toList()));
                    }
                }

                // Reset overview spectrum
                SInspectorSpectrumSummary shortSpectrumSummary = model.shortSpectrumSummaryProperty(band).get();
                // The summary is re-based on the short view start before any spectrum is pushed
                // for this band.
                shortSpectrumSummary.updateFromTime(shortViewInterval.start().asJavaUtilDate().getTime());

                // Show short overview spectrums
                List<Spectrum> spectrumsToShow = new ArrayList<>();
                // A full rebuild happens when there is no previous short view or a frequency
                // interval changed. Otherwise only spectrums reaching into a newly uncovered slice
                // are pushed. Moving the view from 40–160 s to 45–165 s pushes spectrums that
                // start before 165 s and end after 160 s.
                if (currShortOverviewInterval == null || revalidateShortOverview) {
                    // All spectrums that overlap the view
                    mappedSpectrums
                        .stream()
                        .filter(fs -> fs.getSpectrum().getTimeInterval().end().isAfter(shortViewInterval.start()))
                        .filter(fs -> fs.getSpectrum().getTimeInterval().start().isBefore(shortViewInterval.end()))
                        .forEach(fs -> spectrumsToShow.add(fs.getSpectrum()));
                } else {
                    // Add spectrums between the new start and the previous start
                    if (currShortOverviewInterval.start().isAfter(shortViewInterval.start())) {
                        mappedSpectrums
                            .stream()
                            .filter(fs -> fs.getSpectrum().getTimeInterval().end().isAfter(shortViewInterval.start()))
                            .filter(fs -> fs.getSpectrum().getTimeInterval().start().isBefore(currShortOverviewInterval.start()))
                            .forEach(fs -> spectrumsToShow.add(fs.getSpectrum()));
                    }

                    // Add spectrums between the previous end and the new end
                    if (currShortOverviewInterval.end().isBefore(shortViewInterval.end())) {
                        mappedSpectrums
                            .stream()
                            .filter(fs -> fs.getSpectrum().getTimeInterval().start().isBefore(shortViewInterval.end()))
                            .filter(fs -> fs.getSpectrum().getTimeInterval().end().isAfter(currShortOverviewInterval.end()))
                            .forEach(fs -> spectrumsToShow.add(fs.getSpectrum()));
                    }
                }

                // Each band's push runs in the summary executor and holds its own lock count until
                // it is done, on top of the count this method holds.
                surveyLock.increaseLock();
                SInspectorSpectrumSummary.runInExecutor(() -> {
                    spectrumsToShow.forEach(spectrum -> shortSpectrumSummary.pushSpectrum(spectrum, Optional.empty()));
                    surveyLock.deccreaseLock();
                });
            }

            // Update last held intervals
            revalidateShortOverview = false;
            // Stored after the band loop, so every band was compared against the same previous
            // intervals.
            currShortOverviewInterval = shortViewInterval;
            currFocusedSpecsInterval = focusTimeInterval;

            // Update selected scannings
            List<SInspectorScanning> selectedScannings = new ArrayList<>();
            // At most one scanning per unit is selected: the first in that unit's list whose
            // interval includes the time.
            for (ScanningUnit unit: scanningsByUnit.keySet()) {
                for (SInspectorScanning scanning: scanningsByUnit.get(unit)) {
                    if (scanning.getScanning().getTimeInterval().includes(time)) {
                        selectedScannings.add(scanning);
                        break;
                    }
                }
            }
            model.selectedScanningsProperty().setAll(selectedScannings);

            // Update radio measurements
            model.updateRadioSignals();
        }  finally {
            model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() - 1);
            surveyLock.deccreaseLock();
        }
    }

    /**
     * Each existing session first gets the chance to close itself at the event's detection time,
     * then to take the event. The loop stops at the first session that accepts, so later sessions
     * are not checked for timeout on this event. If none accepts, a new session spanning
     * interferenceInterval is appended. The function argument picks the model's long or short
     * session list for the band.
     */
    private void applyToExistingInterfererSessionOrCreateNew(SInspectorInterfererEvent interfererEvent, FrequencyBand band, Function<FrequencyBand, List<SInspectorInterfererSession>> listProperty,
                                                             TimeInterval interferenceInterval) {
        boolean sameExists = false;
        for (SInspectorInterfererSession existSession: listProperty.apply(band)) {
            // Try first to finish session
            existSession.finishIfTimedOut(interfererEvent.getDetectedTime().getTime());
            // Now try to apply to existing
            if (existSession.updateInterferer(interfererEvent)) {
                sameExists = true;
                break;
            }
        }
        if (sameExists)
            return;
        listProperty.apply(band).add(new SInspectorInterfererSession(interfererEvent, interferenceInterval));
    }

    @Override
    public SInspectorRadio createRadio(MeasuredWifiRadio radio) {
        // The radio starts with a null second argument. Every measurement it already holds is
        // cached, so later lookups of those measurements find this radio.
        SInspectorRadio createdRadio = new SInspectorRadio(radio, null);
        radio.getMeasurements().forEach(apm -> radioByApmCache.put(apm, createdRadio));
        return createdRadio;
    }

    @Override
    public void addToRadio(SInspectorRadio radio, AccessPointMeasurement apm) {
        // The cache entry is written first, then the measurement joins the radio and radioModified
        // is called on it.
        radioByApmCache.put(apm, radio);
        radio.getRadio().addMeasurement(apm);
        radio.radioModified();
    }

    @Override
    public SInspectorRadio findExistingRadioByMeasurement(AccessPointMeasurement apm) {
        // Returns null for a measurement not seen since the cache was last cleared.
        return radioByApmCache.get(apm);
    }

    /**
     * Only the ping scale helper is disposed; the color and filter helpers are not kept after
     * construction.
     */
    public void dispose() {
        pingScaleHelper.dispose();
    }

    /**
     * Reference count for one survey. Going from 0 to 1 locks the survey in LockedSurveys and
     * going back to 0 unlocks it, both through runLaterInJfxThread. The atomic counter keeps
     * increments and decrements from executor threads consistent. With a null id the count still
     * moves but nothing is locked.
     */
    class SurveyLock {
        private final AtomicInteger lockCount;
        private final ID surveyId;

        SurveyLock(ID surveyId) {
            this.lockCount = new AtomicInteger(0);
            this.surveyId = surveyId;
        }

        public void increaseLock() {
            // getAndIncrement returns the old value, so only the call that raises the count from 0
            // locks; counts going 0→1→2 issue a single lockSurvey.
            if (lockCount.getAndIncrement() == 0 && surveyId != null) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    lockedSurveys.lockSurvey(surveyId);
                });
            }
        }

        public void deccreaseLock() {
            // decrementAndGet returns the new value, so only the call that brings the count back
            // to 0 unlocks; raising it again afterwards locks the survey anew.
            if (lockCount.decrementAndGet() == 0 && surveyId != null) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    lockedSurveys.unlockSurvey(surveyId);
                });
            }
        }
    }
}
