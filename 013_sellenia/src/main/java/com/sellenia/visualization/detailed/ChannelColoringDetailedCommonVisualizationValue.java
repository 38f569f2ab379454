/*
 * Resolves a numeric value taken from a slot to a boxed Integer channel number, using data common
 * to the whole visualization result.
 */
package com.sellenia.visualization.detailed;

public interface ChannelColoringDetailedCommonVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedCommonVisualizationValue {
    Integer getChannelNumberForSlotValue(double valueInSlot);
}
