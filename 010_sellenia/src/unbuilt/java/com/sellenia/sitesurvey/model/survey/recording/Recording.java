/*
 * Declares what a survey recording exposes: its time span, its route with points and edges, the
 * scannings and measurements taken along it, and the card, spectrum data, ping session and
 * scanning configuration. Most collections come back as iterators. Lookups by time point return a
 * single Scanning, and one variant filters scannings with a Specification. A few members change
 * state: they invalidate or replace cached access point measurements, or set the event context.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.functors.Closure;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.route.PositionedMeasurement;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.Card;

import java.util.Iterator;
import java.util.List;

public interface Recording {

    TimeInterval getTimeInterval();

    TimePoint getBegin();

    TimePoint getEnd();

    int getMeasurementCount();

    int getRoutePointCount();

    Route getRoute();

    Iterator<TimeInterval> scanningTimeIntervalIterator();

    Iterator<Scanning> scanningIterator();

    Iterator<Measurement> measurementIterator();

    Iterator<RoutePoint> routePointIterator();

    Iterator<PositionedMeasurement> positionedMeasurementIterator();

    Iterator<RouteEdge> routeEdgeIterator();

    int getScanningCount();

    Scanning findScanning(TimePoint time);

    int countSignals(TimeInterval interval);

    boolean hasRoutePointsOnMap(Map map);

    Scanning nextScanningAfter(TimePoint time);

    Scanning previousScanningBefore(TimePoint time);

    Scanning nearestScanning(TimePoint time);

    Iterator<Scanning> scanningsWithin(TimeInterval interval);

    void forEachScanning(Closure<Scanning> scanningClosure);

    Iterator<Scanning> findAllScannings(Specification<Scanning> specification);

    Card getCard();

    SpectrumData getSpectrumData();

    PingSession getPingSession();

    /**
     * java.util.Map is written out because the imported name Map refers to the survey map type
     * here. Keys and values are both survey maps.
     */
    Recording copyOnMaps(java.util.Map<Map, Map> mapMap);

    ScanningConfiguration getScanningConfiguration();

    Iterator<AccessPointMeasurement> findAllAccessPointMeasurements();

    void invalidateCachedMeasurements();

    List<AccessPointMeasurement> listAccessPointMeasurements();

    void replaceAccessPointMeasurements(java.util.Map<AccessPointMeasurement, AccessPointMeasurement> replacementMap);

    void setEventContext(EventContext eventContext);
}
