package com.sellenia.visualization.summary;

import com.sellenia.visualization.Range;

import java.util.Collections;
import java.util.List;

/**
 * Statistics of one visualization result, as the visualization manager publishes them.
 */
public interface VisualizationStatistics extends VisualizationStatisticsData {

    /**
     * No statistics: no ranges, every share 0.
     */
    VisualizationStatistics EMPTY = new VisualizationStatistics() {

        @Override
        public List<Range> getRanges() {
            return Collections.emptyList();
        }

        @Override
        public double getAreaShareOfRangeWithinMapTopology(Range range) {
            return 0;
        }

        @Override
        public double getAreaShareOfRangeWithinSlotsHavingAnyValue(Range range) {
            return 0;
        }

        @Override
        public double getAreaShareOfRangeWithinSlotsHavingValuesWithinRanges(Range range) {
            return 0;
        }

        @Override
        public double getSlotCountShareOfRangeWithinMapTopology(Range range) {
            return 0;
        }

        @Override
        public double getSlotCountShareOfRangeWithinSlotsHavingValues(Range range) {
            return 0;
        }

        @Override
        public boolean hasSimulatedAPs() {
            return false;
        }

        @Override
        public double getTotalSlotArea() {
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public String toString() {
            return "VisualizationStatistics.EMPTY";
        }
    };
}
