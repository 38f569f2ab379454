/*
 * A RecordingBuilder that keeps track of only a few calls: whether it is building, whether stop
 * was ever called, the registered listeners, the last scanning configuration and the last ping
 * session's remote host. All data-adding and ping event methods do nothing. Queries return zero,
 * null, an empty list or NullPosition.INSTANCE, so no Recording is ever produced. Public fields
 * let a caller inspect what happened.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.spectrum.ValueByFrequencyMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.physics.Power;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TestingRecordingBuilder implements RecordingBuilder {
    
    /**
     * Set by either stop overload and never cleared, so it stays true after a later start.
     */
    public boolean wasStopped;
    
    /**
     * Public so a caller can read or seed it directly, though nothing here notifies these
     * listeners. add accepts duplicates, and remove drops only the first match.
     */
    public List<RecordingBuilderListener> listeners = new ArrayList<>();
    private ScanningConfiguration scanningConfiguration;
    /**
     * Holds the host passed to the most recent startPingSession, and is null before any call.
     */
    public RemoteHost remoteHost;
    /**
     * True after either start overload until either stop overload; the time point arguments are
     * ignored.
     */
    private boolean building;

    @Override
    public void add(Scanning scanning) {}

    @Override
    public void add(Position position) {}

    @Override
    public void add(Position position, TimePoint time) {}
    
    @Override
    public void addRecordingBuilderListener(RecordingBuilderListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeRecordingBuilderListener(RecordingBuilderListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public Recording getResult() {
        // Returns null rather than a Recording, as routePoints, scannings and getLatestRoutePoint
        // also do. A caller that dereferences any of them gets a NullPointerException.
        return null;
    }

    @Override
    public int routePointCount() {
        return 0;
    }

    @Override
    public Iterator<RoutePoint> routePoints() {
        return null;
    }

    @Override
    public Iterator<Scanning> scannings() {
        return null;
    }

    @Override
    public void start() {
        this.building = true;
    }

    @Override
    public void start(TimePoint time) {
        this.building = true;
    }

    @Override
    public void stop() {
        this.wasStopped = true;
        this.building = false;
    }

    @Override
    public void stop(TimePoint time) {
        this.wasStopped = true;
        this.building = false;
    }

    @Override
    public Position getLatestPosition() {
        // Returns the shared null position instead of null, unlike getLatestRoutePoint.
        return NullPosition.INSTANCE;
    }

    @Override
    public int countMeasurementsSinceLatestRoutePoint() {
        return 0;
    }

    @Override
    public void updateRoutePointCandidate(Position position) {}

    @Override
    public boolean isBuilding() {
        return this.building;
    }

    @Override
    public RoutePoint getLatestRoutePoint() {
        return null;
    }

    @Override
    public void removeRoutePoint(RoutePoint addedRoutePoint) {}

    @Override
    public void add(InterfererObservation obs) {}

    @Override
    public void addDutyCycle(ValueByFrequencyMeasurement<Double> measurement) {}

    @Override
    public void addAveragePower(ValueByFrequencyMeasurement<Power> spectramap) {}

    @Override
    public void addMaximumPower(ValueByFrequencyMeasurement<Power> spectramap) {}

    @Override
    public List<RoutePoint> routePointList() {
        return Collections.emptyList();
    }

    @Override
    public void setScanningConfiguration(ScanningConfiguration scanningConfiguration) {
        this.scanningConfiguration = scanningConfiguration;
    }

    /**
     * Not part of RecordingBuilder. Returns the value last passed to setScanningConfiguration, or
     * null before any call.
     */
    public ScanningConfiguration getScanningConfiguration() {
        return this.scanningConfiguration;
    }

    @Override
    public void startPingSession(RemoteHost remoteHost) {
        this.remoteHost = remoteHost;
    }

    @Override
    public void pingPacketSent(IcmpV4Packet packet, TimePoint systemTime) {}

    @Override
    public void pingReplyReceived(Reply reply) {}

    @Override
    public void pingPacketSendingFailed(IcmpV4Packet packet, TimePoint sendStartTime) {}

    /**
     * Association changes are discarded, like every ping packet, reply and failure event above.
     */
    @Override
    public void setCurrentAssociation(Association association, TimePoint timestamp) {}
}
