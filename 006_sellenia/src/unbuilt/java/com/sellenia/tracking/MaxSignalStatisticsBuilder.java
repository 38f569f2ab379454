package com.sellenia.tracking;

import com.sellenia.modelservice.Scanning;
import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.SignalValueSummary;
import com.sellenia.modelservice.util.SignalStatisticsBuilder;
import com.sellenia.modelservice.util.SignalStatisticsListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Groups measurements by scan and emits per-source statistics for windows spanning up to maxWindow
 * milliseconds of the survey.
 */
public class MaxSignalStatisticsBuilder implements SignalStatisticsBuilder
{

    /**
     * ID of the survey.
     */
    private long surveyId;

    /**
     * Maximum time window measured in msecs
     */
    private long maxWindow;

    /**
     * ID of the scan currently being accumulated
     */
    private long lastScanId = -1;
    private long windowStart = -1;
    private long windowEnd = -1;
    private double scanCount = 0.0;
    
    static boolean debugFlag = false;

    /**
     * List that preserves chronologic order of the scans (or available
     * information about them)
     */
    private LinkedList pendingScannings = new LinkedList();

    /** Statistics about individual access points **/
    private HashMap accumulators = new HashMap();

    // Node pool (save resources)
    private LinkedList accumulatorPool = new LinkedList();
    
    
    // Output buffer shared for all AP statistics
    private SignalStatisticsListener statisticsListener = SignalStatisticsListener.NULL;

    int unusedCounter = 0;

    /**
     * Creates a builder for the given survey and time window.
     */
    MaxSignalStatisticsBuilder(long surveyId, long msec, SignalStatisticsListener listener)
    {
        this.surveyId = surveyId;
        this.maxWindow = msec;
        this.statisticsListener = listener;
    }

    @Override
    public void addScanning(Scanning scanning)
    {
        // Scans of other surveys are ignored; the rest are queued in arrival order.
        if (scanning.getSurveyId() != surveyId)
            return;
        pendingScannings.add(scanning);
    }

    @Override
    public void addSignalStrengthMeasurement(SignalStrengthMeasurement measurement)
    {
        if (measurement.getSurveyId() != surveyId)
            return;

        // The scan queue is consulted only when the scan id changes; further measurements of the
        // same scan go straight to accumulation.
        if ( lastScanId < 0 || measurement.getScanningId() != lastScanId )
        {
            if ( ! advanceToScan(measurement.getScanningId()))
                return;
        }
        
        // Add the value to corresponding AP statistics
        RunningStatistics accumulator = getAccumulator(measurement.getLogicalSignalSourceId(), accumulators);
        // Each measurement counts with weight 1.0 and is tagged with its scan id.
        accumulator.addSample(measurement.getScanningId(), measurement.getSignalStrength(), 1.0);
    }


    /**
     * Statistics objects are recycled from the pool and reset before reuse; stamp carries the
     * source id.
     */
    private RunningStatistics getAccumulator(long apId, HashMap accumulatorMap)
    {
        RunningStatistics accumulator = (RunningStatistics) accumulatorMap.get(apId);
        if (accumulator == null)
        {
            if (accumulatorPool.isEmpty())
                accumulator = new RunningStatistics();
            else
                accumulator = (RunningStatistics) accumulatorPool.removeFirst();
            accumulator.reset();
            accumulator.stamp = apId;
            accumulatorMap.put(apId, accumulator);
        }
        return accumulator;
    }

    /**
     * 
     * @param scanId
     * @return True if accumulation should be performed.
     */
    private boolean advanceToScan(long scanId)
    {
        // Look for the oldest (still) reported scanning
        while (! pendingScannings.isEmpty())
        {
            // Every queued scan ahead of the target is counted into the window. The target stays
            // at the head of the queue, so it is counted only when a later scan arrives or
            // forceBuild runs.
            Scanning scanning = (Scanning) pendingScannings.getFirst();
            if (scanning.getId() != scanId)
            {
                // The list is chronologically ordered.. However, immediate columns
                // don't necessarily contains scans. This is acceptable, because
                // we want to assimilate the partial information on current scan.
                pendingScannings.removeFirst();
                includeScanning(scanning);
                continue;
            }
            // The window is flushed before the new scan's measurements are accumulated if the scan
            // starts more than maxWindow after the window start.
            if (windowStart > 0 && (scanning.getStartTime() - this.windowStart) > maxWindow)
            	flushWindow();
            lastScanId = scanId;
            return true;
        }
        // If the column is not found, there probably was overflow in the sample buffering.
        // Already aggregated counters are expected to remain sensible, but determination
        // of current scan is not possible.
        return false;
    }

	private void includeScanning(Scanning scanning)
	{
		scanCount += 1.0;
		// Widens the window to cover the scan. Example: with maxWindow 1000, a window starting at
		// 5000 that reaches an end of 6000 spans 1000 and is flushed.
		if (windowStart < 0 || scanning.getStartTime() < windowStart)
			windowStart = scanning.getStartTime();
		if (windowEnd < 0 || scanning.getEndTime() > windowEnd)
			windowEnd = scanning.getEndTime();
		if ((windowEnd - windowStart) >= maxWindow)
			flushWindow();
	}
    
    private void flushWindow()
    {
		SignalValueSummary[] summaries = new SignalValueSummary[accumulators.size()];
		int index = 0;
		for (Iterator accIter = accumulators.values().iterator(); accIter.hasNext(); )
		{
		    RunningStatistics accumulator = (RunningStatistics) accIter.next();
		    // Pending values are folded in before the mean, variance and max are read.
		    accumulator.flushIfPending();
		    summaries[index++] =
		        new SignalValueSummary(accumulator.stamp, 
		        		(float) scanCount, (float) accumulator.weightSum,
						  accumulator.getMean(), accumulator.getVariance(), accumulator.getMax(), 
						  1.0f /* weight */ );
		}
		SignalStatistics statistics = new SignalStatistics(surveyId, windowStart, windowEnd, summaries, SignalStatistics.EMPTY_SUMMARY);
		statisticsListener.handleSignalStatistics(statistics);
		for (Iterator accIter = accumulators.values().iterator(); accIter.hasNext(); )
			accumulatorPool.addLast(accIter.next());
		accumulators.clear();
		// Reset to -1 so the next measurement looks up its scan again.
		lastScanId = -1;
	    windowStart = -1;
	    windowEnd = -1;
	    scanCount = 0.0;
    }
    
    /**
     * <BR><B>Note</B> reporting of the signal summary should be triggered if the 
     * last scan is complete. If it is not complete, it is ignored.
     */
    @Override
    public void forceBuild()
    {
    	Scanning scan;
        
        // The last scan is pending, but it is complete
        // Normally the next scan could have followed.
        // This is triggered by an end of run..
        if (lastScanId >= 0 && !pendingScannings.isEmpty() 
        		&& ((Scanning) pendingScannings.getFirst()).getId() == lastScanId) { 
        	
        	scan = (Scanning) pendingScannings.getFirst();
        	includeScanning(scan);
        	// Force explicit build
        	if (scanCount > 0.0)
        		flushWindow();
        }
    }


    @Override
    public void reset()
    {
        // Only the queue is cleared; window state and accumulators are kept.
        pendingScannings.clear();
        // XXX handle output list?
    }

    public void setSignalStatisticsListener(SignalStatisticsListener listener)
    {
        this.statisticsListener = listener;
    }

    public String getBuilderVersion()
    {
        return "Maximum signal strength in a time-window, v1.0";
    }
}
