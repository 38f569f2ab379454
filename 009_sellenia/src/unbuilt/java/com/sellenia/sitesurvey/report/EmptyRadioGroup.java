/*
 * Stands in for a radio group that never has members. Every query answers as an empty group would:
 * size 0, contains false, and empty lists, sets, streams and iterators. This lets callers loop or
 * stream over it without checking for null. Every call that would change membership (add, addAll,
 * remove, removeAll, clear, replaceMembers) throws UnsupportedOperationException.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.sitesurvey.model.accesspoint.AbstractRadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class EmptyRadioGroup extends AbstractRadioGroup {

    @Override
    public void add(Radio radio) {
        // Throws instead of ignoring the radio, so size() stays 0 and a caller that expected to
        // fill the group fails at once.
        throw new UnsupportedOperationException("Cannot add to empty group!");
    }

    @Override
    public boolean contains(Radio radio) {
        return false;
    }

    @Override
    public boolean containsRadioWithSameId(Radio radio) {
        return false;
    }

    @Override
    public Predicate<Radio> isMemberOfGroup() {
        // The predicate rejects every radio, in line with contains returning false, so filtering
        // any stream with it yields nothing.
        return radio -> false;
    }

    @Override
    public List<Radio> listMembers() {
        // Collections.emptyList is immutable, so adding to the returned list also throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public void remove(Radio radio) {
        throw new UnsupportedOperationException("Cannot remove from empty group!");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Cannot remove from empty group!");
    }

    @Override
    public void replaceMembers(Iterable<Radio> newRadios) {
        throw new UnsupportedOperationException("Cannot modify empty group!");
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public Iterator<Radio> iterator() {
        // Iteration ends at once, in line with size() being 0 and members() being empty.
        return EmptyIterator.getInstance();
    }

    @Override
    public Set<AccessPoint> getAccessPoints() {
        return Collections.emptySet();
    }

    @Override
    public Stream<Radio> members() {
        return Stream.empty();
    }

    @Override
    public void addAll(Collection<Radio> newMembers) {
        throw new UnsupportedOperationException("Cannot add to empty group!");
    }

    @Override
    public void removeAll(Collection<Radio> toRemove) {
        throw new UnsupportedOperationException("Cannot remove from empty group!");
    }

    /**
     * Both measurement streams are empty too, so Wi-Fi and BLE measurement queries on this group
     * produce nothing.
     */
    public Stream<AccessPointMeasurement> accessPointMeasurements() {
        return Stream.empty();
    }

    public Stream<BleDeviceMeasurement> bleDeviceMeasurements() {
        return Stream.empty();
    }
}
