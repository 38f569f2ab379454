/*
 * Orders measurements by the MAC address of their access-point part, using MACAddress's own
 * ordering; measurements with the same MAC compare equal.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.sellenia.wifi.MACAddress;

import java.io.Serializable;
import java.util.Comparator;

public class MeasurementByMacComparator implements Comparator<Measurement>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Measurement m1, Measurement m2) {
        MACAddress mac1 = m1.getAccessPointMeasurement().getMac();
        MACAddress mac2 = m2.getAccessPointMeasurement().getMac();
        return mac1.compareTo(mac2);
    }

}
