/*
 * Contract for a survey recording. On top of WifiRecording it adds the route and its points and
 * edges, the time span, the BLE part, and ping, throughput, association, spectrum and interference
 * data. It also covers copying onto other maps and an EventContext that receives change
 * notifications.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleRecording;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;

import java.util.Iterator;
import java.util.stream.Stream;

public interface Recording extends WifiRecording {

    BleRecording getBlePart();

    TimeInterval getTimeInterval();

	TimePoint getBegin();

	TimePoint getEnd();

	int getRoutePointCount();

	Route getRoute();

	Iterator<RoutePoint> routePointIterator();

    Iterator<RouteEdge> routeEdgeIterator();

    boolean hasRoutePointsOnMap(Map map);

	Iterator<PingSession> pingSessionIterator();

	/**
	 * The default returns an empty stream and never draws on pingSessionIterator, so an
	 * implementation must override it to expose its sessions as a stream.
	 */
	default Stream<PingSession> pingSessions() {
	    return Stream.empty();
    }

	Iterator<ThroughputSession> throughputSessionIterator();

    Iterator<AssociationInterval> associationIntervalIterator();

    Iterator<SpectrumMeasurementSession> spectrumMeasurementSessionIterator();

	Iterator<InterferenceDetectionEvent> interferenceDetectionEventIterator();

	boolean hasInterferenceDetectionEvents();

	/**
	 * Takes a mapping from original maps to their copies, plus an ID and a BinaryStore for the
	 * resulting recording.
	 */
	Recording copyOnMaps(java.util.Map<Map, Map> originalToCopyMaps, ID id, BinaryStore binaryStore);

	void setEventContext(EventContext eventContext);

}
