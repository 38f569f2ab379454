/*
 * Runs one survey recording at a time. It passes incoming Wi-Fi scans, interference events and
 * positions into a RecordingBuilder, and on stop turns the built recording into a named Survey,
 * which it stores and then post-processes. The expected call order is start, then any adds and
 * pause changes, then stop or interrupt. Scans and interference events that arrive while not
 * recording or while paused are dropped. A JavaFX property mirrors the recording state for
 * observers, and SurveyRecordingListeners are told when recording starts and stops and when the
 * survey is saved. It tracks which scanning units have delivered a scan since the last known
 * position, so callers can check that every adapter has reported.
 */
package com.sellenia.sitesurvey.survey.recorder;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.interference.InterferenceDetectionListener;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilder;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.ui.UserIdentificationProvider;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AssociationListener;
import com.sellenia.support.AssociationSource;
import com.sellenia.support.InterfererService;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.ScanningUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.apache.commons.collections4.IteratorUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementing ScanningSink, the interference listener and SurveyRecorderReference means that
 * pushed scans and interference events pass through the same add methods and their recording and
 * pause checks.
 */
public class SurveyRecorder implements InterferenceDetectionListener, ScanningSink, SurveyRecorderReference {

    private final static Logger LOGGER = LoggerFactory.getLogger(SurveyRecorder.class);

    /**
     * Default survey names have minute resolution, so two surveys stopped within the same minute
     * get the same name. The formatter is static and shared by every instance.
     */
    private static final SimpleDateFormat DEFAULT_SURVEY_NAME_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
    static final String POST_SURVEY_NOTIFICATION_TITLE = Messages.getString("SurveyRecorder.PostSurveyInfoTitle");
    static final String POST_SURVEY_NOTIFICATION_TEXT = Messages.getString("SurveyRecorder.PostSurveyInfoText");


    private final RecordingBuilder recordingBuilder;
    private final SurveyRepository repository;
    private final ActiveProject activeProject;
    private final AccessPointEditor accessPointService;
    private final InterfererService interfererService;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final ScanningService scanningService;
    private final AssociationSource wifiAssociationMonitor;
    private final AssociationListener wifiAssociationListener;
    private final UserIdentificationProvider userIdentificationProvider;
    /**
     * Volatile, so a change made by setPaused is seen by whichever thread calls the add methods.
     */
    private volatile boolean paused = false;
    /**
     * Starts as NOT_RECORDING. The wrapper on the next line hands it out read-only.
     */
    private final ObjectProperty<SurveyRecordingState> surveyRecordingStateProperty = new SimpleObjectProperty<>(SurveyRecordingState.NOT_RECORDING);
    private final ActiveSurveyRecordingState activeSurveyRecordingState = new ActiveSurveyRecordingState(surveyRecordingStateProperty);

    /**
     * Guarded by its own monitor. It is cleared at start and whenever a known position arrives,
     * and filled only by scans the builder actually inserted.
     */
    private final Set<ScanningUnit> scansReceivedSinceLastRoutePoint = new HashSet<>();

    /**
     * Notified in registration order. The first entry is always the post-survey notification
     * listener added by the constructor.
     */
    private final List<SurveyRecordingListener> listenerList = new ArrayList<>();

    /**
     * Empty by default. It is copied onto every survey that stop builds.
     */
    private String routeType = "";

    public SurveyRecorder(SurveyRepository repository,
                          RecordingBuilder recordingBuilder,
                          ActiveProject activeProject,
                          AccessPointEditor accessPointService,
                          InterfererService interfererService,
                          AccessPointPositionEstimator accessPointPositionEstimator,
                          ScanningService scanningService,
                          AssociationSource wifiAssociationMonitor,
                          UserIdentificationProvider userIdentificationProvider) {
        // Only these two collaborators are checked. saveSurvey tolerates a null
        // accessPointService, interfererService or accessPointPositionEstimator and skips the
        // steps that need them.
        if (repository == null) {
            throw new IllegalArgumentException("repository: null");
        }
        if (recordingBuilder == null) {
            throw new IllegalArgumentException("recordingBuilder: null");
        }
        this.activeProject = activeProject;
        this.repository = repository;
        this.recordingBuilder = recordingBuilder;
        this.accessPointService = accessPointService;
        this.interfererService = interfererService;
        this.accessPointPositionEstimator = accessPointPositionEstimator;
        this.scanningService = scanningService;
        this.wifiAssociationMonitor = wifiAssociationMonitor;
        this.userIdentificationProvider = userIdentificationProvider;
        // Stamps each association update with the current wall-clock time before passing it to the
        // builder. startInternal registers it and stop removes it, so it only feeds a running
        // recording.
        this.wifiAssociationListener = associations -> recordingBuilder.setCurrentAssociations(associations, TimePoint.from(System.currentTimeMillis()));
        // Registered here so that every survey saved through stop ends with the post-survey info
        // notification.
        addPostSurveyInfoNotificationListener();
    }

