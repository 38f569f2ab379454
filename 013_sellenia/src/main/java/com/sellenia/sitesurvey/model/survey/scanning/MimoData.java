/*
 * Holds RSSI readings for each antenna on a control channel and an extension channel, with exactly
 * three values in each list. The constructor checks the sizes and copies the lists, and the
 * getters return read-only views, so the lists cannot change after construction. Equality and
 * hashing compare the contents of both lists.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MimoData {

    public static final int ANTENNA_COUNT = 3;

    private final List<Power> controlChannelRssiList;
    private final List<Power> extensionChannelRssiList;

    public MimoData(List<Power> controlChannelRssiList, List<Power> extensionChannelRssiList) {

        // A list of two or four values fails with IllegalArgumentException; a null list fails with
        // NullPointerException on the size call.
        if (controlChannelRssiList.size() != ANTENNA_COUNT
                || extensionChannelRssiList.size() != ANTENNA_COUNT) {
            throw new IllegalArgumentException("RSSI values for all 3 antennas needed");
        }

        // Copies the lists so that later changes to the caller's lists do not reach this object.
        this.controlChannelRssiList = new ArrayList<Power>(controlChannelRssiList);
        this.extensionChannelRssiList = new ArrayList<Power>(extensionChannelRssiList);
    }

    public List<Power> getControlChannelRssiList() {
        return Collections.unmodifiableList(controlChannelRssiList);
    }

    public List<Power> getExtensionChannelRssiList() {
        return Collections.unmodifiableList(extensionChannelRssiList);
    }

    @Override
    public int hashCode() {
        // XOR of the two list hashes; equal lists give equal hashes, so this agrees with equals.
        return controlChannelRssiList.hashCode() ^ extensionChannelRssiList.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        // Exact class comparison, so subclasses never compare equal to a MimoData.
        if (obj.getClass() != this.getClass()) {
            return false;
        }

        final MimoData that = (MimoData) obj;

        return that.controlChannelRssiList.equals(this.controlChannelRssiList) &&
        that.extensionChannelRssiList.equals(this.extensionChannelRssiList);
    }

    @Override
    public String toString() {
        return "<control: " + controlChannelRssiList + ", extn: " + extensionChannelRssiList + ">";
    }

}
