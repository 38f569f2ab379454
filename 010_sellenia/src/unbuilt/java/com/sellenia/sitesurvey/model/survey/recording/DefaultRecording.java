/*
 * Holds one survey recording: its scannings, kept sorted by start time, plus spectrum data, a
 * scanning configuration and a ping session fixed at construction. The main constructor copies the
 * given scannings and checks that each lies inside the recording interval and that consecutive
 * ones do not overlap; equal intervals and overlaps involving two named device sources are
 * tolerated. Time queries search the sorted list by start time. A set of access point measurements
 * is cached lazily and cleared whenever measurements are replaced, and replacement registers undo
 * and redo steps with the current atomic operation.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.collections.list.SortedList;
import com.sellenia.commons.collections.list.ToComparableAdapter;
import com.sellenia.commons.functors.Closure;
import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullPingSession;
import com.sellenia.sitesurvey.model.survey.recording.ping.PingSession;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurementList;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.NullScanningConfiguration;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.Undoable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DefaultRecording extends AbstractRecording {

	/**
	 * Matched against a scanning card's device name; an overlap involving such a card is logged as
	 * a warning instead of being rejected.
	 */
	private static final String EPE_SCANNING_METHOD_NAME = "Sellenia Positioning Engine";

	private static final String ERC_SCANNING_METHOD_NAME = "Sellenia RTLS Controller";

	private static final Logger LOGGER = Logger.getLogger(DefaultRecording.class);

	/**
	 * Not final because replacing access point measurements rebuilds it; keyed by each scanning's
	 * start TimePoint so lookups by time can use indexOfElement.
	 */
	private SortedList<Scanning, TimePoint> scanningList;
    private final SpectrumData spectrumData;
    private final ScanningConfiguration scanningConfiguration;
    /**
     * Null means not yet computed or invalidated; filled on the first call to
     * findAllAccessPointMeasurements.
     */
    private Set<AccessPointMeasurement> cachedAccessPointMeasurementsInRecording = null;

	private final PingSession pingSession;

	/**
	 * Sorts by TimeInterval's compareTo before the ordering check runs, so input that is only out
	 * of order is accepted; overlapping scannings can still be rejected by the main constructor.
	 */
	public static Recording createFromUnsortedScannings(TimeInterval timeInterval, Iterator<Scanning> scannings, Route route) {
		final List<Scanning> scanningList = new ArrayList<>();
		CollectionUtils.addAll(scanningList, scannings);
		Collections.sort(scanningList, new Comparator<Scanning>() {
			@Override
			public int compare(Scanning o1, Scanning o2) {
				return o1.getTimeIterval().compareTo(o2.getTimeIterval());
			}
		});
		return new DefaultRecording(timeInterval, scanningList.iterator(), route);
	}

	public DefaultRecording(TimeInterval timeInterval) {
        this(timeInterval, emptyScanningsIterator(), Route.EMPTY);
    }

    public DefaultRecording(TimeInterval timeInterval, Route route) {
        this(timeInterval, emptyScanningsIterator(), route);
    }

    /**
     * Supplies spectrum data with no interferer observations and empty duty cycles and powers.
     */
    public DefaultRecording(TimeInterval timeInterval, Iterator<Scanning> scannings, Route route) {
        this(timeInterval, scannings, route,
                new DefaultSpectrumData(emptyInterfererObservationIterator(), DefaultSpectrumData.EMPTY_DUTY_CYCLES,
                        DefaultSpectrumData.EMPTY_POWERS, DefaultSpectrumData.EMPTY_POWERS));
    }

    public DefaultRecording(TimeInterval timeInterval, Iterator<Scanning> scannings, Route route,
							SpectrumData spectrumData) {
        this(timeInterval, scannings, route, spectrumData, NullScanningConfiguration.INSTANCE, NullPingSession.INSTANCE);
    }

    public DefaultRecording(TimeInterval timeInterval, Iterator<Scanning> scannings, Route route,
							SpectrumData spectrumData, ScanningConfiguration scanningConfiguration) {
        this(timeInterval, scannings, route, spectrumData, scanningConfiguration, NullPingSession.INSTANCE);
    }

    public DefaultRecording(TimeInterval timeInterval, Iterator<Scanning> scannings, Route route,
							SpectrumData spectrumData, ScanningConfiguration scanningConfiguration, PingSession pingSession) {
        // The superclass stores timeInterval, which validateScanning reads, so every scanning is
        // checked against the recording interval.
        super(timeInterval, route);
        // The iterator can be consumed only once, so the scannings are copied to a list that is
        // both validated and wrapped below.
        final List<Scanning> scanningList = new ArrayList<>();
        CollectionUtils.addAll(scanningList, scannings);
        Iterator<Scanning> scanningIterator = scanningList.iterator();
        if (scanningIterator.hasNext()) {
        	Scanning previous = scanningIterator.next();
        	validateScanning(previous);
        	// The update step previous = current also runs after each continue, so a tolerated
        	// pair still moves the comparison forward by one scanning.
        	for (Scanning current = null; scanningIterator.hasNext(); previous = current) {
        		current = scanningIterator.next();
        		validateScanning(current);
        		// A pair passes when previous ends before current or current starts exactly where
        		// previous ends. Example: [10,20] then [20,30] passes on the second test; [10,20]
        		// then [15,25] fails both and goes on to the checks below.
        		if (previous.endsBefore(current) == false && current.getTimeIterval().start().equals(previous.getTimeIterval().end()) == false) {
        			// Scannings with identical intervals are kept silently.
        			if (current.getTimeIterval().equals(previous.getTimeIterval()))
        				continue;
        			String warningMessage = "scannings from %s are not ordered by time current: %s, previous: %s";
        			// Either scanning of the pair having that device name is enough to keep both
        			// with a warning.
        			if (isErcScanned(previous, current)) {
						LOGGER.warn(String.format(warningMessage, ERC_SCANNING_METHOD_NAME, current, previous));
						continue;
					}
					if (isEpeScanned(previous, current)) {
						LOGGER.warn(String.format(warningMessage, EPE_SCANNING_METHOD_NAME, current, previous));
						continue;
					}
        			// Any other overlap aborts construction of the whole recording.
        			throw new IllegalArgumentException(String.format("scannings are not ordered by time current: %s, previous: %s", current, previous));
        		}
        	}
        }
        this.scanningList = createScanningList(scanningList);
        this.spectrumData = spectrumData;
        this.scanningConfiguration = scanningConfiguration;
        this.pingSession = pingSession;
    }

	private boolean isEpeScanned(Scanning previous, Scanning current) {
		// True if either the current or the previous scanning's card reports this device name.
		return (EPE_SCANNING_METHOD_NAME.equals(current.getCard().getDeviceName()) || EPE_SCANNING_METHOD_NAME.equals(previous.getCard().getDeviceName()));
	}

	private boolean isErcScanned(Scanning previous, Scanning current) {
		return (ERC_SCANNING_METHOD_NAME.equals(current.getCard().getDeviceName()) || ERC_SCANNING_METHOD_NAME.equals(previous.getCard().getDeviceName()));
	}

	private void validateScanning(Scanning scanning) {
    	if (scanning.isCoveredBy(timeInterval) == false)
    		throw new IllegalArgumentException(String.format("Scanning<%s> is not covered by recording interval<%s>", scanning.getTimeIterval(), timeInterval));
	}

	@Override
    public int getScanningCount() {
        return scanningList.size();
    }

    @Override
    public Iterator<Scanning> scanningIterator() {
        return scanningList.iterator();
    }

    private static Iterator<InterfererObservation> emptyInterfererObservationIterator() {
        return EmptyIterator.getInstance();
    }

    private static Iterator<Scanning> emptyScanningsIterator() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Iterator<TimeInterval> scanningTimeIntervalIterator() {
        return new TransformingIterator<Scanning, TimeInterval>(scanningIterator(), new Transformer<Scanning, TimeInterval>() {
            @Override
            public TimeInterval transform(Scanning source) {
                return source.getTimeIterval();
            }
        });
    }

    @Override
    public int countSignals(TimeInterval timeInterval) {
        // Index lookups may return a negative value, as previousScanningBefore shows, so start is
        // clamped to 0 and end to size-1. Scannings in this range are only candidates: a
        // measurement is counted only if its own timestamp is inside the interval, so the result
        // counts measurements, not scannings.
        int start = Math.max(0, scanningList.indexOfElement(timeInterval.start(), SortedList.Choice.PREVIOUS));
        int end = Math.min(scanningList.size()-1, scanningList.indexOfElement(timeInterval.end(), SortedList.Choice.NEXT));
        int counter = 0;
        for (int i = start; i <= end; i++) {
            Scanning scanning = scanningList.getElementAt(i);
            Iterator<Measurement> iter = scanning.measurements();
            while (iter.hasNext()) {
                Measurement measurement = iter.next();
                if (timeInterval.includes(measurement.getTimestamp()))
                    counter++;
            }
        }
        return counter;
    }

    @Override
    public Scanning previousScanningBefore(TimePoint time) {
        // A negative index means no scanning starts at or before the time.
        int i = scanningList.indexOfElement(time, SortedList.Choice.PREVIOUS);
        if (i < 0)
            return null;
        Scanning scanning = scanningList.getElementAt(i);
        // check if selected scanning ends after required time. Iterate to previous scannings
        while (scanning.getTimeIterval().end().isAfter(time)) {
            // The list is sorted by start, so a scanning that started earlier can still end later.
            // Example: time 25 finds [20,30], which ends after 25, so the loop steps back to
            // [10,20], which ends at 20 and is returned. Running past index 0 yields null.
            if (--i >= 0) {
                scanning = scanningList.getElementAt(i);
            } else {
                return null;
            }
        }
        return scanning;
    }

    @Override
    public void forEachScanning(Closure<Scanning> operation) {
        // Visits scannings in start-time order.
        for (Scanning scanning : Elements.of(scanningList.iterator())) {
            operation.execute(scanning);
        }
    }

    @Override
    public int hashCode() {
        // Uses only the interval, so recordings that differ only in their scannings share a hash
        // code.
        return timeInterval.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        // Reached only after the superclass comparison passes; the sorted scanning lists must then
        // be equal as well.
        DefaultRecording that = (DefaultRecording) obj;
        return that.scanningList.equals(this.scanningList);
    }

    private static SortedList<Scanning, TimePoint> createScanningList(List<Scanning> scannings) {
        Comparator<Scanning> comparator = createScanningByStartTimeComparator();
        ToComparableAdapter<Scanning, TimePoint> adapter = createScanningToStartTimeAdapter();
        return new SortedList<Scanning, TimePoint>(scannings, comparator, adapter);
    }

    private static ToComparableAdapter<Scanning, TimePoint> createScanningToStartTimeAdapter() {
        return new ToComparableAdapter<Scanning, TimePoint>() {
            @Override
            public TimePoint toComparable(Scanning t) {
                return t.getTimeIterval().start();
            }
        };
    }

    private static Comparator<Scanning> createScanningByStartTimeComparator() {
        return new Comparator<Scanning>() {
            @Override
            public int compare(Scanning o1, Scanning o2) {
                return o1.getTimeIterval().start().compareTo(o2.getTimeIterval().start());
            }
        };
    }

    @Override
    public SpectrumData getSpectrumData() {
        return this.spectrumData;
    }

    @Override
    public ScanningConfiguration getScanningConfiguration() {
        return this.scanningConfiguration;
    }

    @Override
    public PingSession getPingSession() {
        return this.pingSession;
    }

    @Override
    public Iterator<AccessPointMeasurement> findAllAccessPointMeasurements() {
        // Computed at most once until invalidateCachedMeasurements clears it.
        if (cachedAccessPointMeasurementsInRecording == null)
            cachedAccessPointMeasurementsInRecording = collectAccessPointMeasurements();
        // Wrapped as unmodifiable so remove on the returned iterator cannot alter the cache.
        return Collections.unmodifiableCollection(this.cachedAccessPointMeasurementsInRecording).iterator();
    }

    private Set<AccessPointMeasurement> collectAccessPointMeasurements() {
        // A set, so an access point measurement seen in many scannings appears once.
        Set<AccessPointMeasurement> measurementSet = new HashSet<AccessPointMeasurement>();
        Iterator<Measurement> iter = measurementIterator();
        while (iter.hasNext()) {
            Measurement measurement = iter.next();
            measurementSet.add(measurement.getAccessPointMeasurement());
        }
        return measurementSet;
    }

    @Override
    public void invalidateCachedMeasurements() {
        this.cachedAccessPointMeasurementsInRecording = null;
    }

    @Override
    public void replaceAccessPointMeasurements(final Map<AccessPointMeasurement, AccessPointMeasurement> originalToReplacement) {
        // Applied at once; modified is captured and reused by redo and undo, so their
        // notifications repeat the outcome of this first pass.
        boolean modified = doReplaceAccessPointMeasurements(originalToReplacement);
        // Copied so that later changes to the caller's map do not alter what redo applies.
        final Map<AccessPointMeasurement, AccessPointMeasurement> redoingReplacement = new HashMap<>(originalToReplacement);
        final Map<AccessPointMeasurement, AccessPointMeasurement> undoingReplacement = new HashMap<>();
        // Inverts the map for undo; when two originals share one replacement, put keeps only one
        // of them as the undo target.
        for (Map.Entry<AccessPointMeasurement, AccessPointMeasurement> each : originalToReplacement.entrySet())
            undoingReplacement.put(each.getValue(), each.getKey());
        // The undoable goes to whatever operation AtomicOperation.current() returns at this
        // moment.
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void redo() {
                doReplaceAccessPointMeasurements(redoingReplacement);
                nofityIf(modified);
            }

            @Override
            public void undo() {
                doReplaceAccessPointMeasurements(undoingReplacement);
                nofityIf(modified);
            }
        });
        // Notification comes after the undoable is registered, and only when some measurement
        // actually changed.
        nofityIf(modified);
    }

    private void nofityIf(boolean modified) {
        if (modified)
            propertyUpdated();
    }

    private boolean doReplaceAccessPointMeasurements(Map<AccessPointMeasurement, AccessPointMeasurement> originalToReplacement) {
        // Every scanning is rebuilt, even one with no matching measurement; interval and card are
        // kept as they are.
        List<Scanning> newScannings = new ArrayList<>(scanningList.size());
        Iterator<Scanning> scanningIterator = scanningList.iterator();
        boolean modified = false;
        while (scanningIterator.hasNext()) {
            Scanning eachScanning = scanningIterator.next();
            List<Measurement> measurements = new ArrayList<>();
            Iterator<Measurement> measurementIterator = eachScanning.measurements();
            while (measurementIterator.hasNext()) {
                Measurement eachMeasurement = measurementIterator.next();
                // Looks up the measurement's access point measurement; null means it is not in the
                // map and the measurement is kept unchanged.
                AccessPointMeasurement accessPointMeasurement = originalToReplacement.get(eachMeasurement.getAccessPointMeasurement());
                if (accessPointMeasurement != null) {
                    measurements.add(new DefaultMeasurement(accessPointMeasurement, eachMeasurement.getStationMeasurement()));
                    modified = true;
                } else {
                    measurements.add(eachMeasurement);
                }
            }
            newScannings.add(new Scanning(eachScanning.getTimeIterval(), new DefaultMeasurementList(measurements), eachScanning.getCard()));
        }
        // Replaces the stored list; the cache is cleared because it may still hold measurements
        // that were just replaced.
        scanningList = createScanningList(newScannings);
        invalidateCachedMeasurements();
        return modified;
    }

}
