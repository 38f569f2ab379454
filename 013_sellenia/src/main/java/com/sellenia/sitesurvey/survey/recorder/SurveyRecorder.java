/*
 * Records a site survey by feeding Wi-Fi scannings, BLE scannings, interference events, and
 * GPS-derived or manual route points into a RecordingBuilder while the builder is building.
 * Scannings and interference events are also dropped while paused, but route points are not. start
 * sets the state property, takes a snapshot of the scanning configurations, subscribes to
 * association updates and notifies listeners. stop unsubscribes, notifies listeners, then builds,
 * stamps and stores a Survey and reconciles access points; interrupt only resets state, stops the
 * builder and notifies listeners. A set of scanning units heard from since the last known route
 * point, checked against the configured units, tells callers whether every adapter has reported.
 */
package com.sellenia.sitesurvey.survey.recorder;

import com.domainlanguage.time.TimePoint;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AssociationListener;
import com.sellenia.accesspoint.AssociationSource;
import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.gps.GpsPoint;
import com.sellenia.sitesurvey.gps.GpsObservation;
import com.sellenia.sitesurvey.gps.GpsObservationSink;
import com.sellenia.sitesurvey.gps.GpsProjectionist;
import com.sellenia.sitesurvey.interference.InterferenceDetectionListener;
import com.sellenia.sitesurvey.interference.InterferenceDetectionManager;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.BleAdapter;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilder;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilderListener;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerStateListener;
import com.sellenia.sitesurvey.scanning.AutoDetectMyAPsSelection;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.ui.UserIdentificationProvider;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Implementing these sink and listener interfaces lets one instance be registered with every data
 * source; the data callbacks route into the add methods, and scanner selection goes to the
 * delegate.
 */
