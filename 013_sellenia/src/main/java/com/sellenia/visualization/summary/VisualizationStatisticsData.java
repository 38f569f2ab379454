package com.sellenia.visualization.summary;

import com.sellenia.visualization.Range;

import java.util.List;

/**
 * How the slots (cells) of a visualized map or area fall into the value ranges of the
 * visualization, as shares of area and of slot count.
 */
public interface VisualizationStatisticsData {

    /**
     * @return the value ranges of the visualization, in order
     */
    List<Range> getRanges();

    /**
     * @return area of the slots in the range divided by the area of the whole map topology
     */
    double getAreaShareOfRangeWithinMapTopology(Range range);

    /**
     * @return area of the slots in the range divided by the area of the slots that have a value
     */
    double getAreaShareOfRangeWithinSlotsHavingAnyValue(Range range);

    /**
     * @return area of the slots in the range divided by the area of the slots whose value is in one
     *         of the ranges
     */
    double getAreaShareOfRangeWithinSlotsHavingValuesWithinRanges(Range range);

    /**
     * @return number of slots in the range divided by the number of slots of the map topology
     */
    double getSlotCountShareOfRangeWithinMapTopology(Range range);

    /**
     * @return number of slots in the range divided by the number of slots that have a value
     */
    double getSlotCountShareOfRangeWithinSlotsHavingValues(Range range);

    /**
     * @return whether the visualization includes simulated access points
     */
    boolean hasSimulatedAPs();

    /**
     * @return area of all slots of the map topology, in square meters
     */
    double getTotalSlotArea();

    /**
     * @return whether there are no statistics (nothing visualized)
     */
    boolean isEmpty();
}
