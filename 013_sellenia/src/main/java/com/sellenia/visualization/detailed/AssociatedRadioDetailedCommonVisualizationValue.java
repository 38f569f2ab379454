/*
 * Resolves a numeric value taken from a slot to the UUID of a pssid, using lookup data that is
 * common to the whole visualization result.
 */
package com.sellenia.visualization.detailed;

import java.util.UUID;

public interface AssociatedRadioDetailedCommonVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedCommonVisualizationValue {
    UUID getPssidForSlotValue(double valueInSlot);
}
