package com.sellenia.sitesurvey.model.granularity;

import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.VisualizationResolutionSetting;

/**
 * How finely measured data is laid out for a visualization: the visualization mode and how far
 * data fills around a measurement point.
 */
public interface GranularityPolicy {

    FillDistanceSetting getGlobalFillDistanceSetting();

    VisualizationModeEnum getVisualizationMode();

    default VisualizationResolutionSetting toResolutionSetting() {
        return new VisualizationResolutionSetting(getVisualizationMode(), getGlobalFillDistanceSetting());
    }
}
