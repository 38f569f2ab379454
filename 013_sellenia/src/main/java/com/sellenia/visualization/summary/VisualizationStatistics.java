package com.sellenia.visualization.summary;

import com.sellenia.visualization.Range;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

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
        public boolean add(UUID mapId, VisualizationStatisticsData mapStatistics) {
            return false;
        }

        @Override
        public String toString() {
            return "VisualizationStatistics.EMPTY";
        }
    };

    /**
     * Adds the statistics of one map to these (the summary over several maps). False when they
     * could not be included; EMPTY includes nothing.
     */
    boolean add(UUID mapId, VisualizationStatisticsData mapStatistics);
}
