/*
 * Declares a group of composite access points with listener registration and member add, remove,
 * removal of all and listing. It also declares queries that flatten the members into radios and
 * MAC addresses, plus factories for specifications over access points, radios and access point
 * measurements.
 */
package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.wifi.MACAddress;

import java.util.List;

public interface AccessPointsGroup extends Group<CompositeAccessPoint> {

    // Group
    @Override
    void addUpdateListener(UpdateListener listener);
    @Override
    void removeUpdateListener(UpdateListener listener);

    void removeAll();
    List<CompositeAccessPoint> listMembers();
    void add(CompositeAccessPoint element);
    void remove(CompositeAccessPoint element);

    // Additional API
    List<Radio> listRadios();
    int size();
    boolean contains(CompositeAccessPoint ap);
    List<MACAddress> listMacAddresses();
    Specification<CompositeAccessPoint> createSpecification();
    Specification<Radio> createRadioSpecification();
    Specification<AccessPointMeasurement> createAccessPointMeasurementSpecification();

}
