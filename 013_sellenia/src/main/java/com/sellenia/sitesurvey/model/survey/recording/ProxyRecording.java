/*
 * Wraps another Recording and forwards each overridden query and mutation to it unchanged, so a
 * subclass can override single methods to alter behaviour. The only state it adds is its own
 * EventContext. The constructor hooks the wrapped recording's Route so that route update
 * notifications are relayed to whatever context the proxy holds at that moment. setEventContext
 * only swaps that field and is not forwarded, so the wrapped recording's own context stays as it
 * was. Methods not overridden here, such as pingSessions, use the Recording interface defaults
 * instead of reaching the wrapped object.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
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
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.wifi.ScanningUnit;

import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Allows wrapping a recording to change its behaviour from outside the class
 */
public class ProxyRecording implements Recording {

	/**
	 * The delegate, fixed for the lifetime of the proxy.
	 */
	private final Recording recording; 
	/**
	 * Protected so subclasses can reach it. It starts as NullEventContext.INSTANCE, so relayed
	 * notifications have a target before setEventContext is ever called.
	 */
	protected EventContext eventContext;
	
	public ProxyRecording(Recording recording) {
		// Assigned before the route relay is installed, so a notification fired during or right
		// after registration finds a non-null context.
		this.eventContext = NullEventContext.INSTANCE;
		this.recording = recording;
		// Requires a non-null recording whose getRoute() is also non-null; otherwise the
		// constructor throws NullPointerException.
		recording.getRoute().setEventContext(new EventContext() {
			
			@Override
			public void partUpdated() {
				// Reads the field when the notification arrives instead of capturing it at
				// construction, so a later setEventContext redirects route updates without
				// registering on the route again.
				eventContext.partUpdated();
			}
		});
	}
	

    @Override
	public Iterator<Track> trackIterator() {
        return recording.trackIterator();
    }

    @Override
	public Stream<Scanning> scannings(ScanningUnit scanningUnit) {
        return recording.scannings(scanningUnit);
	}

	@Override
	public Iterator<PingSession> pingSessionIterator() {
		return recording.pingSessionIterator();
	}

	@Override
	public Iterator<ThroughputSession> throughputSessionIterator() {
		return recording.throughputSessionIterator();
	}

    @Override
    public Iterator<AssociationInterval> associationIntervalIterator() {
        return recording.associationIntervalIterator();
    }

	@Override
	public Iterator<SpectrumMeasurementSession> spectrumMeasurementSessionIterator() {
		return recording.spectrumMeasurementSessionIterator();
	}

    @Override
    public Recording copyOnMaps(Map<com.sellenia.survey.model.map.Map, com.sellenia.survey.model.map.Map> originalToCopyMaps, ID id, BinaryStore binaryStore) {
        // Returns the delegate's copy directly, not wrapped in a new proxy, so overrides in a
        // ProxyRecording subclass do not carry over to the copy.
        return recording.copyOnMaps(originalToCopyMaps, id, binaryStore);
    }

    @Override
	public void replaceAccessPointMeasurements(java.util.Map<AccessPointMeasurement, AccessPointMeasurement> originalToReplacement) {
        // Mutations pass straight through, so they change the underlying recording for every other
        // holder of it too.
        recording.replaceAccessPointMeasurements(originalToReplacement);
	}
	
    @Override
    public Stream<Measurement> measurements(ScanningUnit scanningUnit) {
        return recording.measurements(scanningUnit);
    }
    
    @Override
    public Iterator<AccessPointMeasurement> findAccessPointMeasurements(ScanningUnit scanningUnit) {
    	return recording.findAccessPointMeasurements(scanningUnit);
    }

    @Override
    public Iterator<AccessPointMeasurement> listAllAccessPointMeasurements() {
        return recording.listAllAccessPointMeasurements();
    }

    @Override
    public void removeTrack(ScanningUnit scanningUnit) {
        // Like the other mutators, acts on the shared delegate, so the track disappears for every
        // holder of the wrapped recording.
        recording.removeTrack(scanningUnit);
   }

    @Override
    public Iterator<InterferenceDetectionEvent> interferenceDetectionEventIterator() {
		return recording.interferenceDetectionEventIterator();
	}

	@Override
	public boolean hasInterferenceDetectionEvents() {
		return recording.hasInterferenceDetectionEvents();
	}

    @Override
    public Iterator<ScanningUnit> activeScanningUnitIterator() {
        return recording.activeScanningUnitIterator();
    }
    
    @Override
	public int getMeasurementCount() {
		return recording.getMeasurementCount();
	}
    
    @Override
    public int getMeasurementCount(ScanningUnit scanningUnit) {
        return recording.getMeasurementCount(scanningUnit);
    };

    @Override
    public Iterator<PositionedMeasurement<Measurement>> positionedMeasurementIterator(ScanningUnit scanningUnit) {
        return recording.positionedMeasurementIterator(scanningUnit);
    }

    @Override
    public Iterator<ScanningUnit> passiveScanningUnitIterator() {
        return recording.passiveScanningUnitIterator();
    }

    @Override
	public int getScanningCount() {
		return recording.getScanningCount();
	}

    @Override
    public Scanning nearestScanning(TimePoint time, ScanningUnit scanningUnit) {
        return recording.nearestScanning(time, scanningUnit);
    }

    @Override
    public Scanning nearestEnabledScanning(TimePoint time, ScanningUnit scanningUnit) {
        return recording.nearestEnabledScanning(time, scanningUnit);
    }

	@Override
    public int getScanningCount(ScanningUnit scanningUnit) {
		return recording.getScanningCount(scanningUnit);
	}

	@Override
	public BleRecording getBlePart() {
		return recording.getBlePart();
	}

	@Override
	public TimeInterval getTimeInterval() {
		return recording.getTimeInterval();
	}

	@Override
	public TimePoint getBegin() {
		return recording.getBegin();
	}

	@Override
	public TimePoint getEnd() {
		return recording.getEnd();
	}

	@Override
	public int getRoutePointCount() {
		return recording.getRoutePointCount();
	}

	@Override
	public Route getRoute() {
		// Returns the delegate's own Route, the same object that carries the relay context
		// installed by the constructor.
		return recording.getRoute();
	}

	@Override
	public Iterator<RoutePoint> routePointIterator() {
		return recording.routePointIterator();
	}

    @Override
    public Iterator<RouteEdge> routeEdgeIterator() {
        return recording.routeEdgeIterator();
    }

    @Override
    public boolean hasRoutePointsOnMap(com.sellenia.survey.model.map.Map map) {
        return recording.hasRoutePointsOnMap(map);
    }

    @Override
    public void setEventContext(EventContext eventContext) {
    	// Only changes the relay target; route changes made after this call are reported to the
    	// new context.
    	this.eventContext = eventContext;
    }
}
