/*
 * Collects the pieces of one survey recording between start and stop: Wi-Fi and BLE scannings,
 * route points, interference events, pings, throughput results, association intervals and spectrum
 * sweeps. Incoming data is accepted only while building and not before the recording's begin time.
 * When snapping is on, incoming data is also tied to the most recent route point: earlier data is
 * dropped or re-stamped to that point's time. Listeners hear about each accepted item
 * synchronously, in registration order. build() groups scannings into tracks per scanning unit and
 * closes open throughput, association and spectrum sessions. It then hands everything to
 * BinaryFileRecording, and it can be called again after stop.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleTrack;
import com.sellenia.sitesurvey.model.ble.survey.recording.DefaultBleTrack;
import com.sellenia.sitesurvey.model.ble.survey.scanning.BleScanning;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanning;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.sitesurvey.model.survey.DefaultTrack;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.throughput.DefaultThroughputSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.NullThroughputSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.survey.route.DefaultRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.NullRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.MeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.MeasurementList;
import com.sellenia.sitesurvey.model.survey.scanning.NullScanningConfiguration;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.InMemoryBinaryStore;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.ScanningUnitClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

public class DefaultRecordingBuilder implements RecordingBuilder {

    private static final Logger LOG = Logger.getLogger(DefaultRecordingBuilder.class);
    private static final long SPECTRUM_BUFFER_TIME_MILLIS = -1;

    /**
     * Listeners are called in the order they were added. Each notification runs on the thread that
     * made the triggering call.
     */
    private final List<RecordingBuilderListener> listenerList = new ArrayList<>();
    private final List<Track> tracks = new ArrayList<>();
    /**
     * Kept as LinkedList for getLast-free reverse iteration in
     * countMeasurementsSinceLatestRoutePoint and for in-place removal in dropScanningsNotOnRoute.
     */
    private final LinkedList<Scanning> scannings = new LinkedList<>();
    private final List<BleTrack> bleTracks = new ArrayList<>();
    private final LinkedList<BleScanning> bleScannings = new LinkedList<>();
    /**
     * Route points are kept in arrival order. The last one is the snap anchor for scannings and
     * interference events, and it is replaced when a new point arrives with an equal timestamp.
     */
    private final LinkedList<RoutePoint> routePoints = new LinkedList<>();
    private final TimeSource timeSource;
    private final SpectrumWriter spectrumWriter;

    private TimePoint begin;
    /**
     * When true, each scanning or event is judged against the latest route point rather than only
     * against the recording's begin.
     */
    private boolean snapMeasurementsToMostRecentRoutePoint = false;
    private TimePoint end;
    /**
     * True from start() until stop(). Almost every add path checks it before storing anything.
     */
    private boolean building;
    /**
     * Holds the host from the latest ping result. It is reset on start(), and a ping session is
     * only built when it is set and at least one ping exists.
     */
    private RemoteHost pingRemoteHost;

    /**
     * Replaced wholesale by setScanningConfigurations, which stores the caller's map itself. Units
     * missing from it get NullScanningConfiguration in build().
     */
    private Map<ScanningUnit, ScanningConfiguration> scanningConfigurations = new HashMap<>();
    /**
     * Associations currently open, keyed by adapter MAC. The field is null after start() until the
     * first setCurrentAssociations call.
     */
    private Map<MACAddress, Association> currentAssociatios = null;
    private TimePoint currentAssociatiosTime = null;
    /**
     * Closed association intervals, each one running from one setCurrentAssociations call to the
     * next.
     */
    private final List<AssociationInterval> currentRecordingAssociations = new ArrayList<>();
    private final List<Ping> pings = new ArrayList<>();
    private final List<InterferenceDetectionEvent> interferenceDetectionEvents = new ArrayList<>();
    /**
     * Starts as the null-object session, so throughput results are ignored until a real session
     * has been started.
     */
    private ThroughputSession currentThroughputSession = NullThroughputSession.getInstance();
    private final List<ThroughputSession> currentRecordingThroughputSessions = new ArrayList<>();
    private final List<Throughput> currentThroughputSessionThroughputs = new ArrayList<>();
    /**
     * One recorder per analyzer. A recorder is swapped out when an incompatible spectrum arrives,
     * and all of them are flushed by build().
     */
    private final Map<SpectrumAnalyzer,SpectrumSessionRecorder> spectrumSessionRecorders = new HashMap<>();
    private final List<SpectrumMeasurementSession> finalizedSpectrumSessions = new LinkedList<>();

    public DefaultRecordingBuilder(TimeSource timeSource) {
        // Defaults the spectrum writer to CompressedSpectrumWriter.
        this(timeSource, new CompressedSpectrumWriter());
    }

    public DefaultRecordingBuilder(TimeSource timeSource, SpectrumWriter spectrumWriter) {
        this.timeSource = timeSource;
        this.spectrumWriter = spectrumWriter;
    }

    @Override
    public void start() {
        start(timeSource.now());
    }

    @Override
    public void start(TimePoint time) {
        // Resets per-recording data only. Listeners, scanning configurations, spectrum recorders
        // and the current throughput session object are left as they are and carry into the next
        // recording.
        building = true;
        scannings.clear();
        bleScannings.clear();
        tracks.clear();
        bleTracks.clear();
        routePoints.clear();
        pings.clear();
        interferenceDetectionEvents.clear();
        // Begin throughput sessions
        currentRecordingThroughputSessions.clear();
        currentThroughputSessionThroughputs.clear();
        pingRemoteHost = null;
        // Begin associations
        currentRecordingAssociations.clear();
        currentAssociatios = null;
        currentAssociatiosTime = null;
        this.begin = time;
        // A null end marks the recording as open. build() and createTimeRange rely on this to tell
        // a running recording from a stopped one.
        end = null;
        for (RecordingBuilderListener listener : listenerList) {
            listener.recordingStarted();
        }
    }

    @Override
    public void activateSnapMeasurementsToMostRecentRoutePoint() {
        snapMeasurementsToMostRecentRoutePoint = true;
    }

    @Override
    public void deactivateSnapMeasurementsToMostRecentRoutePoint() {
        snapMeasurementsToMostRecentRoutePoint = false;
    }

    /**
     * Rebuilds a scanning so that it starts at the given time. Measurements stamped strictly
     * before that time are cloned with the new timestamp, later ones are reused, and the original
     * end is kept. Example: a scanning over 900–1100 with a route point at 1000 and measurements
     * at 950 and 1050 becomes a scanning over 1000–1100 with measurements at 1000 and 1050.
     */
    private static final BiFunction<GenericScanning, TimePoint, GenericScanning> adjustTimeStampsFunction = (scanning, time) -> {
        ScanningBuilder sb = new ScanningBuilder();
        sb.begin(time, ((Scanning)scanning).getScanningUnit());
        MeasurementList ml = ((Scanning)scanning).getMeasurements();
        for (Measurement m : ml.asList()) {
            if (m.getTimestamp().isBefore(time)) {
                MeasurementBuilder mb = new MeasurementBuilder();
                mb.cloneOf(m);
                mb.withTimestamp(time);
                sb.measure(mb.build());
            } else {
                sb.measure(m);
            }
        }
        sb.end(scanning.getTimeInterval().end());
        return sb.build();
    };

    @Override
    public boolean add(Scanning scanning) {
        // Returns false when processAdd rejects the scanning, and listeners are then not notified.
        // The scanning that is stored and reported may be the rebuilt copy rather than the
        // argument.
        return processAdd(scanning, adjustTimeStampsFunction, scan -> {
            scannings.add((Scanning)scan);
            for (RecordingBuilderListener listener : listenerList) {
                listener.scanningAdded((Scanning)scan);
            }
        });
    }

    @Override
    public boolean add(BleScanning scanning) {
        LOG.debug("Adding BLE scanning to rec:" + scanning);
        // The identity function means a BLE scanning that starts before the anchor route point is
        // stored unchanged rather than re-stamped.
        return processAdd(scanning, (s, time) -> s, scan -> {
            bleScannings.add((BleScanning)scan);
            for (RecordingBuilderListener listener : listenerList) {
                listener.scanningAdded((BleScanning)scan);
            }
        });
    }

    /**
     * Shared acceptance rules for Wi-Fi and BLE scannings. The caller supplies how to re-stamp a
     * scanning and what to do with an accepted one.
     */
    private boolean processAdd(GenericScanning scanning, BiFunction<GenericScanning, TimePoint, GenericScanning> adjustTimeStampsFunction, Consumer<GenericScanning> scanningConsumer) {
        if (!building) {
            return false;
        }
        // A scanning that ends before the recording begins is dropped in both modes. Without
        // snapping, one that merely starts early is dropped too.
        if (scanning.endsBefore(begin)) {
            return false;
        }
        if (!snapMeasurementsToMostRecentRoutePoint) {
            // Discard scans that begin before starting the recording
            if (scanning.startsBefore(begin)) {
                return false;
            }
        } else {
            // Snapping needs an anchor. Until the first route point arrives, every scanning is
            // rejected.
            if (routePoints.isEmpty()) {
                return false;
            }
            RoutePoint last = routePoints.getLast();
            TimePoint time = last.getTimestamp();
            // Example with the last route point at 1000: a scanning over 800–950 is dropped,
            // 900–1100 is re-stamped to start at 1000, and 1000–1100 passes through untouched.
            if (scanning.endsBefore(time)) {
                return false;
            }
            if (scanning.startsBefore(time)) {
                scanning = adjustTimeStampsFunction.apply(scanning, time);
            }
        }
        scanningConsumer.accept(scanning);
        return true;
    }

    @Override
    public void addAll(List<Scanning> scannings) {
        // Per-scanning results are ignored, so the caller cannot tell which scannings were
        // rejected.
        for (Scanning each : scannings) {
            add(each);
        }
    }

    @Override
    public void add(Position position) {
        add(position, timeSource.now());
    }

    @Override
    public void add(Position position, TimePoint time) {
        if (!building) {
            return;
        }
        // Discard positions that are received before starting the recording
        if (time.isBefore(begin)) {
            return;
        }
        // Created before the same-timestamp check so that the new point always ends up last.
        RoutePoint currentRoutePoint = new DefaultRoutePoint(position, time);

        if (!routePoints.isEmpty()) {
            // Handling route points with same time
            RoutePoint last = routePoints.getLast();
            // Only an exactly equal timestamp triggers replacement. A point with an earlier time
            // than the last is still appended after it.
            if (last.getTimestamp().equals(time)) {
                // Reference comparison against the NullPosition singleton decides whether the last
                // point is a placeholder.
                if (last.getPosition() == NullPosition.INSTANCE) {
                    // if top route point is NullPosition, the place the new - otherwise the NullPosition - before it
                    routePoints.pollLast();
                    // The placeholder is kept but moved 1 ms earlier, so both points survive with
                    // distinct times. Example: a NullPosition at 1000 followed by a real position
                    // at 1000 becomes a NullPosition at 999 and the real position at 1000.
                    routePoints.add(new DefaultRoutePoint(last.getPosition(), last.getTimestamp().minus(Duration.milliseconds(1))));
                } else {
                    // to be sure to keep the route lineary valid, we remove the older route point
                    routePoints.removeLast();
                }
            }
        }

        // Listeners receive the original position and time even when the previous point was
        // replaced or shifted.
        routePoints.add(currentRoutePoint);
        for (RecordingBuilderListener listener : listenerList) {
            listener.positionAdded(position, time);
        }
    }

    @Override
    public void add(InterferenceDetectionEvent interferenceDetectionEvent) {
        if (!building) {
            return;
        }
        // Discard events that occurred before the recording begins
        if (interferenceDetectionEvent.getTime().isBefore(begin)) {
            return;
        }
        // Adjust the timestamp if needed
        if (snapMeasurementsToMostRecentRoutePoint) {
            // Discard events if there are no route points
            if (routePoints.isEmpty()) {
                return;
            }
            RoutePoint last = routePoints.getLast();
            TimePoint time = last.getTimestamp();

            // Adjusting the time of the whole event if needed
            if (interferenceDetectionEvent.getTime().isBefore(time)) {
                // The passed event object itself is modified, so the caller sees the snapped time
                // too.
                interferenceDetectionEvent.setTime(time);
            }
            // Need to adjust the time of the signature if need
            if (interferenceDetectionEvent.getAttributes().getSignatureFirstIdentified().isPresent()
                    && interferenceDetectionEvent.getAttributes().getSignatureFirstIdentified().get().isBefore(time)) {
                // The signature time is snapped separately, because it can lie before the anchor
                // even when the event time does not.
                interferenceDetectionEvent.getAttributes().setSignatureFirstIdentified(time);
            }
        }
        interferenceDetectionEvents.add(interferenceDetectionEvent);
        for (RecordingBuilderListener listener : listenerList) {
            listener.interferenceEventDetected(interferenceDetectionEvent);
        }
    }

    @Override
    public void updateRoutePointCandidate(Position position) {
        for (RecordingBuilderListener listener : listenerList) {
            listener.routePointCandidatePositionUpdated(position);
        }
    }

    @Override
    public void stop() {
        stop(timeSource.now());
    }

    @Override
    public void stop(TimePoint time) {
        // Calling stop() twice keeps the first end time and notifies listeners once.
        if (!building) {
            return;
        }
        this.building = false;
        this.end = time;
        for (RecordingBuilderListener listener : listenerList) {
            listener.recordingStopped();
        }
    }

    @Override
    public Recording build(Optional<BinaryStore> binaryStore, ID surveyId) {
        // Before the first start() both flags are in their initial state, so a NullRecording comes
        // back. After stop(), end is set and build may be repeated. While still building, the
        // recording is open-ended.
        if (!building && end == null) {
            // Allowing multiple calls to "build" except before recording even started
            return NullRecording.getInstance();
        }
        // Permanently removes off-route scannings from the builder's own list, so the live
        // scannings() iterator reflects the drop after build.
        dropScanningsNotOnRoute();
        Map<ScanningUnit, List<Scanning>> scanningsMapping = new HashMap<>();
        boolean hasTagScannings = false;
        for (Scanning scanning : scannings) {
            ScanningUnit su = scanning.getScanningUnit();
            List<Scanning> scannings = scanningsMapping.get(su);
            if (scannings == null) {
                scannings = new LinkedList<>();
                scanningsMapping.put(su, scannings);
            }
            scannings.add(scanning);
            // A single TAG-class scanning flips hasTagScannings, which changes the last
            // DefaultTrack argument for every track below.
            if (su.getScanningUnitClass() == ScanningUnitClass.TAG) {
                hasTagScannings = true;
            }
        }
        // Tracks are rebuilt from scratch on each build, one per scanning unit that has at least
        // one scanning.
        tracks.clear();
        // When any TAG scannings exist, the last argument is true only for TAG units. Otherwise it
        // is true for every unit.
        for (ScanningUnit scanningUnit : scanningsMapping.keySet()) {
            if (!scanningConfigurations.isEmpty() && scanningConfigurations.containsKey(scanningUnit)) {
                tracks.add(new DefaultTrack(scanningUnit,
                        scanningConfigurations.get(scanningUnit),
                        false, hasTagScannings ? scanningUnit.getScanningUnitClass() == ScanningUnitClass.TAG : true));
            } else {
                tracks.add(new DefaultTrack(scanningUnit,
                        NullScanningConfiguration.getInstance(),
                        false, hasTagScannings ? scanningUnit.getScanningUnitClass() == ScanningUnitClass.TAG : true));
            }
        }

        // BLE
        Map<BleAdapterInformation, List<BleScanning>> bleScanningsMapping = new HashMap<>();
        bleScannings.forEach(bleScanning -> {
                bleScanningsMapping.computeIfAbsent(bleScanning.getScanningUnit(), t -> new LinkedList<>()).add(bleScanning);
        });
        bleTracks.clear();
        for (BleAdapterInformation scanningUnit : bleScanningsMapping.keySet()) {
            // BLE tracks get fixed flags and no scanning configuration lookup.
            bleTracks.add(new DefaultBleTrack(scanningUnit, false, true));
        }

        // The time range is open-ended when build runs before stop(). Its end is what the
        // still-open associations are closed at.
        TimeInterval timeRecorded = createTimeRange();

        // Folds the throughputs collected so far into the current session's entry before the
        // session list is copied below.
        finalizeCurrentThroughputSession();
        // Close the currently open association intervals at the end of the recording.
        int recordedAssociations = currentRecordingAssociations.size();
        // The size is taken before finalizeAssociations appends the still-open intervals. This
        // lets them be removed again once copied, so a later setCurrentAssociations or build does
        // not duplicate them.
        finalizeAssociations(timeRecorded.end());
        Collection<AssociationInterval> associationIntervals = new ArrayList<>(currentRecordingAssociations);
        // Clearing the subList view removes just the tail appended by finalizeAssociations from
        // the backing list.
        currentRecordingAssociations.subList(recordedAssociations, currentRecordingAssociations.size()).clear();

        // Every live spectrum recorder is closed into a session and then discarded, so spectrum
        // data after build starts new sessions.
        flushActiveSpectrumRecorders();

        BinaryFileRecording recording = BinaryFileRecording.createBinaryFileRecordingFromScannings(
                timeRecorded,
                new Route(routePoints),
                tracks.iterator(),
                scanningsMapping,
                bleTracks.iterator(),
                bleScanningsMapping,
                binaryStore.isPresent() ? binaryStore.get() : new InMemoryBinaryStore(),
                surveyId,
                Arrays.asList(createPingSession(associationIntervals)).iterator(),
                createThroughputSessions().iterator(),
                associationIntervals.iterator(),
                finalizedSpectrumSessions.iterator(),
                interferenceDetectionEvents.iterator(),
                Optional.of(spectrumWriter));
        // Finalized spectrum sessions are handed over once. A second build only carries sessions
        // created after this one.
        finalizedSpectrumSessions.clear();
        return recording;
    }

    /**
     * Keeps only scannings fully covered by the closed interval from the first to the last route
     * point. With no scannings or no route points nothing is dropped.
     */
    private void dropScanningsNotOnRoute() {
        if (!scannings.isEmpty() && !routePoints.isEmpty()) {
            TimeInterval routeInterval = TimeInterval.closed(routePoints.getFirst().getTimestamp(), routePoints.getLast().getTimestamp());
            Iterator<Scanning> iterator = scannings.iterator();
            while (iterator.hasNext()) {
                Scanning scanning = iterator.next();
                if (!scanning.isCoveredBy(routeInterval)) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Dropping scanning with interval" + scanning.getTimeInterval() + ", route interval is " + routeInterval);
                    }
                    iterator.remove();
                }
            }
        }
    }

    private PingSession createPingSession(Collection<AssociationInterval> associationIntervals) {
        // Both a host and at least one ping are required. Otherwise the null session is used, and
        // the association intervals are then not attached to any ping session.
        if (pingRemoteHost != null && !pings.isEmpty()) {
            return new DefaultPingSession(pingRemoteHost, pings, associationIntervals);
        }
        return NullPingSession.INSTANCE;
    }

    private List<ThroughputSession> createThroughputSessions() {
        // A copy, so later session changes do not alter the list already passed to the recording.
        return new ArrayList<>(currentRecordingThroughputSessions);
    }

    private TimeInterval createTimeRange() {
        if (end == null) {
            return TimeInterval.everFrom(begin);
        } else {
            return TimeInterval.closed(begin, end);
        }
    }

    @Override
    public void addRecordingBuilderListener(RecordingBuilderListener listener) {
        listenerList.add(listener);
    }

    @Override
    public void removeRecordingBuilderListener(RecordingBuilderListener listener) {
        listenerList.remove(listener);
    }

    @Override
    public Iterator<RoutePoint> routePoints() {
        // Both route point accessors return snapshots, so callers cannot change the builder's
        // route. tracks(), scannings() and bleScannings() instead iterate the live lists.
        return new ArrayList<>(routePoints).iterator();
    }

    @Override
    public List<RoutePoint> routePointList() {
        return new ArrayList<>(routePoints);
    }

    @Override
    public int routePointCount() {
        return routePoints.size();
    }

    @Override
    public Position getLatestPosition() {
        if (routePoints.isEmpty()) {
            return NullPosition.INSTANCE;
        }
        return routePoints.getLast().getPosition();
    }

    @Override
    public int countMeasurementsSinceLatestRoutePoint() {
        // Counts measurements taken after the latest route point. It returns 0 when there is no
        // route point or no scanning.
        if (scannings.isEmpty() || routePoints.isEmpty()) {
            return 0;
        }
        TimePoint time = routePoints.getLast().getTimestamp();
        // Walks from the newest scanning backwards and stops at the first one ending at or before
        // the anchor. A scanning further back that still ends later is therefore not counted.
        ListIterator<Scanning> iter = scannings.listIterator(scannings.size());
        int measurements = 0;
        while (iter.hasPrevious()) {
            Scanning scanning = iter.previous();
            if (!scanning.getTimeInterval().end().isAfter(time)) {
                // All remaining scannings have ended before the latest route point
                break;
            }
            // Example: with the anchor at 1000, a scanning over 900–1100 contributes only the
            // measurements its countMeasurementsSince reports after 1000.
            measurements += scanning.countMeasurementsSince(time);
        }
        return measurements;
    }

    @Override
    public boolean isBuilding() {
        return building;
    }

    @Override
    public RoutePoint getLatestRoutePoint() {
        if (routePoints.isEmpty()) {
            return NullRoutePoint.INSTANCE;
        }
        return routePoints.getLast();
    }

    @Override
    public void removeRoutePoint(RoutePoint routePoint) {
        // Removal uses equals and needs no building state. Listeners are notified even when the
        // point was not in the list.
        routePoints.remove(routePoint);
        for (RecordingBuilderListener listener : listenerList) {
            listener.routePointRemoved(routePoint);
        }
    }

    @Override
    public void activeSurveyPingResult(RemoteHost remotehost, Ping pingResult) {
        // Pings are stored even when not building, and each result overwrites the remembered host.
        pingRemoteHost = remotehost;
        pings.add(pingResult);
    }

    @Override
    public void activeSurveyThroughputSessionStarted(ThroughputSession throughputSession) {
        // Save previous throughput session
        finalizeCurrentThroughputSession();
        // Begin a new throughput session
        currentThroughputSession = throughputSession;
        currentThroughputSessionThroughputs.clear();
        // A session started while not building is not listed here.
        // finalizeCurrentThroughputSession later appends its finalized copy, which needs at least
        // one throughput, and results only arrive while building.
        if (isBuilding()) {
            // Only add throughput session if building the rec.
            currentRecordingThroughputSessions.add(currentThroughputSession);
        }
    }

    private void finalizeCurrentThroughputSession() {
        // Nothing is written for the null session or for a session without results, so an empty
        // session keeps its original placeholder entry if it was listed.
        if (currentThroughputSession != null
                && !currentThroughputSession.equals(NullThroughputSession.getInstance())
                && !currentThroughputSessionThroughputs.isEmpty()) {
                ThroughputSession finalizedSession = new DefaultThroughputSession(
                        currentThroughputSession.getMode(),
                        currentThroughputSession.getHost(),
                        currentThroughputSession.getPort(),
                        currentThroughputSession.getBufferLength(),
                        currentThroughputSession.getParallelStreams(),
                        currentThroughputSession.getCycle(),
                        currentThroughputSession.getDirection(),
                        currentThroughputSession.getProtocol(),
                        currentThroughputSession.getDataRate(),
                        new ArrayList<>(currentThroughputSessionThroughputs));
                // Replacing by index keeps the session's position in the list. The finalized copy
                // becomes current, so a repeated call, as from a second build, finds and replaces
                // that copy rather than appending another.
                int index = currentRecordingThroughputSessions.indexOf(currentThroughputSession);
                if (index >= 0) {
                    currentRecordingThroughputSessions.set(index, finalizedSession);
                } else {
                    currentRecordingThroughputSessions.add(finalizedSession);
                }
                currentThroughputSession = finalizedSession;
        }
    }

    private void finalizeAssociations(TimePoint endTime) {
        // Closes every open association at endTime without clearing the open map. build() removes
        // these intervals again after copying them.
        if (currentAssociatios != null) {
            for (MACAddress adapter : currentAssociatios.keySet()) {
                currentRecordingAssociations.add(new DefaultAssociationInterval(Optional.of(adapter),
                        currentAssociatios.get(adapter),
                        TimeInterval.closed(currentAssociatiosTime, endTime)));
            }
        }
    }

    @Override
    public void activeSurveyThroughputResult(List<Throughput> throughputResult) {
        // Results are dropped when not building or when no real session has been started.
        if (isBuilding()) {
            if (currentThroughputSession != null
                    && !currentThroughputSession.equals(NullThroughputSession.getInstance())) {
                currentThroughputSessionThroughputs.addAll(throughputResult);
            }
        }
    }

    @Override
    public void setCurrentAssociations(Map<MACAddress, Association> activeAssociations, TimePoint timePoint) {
        if (isBuilding()) {
            // Each previously open association becomes an interval up to the new time point.
            // Example: associations set at 10 and replaced at 20 give one interval 10–20 per
            // adapter.
            if (currentAssociatios != null) {
                for (MACAddress adapter : currentAssociatios.keySet()) {
                    currentRecordingAssociations.add(new DefaultAssociationInterval(Optional.of(adapter),
                            currentAssociatios.get(adapter),
                            TimeInterval.closed(currentAssociatiosTime, timePoint)));
                }
            }
        }
        // The open set and its start time are replaced even when not building. The next call or
        // build then closes intervals from this time point.
        currentAssociatios = activeAssociations;
        currentAssociatiosTime = timePoint;
    }

    @Override
    public void setScanningConfigurations(Map<ScanningUnit, ScanningConfiguration> scanningConfiguration) {
        this.scanningConfigurations = scanningConfiguration;
    }

    @Override
    public TimePoint getBegin() {
        return begin;
    }

    @Override
    public Iterator<Track> tracks() {
        // Tracks are only filled by build(). Before a build this iterates the previous build's
        // tracks, or nothing after start().
        return tracks.iterator();
    }

    @Override
    public Iterator<Scanning> scannings() {
        return scannings.iterator();
    }

    @Override
    public Iterator<BleScanning> bleScannings() { return bleScannings.iterator(); }

    @Override
    public void setSampling(boolean isSampling) {
        for (RecordingBuilderListener listener : listenerList) {
            listener.samplingState(isSampling);
        }
    }

    @Override
    public void newSpectrum(SpectrumAnalyzer spectrumAnalyzer, Spectrum spectrum) {
        if (!building) {
            return;
        }
        SpectrumSessionRecorder recorder = spectrumSessionRecorders.get(spectrumAnalyzer);
        // A new recorder is started for a new analyzer or when the spectrum does not fit the
        // current session. The old recorder's session is finalized first, so no sweeps are lost.
        if (recorder == null || !recorder.isCompatibleWithSession(spectrum)) {
            if (recorder != null && isBuilding()) {
                finalizedSpectrumSessions.add(recorder.buildSession());
            }
            recorder = new SpectrumSessionRecorder(spectrumAnalyzer);
            spectrumSessionRecorders.put(spectrumAnalyzer, recorder);
        }
        recorder.addSpectrum(spectrum, isBuilding() ? SPECTRUM_BUFFER_TIME_MILLIS : SPECTRUM_BUFFER_TIME_MILLIS);
    }

    private void flushActiveSpectrumRecorders() {
        // Each open recorder yields one session, even if it has just been created.
        for (SpectrumSessionRecorder recorder : spectrumSessionRecorders.values()) {
            finalizedSpectrumSessions.add(recorder.buildSession());
        }
        spectrumSessionRecorders.clear();
    }

}
