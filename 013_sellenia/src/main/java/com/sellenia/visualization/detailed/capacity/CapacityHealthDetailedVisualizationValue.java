/*
 * Capacity health detailed value that adds no members to CapacityDetailedVisualizationValue.
 */
package com.sellenia.visualization.detailed.capacity;

public interface CapacityHealthDetailedVisualizationValue extends CapacityDetailedVisualizationValue {

}
