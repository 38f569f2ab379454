package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.wifi.MACAddress;

import java.util.List;

/**
 * UndoableRadioGroup calls stateUpdated after each change, so listeners added with
 * addUpdateListener hear about membership changes.
 */
public interface RadioGroup extends Group<Radio> {

    void add(Radio radio);

    void remove(Radio radio);

    void removeAll();

    /**
     * Replaces the whole membership at once; UndoableRadioGroup sends one update for it rather
     * than one per radio.
     */
    void replaceMembers(Iterable<Radio> of);

    boolean contains(Radio accessPoint);

    List<Radio> listMembers();

    int size();

    List<MACAddress> listMyMacAddresses();

    Specification<Radio> createMemberOfGroupSpecification();

    Specification<AccessPointMeasurement> createAccessPointMeasurementSpecification();

    void addUpdateListener(UpdateListener listener);

    void removeUpdateListener(UpdateListener listener);

}
