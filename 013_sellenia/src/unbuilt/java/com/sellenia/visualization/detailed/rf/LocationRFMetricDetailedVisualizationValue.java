package com.sellenia.visualization.detailed.rf;

import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;

/**
 * The location RF metric at a point, as the engine gives it for the location RF heatmap's tooltip.
 */
public interface LocationRFMetricDetailedVisualizationValue
        extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue, LocationRFMetricDetailedInfo {
}
