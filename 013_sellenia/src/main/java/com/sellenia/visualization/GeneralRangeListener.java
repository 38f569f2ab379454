/*
 * Receives changes to the value ranges (classes) of each kind of quantity, with one callback per
 * kind. Most callbacks take the new range array, but the dominant signal overlap callback takes
 * coverage levels instead. NO_LISTENER implements every callback as a no-op.
 */
package com.sellenia.visualization;

/**
 * Told when the value ranges (classes) of a kind of quantity change.
 */
public interface GeneralRangeListener {

    /**
     * A listener that ignores every update.
     */
    GeneralRangeListener NO_LISTENER = new GeneralRangeListener() {
        // NO_LISTENER's bodies are all empty, so a holder can call any callback on it without
        // checking for null and nothing happens.
        @Override
        public void interferenceRangeUpdated(Range[] ranges) {
        }

        @Override
        public void dataRateRangeUpdated(Range[] ranges) {
        }

        @Override
        public void decibelRangeUpdated(Range[] ranges) {
        }

        @Override
        public void similarityRangeUpdated(Range[] ranges) {
        }

        @Override
        public void distanceRangeUpdated(Range[] ranges) {
        }

        @Override
        public void countRangeUpdated(Range[] ranges) {
        }

        @Override
        public void dbmRangeUpdated(Range[] ranges) {
        }

        @Override
        public void binaryRangeUpdated(Range[] ranges) {
        }

        @Override
        public void percentageRangeUpdated(Range[] ranges) {
        }

        @Override
        public void dominantSignalOverlapRangeUpdated(LocationCoverageLevels levels) {
        }

        @Override
        public void dataLevelRangeUpdated(Range[] ranges) {
        }

        @Override
        public void strongestAPRangeUpdated(Range[] ranges) {
        }

        @Override
        public void failReasonRangeUpdated(Range[] ranges) {
        }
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

    /**
     * Unlike the other callbacks, this one gets LocationCoverageLevels rather than Range[],
     * because its classes are coverage levels tested by matchers and not by numeric bounds.
     */
    void dominantSignalOverlapRangeUpdated(LocationCoverageLevels levels);

    void dataLevelRangeUpdated(Range[] ranges);

    void strongestAPRangeUpdated(Range[] ranges);

    void failReasonRangeUpdated(Range[] ranges);
}
