/*
 * Reads the statistics settings of a heatmap type. Statistics support comes from its visualization
 * properties, while the remainder and pie defaults come from annotations on the type's runtime
 * class. The remainder label key is the annotation's override when that is non-empty, and a fixed
 * default key otherwise.
 */
package com.sellenia.sitesurvey.ui.heatmap.statistics;

import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsDefaultChartTypePie;
import com.sellenia.sitesurvey.heatmap.annotation.VisualizationStatisticsShowClassOtherInChart;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;

public class VisualizationPropertyHelper {

	private final HeatmapType heatmapType;

	public VisualizationPropertyHelper(HeatmapType heatmapType) {
		this.heatmapType = heatmapType;
	}

	public boolean supportVisualizationStatistics() {
		return heatmapType.getVisualization().getVisualizationProperties().supportsStatisticsCalculation();
	}

	public boolean showVisualizationStatisticsOtherClassInChart() {
		// Checks the runtime class of the type object, so the annotation has to be on that
		// concrete class.
		return heatmapType.getClass().isAnnotationPresent(VisualizationStatisticsShowClassOtherInChart.class);
	}

	public boolean isDefaultChartTypePie() {
		return heatmapType.getClass().isAnnotationPresent(VisualizationStatisticsDefaultChartTypePie.class);
	}


	public String getStatisticsChartClassOtherDefaultStringKey() {

		if (heatmapType.getClass().isAnnotationPresent(VisualizationStatisticsShowClassOtherInChart.class)) {
			String overrideForClassOtherStringKey = heatmapType.getClass().getAnnotation(VisualizationStatisticsShowClassOtherInChart.class).overrideForClassOtherStringKey();
			// A null or empty override falls back to the default key.
			if (overrideForClassOtherStringKey != null && !"".equals(overrideForClassOtherStringKey)) {
				return overrideForClassOtherStringKey;
			}
		}
		return "AbstractVisualizationStatisticsChartImplementation.Other";
	}


}
