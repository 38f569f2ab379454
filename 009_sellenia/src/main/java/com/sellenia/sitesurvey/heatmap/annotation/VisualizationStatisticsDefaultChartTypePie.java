package com.sellenia.sitesurvey.heatmap.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicate that the visualization should default to pie chart in the statistics chart display.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface VisualizationStatisticsDefaultChartTypePie {
}
