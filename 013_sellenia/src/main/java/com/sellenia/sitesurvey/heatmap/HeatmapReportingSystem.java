/*
 * API for producing heatmaps for reports rather than the live view. It lists and looks up
 * reportable heatmap types per analysis mode, exposes the options an end user may configure for a
 * type, and creates properties. `getHeatmap` renders a type for a map between `startReporting` and
 * `endReporting`.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.options.SupportedVisualizationOptions;

import java.util.Set;

public interface HeatmapReportingSystem {

    /**
     * `SITE_SURVEY` is the only mode defined.
     */
    enum ReportingAnalysisMode {
        SITE_SURVEY
    }

    Set<HeatmapType> getReportableHeatmapTypes(ReportingAnalysisMode mode);

    HeatmapType findHeatmapTypeByName(ReportingAnalysisMode mode, String heatmapTypeName);

    SupportedVisualizationOptions getEndUserConfigurableOptionsFor(HeatmapType type);

    void startReporting(ReportingAnalysisMode mode);

    /**
     * `properties` is typically obtained from `createProperties` for the same type.
     */
    Heatmap getHeatmap(HeatmapType type,
                       Map map,
                       HeatmapProperties properties);

    void endReporting();

    HeatmapProperties createProperties(HeatmapType statisticsType);
}
