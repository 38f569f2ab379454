/*
 * Sums optimization delay statistics over floors. Each addFloorStatistics call adds one floor's
 * total delay and its per-workstep delays, and keeps the floor's object for lookup by ID. The
 * workstep count comes from the first floor added that reports a positive count, and later floors
 * are summed over that many worksteps only.
 */
package com.sellenia.engine;

import com.sellenia.planning.facade.FloorOptimizationRunStatistics;
import com.sellenia.planning.facade.OptimizationRunStatistics;

import java.util.Hashtable;

public class OptimizationRunStatisticsAccumulator implements OptimizationRunStatistics
{
    private double                        totalDelayMs;
    private int                           workstepCount;
    double []                             delayPerWorkstepMs;
    private Hashtable                     statsByFloor;

    public OptimizationRunStatisticsAccumulator()
    {
        this.workstepCount = 0;
        delayPerWorkstepMs = null;
        statsByFloor = new Hashtable();
        totalDelayMs = 0;
    }

    public void addFloorStatistics( final long floorID,
                                    final FloorOptimizationRunStatistics floorStats )
    {
        /*
         * Sum up the total delay for each workstep, and the total delay for the entire run.
         */
        if ( workstepCount <= 0 )
        {
            workstepCount = floorStats.getWorkstepCount();
            delayPerWorkstepMs = new double[ workstepCount ];

            for ( int i = 0 ; i < workstepCount ; i++ )
                delayPerWorkstepMs[ i ] = 0;
        }
        totalDelayMs += floorStats.getOptimizationDelayMs();

        for ( int i = 0 ; i < workstepCount ; i++ )
            delayPerWorkstepMs[ i ] += floorStats.getOptimizationDelayMs( i );

        // Adding the same floor ID again replaces the stored object, but its delays stay in the
        // sums as well.
        statsByFloor.put( floorID, floorStats );
    }
    public double getOptimizationDelayMs()
    {
        return totalDelayMs;
    }
    public double getOptimizationDelayMs( final int i )
    {
        // Indices outside the summed worksteps give 0 instead of an exception; the array exists
        // only after a floor has been added.
        if (i < 0 || i >= delayPerWorkstepMs.length)
        	return 0;
        return delayPerWorkstepMs[ i ];
    }
    public int getWorkstepCount()
    {
        return workstepCount;
    }

    public FloorOptimizationRunStatistics getStatsForFloor( final long floorID )
    {
        return (FloorOptimizationRunStatistics)statsByFloor.get( floorID );
    }
}
