/*
 * Stands for a radio group with no members. Every query answers as an empty group would, with
 * false, zero, or an empty list, set, stream or iterator. Every call that would add, remove, clear
 * or replace members throws UnsupportedOperationException. The instance can be passed wherever a
 * group is required, but it can never be filled.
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
        throw new UnsupportedOperationException("Cannot add to empty group!");

    }

    @Override
    public boolean contains(Radio radio) {
        return false;
    }

    @Override
    public boolean containsRadioWithSameId(Radio newRadio) {
        return false;
    }

    @Override
    public Predicate<Radio> isMemberOfGroup() {
        // The predicate rejects every radio, so filtering with it always yields nothing.
        return (radio) -> false;
    }

    @Override
    public List<Radio> listMembers() {
        // Collections.emptyList is immutable, so a caller that adds to the returned list gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public void remove(Radio radio) {
        throw new UnsupportedOperationException("Cannot remove from empty group!");
    }

    @Override
    public void clear() {
        // Clearing also throws rather than doing nothing, so code that resets groups must not be
        // handed this instance.
        throw new UnsupportedOperationException("Cannot remove from empty group!");
    }

    @Override
    public void replaceMembers(Iterable<Radio> radios) {
        throw new UnsupportedOperationException("Cannot modify empty group!");
    }

    @Override
    public int size() {
        return 0;
    }

    public Iterator<Radio> iterator() {
        return EmptyIterator.getInstance();
    }

    @Override
    public Set<AccessPoint> getAccessPoints() {
        // Returns the immutable shared empty set from Collections, so callers cannot add access
        // points to the result.
        return Collections.emptySet();
    }

    @Override
    public Stream<Radio> members() {
        return Stream.empty();
    }

    @Override
    public void addAll(Collection<Radio> radios) {
        throw new UnsupportedOperationException("Cannot add to empty group!");
    }

    @Override
    public void removeAll(Collection<Radio> radios) {
        throw new UnsupportedOperationException("Cannot remove from empty group!");
    }

    public Stream<AccessPointMeasurement> accessPointMeasurements() {
        return Stream.empty();
    }

    public Stream<BleDeviceMeasurement> bleDeviceMeasurements() {
        return Stream.empty();
    }
}
