/*
 * Holds a recording as a list of tracks, each tied to a scanning unit and a binary file id, plus a
 * per-unit list of access point measurements. The constructor copies the tracks, records each
 * unit's binary file id and wraps each track's event context so that track updates reach the
 * context the supplier currently yields. It then numbers each unit's measurements through an
 * IdManager, and it renumbers them whenever measurements are replaced. Counts and nearest-scanning
 * lookups go through scanningIterator and measurementIterator, whose streams come from the
 * subclass's scannings and measurements methods.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanning;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanningUnit;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public abstract class GenericBinaryFileRecordingPart<TRACK_TYPE extends GenericTrack, SCANNING_TYPE extends GenericScanning, SCANNING_UNIT_TYPE extends GenericScanningUnit, MEASUREMENT_TYPE, APM_TYPE>
    implements GenericRecording<TRACK_TYPE, SCANNING_TYPE, SCANNING_UNIT_TYPE, MEASUREMENT_TYPE, APM_TYPE> {
    
    /**
     * Filled once from the constructor's iterator; trackIterator hands out this list's own
     * iterator, which is how removeTrack deletes tracks.
     */
    private final List<TRACK_TYPE> tracks;
    /**
     * Per scanning unit, maps a long index to the measurement at that position in the unit's list;
     * rebuilt by resetIdManager.
     */
    protected final Map<SCANNING_UNIT_TYPE, IdManager<APM_TYPE>> trackIdManagers;
    /**
     * Filled only in the constructor; if two tracks share a scanning unit, the later track's
     * binary file id overwrites the earlier one.
     */
    protected final Map<SCANNING_UNIT_TYPE, ID> trackAdapterToBinaryFieldIdMapping;
    /**
     * Kept by reference rather than copied, so the caller's lists must support set and the map
     * must support remove.
     */
    private final Map<SCANNING_UNIT_TYPE, List<APM_TYPE>> accessPointMeasurements;
    /**
     * Read through get() at each notification, so events go to whatever context the supplier
     * returns at that moment, not at construction.
     */
    private final Supplier<EventContext> eventContext;
    
    protected GenericBinaryFileRecordingPart(
            Iterator<TRACK_TYPE> tracks,
            Map<SCANNING_UNIT_TYPE, List<APM_TYPE>> accessPointMeasurements,
            Supplier<EventContext> eventContext) {
        this.eventContext = eventContext;
        this.trackIdManagers = new HashMap<>();
        this.trackAdapterToBinaryFieldIdMapping = new HashMap<>();
        // Lists.newArrayList drains the iterator into a new ArrayList, so later removals touch
        // only this part's list.
        this.tracks = Lists.newArrayList(tracks);
        this.accessPointMeasurements = accessPointMeasurements;
        for (TRACK_TYPE each : this.tracks) {
            // GenericTrack is used raw, so its scanning unit is untyped here
            ((Map) trackAdapterToBinaryFieldIdMapping).put(each.getScanningUnit(), each.getBinaryFileId());
            // Each track gets its own forwarding context that resolves eventContext.get() only
            // when partUpdated fires.
            each.setEventContext(new EventContext() {
                @Override
                public void partUpdated() {
                    eventContext.get().partUpdated();
                }
            });
        }
        // Must come after accessPointMeasurements is assigned, since the numbering reads it.
        resetIdManager();
    }

    /**
     * Visits only units currently in accessPointMeasurements, reusing or creating their manager
     * and reassigning ids by list position; for a list [a, b, c] the ids are a→0, b→1, c→2.
     */
    private void resetIdManager() {
        for (SCANNING_UNIT_TYPE scanningUnit : accessPointMeasurements.keySet()) {
            long index = 0;
            IdManager<APM_TYPE> idManager = trackIdManagers.get(scanningUnit);
            if (idManager == null) {
                idManager = new IdManager<>();
                trackIdManagers.put(scanningUnit, idManager);
            }
            idManager.reset();
            for (APM_TYPE accessPointMeasurement : accessPointMeasurements.get(scanningUnit)) {
                trackIdManagers.get(scanningUnit).put(
                    index,
                    accessPointMeasurement);
                index++;
            }
        }
    }
    
    @Override
    public synchronized Iterator<TRACK_TYPE> trackIterator() {
        return tracks.iterator();
    }

    @Override
    public void replaceAccessPointMeasurements(Map<APM_TYPE, APM_TYPE> originalToReplacement) {
        boolean wasUpdated = false;
        if (originalToReplacement == null || originalToReplacement.isEmpty()) {
            return;
        }
        for (List<APM_TYPE> measurements : accessPointMeasurements.values()) {
            for (APM_TYPE accessPointMeasurement : measurements) {
                // A key mapped to null counts as no replacement and does not set wasUpdated.
                if (originalToReplacement.get(accessPointMeasurement) != null) {
                    measurements.set(
                        measurements.indexOf(accessPointMeasurement),
                        originalToReplacement.get(accessPointMeasurement));
                    wasUpdated = true;
                }
            }
        }
        if (wasUpdated) {
            resetIdManager();
            propertyUpdated();
        }
    }
    
    /**
     * Lets subclasses notify through the same supplier the tracks forward to.
     */
    protected void propertyUpdated() {
        eventContext.get().partUpdated();
    }

    @Override
    public Iterator<APM_TYPE> findAccessPointMeasurements(SCANNING_UNIT_TYPE scanningUnit) {
        List<APM_TYPE> apMeasurements = accessPointMeasurements.get(scanningUnit);
        // An unknown unit yields an empty iterator rather than null.
        return (apMeasurements == null) ? Collections.<APM_TYPE>emptyIterator() : apMeasurements.iterator();
    }

    @Override
    public Iterator<APM_TYPE> listAllAccessPointMeasurements() {
        // The HashSet collapses a measurement found under several units into one entry; iteration
        // order is unspecified.
        Set<APM_TYPE> result = new HashSet<>();
        for (List<APM_TYPE> accessPointMeasurements : this.accessPointMeasurements.values()) {
            result.addAll(accessPointMeasurements);
        }
        return result.iterator();
    }

    @Override
    public void removeTrack(SCANNING_UNIT_TYPE scanningUnit) {
        // A null unit is ignored; otherwise every track with an equal unit is removed, then that
        // unit's measurement list.
        if (scanningUnit != null) {
            Iterator<TRACK_TYPE> trackIterator = trackIterator();
            while (trackIterator.hasNext()) {
                if (trackIterator.next().getScanningUnit().equals(scanningUnit)) {
                    trackIterator.remove();
                }
            }
            accessPointMeasurements.remove(scanningUnit);
        }
    }

    @Override
    public SCANNING_TYPE nearestScanning(TimePoint timePoint, SCANNING_UNIT_TYPE scanningUnit) {
        // Linear scan by TimeUtil.distance from each scanning's interval to the time point; the
        // strict less-than keeps the first of equal distances, and no scannings gives null.
        Duration smallestDistance = null;
        SCANNING_TYPE nearestScanning = null;
        for (SCANNING_TYPE scanning : Elements.of(scanningIterator(scanningUnit))) {
            Duration distance = TimeUtil.distance(scanning.getTimeInterval(), timePoint);
            if (smallestDistance == null || distance.compareTo(smallestDistance) < 0) {
                smallestDistance = distance;
                nearestScanning = scanning;
            }
        }
        return nearestScanning;
    }

    @Override
    public SCANNING_TYPE nearestEnabledScanning(TimePoint timePoint, SCANNING_UNIT_TYPE scanningUnit) {
        SCANNING_TYPE closestScanning = null;
        Iterator<SCANNING_UNIT_TYPE> scanningUnitIterator;
        // A null or unknown unit widens the search to every unit that has a track.
        if (scanningUnit == null || !scanningUnit.isKnown()) {
            scanningUnitIterator = passiveScanningUnitIterator();
        } else {
            scanningUnitIterator = Collections.singletonList(scanningUnit).iterator();
        }
        while (scanningUnitIterator.hasNext()) {
            SCANNING_UNIT_TYPE scanUnit = scanningUnitIterator.next();
            boolean hasEnabledTrack = false;
            Iterator<TRACK_TYPE> trackIterator = trackIterator();
            while (trackIterator.hasNext()) {
                TRACK_TYPE track = trackIterator.next();
                // A unit qualifies if any of its tracks is calibration or testing data.
                if (track.getScanningUnit().equals(scanUnit) && (track.isCalibrationData() || track.isTestingData())) {
                    hasEnabledTrack = true;
                    break;
                }
            }
            if (hasEnabledTrack) {
                SCANNING_TYPE scanning = nearestScanning(timePoint, scanUnit);
                if (scanning != null) {
                    if (closestScanning == null) {
                        closestScanning = scanning;
                    } else {
                        // Candidates from different units are compared by the absolute offset of
                        // their middle time points; midpoints at -300 ms and +200 ms pick the
                        // second, and on a tie the earlier unit's scanning stays.
                        long offsetClosest = TimeUtil.offset(closestScanning.timePointInMiddle(), timePoint);
                        long offsetCurrent = TimeUtil.offset(scanning.timePointInMiddle(), timePoint);
                        if (Math.abs(offsetClosest) > Math.abs(offsetCurrent)) {
                            closestScanning = scanning;
                        }
                    }
                }
            }
        }
        return closestScanning;
    }

    @Override
    public int getScanningCount() {
        int result = 0;
        // Each unit's scanning stream is drained into a list just to count it.
        for (SCANNING_UNIT_TYPE scanningUnit : Elements.of(passiveScanningUnitIterator())) {
            result += Lists.newArrayList(scanningIterator(scanningUnit)).size();
        }
        return result;
    }
    
    @Override
    public int getScanningCount(SCANNING_UNIT_TYPE scanningUnit) {
        // Counts the time intervals of the last matching track rather than draining the scanning
        // stream; no track gives 0.
        TRACK_TYPE track = findTrack(scanningUnit);
        if (track == null) {
            return 0;
        }
        return track.getScanningTimeIntervals().size();
    }

    @Override
    public int getMeasurementCount() {
        int result = 0;
        // Sums per-unit measurement streams in the same way, one full pass per unit.
        for (SCANNING_UNIT_TYPE scanningUnit : Elements.of(passiveScanningUnitIterator())) {
            result += Lists.newArrayList(measurementIterator(scanningUnit)).size();
        }
        return result;
    }

    @Override
    public int getMeasurementCount(SCANNING_UNIT_TYPE scanningUnit) {
        return Lists.newArrayList(measurementIterator(scanningUnit)).size();
    }

    /**
     * Keeps overwriting on each match, so the last matching track in list order wins; null when
     * none match.
     */
    public TRACK_TYPE findTrack(SCANNING_UNIT_TYPE scanningUnit) {
        TRACK_TYPE result = null;
        for (TRACK_TYPE track : Elements.of(trackIterator())) {
            if (track.getScanningUnit().equals(scanningUnit)) {
                result = track;
            }
        }
        return result;
    }

    @Override
    public Iterator<SCANNING_UNIT_TYPE> passiveScanningUnitIterator() {
        // The LinkedHashSet keeps each unit once, in the order its first track appears; the raw
        // cast is needed because the track's unit is untyped.
        Set<SCANNING_UNIT_TYPE> result = new LinkedHashSet<>();
        Iterator<TRACK_TYPE> tracksIterator = trackIterator();
        while (tracksIterator.hasNext()) {
            ((Set) result).add(tracksIterator.next().getScanningUnit());
        }
        return result.iterator();
    }
}