    private void addPostSurveyInfoNotificationListener() {
        this.addSurveyRecordingListener(new SurveyRecordingListener() {

            @Override
            public void surveySaved() {
                NotificationsUtil.createInfoNotification(POST_SURVEY_NOTIFICATION_TITLE, POST_SURVEY_NOTIFICATION_TEXT);
            }

            @Override
            public void recordingStopped() {
            }

            @Override
            public void recordingStarted() {
            }
        });
    }

    public RecordingBuilder getRecordingBuilder() {
        return recordingBuilder;
    }

    public void start() {
        recordingBuilder.start();
        startInternal();
    }

    /**
     * Same as start(), but the builder's recording begins at the given time rather than at a time
     * chosen by the builder.
     */
    public void start(TimePoint start) {
        recordingBuilder.start(start);
        startInternal();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        surveyRecordingStateProperty.set(paused ? SurveyRecordingState.RECORDING_PAUSED : SurveyRecordingState.RECORDING_ACTIVE);
    }

    private void startInternal() {
        // paused keeps its earlier value, so a recorder paused before start begins in
        // RECORDING_PAUSED and drops scans until it is unpaused.
        surveyRecordingStateProperty.set(paused ? SurveyRecordingState.RECORDING_PAUSED : SurveyRecordingState.RECORDING_ACTIVE);
        resetScansReceivedSinceLastRoutePoint();
        // Snapshots the scanning configurations at start. hasScansFromAllAdapters compares against
        // the configurations current at the time it is called.
        recordingBuilder.setScanningConfigurations(scanningService.getRecentScanningConfigurations());
        wifiAssociationMonitor.addListener(wifiAssociationListener);
        listenerList.forEach(SurveyRecordingListener::recordingStarted);
    }

    public void stop() {
        stop(null);
    }

    /**
     * A null stop lets the builder choose the end time. The builder is stopped and the association
     * listener removed before the survey is built, so no further data reaches it. recordingStopped
     * fires before the save, and surveySaved only after saveSurvey returns, so an exception while
     * saving skips surveySaved.
     */
    public void stop(TimePoint stop) {
        if (stop != null) {
            recordingBuilder.stop(stop);
        } else {
            recordingBuilder.stop();
        }
        surveyRecordingStateProperty.set(SurveyRecordingState.NOT_RECORDING);
        wifiAssociationMonitor.removeListener(wifiAssociationListener);
        listenerList.forEach(SurveyRecordingListener::recordingStopped);
        Survey survey = createSurvey();
        saveSurvey(survey);
        listenerList.forEach(SurveyRecordingListener::surveySaved);
    }

    /**
     * Builds the recording into the project's binary store under a fresh ID. It compares spectrum
     * session counts before and after the build to report sessions that were discarded.
     */
    private Survey createSurvey() {
        ID surveyId = new ID();
        int totalSpectrumSessions = recordingBuilder.getRecordingsSize();
        Recording recording = recordingBuilder.build(Optional.of(activeProject.getBinaryStore()), surveyId);
        int processedSpectrumSessions = recording.getSpectrumMeasurementSessionsSize();
        // For example, 5 sessions before the build and 3 after logs 3 saved and 2 discarded, and
        // adds one INFO notification.
        if (totalSpectrumSessions != processedSpectrumSessions) {
            LOGGER.info("Problem while saving survey. Saved survey with {} spectrum sessions and discarded {} faulty spectrum sessions.",
                    processedSpectrumSessions, (totalSpectrumSessions - processedSpectrumSessions)
            );
            EssNotificationService.INSTANCE.addNotification(
                    new EssNotificationBuilder(Messages.getString("EssNotifications.ProblemSavingSurvey"),
                            Messages.getString("EssNotifications.ProblemSavingSurveySpectrumSessions"))
                            .setNotificationType(NotificationType.INFO)
                            .createEssNotification()
            );
        }
        // The name comes from the current time, not from the recording's begin or end time.
        Survey survey = new Survey(surveyId, createName(), recording);
        survey.setRouteType(routeType);
        return survey;
    }

