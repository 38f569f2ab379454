/*
 * Collects scannings, route points, spectrum measurements, association sightings and ping traffic
 * between a start and a stop call, then assembles them into a Recording in getResult. start clears
 * all collected data and sets begin, but keeps the listeners. Most add methods ignore input while
 * not building, and ignore input timestamped before begin. stop sets end and balances the ping
 * collector. getResult works while still building, giving an open-ended time range, and after
 * stop; before any start it returns the null recording. Registered listeners hear about start,
 * stop, scanning and position additions, candidate updates and route point removals.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.sitesurvey.model.spectrum.ValueByFrequencyMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingCollector;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;
import com.sellenia.sitesurvey.model.survey.route.DefaultRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.NullRoutePoint;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.NullScanningConfiguration;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.physics.Power;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Builder for Recording objects.
 */
public class DefaultRecordingBuilder implements RecordingBuilder {

    /**
     * Notified in registration order. start does not clear this list, so listeners stay registered
     * from one recording to the next.
     */
    private final List<RecordingBuilderListener> listenerList =
            new ArrayList<>();

    /**
     * Held as a LinkedList for getLast/removeLast. Kept in arrival order, which getResult and
     * countMeasurementsSinceLatestRoutePoint rely on when they look at the newest entry.
     */
    private final LinkedList<Scanning> scannings =
            new LinkedList<>();

    /**
     * Kept in arrival order. A point whose timestamp equals the last point's timestamp replaces
     * that last point.
     */
    private final LinkedList<RoutePoint> routePoints =
            new LinkedList<>();

    private final List<InterfererObservation>
            interfererObservationList = new LinkedList<>();

    private final List<ValueByFrequencyMeasurement<Power>>
            averagePowerList = new LinkedList<>();

    private final List<ValueByFrequencyMeasurement<Power>>
            maximumPowerList = new LinkedList<>();

    private final List<ValueByFrequencyMeasurement<Double>>
            dutyCycleList = new LinkedList<>();

    /**
     * Supplies the current time for the no-argument start, add(Position) and stop overloads.
     */
    private final TimeSource timeSource;

    /**
     * Lower bound for accepted data; set by start.
     */
    private TimePoint begin;
    /**
     * Stays null from start until stop. getResult reads null as a recording still in progress.
     */
    private TimePoint end;
    /**
     * Gates every add, ping and association method; it is true only between start and stop.
     */
    private boolean building;

    /**
     * Reset to the null configuration on each start. The setter does not check building, so it can
     * be set at any time.
     */
    private ScanningConfiguration scanningConfiguration =
            NullScanningConfiguration.INSTANCE;

    /**
     * Null until startPingSession is called during a recording. While null, getResult gives a
     * NullPingSession.
     */
    private RemoteHost remoteHost;

    /**
     * Association sightings in call order. Duplicates are allowed; they are folded into one
     * interval per association when the result is built.
     */
    private final List<AssociationTime> associationTimes =
            new ArrayList<>();

    /**
     * One collector reused across recordings; start resets it.
     */
    private final PingCollector pingCollector = new PingCollector();