public class SurveyRecorder
        implements
            GenericDeviceMeasurementSink<BleAdapter, BleScanning>,
            GpsObservationSink,
            InterferenceDetectionListener,
            ScannerStateListener,
            ScanningSink,
            SurveyRecorderReference {

    private final RecordingBuilder recordingBuilder;
    private final SurveyRepository repository;
    private final ActiveProject activeProject;
    /**
     * Off by default: pushed GPS observations are discarded until
     * setGpsObservationCollectingEnabled(true) is called.
     */
    private boolean gpsObservationCollectingEnabled = false;
    /**
     * Shared by all instances and used only inside createName, which formats the current time to
     * the minute as year-month-day-hour:minute; SimpleDateFormat keeps mutable state while
     * formatting, which is why that call is synchronized.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "STCAL", justification = "access protected via synchronization")
    private static SimpleDateFormat defaultSurveyNameDateFormat =
            new SimpleDateFormat("yyyy-MM-dd-HH:mm");
    private final AccessPointService accessPointService;
    private final InterfererSelectionManager interfererService;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final GpsProjectionist gpsProjectionist;
    private final ScanningService scannningService;
    private final ScannerStateListenerDelegate scannerStateListenerDelegate =
            new ScannerStateListenerDelegate();
    /**
     * Declared volatile so a change made through setPaused on one thread is seen by the add
     * methods on other threads; it survives stop, so it carries over into the next recording.
     */
    private volatile boolean paused = false;

    /**
     * Units whose scanning the builder accepted since the last known route point; every access
     * locks on the set itself, and it is cleared by startInternal and by each known position
     * added.
     */
    private final Set<ScanningUnit> scansReceivedSinceLastRoutePoint = new HashSet<>();

    /**
     * Copy of the scanning service's configurations taken at start; its keys are the units
     * hasScansFromAllAdapters expects to hear from.
     */
    private final Map<ScanningUnit, ScanningConfiguration> currentScanningConfiguration =
            new HashMap<>();

    private final AssociationSource wifiAssociationMonitor;
    private final AssociationListener wifiAssociationListener;
    private final UserSettings userSettings;
    /**
     * Starts as NOT_RECORDING and is exposed read-side through activeSurveyRecordingState; JavaFX
     * property listeners run on whichever thread calls set.
     */
    private final ObjectProperty<SurveyRecordingState> surveyRecordingStateProperty =
            new SimpleObjectProperty<>(SurveyRecordingState.NOT_RECORDING);
    private final ActiveSurveyRecordingState activeSurveyRecordingState =
            new ActiveSurveyRecordingState(surveyRecordingStateProperty);

    public RecordingBuilder getRecordingBuilder() {
        return recordingBuilder;
    }

    /**
     * Notified of recordingStarted in startInternal and recordingStopped in stop and interrupt, in
     * the order they were added.
     */
    private final List<SurveyRecordingListener> listenerList = new ArrayList<SurveyRecordingListener>();
    private UserIdentificationProvider userIdentificationProvider;

    /**
     * Only repository and recordingBuilder are rejected when null; saveSurvey checks
     * accessPointService, interfererService and the position estimator for null, while the
     * remaining collaborators are used without checks.
     */
    public SurveyRecorder(SurveyRepository repository, RecordingBuilder recordingBuilder,
            ActiveProject activeProject, AccessPointService accessPointService,
            InterfererSelectionManager interfererService, AccessPointPositionEstimator positionEstimator,
            GpsProjectionist gpsProjectionist, ScanningService scanningService,
            AssociationSource wifiAssociationMonitor, UserSettings userSettings,
            UserIdentificationProvider userIdentificationProvider) {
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
        this.accessPointPositionEstimator = positionEstimator;
        this.gpsProjectionist = gpsProjectionist;
        this.scannningService = scanningService;
        this.wifiAssociationMonitor = wifiAssociationMonitor;
        this.userSettings = userSettings;
        this.userIdentificationProvider = userIdentificationProvider;
        // Kept in a field so stop can remove the same instance it added; each association map is
        // stamped with the wall-clock time at which it arrives.
        wifiAssociationListener = new AssociationListener() {

            @Override
            public void currentActiveAssociations(Map<MACAddress, Association> associations) {
                recordingBuilder.setCurrentAssociations(associations,
                        TimePoint.from(System.currentTimeMillis()));
            }

        };
    }


    /**
     * The builder is started before startInternal, so isRecording is already true when listeners
     * hear recordingStarted and scannings begin to be accepted.
     */
    public void start() {
        recordingBuilder.start();
        startInternal();
    }

    public void start(TimePoint timePoint) {
        recordingBuilder.start(timePoint);
        startInternal();
    }

    /**
     * Mirrors only the pause flag; route points are still recorded while paused.
     */
    public boolean isIgnoreScanningsAndPings() {
        return paused;
    }

    /**
     * Because startInternal reads the same flag, a recorder paused before start begins in
     * RECORDING_PAUSED.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        surveyRecordingStateProperty.set(paused
                ? SurveyRecordingState.RECORDING_PAUSED
                : SurveyRecordingState.RECORDING_ACTIVE);

    }

    /**
     * Clears the per-unit tracking so hasScansFromAllAdapters starts false for a fresh recording
     * (unless no units are configured), then replaces the configuration snapshot and passes that
     * same map to the builder.
     */
    private void startInternal() {
        surveyRecordingStateProperty.set(paused
                ? SurveyRecordingState.RECORDING_PAUSED
                : SurveyRecordingState.RECORDING_ACTIVE);
        resetScansReceivedSinceLastRoutePoint();
        currentScanningConfiguration.clear();
        currentScanningConfiguration.putAll(scannningService.getCurrentScanningConfigurations());
        recordingBuilder.setScanningConfigurations(currentScanningConfiguration);
        // The association listener is added here and removed in stop(TimePoint).
        wifiAssociationMonitor.addListener(wifiAssociationListener);
        listenerList.stream().forEach(c -> {
            c.recordingStarted();
        });
    }

    /**
     * A null end time makes stop(TimePoint) let the builder choose its own end time.
     */
    public void stop() {
        stop((TimePoint) null);
    }

    /**
     * The builder is stopped first, then state and listeners are updated, and the survey is built
     * and saved last; an exception from saving surfaces after the state has already become
     * NOT_RECORDING.
     */
    public void stop(TimePoint endTime) {
        if (endTime != null) {
            recordingBuilder.stop(endTime);
        } else {
            recordingBuilder.stop();
        }
        surveyRecordingStateProperty.set(SurveyRecordingState.NOT_RECORDING);
        wifiAssociationMonitor.removeListener(wifiAssociationListener);

        listenerList.stream().forEach(c -> {
            c.recordingStopped();
        });
        saveSurvey(createSurvey());
    }

    /**
     * One fresh ID identifies both the recording and the survey; unlike getCurrentRecording, the
     * build receives the project's binary store.
     */
    private Survey createSurvey() {
        ID surveyId = new ID();
        Recording recording =
                recordingBuilder.build(Optional.of(activeProject.getBinaryStore()), surveyId);
        Survey survey = new Survey(surveyId, createName(), recording);
        return survey;
    }

    /**
     * Stamps creation time and user, adds the survey to the repository, then, when an access point
     * service exists, links every measured Wi-Fi and BLE device to a known access point, creating
     * missing ones, before packing and refreshing positions.
     */
    public void saveSurvey(Survey survey) throws ProgrammingError {
        survey.getHistory().setCreatedAt(TimePoint.from(System.currentTimeMillis()));
        survey.getHistory().setCreatedBy(userIdentificationProvider.getUserName());
        this.repository.add(survey);
        if (accessPointService != null) {
            // auto detect my AP
            Iterator<AccessPointMeasurement> iterator = survey.findAllAccessPointMeasurements();
            AutoDetectMyAPsSelection autoDetectMyAPsSelection =
                    new AutoDetectMyAPsSelection(userSettings);
            // With auto-detect on, each measured access point, found or newly added, is marked as
            // mine if no associated ESSID was recorded or if it carries one of them. For example,
            // with associated ESSIDs [office], an access point with networks office and guest is
            // marked, and one with only guest is left unchanged; existing marks are never cleared
            // here.
            if (autoDetectMyAPsSelection.isAutoDetectMyAPsEnabled()) {
                // One entry per association interval that has an ESSID, so the same ESSID may
                // appear several times; this only repeats the setMyAccessPoint call.
                List<String> associatedEssid = getAssociatedEssid(survey);
                while (iterator.hasNext()) {
                    AccessPointMeasurement measurement = iterator.next();
                    AccessPoint ap = (AccessPoint) accessPointService.getWifiService()
                            .findAccessPoint((GenericDeviceMeasurement) measurement).orElse(null);
                    if (ap == null) {
                        ap = accessPointService.getWifiService().addAccessPointFromMeasurements(measurement);
                    }
                    if (associatedEssid.isEmpty()) {
                        ap.setMyAccessPoint(true);
                    } else {
                        for (String essid : associatedEssid) {
                            if (ap.hasNetwork(essid)) {
                                ap.setMyAccessPoint(true);
                            }
                        }
                    }
                }
            } else {
                // With auto-detect off, only access points created from this survey's measurements
                // are marked as mine; ones already known keep their current mark.
                while (iterator.hasNext()) {
                    AccessPointMeasurement measurement = iterator.next();
                    AccessPoint ap = (AccessPoint) accessPointService.getWifiService()
                            .findAccessPoint((GenericDeviceMeasurement) measurement).orElse(null);
                    if (ap == null) {
                        accessPointService.getWifiService().addAccessPointFromMeasurements(measurement).setMyAccessPoint(true);
                    }
                }
            }


            // BLE devices are handled the same way whatever the auto-detect setting: only newly
            // created access points are marked as mine.
            Iterator<BleDeviceMeasurement> bleIterator = survey.findAllBleDeviceMeasurements();
            while (bleIterator.hasNext()) {
                BleDeviceMeasurement measurement = bleIterator.next();
                AccessPoint ap = accessPointService.getBleService()
                        .findAccessPoint(measurement).orElse(null);
                if (ap == null) {
                    accessPointService.getBleService().addAccessPointFromMeasurements(measurement).setMyAccessPoint(true);
                }

            }


        }
        survey.pack(activeProject.getBinaryStore());

        // Refresh, optional auto-placement and interferer repositioning run after packing, so they
        // see the stored survey and any access points added above.
        if (accessPointService != null) {
            accessPointService.refreshWifi();
        }
        if (shouldAutoLocate()) {
            this.accessPointPositionEstimator.placeAccessPoints();
        }
        if (interfererService != null) {
            interfererService.updatePositionsFromClusters();
        }

    }

    /**
     * Walks every association interval in recording order and keeps the ESSIDs that are present;
     * an empty result makes saveSurvey mark every measured access point.
     */
    private List<String> getAssociatedEssid(Survey survey) {
        List<String> result = new ArrayList<>();
        Iterator<AssociationInterval> iterator = survey.getRecording().associationIntervalIterator();
        while (iterator.hasNext()) {
            AssociationInterval interval = iterator.next();
            if (interval.getAssociation().getEssid().isPresent()) {
                result.add(interval.getAssociation().getEssid().get());
            }
        }
        return result;

    }

    /**
     * A missing estimator means no automatic placement.
     */
    private boolean shouldAutoLocate() {
        return accessPointPositionEstimator != null
                && accessPointPositionEstimator.shouldAutoLocateAfterSurvey();
    }

    /**
     * Synchronized on this instance to serialize access to the shared formatter.
     */
    private synchronized String createName() {
        Date date = new Date();
        String result = defaultSurveyNameDateFormat.format(date);
        return result;
    }

    /**
     * Recording status comes from the builder, so it becomes false after both stop and interrupt.
     */
    @Override
    public boolean isRecording() {
        return recordingBuilder.isBuilding();
    }

    public void activateSnapMeasurementsToMostRecentRoutePoint() {
        this.recordingBuilder.activateSnapMeasurementsToMostRecentRoutePoint();
    }

    public void deactivateSnapMeasurementsToMostRecentRoutePoint() {
        this.recordingBuilder.deactivateSnapMeasurementsToMostRecentRoutePoint();
    }

    /**
     * Short-circuit order matters: the builder sees the scanning only while recording and not
     * paused, and its unit counts toward hasScansFromAllAdapters only when the builder's add
     * returns true.
     */
    public void add(Scanning scanning) {
        if (isRecording() && !paused && this.recordingBuilder.add(scanning)) {
            synchronized (scansReceivedSinceLastRoutePoint) {
                scansReceivedSinceLastRoutePoint.add(scanning.getScanningUnit());
            }
        }
    }

    /**
     * The builder's result is not used here, and BLE adapters are not tracked for
     * hasScansFromAllAdapters.
     */
    public void add(BleScanning bleScanning) {
        if (isRecording() && !paused && this.recordingBuilder.add(bleScanning)) {
        }
    }

    public void add(InterferenceDetectionEvent ide) {
        if (isRecording() && !paused) {
            this.recordingBuilder.add(ide);
        }
    }

    /**
     * True when every configured unit has had a scanning accepted since the last known route
     * point. For example, with units A and B configured and scans only from A it is false, after
     * one from B it is true, and a known position resets it to false. With no configured units,
     * containsAll on the empty key set makes it true.
     */
    public boolean hasScansFromAllAdapters() {
        boolean result = false;
        synchronized (scansReceivedSinceLastRoutePoint) {
            result = scansReceivedSinceLastRoutePoint.containsAll(currentScanningConfiguration.keySet());
        }
        return result;
    }

    /**
     * The projected position keeps the observation's own time and then follows the same rules as a
     * timed route point, including being recorded while paused.
     */
    private void add(GpsObservation gpsObservation) {
        if (gpsObservationCollectingEnabled) {
            Position position = createPosition(gpsObservation.getGpsPoint());
            TimePoint timePoint = gpsObservation.getTimePoint();
            add(position, timePoint);
        }
    }

    private Position createPosition(GpsPoint gpsPoint) {
        Position result = gpsProjectionist.positionFor(gpsPoint);
        return result;
    }

    private void resetScansReceivedSinceLastRoutePoint() {
        synchronized (scansReceivedSinceLastRoutePoint) {
            scansReceivedSinceLastRoutePoint.clear();
        }
    }

    /**
     * Unknown positions leave the per-unit tracking alone; a known one resets it even when not
     * recording, but it reaches the builder only while recording, whether or not paused.
     */
    public void add(Position routePoint) {

        if (!routePoint.isUnknown()) {
            resetScansReceivedSinceLastRoutePoint();
        }

        if (isRecording()) {
            this.recordingBuilder.add(routePoint);
        }
    }

    /**
     * Same rules as add(Position), but the caller's time is passed to the builder with the point.
     */
    public void add(Position routePoint, TimePoint timePoint) {

        if (!routePoint.isUnknown()) {
            resetScansReceivedSinceLastRoutePoint();
        }

        if (isRecording()) {
            this.recordingBuilder.add(routePoint, timePoint);
        }
    }

    @Override
    public void addRecordingBuilderListener(RecordingBuilderListener listener) {
        this.recordingBuilder.addRecordingBuilderListener(listener);
    }

    public void addSurveyRecordingListener(SurveyRecordingListener listener) {
        listenerList.add(listener);
    }

    /**
     * Builds from the builder's current contents under the caller's ID without a binary store, and
     * nothing is saved.
     */
    public Recording getCurrentRecording(ID id) {
        return recordingBuilder.build(Optional.empty(), id);
    }

    public Position getLatestPosition() {
        return recordingBuilder.getLatestPosition();
    }

    @Override
    public void removeRecordingBuilderListener(RecordingBuilderListener listener) {
        this.recordingBuilder.removeRecordingBuilderListener(listener);
    }

    public void removeSurveyRecordingListener(SurveyRecordingListener listener) {
        listenerList.remove(listener);
    }

    /**
     * A route edge needs two points, so one or zero recorded points yields false.
     */
    public boolean hasRouteEdges() {

        return (recordingBuilder.routePointCount() >= 2);


    }

    /**
     * Ends a recording without building or saving a survey; the state is cleared before the
     * builder is stopped.
     */
    public void interrupt() {
        surveyRecordingStateProperty.set(SurveyRecordingState.NOT_RECORDING);
        recordingBuilder.stop();
        listenerList.stream().forEach(c -> {
            c.recordingStopped();
        });
    }

    /**
     * Passed straight to the builder, whether or not recording is active.
     */
    public void updateRoutePointCandidate(Position position) {
        recordingBuilder.updateRoutePointCandidate(position);

    }

    @Override
    public void push(Scanning scanning) {
        add(scanning);

    }

    @Override
    public void newMeasurementSet(BleAdapter adapter, BleScanning bleScanning) {
        add(bleScanning);

    }

    @Override
    public void push(GpsObservation gpsObservation) {
        add(gpsObservation);

    }

    public boolean isGpsObservationCollectingEnabled() {
        return gpsObservationCollectingEnabled;
    }

    public void setGpsObservationCollectingEnabled(boolean gpsObservationCollectingEnabled) {
        this.gpsObservationCollectingEnabled = gpsObservationCollectingEnabled;
    }

    /**
     * Nothing is recorded for a scanner selection; it is only forwarded to the listeners added
     * through addScannerStateListener.
     */
    @Override
    public void scannerSelected(Scanner scanner) {
        scannerStateListenerDelegate.scannerSelected(scanner);

    }

    public void addScannerStateListener(ScannerStateListener listener) {
        this.scannerStateListenerDelegate.addDelegate(listener);
    }


    /**
     * Each event goes through add(InterferenceDetectionEvent), so events arriving while paused or
     * not recording are dropped one by one.
     */
    @Override
    public void interferersUpdated(List<InterferenceDetectionEvent> devices, FrequencyBand band) {
        for (InterferenceDetectionEvent interferer : devices) {
            add(interferer);
        }

    }

    @Override
    public void detectionEnabled() {
        // nothing to do for now

    }

    @Override
    public void detectionDisabled(InterferenceDetectionManager.DetectionDisabledReason reason) {
        // nothing to do for now
    }

    /**
     * Builds a new Route from the builder's route point list on every call.
     */
    @Override
    public Route getRoute() {
        return new Route(this.recordingBuilder.routePointList());
    }

    /**
     * Comes from the builder, so it reflects the time given to start(TimePoint) or chosen by the
     * builder in start().
     */
    public TimePoint getStartTime() {
        return recordingBuilder.getBegin();
    }

    public ActiveSurveyRecordingState getActiveSurveyRecordingState() {
        return activeSurveyRecordingState;
    }



}
