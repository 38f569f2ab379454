/*
 * Reads the statistics options of a heatmap type. Whether statistics are supported comes from the
 * type's visualization properties, while the chart type and the "other" class settings come from
 * annotations on the type's runtime class.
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

    /**
     * True only when the type's class carries the annotation for showing the "other" class.
     */
    public boolean showVisualizationStatisticsOtherClassInChart() {
        return (heatmapType.getClass().isAnnotationPresent(VisualizationStatisticsShowClassOtherInChart.class) );
    }


    public boolean isDefaultChartTypePie() {
        return heatmapType.getClass().isAnnotationPresent(VisualizationStatisticsDefaultChartTypePie.class);
    }

    /**
     * Uses the annotation's override key when the annotation is present and the key is non-empty;
     * in every other case it returns the default "NoteTreeBox.Other" key.
     */
    public String getStatisticsChartClassOtherDefaultStringKey() {
        if(heatmapType.getClass().isAnnotationPresent(VisualizationStatisticsShowClassOtherInChart.class) ) {

            VisualizationStatisticsShowClassOtherInChart annotation = heatmapType.getClass().getAnnotation(VisualizationStatisticsShowClassOtherInChart.class);

            String key = annotation.overrideForClassOtherStringKey();

            if(key != null && !"".equals(key)) {
                return key;
            }
        }
        return "NoteTreeBox.Other";
    }

}
