/*
 * Counts the data points recorded on a given floor, and how many distinct coordinates they cover,
 * by scanning the whole iterable on every call.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.sitesurvey.project.export.wcs.calibration.DataPoint;

import java.util.HashSet;
import java.util.Set;

public class DataPointCounter {

    private final Iterable<DataPoint> dataPoints;

    public DataPointCounter(Iterable<DataPoint> dataPoints) {
        this.dataPoints = dataPoints;
    }

    public DataPointCount getDataPointCount(WcsFloor wcsFloor) {
        long totalDataPoints = 0;
        Set<Object> uniqueCoordinates = new HashSet<>();
        for (DataPoint dataPoint : dataPoints) {
            // A point counts only when both its own floor and its access point's floor equal the
            // query. For example, two such points at one coordinate give total 2 and unique 1,
            // with uniqueness decided by the point's equals and hashCode.
            if (dataPoint.wcsFloor.equals(wcsFloor) && dataPoint.wcsAccessPoint.getFloor().equals(wcsFloor)) {
                uniqueCoordinates.add(dataPoint.point);
                totalDataPoints++;
            }
        }
        return new DataPointCount(uniqueCoordinates.size(), totalDataPoints);
    }
}
