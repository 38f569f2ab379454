/*
 * Declares a group of access point measurements that can be added to or removed from one at a
 * time. It can be checked for membership, listed, counted and walked by the MAC addresses it
 * holds.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.MACAddress;

import java.util.Iterator;
import java.util.List;

/**
 * Access point measurements that belong together (those of one measured radio).
 */
public interface IAccessPointMeasurementGroup {

    void addMeasurement(AccessPointMeasurement measurement);

    void addMeasurement(AccessPointMeasurement measurement, boolean revalidateDefaultName);

    void removeMeasurement(AccessPointMeasurement measurement);

    boolean contains(AccessPointMeasurement measurement);

    List<AccessPointMeasurement> getMeasurements();

    int measurementCount();

    Iterator<MACAddress> macAddressIterator();
}
