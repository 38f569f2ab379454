/*
 * Holds received signal strength per antenna for a measurement's control and extension channels,
 * as two lists of exactly ANTENNA_COUNT Power values. Both lists are copied on construction and
 * exposed read-only, so they cannot be changed through the instance. Equality and hashing follow
 * both lists in order.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.sellenia.survey.physics.Power;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
* MIMO specific properties of a measurement. RSSI values are available for
* each antenna. RSSI also available for extension channel.
*/
public class MimoData {

    public static final int ANTENNA_COUNT = 3;

    private final List<Power> controlChannelRssiList;

    private final List<Power> extensionChannelRssiList;


    public MimoData(List<Power> controlChannelRssiList, List<Power> extensionChannelRssiList) {
        // Any other length on either list is rejected; for example, two control values with three
        // extension values throws.
        if (controlChannelRssiList.size() != ANTENNA_COUNT || extensionChannelRssiList.size() != ANTENNA_COUNT) {
            throw new IllegalArgumentException("RSSI values for all " + ANTENNA_COUNT + " antennas needed");
        }

        // Copying keeps later changes to the caller's lists from reaching this object.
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
        // Swapping the two lists yields the same hash, but equals still tells those two cases
        // apart.
        return controlChannelRssiList.hashCode() ^ extensionChannelRssiList.hashCode(); 
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }

        MimoData that = (MimoData) obj;
        return that.controlChannelRssiList.equals(this.controlChannelRssiList)
            && that.extensionChannelRssiList.equals(this.extensionChannelRssiList);
    }

    @Override
    public String toString() {
        return "<control: " + controlChannelRssiList + ", extn: " + extensionChannelRssiList + ">";
    }

}