    /**
     * Also callable with an externally built survey. It stamps the creation time and user, stores
     * the survey, derives access points, packs the survey into the binary store, then optionally
     * auto-locates access points and refreshes interferers, in that order.
     */
    public void saveSurvey(Survey survey) throws ProgrammingError {
        survey.getHistory().setCreatedAt(TimePoint.from(System.currentTimeMillis()));
        survey.getHistory().setCreatedBy(userIdentificationProvider.getUserName());

        repository.add(survey);
        if (accessPointService != null) {
            List<AccessPointMeasurement> accessPointMeasurements = IteratorUtils.toList(survey.findAllAccessPointMeasurements());
            Set<String> associatedSsids = getAssociatedEssid(survey);
            Set<String> mySsids = new HashSet<>();
            // Creates candidate access points for all Wi-Fi measurements at once. The loop prefers
            // an access point the simulator already knows and falls back to the new one.
            Map<AccessPointMeasurement, AccessPoint> map = accessPointService.getWifiSimulator().createAccessPoints(accessPointMeasurements);
            for (AccessPointMeasurement measurement : accessPointMeasurements) {
                AccessPoint existing = accessPointService.getWifiSimulator().findAccessPoint((GenericDeviceMeasurement) measurement).orElse(map.get(measurement));
                Network network = measurement.getNetwork();
                // An access point counts as "mine" only if its network is known, its SSID is
                // non-empty, and the recording was associated to that SSID. For example, with
                // associations to {"Office"}, measurements on "Office" and "Guest" mark only the
                // Office access points, and "Office" alone reaches markMyNetworks.
                if (network.isKnown()) {
                    String knownNetworkName = network.getSsid();
                    if (!network.getSsid().isEmpty() && associatedSsids.contains(knownNetworkName)) {
                        mySsids.add(knownNetworkName);
                        existing.setMyAccessPoint(true);
                    }
                }
            }
            accessPointService.getNetworkFilter().markMyNetworks(mySsids);

            // save ble device as my access point if none exists for it yet
            for (Iterator<BleDeviceMeasurement> bleDeviceMeasurementIterator = survey.findAllBleDeviceMeasurements(); bleDeviceMeasurementIterator.hasNext(); ) {
                BleDeviceMeasurement bleDeviceMeasurement = bleDeviceMeasurementIterator.next();
                // BLE devices the simulator already has are left alone. Only new ones get an
                // access point created and marked as mine.
                if (accessPointService.getBleSimulator().findAccessPoint((GenericDeviceMeasurement) bleDeviceMeasurement).orElse(null) == null) {
                    accessPointService.getBleSimulator().createAccessPoint(bleDeviceMeasurement).setMyAccessPoint(true);
                }
            }
        }

        // Packing happens after the access points are derived, and before the auto-locate and
        // interferer refresh, which follow it.
        survey.pack(activeProject.getBinaryStore());
        if (shouldAutoLocate()) {
            accessPointPositionEstimator.placeAccessPoints();
        }
        if (interfererService != null) {
            interfererService.refreshInterferers();
        }
    }

    /**
     * Collects the distinct ESSIDs across all association intervals and skips intervals with no
     * ESSID. Duplicates collapse in the set.
     */
    private Set<String> getAssociatedEssid(Survey survey) {
        Set<String> associatedSsids = new HashSet<>();
        Iterator<AssociationInterval> associationIntervals = survey.getRecording().associationIntervalIterator();
        while (associationIntervals.hasNext()) {
            AssociationInterval associationInterval = associationIntervals.next();
            if (associationInterval.getAssociation().getEssid().isPresent()) {
                associatedSsids.add(associationInterval.getAssociation().getEssid().get());
            }
        }
        return associatedSsids;
    }

    private boolean shouldAutoLocate() {
        return accessPointPositionEstimator != null && accessPointPositionEstimator.shouldAutoLocateAfterSurvey();
    }


    /**
     * Synchronized on this instance so calls through one recorder do not use the shared
     * SimpleDateFormat at the same time.
     */
    private synchronized String createName() {
        Date now = new Date();
        return DEFAULT_SURVEY_NAME_DATE_FORMAT.format(now);
    }

    @Override
    public boolean isRecording() {
        return recordingBuilder.isBuilding();
    }

    public void activateSnapMeasurementsToMostRecentRoutePoint() {
        recordingBuilder.activateSnapMeasurementsToMostRecentRoutePoint();
    }

