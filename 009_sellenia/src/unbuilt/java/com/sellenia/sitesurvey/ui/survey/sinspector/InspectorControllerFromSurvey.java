/*
 * Loads a recorded survey into the inspector model and keeps the model's time-dependent views in
 * step with a chosen focus time. setActiveSurvey reads scannings, throughputs, pings, association
 * intervals, interferer events and spectrums from the recording on the calling thread, then
 * replaces the model's contents in a task on the JavaFX thread and resets the incremental state.
 * setFocusTime then builds the short view and focus windows around a time point and updates the
 * visible radios, current association, focused spectrums, short spectrum overview and selected
 * scannings. Spectrum summaries are filled on InspectorSpectrumSummary's executor, and SurveyLock
 * counts that outstanding work so the survey stays locked in LockedSurveys until all of it is
 * done. While scannings are built, the class also acts as the InspectorRadioFactory and caches
 * which radio each access-point measurement belongs to.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.LiveBatchMeasurementGrouper;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.sitesurvey.model.interferer.DefaultInterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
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
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.survey.LockedSurveys;
import com.sellenia.support.WlanAdapterSelection;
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
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;

import static com.sellenia.commons.collections.CollectionUtils.arrayListFrom;
import static com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel.FREQUENCY_BANDS;

/**
 * Each method below that rewrites the model in bulk increments its suspend-updates counter first
 * and decrements it in a finally block, so the counter returns to its prior value even when an
 * exception is thrown; keep that pairing when adding model writes.
 */
public class InspectorControllerFromSurvey implements InspectorRadioFactory {
    /**
     * The short view spans 60 s before and 60 s after the focus point, 120 s in all; the same
     * padding widens the recording into the maximum time interval and sets the short summaries'
     * time span.
     */
    protected static final Duration viewPreDuration = Duration.seconds(60);
    protected static final Duration viewPostDuration = Duration.seconds(60);

    /**
     * Null after clearModel; written only inside tasks posted with runLaterInJfxThread.
     */
    private ID activeSurveyId = null;
    private final InspectorModel model;
    final LockedSurveys lockedSurveys;
    /**
     * ESSIDs of the association intervals kept for the loaded survey. It is shared with the colour
     * helper and updated in place rather than replaced.
     */
    private final ObservableSet<String> associatedSsids = FXCollections.observableSet();
    /**
     * Per band, the radios seen in scannings that overlap the current short view. setFocusTime
     * edits these lists in place, and both helpers created in the constructor receive the same
     * lists.
     */
    private final Map<FrequencyBand, ObservableList<InspectorRadio>> allRadios = new HashMap<>();
    private final InspectorControllerPingScaleHelper pingScaleHelper;
    /**
     * Replaced as a whole when a survey loads; each unit's list keeps creation order and is used
     * to pick one selected scanning per unit.
     */
    private Map<ScanningUnit, List<InspectorScanning>> scanningsByUnit = Collections.emptyMap();
    /**
     * Per band, every spectrum of the loaded survey, which setFocusTime filters into the focused
     * spectrums and the short overview; it starts as an immutable empty list per band.
     */
    private final Map<FrequencyBand, List<InspectorFocusedSpectrum>> mappedSpectrumsByBand = new HashMap<>();
    /**
     * Cleared before scannings are built for a survey and filled through the factory methods
     * below, so it only holds radios of the survey being loaded.
     */
    private final Map<AccessPointMeasurement, InspectorRadio> radioByApmCache = new HashMap<>();

