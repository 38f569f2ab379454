package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.specification.Specification;
import com.sellenia.wifi.MACAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractRadioGroup implements RadioGroup {

    /**
     * Listener bookkeeping is delegated to UpdateSupport; stateUpdated fires the notice.
     */
    private final UpdateSupport updateSupport = new UpdateSupport();

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

    protected void stateUpdated() {
        updateSupport.stateUpdated();
    }

    /**
     * Collects the MAC of every measurement of every member. The set drops duplicates, and the
     * result is sorted by MACAddress natural order. An empty group gives an empty list.
     */
    public List<MACAddress> listMyMacAddresses() {
        Set<MACAddress> macs = new HashSet<MACAddress>();
        List<Radio> myAccessPoints = listMembers();
        for (Radio accessPoint : myAccessPoints) {
            List<AccessPointMeasurement> measurements = accessPoint.listAccessPointMeasurements();
            for (AccessPointMeasurement measurement : measurements) {
                macs.add(measurement.getMac());
            }
        }
        List<MACAddress> macList = new ArrayList<MACAddress>(macs);
        Collections.sort(macList);
        return macList;
    }

    public Specification<AccessPointMeasurement> createAccessPointMeasurementSpecification() {
        return AccessPointMeasurementOfAccessPointGroupSpecification.createSnapshotSpecification(this);
    }
}
