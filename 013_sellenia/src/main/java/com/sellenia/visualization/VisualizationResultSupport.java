package com.sellenia.visualization;

import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.summary.VisualizationStatisticsDataProvider;

/**
 * What comes with a visualization result besides its areas: the values at each point and the
 * statistics of the map and its areas.
 */
public class VisualizationResultSupport {

    public static final VisualizationResultSupport EMPTY = new VisualizationResultSupport(
            DetailedVisualizationResultInfoModel.EMPTY, VisualizationStatisticsDataProvider.EMPTY);

    public final DetailedVisualizationResultInfoModel detailedInfoModel;
    public final VisualizationStatisticsDataProvider summaryInfoModel;

    public VisualizationResultSupport(DetailedVisualizationResultInfoModel detailedInfoModel,
            VisualizationStatisticsDataProvider summaryInfoModel) {
        this.detailedInfoModel = detailedInfoModel;
        this.summaryInfoModel = summaryInfoModel;
    }
}
