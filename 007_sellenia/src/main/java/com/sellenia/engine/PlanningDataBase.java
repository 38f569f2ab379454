package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.LocationCoverageLevels;
import com.sellenia.visualization.Range;

/**
 * Every GeneralRangeListener callback has an empty body, so subclasses override just the range
 * kinds they handle. An update of any other kind is dropped silently instead of failing.
 */
public abstract class PlanningDataBase implements GeneralRangeListener {
    @Override
    public void interferenceRangeUpdated(Range[] ranges) {}
    @Override
    public void dataRateRangeUpdated(Range[] ranges) {}
    @Override
    public void decibelRangeUpdated(Range[] ranges) {}
    @Override
    public void similarityRangeUpdated(Range[] ranges) {}
    @Override
    public void distanceRangeUpdated(Range[] ranges) {}
    @Override
    public void countRangeUpdated(Range[] ranges) {}
    @Override
    public void dbmRangeUpdated(Range[] ranges) {}
    @Override
    public void binaryRangeUpdated(Range[] ranges) {}
    @Override
    public void percentageRangeUpdated(Range[] ranges) {}
    @Override
    public void dominantSignalOverlapRangeUpdated(LocationCoverageLevels levels) {}
    @Override
    public void dataLevelRangeUpdated(Range[] ranges) {}
    @Override
    public void strongestAPRangeUpdated(Range[] ranges) {}
    @Override
    public void failReasonRangeUpdated(Range[] ranges) {}
}