    public void deactivateSnapMeasurementsToMostRecentRoutePoint() {
        recordingBuilder.deactivateSnapMeasurementsToMostRecentRoutePoint();
    }

    /**
     * Scans are dropped while not recording or while paused. A scan the builder rejects does not
     * mark its scanning unit as having reported.
     */
    public void add(Scanning scanning) {
        if (!isRecording() || paused)
            return;

        boolean inserted = recordingBuilder.add(scanning);
        if (inserted) {
            // Remember this adapter has provided a scan point since the last
            // route point.
            synchronized (scansReceivedSinceLastRoutePoint) {
                scansReceivedSinceLastRoutePoint.add(scanning.getScanningUnit());
            }
        }
    }

    public void add(InterferenceDetectionEvent event) {
        if (!isRecording() || paused)
            return;

        recordingBuilder.add(event);
    }

    /**
     * Compares against the configurations' key set at call time. With no configurations,
     * containsAll of an empty set returns true.
     */
    public boolean hasScansFromAllAdapters() {
        synchronized (scansReceivedSinceLastRoutePoint) {
            return scansReceivedSinceLastRoutePoint
                    .containsAll(scanningService.getRecentScanningConfigurations().keySet());
        }
    }

    private void resetScansReceivedSinceLastRoutePoint() {
        synchronized (scansReceivedSinceLastRoutePoint) {
            scansReceivedSinceLastRoutePoint.clear();
        }
    }

    /**
     * Unknown positions neither reset the adapter tracking nor count as route points for it. The
     * position is passed to the builder even while paused, as long as a recording is running.
     */
    public void add(Position position) {
        if (!position.isUnknown())
            resetScansReceivedSinceLastRoutePoint();
        if (isRecording()) {
            recordingBuilder.add(position);
        }
    }

    /**
     * Same as add(Position), but the builder receives the given timestamp.
     */
    public void add(Position position, TimePoint ts) {
        if (!position.isUnknown())
            resetScansReceivedSinceLastRoutePoint();
        if (isRecording()) {
            recordingBuilder.add(position, ts);
        }
    }

    @Override
    public void addRecordingBuilderListener(RecordingBuilderListener listener) {
        recordingBuilder.addRecordingBuilderListener(listener);
    }

    public void addSurveyRecordingListener(SurveyRecordingListener listener) {
        listenerList.add(listener);
    }

    /**
     * Builds a snapshot of the running recording with no binary store, unlike createSurvey, which
     * passes the project's store.
     */
    public Recording getCurrentRecording(ID id) {
        return recordingBuilder.build(Optional.empty(), id);
    }

    public Position getLatestPosition() {
        return recordingBuilder.getLatestPosition();
    }

    @Override
    public void removeRecordingBuilderListener(RecordingBuilderListener listener) {
        recordingBuilder.removeRecordingBuilderListener(listener);
    }

    public void removeSurveyRecordingListener(SurveyRecordingListener listener) {
        listenerList.remove(listener);
    }

    /**
     * For example, one recorded point gives false and two give true.
     */
    public boolean hasRouteEdges() {
        // needs at least two points to create a route edge
        return recordingBuilder.routePointCount() >= 2;
    }

    /**
     * Ends the recording without building, saving or naming a survey. Listeners get
     * recordingStopped but never surveySaved.
     */
    public void interrupt() {
        surveyRecordingStateProperty.set(SurveyRecordingState.NOT_RECORDING);
        recordingBuilder.stop();
        listenerList.forEach(SurveyRecordingListener::recordingStopped);
    }

    /**
     * Passed straight to the builder, without checking whether a recording is running.
     */
    public void updateRoutePointCandidate(Position position) {
        recordingBuilder.updateRoutePointCandidate(position);
    }

    @Override
    public void push(Scanning scanning) {
        add(scanning);
    }

    @Override
    public Route getRoute() {
        // Wraps the builder's route points in a new Route on each call.
        return new Route(recordingBuilder.routePointList());
    }

    public TimePoint getStartTime() {
        return recordingBuilder.getBegin();
    }

    public ActiveSurveyRecordingState getActiveSurveyRecordingState() {
        return this.activeSurveyRecordingState;
    }

    @Override
    public void interferersUpdated(List<InterferenceDetectionEvent> events, FrequencyBand frequencyBand) {
        // Each event goes through add, so events are dropped while not recording or while paused.
        events.forEach(this::add);
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }
}