    public DefaultRecordingBuilder(TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    public void start() {

        start(timeSource.now());
    }

    /**
     * Clearing everything first means data from an earlier recording never leaks into the next
     * one.
     */
    public void start(TimePoint time) {

        building = true;

        scannings.clear();
        routePoints.clear();
        interfererObservationList.clear();
        averagePowerList.clear();
        maximumPowerList.clear();
        dutyCycleList.clear();
        scanningConfiguration = NullScanningConfiguration.INSTANCE;

        remoteHost = null;
        pingCollector.reset();
        associationTimes.clear();

        begin = time;
        // Resetting end makes getResult treat the new recording as open-ended until stop.
        end = null;

        for (RecordingBuilderListener listener : listenerList) {

            listener.recordingStarted();
        }
    }

    public void add(Scanning scanning) {

        if (!building) {

            return;
        }

        // A scanning that began before begin is dropped, even if it ends after begin.
        if (scanning.startsBefore(begin)) {

            return;
        }

        scannings.add(scanning);

        for (RecordingBuilderListener listener : listenerList) {

            listener.scanningAdded(scanning);
        }
    }

    public void add(Position position) {

        add(position, timeSource.now());
    }

    public void add(Position position, TimePoint time) {

        if (!building) {

            return;
        }

        if (time.isBefore(begin)) {

            return;
        }

        RoutePoint currentRoutePoint =
                new DefaultRoutePoint(position, time);

        // If two positions arrive at the same timestamp, for example both at t=5, only the second
        // is kept. Listeners hear about the add but not about the replaced point.
        if (!routePoints.isEmpty() &&
                routePoints.getLast().getTimestamp().equals(time)) {

            routePoints.removeLast();
        }

        routePoints.add(currentRoutePoint);

        for (RecordingBuilderListener listener : listenerList) {

            listener.positionAdded(position, time);
        }
    }

    /**
     * Changes no state and is not gated by building; it only forwards the candidate position to
     * listeners.
     */
    public void updateRoutePointCandidate(Position position) {

        for (RecordingBuilderListener listener : listenerList) {

            listener.routePointCandidatePositionUpdated(position);
        }
    }

    public void stop() {

        stop(timeSource.now());
    }

    public void stop(TimePoint time) {

        // A repeated stop returns here, so end and the ping balancing are applied once per
        // recording.
        if (!building) {

            return;
        }

        building = false;

        pingCollector.balanceReplies();

        end = time;

        for (RecordingBuilderListener listener : listenerList) {

            listener.recordingStopped();
        }
    }

    public Recording getResult() {

        // This holds only before the first start, because start sets building and stop sets end.
        if (!building && end == null) {

            return NullRecording.INSTANCE;
        }

        // The spectrum data receives iterators over the builder's live lists, not copies.
        DefaultSpectrumData spectrumData =
                new DefaultSpectrumData(interfererObservationList.iterator(),
                        dutyCycleList.iterator(),
                        averagePowerList.iterator(),
                        maximumPowerList.iterator());

        TimeInterval timeRange = createTimeRange();

        // The newest scanning is dropped if it ends outside the range. For example, if stop is at
        // t=100 and the last scanning ends at t=102, it is removed. The removal changes this
        // builder's own list, so scannings() no longer returns it either.
        if (!scannings.isEmpty() &&
                !timeRange.includes(scannings.getLast().getTimeIterval().end())) {

            scannings.removeLast();
        }

        return new DefaultRecording(timeRange,
                scannings.iterator(),
                new Route(routePoints),
                spectrumData,
                scanningConfiguration,
                createPingSession());
    }

    private PingSession createPingSession() {

        // No remote host means startPingSession was never called during this recording.
        if (remoteHost == null) {
            return NullPingSession.INSTANCE;
        }

        return new DefaultPingSession(remoteHost,
                pingCollector.getPings(),
                createAssociationIntervals());
    }

    /**
     * Folds sightings into one closed interval per association, spanning the earliest to the
     * latest timestamp seen. The map keeps first-sighting order, because put on an existing key
     * keeps its position. For example, A@10, B@12, A@5, A@20 gives A [10,10], then [5,10], then
     * [5,20], and B [12,12].
     */
    private Collection<AssociationInterval> createAssociationIntervals() {

        Map<Association, AssociationInterval> intervalsByAssociation =
                new LinkedHashMap<>();

        for (AssociationTime each : associationTimes) {

            Association association = each.getAssociation();
            TimePoint timestamp = each.getTimestamp();

            AssociationInterval associationInterval =
                    intervalsByAssociation.get(association);

            if (associationInterval != null) {

                TimeInterval oldInterval = associationInterval.getTimeInterval();
                TimeInterval newInterval = null;

                // A single-point interval can only grow on one side. A timestamp equal to the
                // point falls to the else branch and yields the same point again.
                if (oldInterval.isSingleElement()) {

                    if (timestamp.isAfter(oldInterval.start())) {

                        newInterval = TimeInterval.closed(
                                oldInterval.start(), timestamp);

                    } else {

                        newInterval = TimeInterval.closed(
                                timestamp, oldInterval.start());
                    }

                } else {

                    if (timestamp.isAfter(oldInterval.end())) {

                        newInterval = TimeInterval.closed(oldInterval.start(),
                                timestamp);

                    } else if (timestamp.isBefore(oldInterval.start())) {

                        newInterval = TimeInterval.closed(timestamp,
                                oldInterval.end());

                    } else {

                        // A timestamp inside the existing interval leaves it unchanged.
                        newInterval = oldInterval;
                    }
                }

                intervalsByAssociation.put(association,
                        new DefaultAssociationInterval(association, newInterval));

            } else {

                // The first sighting of an association opens a single-point interval.
                intervalsByAssociation.put(association,
                        new DefaultAssociationInterval(association, TimeInterval.closed(timestamp, timestamp)));
            }
        }

        return intervalsByAssociation.values();
    }

    private TimeInterval createTimeRange() {

        // While still recording, the range is open-ended from begin.
        if (end == null) {

            return TimeInterval.everFrom(begin);
        }

        return TimeInterval.closed(begin, end);
    }

    public void addRecordingBuilderListener(RecordingBuilderListener listener) {

        listenerList.add(listener);
    }

    public void removeRecordingBuilderListener(RecordingBuilderListener listener) {

        listenerList.remove(listener);
    }

    public Iterator<RoutePoint> routePoints() {

        // Returns a snapshot, so callers can iterate while the builder keeps adding or replacing
        // points.
        return new ArrayList<>(routePoints).iterator();
    }

    public List<RoutePoint> routePointList() {

        return new ArrayList<>(routePoints);
    }

    public Iterator<Scanning> scannings() {

        return new ArrayList<>(scannings).iterator();
    }

    public int routePointCount() {

        return routePoints.size();
    }

    public Position getLatestPosition() {

        if (routePoints.isEmpty()) {

            return NullPosition.INSTANCE;
        }

        return routePoints.getLast().getPosition();
    }

    /**
     * Walks scannings from newest backwards and stops at the first one that ends at or before the
     * latest route point. With no scannings or no route point, this returns 0.
     */
    public int countMeasurementsSinceLatestRoutePoint() {

        if (scannings.isEmpty() || routePoints.isEmpty()) {

            return 0;
        }

        TimePoint time = routePoints.getLast().getTimestamp();

        ListIterator<Scanning> iter = scannings.listIterator(scannings.size());

        int measurements = 0;

        while (iter.hasPrevious()) {

            Scanning scanning = iter.previous();

            // A scanning that ends exactly at the route point's time counts as already past it.
            if (!scanning.getTimeIterval().end().isAfter(time)) {

                break;
            }

            // A scanning that straddles the route point contributes only the measurements it took
            // after that time.
            measurements += scanning.countMeasurementsSince(time);
        }

        return measurements;
    }

    public boolean isBuilding() {

        return building;
    }

    public RoutePoint getLatestRoutePoint() {

        if (routePoints.isEmpty()) {

            return NullRoutePoint.INSTANCE;
        }

        return routePoints.getLast();
    }

    /**
     * Not gated by building. Listeners are notified even if the point was not in the list.
     */
    public void removeRoutePoint(RoutePoint routePoint) {

        routePoints.remove(routePoint);

        for (RecordingBuilderListener listener : listenerList) {

            listener.routePointRemoved(routePoint);
        }
    }

    /**
     * Unlike scannings and positions, these observations are not forwarded to listeners. The same
     * holds for the three spectrum measurement adders below.
     */
    public void add(InterfererObservation obs) {

        if (!building) {

            return;
        }

        if (obs.getTimestamp().isBefore(begin)) {

            return;
        }

        interfererObservationList.add(obs);
    }

    public void addDutyCycle(ValueByFrequencyMeasurement<Double> measurement) {

        if (!building) {

            return;
        }

        if (measurement.getTimePoint().isBefore(begin)) {

            return;
        }

        dutyCycleList.add(measurement);
    }

    public void addAveragePower(ValueByFrequencyMeasurement<Power> measurement) {

        if (!building) {

            return;
        }

        if (measurement.getTimePoint().isBefore(begin)) {

            return;
        }

        averagePowerList.add(measurement);
    }

    public void addMaximumPower(ValueByFrequencyMeasurement<Power> measurement) {

        if (!building) {

            return;
        }

        if (measurement.getTimePoint().isBefore(begin)) {

            return;
        }

        maximumPowerList.add(measurement);
    }

    /**
     * Not gated by building; the next start resets the value.
     */
    public void setScanningConfiguration(ScanningConfiguration scanningConfiguration) {

        this.scanningConfiguration = scanningConfiguration;
    }

    /**
     * Only takes effect during a recording, and start clears it again.
     */
    public void startPingSession(RemoteHost remoteHost) {

        if (!building) {

            return;
        }

        this.remoteHost = remoteHost;
    }

    public void pingPacketSent(IcmpV4Packet packet, TimePoint systemTime) {

        if (!building) {

            return;
        }

        pingCollector.addSuccessfullSendPacket(packet, systemTime);
    }

    public void pingReplyReceived(Reply reply) {

        if (!building) {

            return;
        }

        pingCollector.collectReply(reply);
    }

    /**
     * Every call is stored, including repeats of the same association; createAssociationIntervals
     * merges them.
     */
    public void setCurrentAssociation(Association association, TimePoint timestamp) {

        if (!building) {

            return;
        }

        associationTimes.add(new AssociationTime(association, timestamp));
    }

    public void pingPacketSendingFailed(IcmpV4Packet packet, TimePoint sendStartTime) {

        if (!building) {

            return;
        }

        pingCollector.addSendFailurePacket(packet, sendStartTime);
    }
}
