package com.sellenia.visualization;

/**
 * Told by the range manager when the ranges (legend steps) of a kind of visualization change.
 */
public interface GeneralRangeListener {

    /**
     * A listener that ignores every update.
     */
    GeneralRangeListener NO_LISTENER = new GeneralRangeListener() {
        public void interferenceRangeUpdated(Range[] ranges) {}
        public void dataRateRangeUpdated(Range[] ranges) {}
        public void decibelRangeUpdated(Range[] ranges) {}
        public void similarityRangeUpdated(Range[] ranges) {}
        public void distanceRangeUpdated(Range[] ranges) {}
        public void countRangeUpdated(Range[] ranges) {}
        public void dbmRangeUpdated(Range[] ranges) {}
        public void binaryRangeUpdated(Range[] ranges) {}
        public void percentageRangeUpdated(Range[] ranges) {}
        public void dominantSignalOverlapRangeUpdated(LocationCoverageLevels levels) {}
        public void dataLevelRangeUpdated(Range[] ranges) {}
        public void strongestAPRangeUpdated(Range[] ranges) {}
        public void failReasonRangeUpdated(Range[] ranges) {}
    };

    void interferenceRangeUpdated(Range[] ranges);

    void dataRateRangeUpdated(Range[] ranges);

    void decibelRangeUpdated(Range[] ranges);

    void similarityRangeUpdated(Range[] ranges);

    void distanceRangeUpdated(Range[] ranges);

    void countRangeUpdated(Range[] ranges);

    void dbmRangeUpdated(Range[] ranges);

    void binaryRangeUpdated(Range[] ranges);

    void percentageRangeUpdated(Range[] ranges);

    void dominantSignalOverlapRangeUpdated(LocationCoverageLevels levels);

    void dataLevelRangeUpdated(Range[] ranges);

    void strongestAPRangeUpdated(Range[] ranges);

    void failReasonRangeUpdated(Range[] ranges);
}
