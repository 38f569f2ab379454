package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * UndoableRadioGroup calls stateUpdated after each change, so listeners added with
 * addUpdateListener hear about membership changes.
 */
public interface RadioGroup extends Group<Radio> {

    void add(Radio radio);

    void addAll(Collection<Radio> radios);

    void remove(Radio radio);

    void removeAll(Collection<Radio> radios);

    void clear();

    /**
     * Replaces the whole membership at once; UndoableRadioGroup sends one update for it rather
     * than one per radio.
     */
    void replaceMembers(Iterable<Radio> of);

    boolean contains(Radio accessPoint);

    /** Whether a member has the same ID as the given radio (e.g. a copy of a member). */
    boolean containsRadioWithSameId(Radio radio);

    Predicate<Radio> isMemberOfGroup();

    List<Radio> listMembers();

    Stream<Radio> members();

    /** The owners of the members. */
    Set<AccessPoint> getAccessPoints();

    int size();

    Stream<AccessPointMeasurement> accessPointMeasurements();

    Stream<BleDeviceMeasurement> bleDeviceMeasurements();

    void addUpdateListener(UpdateListener listener);

    void removeUpdateListener(UpdateListener listener);

    /** Called after each radio that leaves the group; getLastRemovedRadio says which. */
    void addRemoveListener(UpdateListener listener);

    Radio getLastRemovedRadio();

}
