/*
 * Flags readings whose number of visible access points lies far from the mean of one histogram
 * shared by every device and location. A location is scored by the mean absolute z-score of its
 * stored readings.
 */
package com.sellenia.util.typicality;

import java.util.Collection;

public class NumberOfAPsComparator extends AbstractTypicalityComparator<NumberOfAPsData> {

    static final int MAX_APS = 40;

    private int[] results = new int[MAX_APS];

    @Override
    public boolean isAtypical( NumberOfAPsData data ) {
        int result = data.getNumberOfAPs();

        // Counts of 40 or more share the last bin, but the test below still uses the unclamped
        // count.
        if ( result < MAX_APS ) {
            results[result]++;
        }
        else {
            results[MAX_APS - 1]++;
        }

        double avg = getAverage( results );

        // Prints only when the millisecond clock is a multiple of 1000, so output appears only now
        // and then.
        if ( System.currentTimeMillis() % 1000 == 0 ) {
            System.out.println( "avg: " + avg + " sd: " + getStdDev( results, avg ) );
        }

        return Math.abs( result - avg ) > minDelta * getStdDev( results, avg );

    }

    @Override
    public double getDelta( long deviceID , int locationID ) {

        ResultKey key = new ResultKey( deviceID, locationID );

        double delta = 0;

        double avg = getAverage( results );
        double sd = getStdDev( results, avg );

        // check how far the observations in this location are from the mean
        Collection<NumberOfAPsData> myData = data.get( key );

        for ( NumberOfAPsData d : myData ) {

            delta += Math.abs( d.getNumberOfAPs() - avg ) / sd;
        }

        return delta / myData.size();
    }
}