    // Intervals last used, so that focused spectrums and the short overview can be updated incrementally.
    private boolean revalidateShortOverview = false;
    private TimeInterval currFocusedSpecsInterval = null;
    private TimeInterval currShortOverviewInterval = null;
    /**
     * Non-zero while setFocusTime writes focusTimeProperty itself, so the focus-time listener
     * skips that write instead of calling setFocusTime again.
     */
    private int settingFocusTimeCtr = 0;


/**
 * Only wires listeners and helpers. The final setActiveSurvey(null, ...) posts clearModel to the
 * JavaFX thread, so the model holds its empty defaults once that task runs.
 */
public InspectorControllerFromSurvey(InspectorModel model, RequirementsService requirementsService, RegulatoryDomainSelection regulatoryDomainSelection,
                             LockedSurveys lockedSurveys, WlanAdapterSelection wlanAdapterSelection) {
    this.model = model;
    this.lockedSurveys = lockedSurveys;
    // The model counts as locked whenever any survey is locked, not only the active one.
    lockedSurveys.lockedSurveys().addListener((SetChangeListener<ID>) change ->
            model.lockedProperty().set(!lockedSurveys.lockedSurveys().isEmpty()));

    for (FrequencyBand band : FREQUENCY_BANDS) {
        allRadios.put(band, FXCollections.observableArrayList());
        mappedSpectrumsByBand.put(band, Collections.emptyList());

        // A frequency interval change marks the short overview for a full rebuild, then recomputes
        // everything for the unchanged focus point; the public setFocusTime posts to the JavaFX
        // thread, so the flag is consumed there.
        model.focusFrequencyIntervalProperty(band).addListener(((observable, oldValue, newValue) -> {
            revalidateShortOverview = true;
            setFocusTime(model.focusTimeProperty().get().getFocus());
        }));
    }

    // Neither helper is kept in a field; each gets the shared associatedSsids or allRadios
    // collections.
    new InspectorRadioColorHelper(associatedSsids, allRadios);
    new InspectorRadioFilterHelper(model, allRadios);
    pingScaleHelper = new InspectorControllerPingScaleHelper(requirementsService, model.pingRttScaleMaxProperty());

    model.focusTimeProperty().addListener((observable, oldValue, newValue) -> {
        // Ignore focus changes made by setFocusTime itself
        if (settingFocusTimeCtr == 0) {
            setFocusTime(newValue.getFocus());
        }
    });
    // A new focus duration or a pushed WLAN adapter selection rebuilds around the same focus point
    // with the new settings.
    model.configuredFocusDurationProperty().addListener((observable, oldValue, newValue) -> resetToCurrentFocusTime());
    wlanAdapterSelection.addPushSelectionListener(e -> resetToCurrentFocusTime());

    // The regulatory domain is copied into the model now and again on each later selection.
    regulatoryDomainSelection.addListener(regulatoryDomain -> model.regulatoryDomainProperty().set(regulatoryDomainSelection.getSelection()));
    model.regulatoryDomainProperty().set(regulatoryDomainSelection.getSelection());
    // Keeps each band's short spectrum summary anchored at the start of the short view, given in
    // epoch milliseconds.
    model.shortViewTimeIntervalProperty().addListener((observable, oldValue, newValue) -> {
        long viewStartTime = newValue.start().asJavaUtilDate().getTime();
        for (FrequencyBand band : FREQUENCY_BANDS) {
            model.shortSpectrumSummaryProperty(band).get().updateFromTime(viewStartTime);
        }
    });
    setActiveSurvey(null, false, null);
}

/**
 * Does nothing until a focus value exists, for example before the first clearModel task has run.
 */
private void resetToCurrentFocusTime() {
    if (model.focusTimeProperty().get() != null) {
        setFocusTime(model.focusTimeProperty().get().getFocus());
    }
}

/**
 * Each band in FREQUENCY_BANDS gets a list, empty if no spectrum falls in it. A spectrum covering
 * two bands is wrapped once per band, so the two lists hold distinct InspectorFocusedSpectrum
 * objects for the same Spectrum.
 */
public Map<FrequencyBand, List<InspectorFocusedSpectrum>> getSpecsByBand(Survey survey) {
    Recording recording = survey.getRecording();
    List<SpectrumMeasurementSession> specMeasSessions = new ArrayList<>(arrayListFrom(recording.spectrumMeasurementSessionIterator()));
    Map<FrequencyBand, List<InspectorFocusedSpectrum>> mappedSpectrums = new HashMap<>();
    for (FrequencyBand band : FREQUENCY_BANDS) {
        mappedSpectrums.put(band, new ArrayList<>());
    }
    for (SpectrumMeasurementSession spectrumSess : specMeasSessions) {
        for (Spectrum spec : spectrumSess.getSpectrums()) {
            for (FrequencyBand band : InspectorUtils.getFrequencyBands(spec)) {
                mappedSpectrums.get(band).add(new InspectorFocusedSpectrum(spec));
            }
        }
    }
    return mappedSpectrums;
}

/**
 * Pushes every spectrum of the survey into each band's long summary on the calling thread. The
 * summary is not reset or resized first, so spectrums already in it stay.
 */
public void refreshSInspectorSpectrumSummary(Survey survey) {
    model.addToSuspendUpdatesCounter();
    try {
        Map<FrequencyBand, List<InspectorFocusedSpectrum>> mappedSpectrums = getSpecsByBand(survey);
        for (FrequencyBand band : FREQUENCY_BANDS) {
            InspectorSpectrumSummary spectrumSummary = model.longSpectrumSummaryProperty(band).get();
            mappedSpectrums.get(band).forEach(spectrum -> spectrumSummary.pushSpectrum(spectrum.getSpectrum(), Optional.empty()));
        }
    } finally {
        model.subtractSuspendUpdatesCounter();
    }

}

/**
 * Can be read from any thread, but it only changes inside JavaFX-thread tasks, so it can lag
 * behind a setActiveSurvey call that is still pending.
 */
public ID getActiveSurveyId() {
    return activeSurveyId;
}

/**
 * Focuses on the recording's begin; if this survey is already active and unmodified, only that
 * focus move happens.
 */
public void setActiveSurvey(Survey survey) {
    setActiveSurvey(survey, false, survey == null ? null : survey.getRecording().getBegin());
}

/**
 * Work is split in two. Everything before runLaterInJfxThread reads the recording on the calling
 * thread into plain lists, and the posted task applies them to the model. A null survey or
 * NullSurvey clears the model instead. A null setFocusTimePoint leaves the focus unchanged.
 */
public void setActiveSurvey(Survey survey, boolean surveyModified, TimePoint setFocusTimePoint) {
    if (survey != null && survey != NullSurvey.getInstance()) {
        ID currSurveyId = survey.getId();
        LiveBatchMeasurementGrouper tempAggregator = new LiveBatchMeasurementGrouper();
        Recording recording = survey.getRecording();
        var bookmarks = new ArrayList<>(survey.getSurveyBookmarks());
        List<AssociationInterval> associationIntervals = new ArrayList<>(arrayListFrom(recording.associationIntervalIterator()));
        List<PingSession> pingSessions = new ArrayList<>(arrayListFrom(recording.pingSessionIterator()));
        List<SpectrumMeasurementSession> specMeasSessions = new ArrayList<>(arrayListFrom(recording.spectrumMeasurementSessionIterator()));

        TimeInterval recordingInterval = recording.getTimeInterval();
        // Recording length in milliseconds, used as the long summary's time span.
        long surveyDuration = TimeUtil.millisecondsFrom(recordingInterval.length());
        long beginTime = recordingInterval.start().asJavaUtilDate().getTime();

        // Every sample of every throughput session becomes one entry with a closed start-to-end
        // interval; its state is SUCCESS or FAIL from the sample's flag.
        List<InspectorThroughput> throughputs = new ArrayList<>();
        Iterator<ThroughputSession> throughputSessionIter = survey.getRecording().throughputSessionIterator();
        while (throughputSessionIter.hasNext()) {
            ThroughputSession throughputSession = throughputSessionIter.next();
            Iterator<Throughput> throughputIterator = throughputSession.getThroughputsIterator();
            while (throughputIterator.hasNext()) {
                Throughput throughput = throughputIterator.next();
                InspectorThroughput inspectorListenThroughput = new InspectorThroughput(
                        throughputSession,
                        TimeInterval.closed(throughput.getStartTime(), throughput.getEndTime()),
                        throughput.getBitsPerSecond(),
                        throughput.isSuccess() ? InspectorThroughput.ThroughputState.SUCCESS : InspectorThroughput.ThroughputState.FAIL);
                throughputs.add(inspectorListenThroughput);
            }
        }

        List<InspectorScanning> newScannings = new ArrayList<>();
        Map<ScanningUnit, List<InspectorScanning>> newScanningsByUnit = new HashMap<>();
        Set<Integer> channelSet = new HashSet<>();
        // createInspectorScannings calls back into this factory, which refills the cache with
        // radios of this survey only.
        radioByApmCache.clear();

        for (Iterator<Track> trackIterator = recording.trackIterator(); trackIterator.hasNext(); ) {
            Track track = trackIterator.next();
            // Only tracks flagged as calibration or testing data are used; a track with neither
            // flag is skipped.
            if (!track.isCalibrationData()  && !track.isTestingData()) continue;
            // The scanned channels are the union over the scanning configurations of all used
            // tracks.
            channelSet.addAll(track.getScanningConfiguration().getChannels().asCollection());
            List<InspectorScanning> scanningsPerUnit = newScanningsByUnit.computeIfAbsent(track.getScanningUnit(), x -> new ArrayList<>());
            InspectorUtils.createInspectorScannings(recording, track, this, tempAggregator).forEach(scanning -> {
                scanningsPerUnit.add(scanning);
                newScannings.add(scanning);
            });
        }
        // Only the flat list is sorted; per-unit lists keep the order returned by
        // createInspectorScannings.
        InspectorUtils.sortScanningsByTime(newScannings);

        Iterator<InterferenceDetectionEvent> iterator = recording.interferenceDetectionEventIterator();
        // Events are counted per instance id over all events, before any filtering.
        Map<String, Integer> instanceCount = new HashMap<>();
        List<InterferenceDetectionEvent> eventList = new ArrayList<>();
        while (iterator.hasNext()) {
            InterferenceDetectionEvent event = iterator.next();
            instanceCount.merge(event.getInstanceId(), 1, Integer::sum);
            eventList.add(event);
        }
        // An event is kept if its detection type is known and it is either a signal classification
        // or its instance id occurs at least three times. For example, an instance with two
        // non-classification events is dropped and one with three is kept whole. Grouping is by
        // band, so a band with no kept event has no key.
        Map<FrequencyBand, List<InspectorInterfererEvent>> mappedInterfererEvents = eventList.stream()
                .filter(event -> event.getDetectionType().isKnown() && (event.getDetectionType().equals(InterferenceDetectionEvent.InterferenceDetectionType.SIGNAL_CLASSIFICATION) ||
                        instanceCount.get(event.getInstanceId()) >= 3))
                .collect(Collectors.groupingBy(InterferenceDetectionEvent::getBand, Collectors.mapping(
                        InspectorInterfererEvent::new,
                        Collectors.toList())));

        // Interferer sessions created below receive the recording's begin-to-end interval.
        TimeInterval interval = TimeInterval.over(survey.getRecording().getBegin(), survey.getRecording().getEnd());
        JavaFXUtil.runLaterInJfxThread(() -> {
            model.addToSuspendUpdatesCounter();
            // One count is held for this whole task and released in the finally block, so the
            // survey stays locked until this task and every executor job started from it have
            // finished.
            SurveyLock surveyLock = new SurveyLock(currSurveyId);
            surveyLock.increaseLock();
            try {
                // A survey with the same id that is not marked modified is not reloaded, even if
                // its recording changed.
                if (surveyModified || !Objects.equals(activeSurveyId, currSurveyId)) {
                    // Survey was modified or another survey was selected
                    activeSurveyId = currSurveyId;
                } else {
                    // The same survey was selected again, so only move the focus to the given time point.
                    if (setFocusTimePoint != null) {
                        setFocusTime(setFocusTimePoint, surveyLock);
                    }
                    // Returning inside try still runs the finally block, which balances the
                    // counter and the lock.
                    return;
                }
                model.surveyBookmarks().clear();
                model.surveyBookmarks().addAll(bookmarks);
                model.longViewTimeIntervalProperty().set(recordingInterval);
                // The maximum interval is the recording padded by 60 s on each side; for example,
                // a recording from 0 s to 300 s allows -60 s to 360 s.
                model.maxTimeIntervalProperty().set(TimeInterval.over(recordingInterval.start().minus(viewPreDuration), recordingInterval.end().plus(viewPostDuration)));
                model.referenceTimeProperty().set(new InspectorReferenceTime(recordingInterval.start(), false));
                // Replaced before setFocusTime runs, so the selected scannings come from this
                // survey.
                scanningsByUnit = newScanningsByUnit;
                model.scanningsProperty().setAll(newScannings);

                // Collects SSIDs of known networks from every radio in every scanning. The model's
                // set is trimmed to these and then extended, so SSIDs present both before and
                // after stay in it untouched.
                Set<String> ssids = new HashSet<>();
                for (InspectorScanning scanning : newScannings) {
                    for (InspectorRadio radio : scanning.getMeasurementsByRadio().keySet()) {
                        for (AccessPointMeasurement measurement : radio.getRadio().getMeasurements()) {
                            if (measurement.getNetwork().isKnown()) {
                                ssids.add(measurement.getNetwork().getSsid());
                            }
                        }
                    }
                }
                Iterator<String> ssidIter = model.ssidsProperty().iterator();
                while (ssidIter.hasNext()) {
                    String s = ssidIter.next();
                    if (!ssids.contains(s)) {
                        ssidIter.remove();
                    }
                }
                model.ssidsProperty().addAll(ssids);

                // Groups spectrums by band the same way getSpecsByBand does, including one wrapper
                // per band for multi-band spectrums.
                Map<FrequencyBand, List<InspectorFocusedSpectrum>> allSpectrumsByBand = new HashMap<>();
                for (FrequencyBand band : FREQUENCY_BANDS) {
                    allSpectrumsByBand.put(band, new ArrayList<>());
                }
                for (SpectrumMeasurementSession spectrumSess : specMeasSessions) {
                    for (Spectrum spec : spectrumSess.getSpectrums()) {
                        for (FrequencyBand band : InspectorUtils.getFrequencyBands(spec)) {
                            allSpectrumsByBand.get(band).add(new InspectorFocusedSpectrum(spec));
                        }
                    }
                }

                for (FrequencyBand band : FREQUENCY_BANDS) {
                    // The short summary covers 120 s (pre plus post) at 500 by 500 and starts at
                    // the recording begin until setFocusTime moves it.
                    model.shortSpectrumSummaryProperty(band).get().setResolution(500, 500, TimeUtil.millisecondsFrom(viewPreDuration.plus(viewPostDuration)));
                    model.shortSpectrumSummaryProperty(band).get().updateFromTime(beginTime);
                    List<InspectorFocusedSpectrum> bandSpectrums = allSpectrumsByBand.get(band);
                    InspectorSpectrumSummary longSpectrumSummary = model.longSpectrumSummaryProperty(band).get();
                    // The long summary spans the whole recording duration at 1000 by 200, starting
                    // at the recording begin.
                    longSpectrumSummary.setResolution(1000, 200, surveyDuration);
                    longSpectrumSummary.updateFromTime(beginTime);
                    // Held for the background push and released when it finishes. bandSpectrums
                    // belongs to this task and is not changed afterwards here.
                    surveyLock.increaseLock();
                    InspectorSpectrumSummary.runInExecutor(() -> {
                        bandSpectrums.forEach(spectrum -> longSpectrumSummary.pushSpectrum(spectrum.getSpectrum(), Optional.empty()));
                        surveyLock.decreaseLock();
                    });
                    // Rebuilt from scratch: in list order, each event is merged into an existing
                    // session of the band or starts a new one.
                    model.interfererSessionsProperty(band).clear();

                    if (mappedInterfererEvents.containsKey(band)) {
                        mappedInterfererEvents.get(band).forEach(event -> {
                            // DOWN events are skipped and neither update nor time out any session.
                            if (event.getEventType().equals(DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.DOWN)) {
                                return;
                            }
                            applyToExistingInterfererSessionOrCreateNew(event, band, model::interfererSessionsProperty, interval);
                        });
                    }

                    // mappedSpectrumsByBand gets its own copy, so clearModel clearing it does not
                    // touch the list the executor job iterates.
                    List<InspectorFocusedSpectrum> tempFocusedSpectrumList = new LinkedList<>();
                    mappedSpectrumsByBand.put(band, tempFocusedSpectrumList);
                    tempFocusedSpectrumList.addAll(bandSpectrums);
                    model.focusedSpectrumsProperty(band).clear();
                    // Nulling both remembered windows makes the next setFocusTime fill the focused
                    // spectrums and short overview from scratch instead of diffing against the
                    // previous survey's windows.
                    currFocusedSpecsInterval = null;
                    currShortOverviewInterval = null;
                }

                // Association intervals are filtered to one adapter and then merged. The adapter
                // is the first present MAC met; intervals before it that have no MAC are still
                // accepted, but once it is set, intervals with no MAC or another MAC are skipped.
                MACAddress associationAdapterMac = null;
                TimePoint startInterval = null;
                TimePoint endInterval = null;
                Association previousAssociation = null;
                Set<String> essids = new HashSet<>();
                List<AssociationInterval> uniqueAssociationIntervals = new ArrayList<>();
                for (AssociationInterval associationInterval : associationIntervals) {
                    Optional<MACAddress> currAdapterMac = associationInterval.getAdapterMac();
                    if (associationAdapterMac == null) {
                        associationAdapterMac = currAdapterMac.orElse(null);
                    } else {
                        // Ignore associations for other adapters
                        if (currAdapterMac.isEmpty() || !associationAdapterMac.equals(currAdapterMac.get())) {
                            continue;
                        }
                    }
                    if (associationInterval.getAssociation().getEssid().isPresent()) {
                        essids.add(associationInterval.getAssociation().getEssid().get());
                    }
                    if (previousAssociation == null) {
                        previousAssociation = associationInterval.getAssociation();
                        startInterval = associationInterval.getTimeInterval().start();
                    } else {
                        // Consecutive intervals whose associations differ only in data rate are
                        // merged. For example, A over 0 to 10 s, A at another rate over 10 to 20
                        // s, then B over 20 to 30 s gives A over 0 to 20 s and B over 20 to 30 s.
                        // The merged interval keeps the first association's data rate.
                        if (!previousAssociation.equalsExceptDataRate(associationInterval.getAssociation())) {
                            AssociationInterval interval1 = new DefaultAssociationInterval(associationAdapterMac == null ? Optional.empty() : Optional.of(associationAdapterMac), previousAssociation, TimeInterval.closed(startInterval, endInterval));
                            uniqueAssociationIntervals.add(interval1);
                            previousAssociation = associationInterval.getAssociation();
                            startInterval = associationInterval.getTimeInterval().start();
                        }
                    }
                    // The end follows the last kept interval, so the pending interval ends where
                    // its last merged part ended.
                    endInterval = associationInterval.getTimeInterval().end();
                }
                // Emits the pending association, because the loop only emits one when a different
                // association follows.
                if (previousAssociation != null) {
                    AssociationInterval lastAssociationInterval = new DefaultAssociationInterval(associationAdapterMac == null ? Optional.empty() : Optional.of(associationAdapterMac), previousAssociation, TimeInterval.closed(startInterval, endInterval));
                    uniqueAssociationIntervals.add(lastAssociationInterval);
                }
                model.associationsProperty().setAll(uniqueAssociationIntervals);

                // Updated in place like the SSIDs: ESSIDs no longer present are removed, then new
                // ones are added.
                Iterator<String> itr = associatedSsids.iterator();
                while (itr.hasNext()) {
                    String ssid = itr.next();
                    if (!essids.contains(ssid)) {
                        itr.remove();
                    }
                }
                associatedSsids.addAll(essids);

                double maxThroughputs = 0;
                for (InspectorThroughput throughput : throughputs) {
                    if (throughput.getDataRateBitsPerSecond() > maxThroughputs) {
                        maxThroughputs = throughput.getDataRateBitsPerSecond();
                    }
                }
                // The scale top is 10 % above the highest rate; for example, 100,000,000 bit/s
                // gives 110,000,000. With no throughput, or only zero rates, it falls back to
                // 52,428,800, the same value clearModel uses.
                model.throughputRateScaleMaxProperty().set(maxThroughputs == 0 ? 50 * 1024 * 1024 : maxThroughputs * 1.1);

                // Mode priority is throughput if any throughput sample exists, else ping if any
                // ping exists, else NONE; the list for the inactive mode is cleared.
                if (!throughputs.isEmpty()) {
                    model.activeSurveyModeProperty().set(InspectorActiveSurveyMode.THROUGHPUT);
                    model.throughputsProperty().setAll(throughputs);
                    model.pingsProperty().clear();
                } else {
                    // Each ping is tagged with its session's requested host.
                    List<InspectorPing> inspectorPings = new ArrayList<>();
                    for (PingSession pingSession : pingSessions) {
                        Iterator<Ping> pingIterator = pingSession.getPings();
                        while (pingIterator.hasNext()) {
                            Ping ping = pingIterator.next();
                            InspectorPing inspectorPing = new InspectorPing(pingSession.getRemoteHost().getRequestedHost(), ping);
                            inspectorPings.add(inspectorPing);
                        }
                    }
                    if (!inspectorPings.isEmpty()) {
                        model.activeSurveyModeProperty().set(InspectorActiveSurveyMode.PING);
                        model.pingsProperty().setAll(inspectorPings);
                    } else {
                        model.activeSurveyModeProperty().set(InspectorActiveSurveyMode.NONE);
                        model.pingsProperty().clear();
                    }
                    model.throughputsProperty().clear();
                }
                model.scannedChannelsProperty().set(new ChannelSet(channelSet));
                // The focus is set last, under this task's lock, so the new scannings, spectrums
                // and associations are already in place when it runs.
                if (setFocusTimePoint != null) {
                    setFocusTime(setFocusTimePoint, surveyLock);
                }
            } finally {
                model.subtractSuspendUpdatesCounter();
                surveyLock.decreaseLock();
            }
        });
    } else {
        // The null case also runs on the JavaFX thread, so it is ordered with other posted tasks.
        JavaFXUtil.runLaterInJfxThread(this::clearModel);
    }
}

/**
 * Resets the model to an empty state with a zero-length focus at the current wall-clock time.
 */
private void clearModel() {
    model.addToSuspendUpdatesCounter();
    try {
        activeSurveyId = null;
        TimePoint timePoint = TimePoint.from(System.currentTimeMillis());
        scanningsByUnit = Collections.emptyMap();
        model.scanningsProperty().clear();
        for (FrequencyBand band : FREQUENCY_BANDS) {
            // These are the lists stored at load time; clearing them drops every spectrum
            // setFocusTime would filter.
            mappedSpectrumsByBand.get(band).clear();
            model.radiosProperty(band).clear();
            model.focusedSpectrumsProperty(band).clear();
            model.longSpectrumSummaryProperty(band).get().reset();
            model.shortSpectrumSummaryProperty(band).get().reset();
            model.interfererSessionsProperty(band).clear();
            model.focusedInterfererSessionsProperty(band).clear();
        }
        model.pingsProperty().clear();
        model.throughputsProperty().clear();
        model.associationsProperty().clear();
        // The ping scale resets to 200 ms.
        model.pingRttScaleMaxProperty().set(DefaultRoundTripTime.fromMillis(200));
        model.throughputRateScaleMaxProperty().set(50 * 1024 * 1024);
        model.scannedChannelsProperty().set(ChannelSet.EMPTY);
        model.surveyBookmarks().clear();
        // settingFocusTimeCtr is zero here, so the focus-time listener sees this write and may
        // post a setFocusTime for this point, which then finds no scannings or spectrums.
        model.focusTimeProperty().set(
                new InspectorFocus(TimeInterval.closed(timePoint, timePoint), timePoint));
        model.maxTimeIntervalProperty().set(null);
        model.ssidsProperty().clear();
    } finally {
        model.subtractSuspendUpdatesCounter();
    }
}

/**
 * The lock is created inside the posted task, so it is tied to the survey that is active when the
 * task runs, not when this method is called.
 */
public void setFocusTime(TimePoint timePoint) {
    JavaFXUtil.runLaterInJfxThread(() -> setFocusTime(timePoint, new SurveyLock(activeSurveyId)));
}

/**
 * Recomputes all focus-dependent model state for timePoint. The focus window is the configured
 * duration split around the point; for example, 10,001 ms gives a 5,000 ms half by integer
 * division. The short view is 60 s on either side. Focused spectrums and the short overview are
 * updated by diffing against the windows from the previous call.
 */
private void setFocusTime(TimePoint timePoint, SurveyLock surveyLock) {
    surveyLock.increaseLock();
    model.addToSuspendUpdatesCounter();
    try {
        Duration focusHalfDuration = Duration.milliseconds(TimeUtil.millisecondsFrom(
                model.configuredFocusDurationProperty().get()) / 2);
        model.shortViewTimeIntervalProperty().set(
                TimeInterval.closed(timePoint.minus(viewPreDuration), timePoint.plus(viewPostDuration)));
        // A counter rather than a flag, so nested writes stay guarded; it is decremented in
        // finally, so an exception cannot leave the listener disabled.
        settingFocusTimeCtr++;
        try {
            model.focusTimeProperty().set(new InspectorFocus(
                    TimeInterval.closed(timePoint.minus(focusHalfDuration), timePoint.plus(focusHalfDuration)),
                    timePoint));
        } finally {
            settingFocusTimeCtr--;
        }

        // The same windows as written to the model above, rebuilt for the filters below.
        TimeInterval focusInterval = TimeInterval.closed(timePoint.minus(focusHalfDuration), timePoint.plus(focusHalfDuration));
        TimeInterval viewInterval = TimeInterval.closed(timePoint.minus(viewPreDuration), timePoint.plus(viewPostDuration));

        Map<FrequencyBand, Set<InspectorRadio>> focusedRadiosByBand = new HashMap<>();
        for (FrequencyBand band : FREQUENCY_BANDS) {
            focusedRadiosByBand.put(band, new HashSet<>());
        }

        // A scanning contributes its radios only if it overlaps the view with strict bounds, so
        // one that ends exactly at the view start is excluded. Radios are assigned to bands by
        // their channel.
        for (InspectorScanning inspectorScanning : model.scanningsProperty()) {
            TimeInterval scanningInterval = inspectorScanning.getScanning().getTimeInterval();
            if (scanningInterval.start().isBefore(viewInterval.end()) && scanningInterval.end().isAfter(viewInterval.start())) {
                for (InspectorRadio radio : inspectorScanning.getMeasurementsByRadio().keySet()) {
                    focusedRadiosByBand.get(FrequencyBand.forChannel(radio.getChannel())).add(radio);
                }
            }
        }

        boolean currentAssociationSet = false;
        for (AssociationInterval associationInterval : model.associationsProperty()) {
            // The first known interval containing the point wins. The property is written only
            // when the association differs in more than data rate, so its listeners do not fire
            // for rate-only changes.
            if (associationInterval.isKnown() && associationInterval.getTimeInterval().includes(timePoint)) {
                if (!associationInterval.getAssociation().equalsExceptDataRate(model.currentAssociationProperty().get())) {
                    model.currentAssociationProperty().set(associationInterval.getAssociation());
                }
                currentAssociationSet = true;
                break;
            }
        }
        if (!currentAssociationSet) {
            // Outside every known interval, the current association becomes NullAssociation.
            model.currentAssociationProperty().set(NullAssociation.INSTANCE);
        }

        // Focused spectrums are the spectrums whose time interval overlaps with focusInterval.
        for (FrequencyBand band : FREQUENCY_BANDS) {
            // Diffs the band's visible radios in place. remove() both tests membership and leaves
            // newRadios holding only radios not yet listed, so kept radios stay untouched in the
            // observable list, stale ones are removed and reset to UNKNOWN power, and newcomers
            // are appended.
            Set<InspectorRadio> newRadios = focusedRadiosByBand.get(band);
            List<InspectorRadio> radiosToDelete = new LinkedList<>();
            for (Iterator<InspectorRadio> iterator = allRadios.get(band).iterator(); iterator.hasNext(); ) {
                InspectorRadio radio = iterator.next();
                if (!newRadios.remove(radio)) {
                    radiosToDelete.add(radio);
                    iterator.remove();
                }
            }
            allRadios.get(band).addAll(newRadios);
            for (InspectorRadio radioToDelete : radiosToDelete) {
                radioToDelete.powerValueProperty().set(RadioPowerValue.UNKNOWN);
            }

            List<InspectorFocusedSpectrum> bandSpectrums = mappedSpectrumsByBand.get(band);
            // With no remembered window, as on the first call after a survey loads, every spectrum
            // that overlaps the focus window with strict bounds is added.
            if (currFocusedSpecsInterval == null) {
                model.focusedSpectrumsProperty(band).addAll(
                        bandSpectrums.stream().filter(spectrum -> spectrum.getSpectrum().getTimeInterval().end().compareTo(focusInterval.start()) > 0).
                                filter(spectrum -> spectrum.getSpectrum().getTimeInterval().start().compareTo(focusInterval.end()) < 0).collect(Collectors.toList())
                );
            } else {
                // Focus time moved
                if (currFocusedSpecsInterval.start().isBefore(focusInterval.start())) {
                    // Focus start moved to the right. Remove spectrums that end before the new focus start.
                    model.focusedSpectrumsProperty(band).removeAll(
                            bandSpectrums.stream().filter(spectrum -> spectrum.getSpectrum().getTimeInterval().start().compareTo(currFocusedSpecsInterval.end()) < 0).
                                    filter(spectrum -> spectrum.getSpectrum().getTimeInterval().end().compareTo(currFocusedSpecsInterval.start()) > 0).
                                    filter(spectrum -> spectrum.getSpectrum().getTimeInterval().end().compareTo(focusInterval.start()) <= 0).collect(Collectors.toList())
                    );
                } else if (currFocusedSpecsInterval.start().isAfter(focusInterval.start())) {
                    // Focus start moved to the left. Add spectrums that end between the new and the previous focus start.
                    model.focusedSpectrumsProperty(band).addAll(
                            bandSpectrums.stream().filter(spectrum -> spectrum.getSpectrum().getTimeInterval().end().compareTo(currFocusedSpecsInterval.start()) <= 0).
                                    filter(spectrum -> spectrum.getSpectrum().getTimeInterval().end().compareTo(focusInterval.start()) > 0).
                                    filter(spectrum -> spectrum.getSpectrum().getTimeInterval().start().compareTo(focusInterval.end()) < 0).collect(Collectors.toList())
                    );
                }

                // Start and end shifts are handled independently. For example, moving from 10 to
                // 20 s to 15 to 25 s removes old spectrums ending by 15 s, then adds those
                // starting in [20, 25) that end after 15 s. A jump to a disjoint window removes
                // all old entries except ones that also overlap the new window.
                if (currFocusedSpecsInterval.end().isBefore(focusInterval.end())) {
                    // Focus end moved to the right. Add spectrums that start between the previous and the new focus end.
                    model.focusedSpectrumsProperty(band).addAll(
                            bandSpectrums.stream().filter(spectrum -> spectrum.getSpectrum().getTimeInterval().start().compareTo(currFocusedSpecsInterval.end()) >= 0).
                                    filter(spectrum -> spectrum.getSpectrum().getTimeInterval().start().compareTo(focusInterval.end()) < 0).
                                    filter(spectrum -> spectrum.getSpectrum().getTimeInterval().end().compareTo(focusInterval.start()) > 0).collect(Collectors.toList())
                    );
                } else if (currFocusedSpecsInterval.end().isAfter(focusInterval.end())) {
                    // Focus end moved to the left. Remove spectrums that start at or after the new focus end.
                    model.focusedSpectrumsProperty(band).removeAll(
                            bandSpectrums.stream().filter(spectrum -> spectrum.getSpectrum().getTimeInterval().start().compareTo(currFocusedSpecsInterval.end()) < 0).
                                    filter(spectrum -> spectrum.getSpectrum().getTimeInterval().end().compareTo(currFocusedSpecsInterval.start()) > 0).
                                    filter(spectrum -> spectrum.getSpectrum().getTimeInterval().start().compareTo(focusInterval.end()) >= 0).collect(Collectors.toList())
                    );
                }
            }

            InspectorSpectrumSummary shortSpectrumSummary = model.shortSpectrumSummaryProperty(band).get();

            // The summary's start moves to the view start before new spectrums are pushed; nothing
            // is removed from the summary here.
            shortSpectrumSummary.updateFromTime(viewInterval.start().asJavaUtilDate().getTime());
            List<Spectrum> spectrumsToAdd = new ArrayList<>();
            // The update is incremental only when a previous view exists and no frequency interval
            // change is pending. For example, moving the view from 0 to 120 s to 30 to 150 s adds
            // only spectrums overlapping 120 to 150 s.
            if (currShortOverviewInterval != null && !revalidateShortOverview) {
                // View moved
                if (currShortOverviewInterval.start().isAfter(viewInterval.start())) {
                    // View start moved to the left. Add all spectrums that overlap
                    // with an interval [viewInterval.start, currShortOverviewInterval.start).
                    bandSpectrums.stream().filter(spectrum -> spectrum.getSpectrum().getTimeInterval().end().isAfter(viewInterval.start())).
                            filter(spectrum -> spectrum.getSpectrum().getTimeInterval().start().isBefore(currShortOverviewInterval.start())).
                            forEach(spectrum -> spectrumsToAdd.add(spectrum.getSpectrum()));
                }

                if (currShortOverviewInterval.end().isBefore(viewInterval.end())) {
                    // View end moved to the right. Add all spectrums that overlap
                    // with an interval (currShortOverviewInterval.end, viewInterval.end).
                    bandSpectrums.stream().filter(spectrum -> spectrum.getSpectrum().getTimeInterval().start().isBefore(viewInterval.end())).
                            filter(spectrum -> spectrum.getSpectrum().getTimeInterval().end().isAfter(currShortOverviewInterval.end())).
                            forEach(spectrum -> spectrumsToAdd.add(spectrum.getSpectrum()));
                }
            } else {
                // No previous view, or the frequency interval changed. Fully redraw the current view:
                // add all spectrums that overlap with the view interval.
                bandSpectrums.stream().filter(spectrum -> spectrum.getSpectrum().getTimeInterval().end().isAfter(viewInterval.start())).
                        filter(spectrum -> spectrum.getSpectrum().getTimeInterval().start().isBefore(viewInterval.end())).
                        forEach(spectrum -> spectrumsToAdd.add(spectrum.getSpectrum()));
            }
            // Held per band until the executor job has pushed this band's spectrums.
            surveyLock.increaseLock();
            InspectorSpectrumSummary.runInExecutor(() -> {
                spectrumsToAdd.forEach(spectrum -> shortSpectrumSummary.pushSpectrum(spectrum, Optional.empty()));
                surveyLock.decreaseLock();
            });
        }

        // The windows are stored only after every band is done, so the next call diffs against
        // these windows.
        revalidateShortOverview = false;
        currShortOverviewInterval = viewInterval;
        currFocusedSpecsInterval = focusInterval;
        List<InspectorScanning> selectedScannings = new ArrayList<>();
        // For each unit, the first scanning in its list that includes the point is selected; a
        // unit with none contributes nothing.
        for (ScanningUnit unit : scanningsByUnit.keySet()) {
            for (InspectorScanning scanning : scanningsByUnit.get(unit)) {
                if (scanning.getScanning().getTimeInterval().includes(timePoint)) {
                    selectedScannings.add(scanning);
                    break;
                }
            }
        }
        model.selectedScanningsProperty().setAll(selectedScannings);
        model.updateRadioSignals();
    } finally {
        model.subtractSuspendUpdatesCounter();
        surveyLock.decreaseLock();
    }
}

/**
 * Each session visited before a match is first finished if it has timed out at the event's
 * detection time; sessions after the matching one are not checked. If no session accepts the
 * event, a new session built from it and recordingInterval is appended.
 */
private void applyToExistingInterfererSessionOrCreateNew(InspectorInterfererEvent event,
                                                         FrequencyBand band,
                                                         Function<FrequencyBand, List<InspectorInterfererSession>> interfererSessionCracker,
                                                         TimeInterval recordingInterval) {
    boolean added = true;
    for (InspectorInterfererSession session : interfererSessionCracker.apply(band)) {
        session.finishIfTimedOut(event.getDetectedTime().getTime());
        boolean match = session.updateInterferer(event);
        if (match) {
            added = false;
            break;
        }
    }
    if (added) {
        interfererSessionCracker.apply(band).add(new InspectorInterfererSession(event, recordingInterval));
    }
}

/**
 * Registers every measurement the radio already holds, so findExistingRadioByMeasurement can find
 * this radio for each of them.
 */
@Override
public InspectorRadio createRadio(MeasuredWifiRadio radio) {
    InspectorRadio inspectorRadio = new InspectorRadio(radio, null);
    InspectorRadio existingRadio = inspectorRadio;
    radio.getMeasurements().forEach(measurement -> radioByApmCache.put(measurement, existingRadio));
    return inspectorRadio;
}

@Override
public void addToRadio(InspectorRadio existingRadio, AccessPointMeasurement measurement) {
    radioByApmCache.put(measurement, existingRadio);
    existingRadio.getRadio().addMeasurement((GenericDeviceMeasurement) measurement);
    existingRadio.radioModified();
}

@Override
public InspectorRadio findExistingRadioByMeasurement(AccessPointMeasurement measurement) {
    return radioByApmCache.get(measurement);
}

/**
 * Only the ping scale helper is released here.
 */
public void dispose() {
    pingScaleHelper.dispose();
}

/**
 * Counts outstanding work for one survey. The first increase posts lockSurvey, and the decrease
 * that brings the count back to zero posts unlockSurvey, both via the JavaFX thread. The count is
 * atomic because executor jobs decrease it off the JavaFX thread, and with a null id it only
 * counts. For example, a load with three bands holds the task's count, three long-summary jobs,
 * the focus call and three short-summary jobs, and the survey unlocks when the last of these
 * finishes.
 */
class SurveyLock {
    private final AtomicInteger lockCount;
    private final ID surveyId;

    SurveyLock(ID surveyId) {
        this.lockCount = new AtomicInteger(0);
        this.surveyId = surveyId;
    }

    public void increaseLock() {
        if (lockCount.getAndIncrement() == 0 && surveyId != null) {
            JavaFXUtil.runLaterInJfxThread(() -> lockedSurveys.lockSurvey(surveyId));
        }
    }

    public void decreaseLock() {
        if (lockCount.decrementAndGet() == 0 && surveyId != null) {
            JavaFXUtil.runLaterInJfxThread(() -> lockedSurveys.unlockSurvey(surveyId));
        }
    }
}

}
