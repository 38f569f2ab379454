/*
 * Key-value sink for heatmap options that accepts plain strings or visualization variable values.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.visualization.options.VisualizationVariableValue;

public interface HeatmapProperties {
    void set(String key, String value);
    void set(String key, VisualizationVariableValue value);
}
