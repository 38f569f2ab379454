/*
 * Null-object Recording that stands for no recording at all. Every count is zero, every iterator
 * and stream is empty, and time queries return one fixed zero time point. Nearest-scanning lookups
 * return null and mutators do nothing. One shared instance is exposed through getInstance, and
 * both copyOnMaps overloads return that same instance. The exceptions to the empty pattern are the
 * two scanning-unit iterators, which each yield one UnknownScanningUnit, and getBlePart, which
 * returns BleRecording.NULL.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.iterator.SingleElementIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.ble.survey.recording.BleRecording;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.spectrum.SpectrumMeasurementSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.survey.route.PositionedMeasurement;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class NullRecording implements Recording {

	/**
	 * One object serves every caller because the class holds no state, so no result depends on
	 * earlier calls.
	 */
	private static final Recording INSTANCE = new NullRecording();

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private NullRecording() {
		// Empty
	}
	
	public static Recording getInstance() {
		return INSTANCE;
	}

	/**
	 * Built from 0L. It is the value returned by both getBegin and getEnd, and it forms both ends
	 * of getTimeInterval.
	 */
	public static final TimePoint ZERO_TIME_POINT = TimePoint.from(0L);
	
	@Override
	public BleRecording getBlePart() {
		return BleRecording.NULL;
	}

	@Override
	public TimeInterval getTimeInterval() {
		// A closed interval whose two ends are the same zero point, which describes a single
		// instant rather than an empty interval and matches getBegin and getEnd.
		return TimeInterval.closed(ZERO_TIME_POINT, ZERO_TIME_POINT);
	}
	
	@Override
	public TimePoint getBegin() {
		return ZERO_TIME_POINT;
	}
	
	@Override
	public TimePoint getEnd() {
		return ZERO_TIME_POINT;
	}
	
	@Override
	public int getRoutePointCount() {
		return 0;
	}
	
	@Override
	public Iterator<RoutePoint> routePointIterator() {
	    // The typed local makes Collections.emptyList infer RoutePoint, so the returned iterator
	    // matches the declared element type.
	    List<RoutePoint> empty = Collections.emptyList();
        return empty.iterator();
	}

    @Override
    public Iterator<RouteEdge> routeEdgeIterator() {
        List<RouteEdge> empty = Collections.emptyList();
        return empty.iterator();
    }
	
	@Override
	public Route getRoute() {
		return Route.EMPTY;
	}
	
	@Override
	public int getScanningCount() {
		return 0;
	}
	
    /**
     * Ignores its argument, so it returns an empty iterator for any unit, including null.
     */
    public Iterator<Scanning> scanningIteratorForDevice(
            ScanningUnit scanningUnit) {
        return EmptyIterator.getInstance();
    }
	
	public int countSignals(TimeInterval timeInterval) {
	    return 0;
	}
	
    @Override
    public boolean hasRoutePointsOnMap(Map map) {
        return false;
    }

    /**
     * Returns null rather than a null object, so callers of this and the other nearest-scanning
     * methods must check for null.
     */
    public Scanning nearestScanningForDevice(
            TimePoint time, ScanningUnit scanningUnit) {
        return null;
    }

    public Iterator<Scanning> findAllScannings(Specification<Scanning> spec) {
        return EmptyIterator.getInstance();
    }

    public Iterator<Scanning> findAllScanningsForDevice(
            Specification<Scanning> spec, ScanningUnit scanningUnit) {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<PingSession> pingSessionIterator() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<ThroughputSession> throughputSessionIterator() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<AssociationInterval> associationIntervalIterator() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<PositionedMeasurement<Measurement>> positionedMeasurementIterator(
            ScanningUnit scanningUnit) {
        return EmptyIterator.getInstance();
    }

    /**
     * Ignores the map argument because nothing here depends on maps, so the shared instance serves
     * as its own copy.
     */
    public Recording copyOnMaps(java.util.Map<Map, Map> originalToCopyMaps) {
        return INSTANCE;
    }

    @Override
    public Iterator<SpectrumMeasurementSession> spectrumMeasurementSessionIterator() {
        return EmptyIterator.getInstance();
    }

    public Iterator<AccessPointMeasurement> findAllAccessPointMeasurements() {
    	return EmptyIterator.getInstance();
    }
    
	/**
	 * Nothing is cached, so there is nothing to clear.
	 */
	public void invalidateCachedMeasurements() {
    	// NOP
	}

    public List<AccessPointMeasurement> listAccessPointMeasurements() {
    	return Collections.emptyList();
    }
    
    @Override
	public void replaceAccessPointMeasurements(java.util.Map<AccessPointMeasurement, AccessPointMeasurement> originalToReplacement) {
        // Empty
	}

    /**
     * The context is discarded because this recording has no content and never raises change
     * events.
     */
    @Override
    public void setEventContext(EventContext eventContext) {
    }

    @Override
    public Iterator<ScanningUnit> passiveScanningUnitIterator() {
        // Yields exactly one UnknownScanningUnit instead of nothing, so loops over units run once.
        // The per-unit queries they then make still return zero counts and empty results for that
        // unit.
        return SingleElementIterator.create(UnknownScanningUnit.getInstance());
    }

    @Override
    public Iterator<ScanningUnit> activeScanningUnitIterator() {
        return SingleElementIterator.create(UnknownScanningUnit.getInstance());
    }

    @Override
    public Iterator<Track> trackIterator() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<AccessPointMeasurement> findAccessPointMeasurements(ScanningUnit scanningUnit) {
        return EmptyIterator.getInstance();
    }

    /**
     * Stream.empty() creates a new stream on each call, so each result can be consumed once, like
     * any Stream.
     */
    @Override
    public Stream<Measurement> measurements(ScanningUnit scanningUnit) {
        return Stream.empty();
    }

    @Override
    public void removeTrack(ScanningUnit scanningUnit) {
       // Empty
    }

    /**
     * Like the two-argument copyOnMaps, this overload returns the shared
     * instance.
     */
    @Override
    public Recording copyOnMaps(
            java.util.Map<Map, Map> originalToCopyMaps,
            ID id,
            BinaryStore binaryStore) {
        return INSTANCE;
    }

    @Override
    public int getMeasurementCount() {
        return 0;
    }

    @Override
    public int getMeasurementCount(ScanningUnit scanningUnit) {
        return 0;
    }

    @Override
    public Iterator<Scanning> scanningIterator(ScanningUnit scanningUnit) {
        return EmptyIterator.getInstance();
    }

    @Override
    public Stream<Scanning> scannings(ScanningUnit scanningUnit) {
        return Stream.empty();
    }

    /**
     * Like nearestScanningForDevice, returns null for every time and unit.
     */
    @Override
    public Scanning nearestEnabledScanning(TimePoint time, ScanningUnit scanningUnit) {
        return null;
    }

    @Override
    public Scanning nearestScanning(TimePoint time, ScanningUnit scanningUnit) {
        return null;
    }

    @Override
    public Iterator<AccessPointMeasurement> listAllAccessPointMeasurements() {
        return EmptyIterator.getInstance();
    }

    @Override
    public int getScanningCount(ScanningUnit scanningUnit) {
        return 0;
    }

    @Override
    public Iterator<InterferenceDetectionEvent> interferenceDetectionEventIterator() {
		return EmptyIterator.getInstance();
	}

	/**
	 * Agrees with interferenceDetectionEventIterator, which is always empty.
	 */
	@Override
	public boolean hasInterferenceDetectionEvents() {
		return false;
	}

}
