/*
 * Null-object Recording: every query reports an empty recording, and every mutating method does
 * nothing. Counts are zero, iterators and collections are empty, and configuration, spectrum data,
 * card and ping session are their null or unknown objects. Its time interval, begin and end all
 * collapse to the single instant at epoch millisecond zero. DefaultRecordingBuilder.getResult
 * returns the shared instance when no recording has been started.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.functors.Closure;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.route.PositionedMeasurement;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.NullScanningConfiguration;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.Card;
import com.sellenia.wifi.UnknownCard;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Null object implementation of Recording.
 */
public class NullRecording implements Recording {

    /**
     * Shared instance, used by DefaultRecordingBuilder and returned again by copyOnMaps.
     */
    public final static Recording INSTANCE = new NullRecording();

    /**
     * Epoch millisecond zero, used for the begin, the end and both ends of the interval.
     */
    public final static TimePoint ZERO_TIME_POINT =
            TimePoint.from(0L);


    public TimeInterval getTimeInterval() {

        // A closed single-point interval that agrees with getBegin and getEnd.
        return TimeInterval.closed(ZERO_TIME_POINT, ZERO_TIME_POINT);
    }

    public TimePoint getBegin() {

        return ZERO_TIME_POINT;
    }

    public TimePoint getEnd() {

        return ZERO_TIME_POINT;
    }

    public int getMeasurementCount() {

        return 0;
    }

    public int getRoutePointCount() {

        return 0;
    }

    public Iterator<Measurement> measurementIterator() {

        List<Measurement> empty = Collections.emptyList();

        return empty.iterator();
    }

    public Iterator<RoutePoint> routePointIterator() {

        List<RoutePoint> empty = Collections.emptyList();

        return empty.iterator();
    }

    public Iterator<PositionedMeasurement> positionedMeasurementIterator() {

        List<PositionedMeasurement> empty = Collections.emptyList();

        return empty.iterator();
    }

    public Iterator<RouteEdge> routeEdgeIterator() {

        List<RouteEdge> empty = Collections.emptyList();

        return empty.iterator();
    }

    public Route getRoute() {

        return Route.EMPTY;
    }

    public int getScanningCount() {

        return 0;
    }

    public Iterator<Scanning> scanningIterator() {

        return EmptyIterator.getInstance();
    }

    public Iterator<TimeInterval> scanningTimeIntervalIterator() {

        return EmptyIterator.getInstance();
    }

    /**
     * Returns null rather than a null object. Callers of the scanning lookups in this class must
     * check for null.
     */
    public Scanning findScanning(TimePoint timePoint) {

        return null;
    }

    public int countSignals(TimeInterval timeInterval) {

        return 0;
    }

    public boolean hasRoutePointsOnMap(Map map) {

        return false;
    }

    public Scanning nextScanningAfter(TimePoint timePoint) {

        // Null, like findScanning, because there are no scannings to search.
        return null;
    }

    public Scanning nearestScanning(TimePoint timePoint) {

        return null;
    }

    public Iterator<Scanning> scanningsWithin(TimeInterval timeInterval) {

        Iterator<Scanning> empty = EmptyIterator.getInstance();

        return empty;
    }

    public Set<Card> allCards() {

        return Collections.emptySet();
    }

    /**
     * The operation is never invoked.
     */
    public void forEachScanning(Closure<Scanning> operation) {
    }

    public Card getCard() {

        return UnknownCard.INSTANCE;
    }

    public Iterator<Scanning> findAllScannings(Specification<Scanning> spec) {

        return EmptyIterator.getInstance();
    }

    public SpectrumData getSpectrumData() {

        return NullSpectrumData.INSTANCE;
    }

    /**
     * Holds no map references, so the mapping is ignored and the shared instance is returned.
     */
    public Recording copyOnMaps(java.util.Map<Map, Map> originalToCopyMaps) {

        return INSTANCE;
    }

    public Scanning previousScanningBefore(TimePoint before) {

        return null;
    }

    public ScanningConfiguration getScanningConfiguration() {

        return NullScanningConfiguration.INSTANCE;
    }

    public Iterator<AccessPointMeasurement> findAllAccessPointMeasurements() {

        return EmptyIterator.getInstance();
    }

    /**
     * No-op; no measurements are cached.
     */
    public void invalidateCachedMeasurements () {
    }

    public List<AccessPointMeasurement> listAccessPointMeasurements() {

        return Collections.emptyList();
    }

    /**
     * No-op; there are no access point measurements to replace.
     */
    public void replaceAccessPointMeasurements(java.util.Map<AccessPointMeasurement, AccessPointMeasurement> originalToReplacement) {
    }

    /**
     * No-op; the event context is not stored.
     */
    public void setEventContext(EventContext eventContext) {
    }

    public PingSession getPingSession() {

        return NullPingSession.INSTANCE;
    }
}
