/*
 * Contract for producing heatmaps by type and map in a reporting session bracketed by
 * startReporting and endReporting. Types are looked up per analysis mode, and options are passed
 * as HeatmapProperties.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.options.SupportedVisualizationOptions;

import java.util.Set;

public interface HeatmapReportingSystem {

    /**
     * SITE_SURVEY is the only mode.
     */
    enum ReportingAnalysisMode {
        SITE_SURVEY
    }

    Set<HeatmapType> getReportableHeatmapTypes(ReportingAnalysisMode mode);

    HeatmapType findHeatmapTypeByName(ReportingAnalysisMode mode, String name);

    SupportedVisualizationOptions getEndUserConfigurableOptionsFor(HeatmapType typeName);
    void useNetworkFilter();
    void startReporting(ReportingAnalysisMode mode);
    Heatmap getHeatmap(HeatmapType typeName, Map map, HeatmapProperties test);
    void endReporting();

    HeatmapProperties createProperties(HeatmapType sitesurvey);
}
