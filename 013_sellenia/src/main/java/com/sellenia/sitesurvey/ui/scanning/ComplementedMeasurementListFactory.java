/*
 * Builds the measurement list for a scanning and pads it with placeholder measurements for access
 * points that are remembered for the scanning's unit but absent from this scanning. The remembered
 * sets per scanning unit come from reset or, while memorizing is switched on, from every access
 * point measurement each scanning reports. create takes the scanning's own measurements and
 * appends one empty measurement per missing access point. Each empty measurement is stamped with
 * the scanning's start time and carries unknown power on that access point's channel. The combined
 * list then goes through the parent's strongest-per-access-point selection and MAC sort. clear
 * forgets every unit at once.
 */
package com.sellenia.sitesurvey.ui.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.UnknownPower;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of MeasurementListFactory that has historical access point
 * measurement information merged with scanning measurements.
 */
public class ComplementedMeasurementListFactory extends DefaultMeasurementListFactory {

    /**
     * Remembered access point measurements keyed by scanning unit, shared by memorizing, reset,
     * clear and the missing-set computation; being sets, equal measurements are stored only once
     * per unit.
     */
    private final Map<ScanningUnit, Set<AccessPointMeasurement>> knownAccessPointMeasurements;

    /**
     * False by default, so until it is switched on only reset fills the remembered sets.
     */
    private boolean memorizeNewAccessPointMeasurements;

    public ComplementedMeasurementListFactory() {
        this.knownAccessPointMeasurements = new HashMap();
    }

    @Override
    public List<Measurement> create(Scanning scanning) {
        return super.create(createComplementedMeasurementList(scanning).iterator());
    }

    /**
     * Creates measurements list where measurements for known but missing
     * access points are added.
     */
    private List<Measurement> createComplementedMeasurementList(Scanning scanning) {
        // Taken from a copy of the remembered set, so memorizing this scanning afterwards leaves
        // the result unchanged.
        Set<AccessPointMeasurement> knownNotInScanning = knownAccessPointsNotInScanning(scanning);
        if (memorizeNewAccessPointMeasurements) {
            memorizeAccessPointMeasurements(scanning);
        }
        List<Measurement> result = new ArrayList(knownAccessPointMeasurements.size());
        CollectionUtils.addAll(result, scanning.measurements());
        // Example: unit remembers A, B and C and the scanning reports only A, so empty
        // measurements for B and C are appended after the scanned ones.
        result.addAll(createEmptyMeasurements(scanning.getTimeInterval().start(), knownNotInScanning.iterator()));
        return result;
    }

    private void memorizeAccessPointMeasurements(Scanning scanning) {
        // The unit's set is created on first memorize and reused afterwards, so memorized access
        // points accumulate across scannings.
        Set<AccessPointMeasurement> known = (Set)knownAccessPointMeasurements.get(scanning.getScanningUnit());
        if (known == null) {
            known = new HashSet();
            knownAccessPointMeasurements.put(scanning.getScanningUnit(), known);
        }
        Iterator<AccessPointMeasurement> apms = scanning.accessPointMeasurements();
        while (apms.hasNext()) {
            AccessPointMeasurement apm = apms.next();
            known.add(apm);
        }
    }

    /**
     * Produces one placeholder per access point measurement in iterator order; an empty iterator
     * gives an empty list.
     */
    private List<Measurement> createEmptyMeasurements(TimePoint timePoint, Iterator<AccessPointMeasurement> apmIterator) {
        List<Measurement> result = new LinkedList();
        while (apmIterator.hasNext()) {
            result.add(createEmptyMeasurement(timePoint, apmIterator.next()));
        }
        return result;
    }

    private Measurement createEmptyMeasurement(TimePoint timePoint, AccessPointMeasurement apm) {
        return new DefaultMeasurement(
                apm,
                createEmptyStationMeasurement(
                        timePoint,
                        apm.getChannel()));
    }

    /**
     * Both power arguments are UnknownPower, so the placeholder records no actual reading, only
     * the time and channel.
     */
    private StationMeasurement createEmptyStationMeasurement(TimePoint timePoint, Channel channel) {
        return new StationMeasurement(
                timePoint,
                UnknownPower.getInstance(),
                UnknownPower.getInstance(),
                channel);
    }

    /**
     * Returns the unit's remembered set minus every access point measurement in the scanning, or
     * an immutable empty set when the unit was never remembered; working on a copy keeps the
     * stored set intact.
     */
    private Set<AccessPointMeasurement> knownAccessPointsNotInScanning(Scanning scanning) {
        Set<AccessPointMeasurement> apms = knownAccessPointMeasurements.get(scanning.getScanningUnit());
        if (apms == null) {
            return Collections.emptySet();
        }
        Set<AccessPointMeasurement> result = new HashSet<AccessPointMeasurement>(apms);
        Iterator<AccessPointMeasurement> apmsInScanning = scanning.accessPointMeasurements();
        while (apmsInScanning.hasNext()) {
            result.remove(apmsInScanning.next());
        }
        return result;
    }

    /**
     * Forgets all units but keeps the memorize flag as it was.
     */
    @Override
    public void clear() {
        this.knownAccessPointMeasurements.clear();
    }

    /**
     * Replaces the unit's remembered set with exactly the iterator's contents; an empty iterator
     * leaves the unit remembered with an empty set, so nothing gets padded for it.
     */
    public void reset(ScanningUnit scanningUnit, Iterator<AccessPointMeasurement> apmIterator) {
        knownAccessPointMeasurements.remove(scanningUnit);
        Set<AccessPointMeasurement> newSet = new HashSet<AccessPointMeasurement>();
        CollectionUtils.addAll(newSet, apmIterator);
        knownAccessPointMeasurements.put(scanningUnit, newSet);
    }

    public void setMemorizeNewAccessPointMeasurements(boolean memorizeNewAccessPointMeasurements) {
        this.memorizeNewAccessPointMeasurements = memorizeNewAccessPointMeasurements;
    }

}
