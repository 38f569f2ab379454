/*
 * Declares a single operation that assigns level ranges to an id.
 */
package com.sellenia.sitesurvey.heatmap.updater;

import com.sellenia.visualization.Range;

public interface VisualizationLevels {
    void setLevels(final String id, final Range[] levels);
}
