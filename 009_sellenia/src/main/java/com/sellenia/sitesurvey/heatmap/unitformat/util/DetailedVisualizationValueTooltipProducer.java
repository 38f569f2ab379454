/*
 * Declares a single method that produces a string from one detailed visualization value.
 */
package com.sellenia.sitesurvey.heatmap.unitformat.util;

import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;

public interface DetailedVisualizationValueTooltipProducer {

    String create(DetailedVisualizationValue value);

}
