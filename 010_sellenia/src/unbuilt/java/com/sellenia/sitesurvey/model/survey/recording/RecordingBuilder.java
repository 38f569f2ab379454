/*
 * Declares the builder that produces a Recording. Start and stop calls, each with an optional time
 * point, come alongside inputs for scannings, positions, interferer observations, average and
 * maximum power, duty cycle, ping traffic and association changes. getResult returns the
 * Recording. While building, callers can query route points, the latest position and route point,
 * the scannings so far, and the measurement count since the latest route point. They can also
 * register or remove listeners.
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
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.physics.Power;

import java.util.Iterator;
import java.util.List;

public interface RecordingBuilder {

    void start();

    void start(TimePoint recordingStart);

    void setScanningConfiguration(ScanningConfiguration scanningConfiguration);

    void updateRoutePointCandidate(Position position);

    void add(Scanning scanning);

    void add(Position position);

    void add(Position position, TimePoint time);

    void add(InterfererObservation obs);

    void addAveragePower(ValueByFrequencyMeasurement<Power> spectramap);

    void addMaximumPower(ValueByFrequencyMeasurement<Power> spectramap);

    void addDutyCycle(ValueByFrequencyMeasurement<Double> dutyCycle);

    void stop();

    void stop(TimePoint recordingEnd);

    Recording getResult();

    int routePointCount();

    Iterator<RoutePoint> routePoints();

    List<RoutePoint> routePointList();

    Position getLatestPosition();

    RoutePoint getLatestRoutePoint();

    Iterator<Scanning> scannings();

    int countMeasurementsSinceLatestRoutePoint();

    boolean isBuilding();

    void addRecordingBuilderListener(RecordingBuilderListener listener);

    void removeRecordingBuilderListener(RecordingBuilderListener listener);

    void removeRoutePoint(RoutePoint addedRoutePoint);

    void startPingSession(RemoteHost remoteHost);

    /**
     * Ping events arrive as separate calls for a sent packet, a received reply and a failed send.
     * The sent and failed calls pair the packet with a time point.
     */
    void pingPacketSent(IcmpV4Packet packet, TimePoint systemTime);

    void pingReplyReceived(Reply reply);

    void setCurrentAssociation(Association association, TimePoint timestamp);

    void pingPacketSendingFailed(IcmpV4Packet packet, TimePoint sendStartTime);
}
