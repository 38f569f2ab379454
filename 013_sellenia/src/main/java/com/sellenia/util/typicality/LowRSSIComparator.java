/*
 * Flags RSSI readings that sit unusually far above the running mean for their access point. It
 * keeps one value histogram per AP and scores a location by how far its readings exceed those
 * means.
 */
package com.sellenia.util.typicality;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

public class LowRSSIComparator extends AbstractTypicalityComparator<RSSIData> {

    static final int MAX_RSSI = 100;

    /**
     * Per-AP histograms of 100 bins indexed by RSSI value, so readings have to lie in 0 to 99.
     */
    Map<Long, int[]> results = Maps.newHashMap();

    @Override
    public boolean isAtypical( RSSIData data ) {
        long ap = data.getAp();
        int result = data.getRssiValue();

        if ( results.get( ap ) == null ) {
            results.put( ap, new int[MAX_RSSI] );
        }

        int[] ap_results = results.get( ap );

        ap_results[result]++;

        double avg = getAverage( ap_results );
        double sd = getStdDev( ap_results, avg );

        // One-sided test. After the first reading for an AP the deviation is NaN (0/0), so the
        // comparison is false.
        return result - avg > minDelta * sd;

    }

    @Override
    public double getDelta( long deviceID , int locationID ) {

        ResultKey key = new ResultKey( deviceID, locationID );

        double delta = 0;

        //calculate averages and standard deviations for all APs
        Map<Long, Double> averages = Maps.newHashMap();
        Map<Long, Double> sds = Maps.newHashMap();
        for ( Map.Entry<Long, int[]> e : results.entrySet() ) {
            double avg = getAverage( e.getValue() );
            averages.put( e.getKey(), avg );
            double sd = getStdDev( e.getValue(), avg );
            sds.put( e.getKey(), sd );
        }

        // check how far the observations in this location are from the mean
        Collection<RSSIData> myData = data.get( key );

        // Each stored reading has already passed through isAtypical, so its AP has an entry in
        // averages and sds.
        for ( RSSIData d : myData ) {

            long ap = d.getAp();
            double apavg = averages.get( ap );

            if ( d.getRssiValue() > apavg ) {
                delta += ( d.getRssiValue() - apavg ) / sds.get( ap );
            }
        }

        // Readings at or below their AP's mean add nothing but still count in the divisor.
        return delta / myData.size();
    }
}
