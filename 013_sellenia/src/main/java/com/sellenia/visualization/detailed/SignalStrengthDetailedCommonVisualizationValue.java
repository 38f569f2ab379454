/*
 * Common detailed value that carries the MutualSignalInfoModel for the whole signal-strength
 * result.
 */
package com.sellenia.visualization.detailed;

public interface SignalStrengthDetailedCommonVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedCommonVisualizationValue {
    MutualSignalInfoModel getMutualSignalInfoModel();
}
